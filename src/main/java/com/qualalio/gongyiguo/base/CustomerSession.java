/*
 * Static helpers over the customer object returned by Customer.getInstance(): copyCustomer fills
 * it from another customer, setLoginState and isLoggedIn write and read its login flag, and
 * getCustomer returns it.
 */
package com.qualalio.gongyiguo.base;

import com.qualalio.gongyiguo.model.Customer;

public class CustomerSession {

	/**
	 * Copies field by field but not the login flag, which callers set with setLoginState. The sid
	 * is replaced only when non-null and longer than 8 characters, e.g. a 3-character sid leaves
	 * the previous one in place.
	 */
	public static void copyCustomer(Customer source) {
		Customer customer = Customer.getInstance();
		customer.setId(source.getId());
		customer.setPass(source.getPass());
		if (source.getSid()!= null && source.getSid().length() > 8)
			customer.setSid(source.getSid());
		customer.setName(source.getName());
		customer.setLongName(source.getLongName());
		customer.setLevel(source.getLevel());
		customer.setEmail(source.getEmail());
		customer.setPhone(source.getPhone());
		customer.setSign(source.getSign());
		customer.setFace(source.getFace());
		customer.setFaceUrl(source.getFaceUrl());
		customer.setAge(source.getAge());
		customer.setSex(source.getSex());
		customer.setCity(source.getCity());
		customer.setWork(source.getWork());
		customer.setHobby(source.getHobby());
		customer.setTotalBonus(source.getTotalBonus());
		customer.setRemainBonus(source.getRemainBonus());
		customer.setStoryCount(source.getStoryCount());
		customer.setActCount(source.getActCount());
		customer.setBlogCount(source.getBlogCount());
		customer.setFansCount(source.getFansCount());
		customer.setMember(source.getMember());
		customer.setMemberDay(source.getMemberDay());
		customer.setStartTime(source.getStartTime());
		customer.setHeadImage(source.getHeadImage());
		customer.setLang(source.getLang());
		customer.setLesson(source.getLesson());
	}

	public static void setLoginState(Boolean login) {
		Customer customer = Customer.getInstance();
		customer.setLogin(login);
	}

	public static boolean isLoggedIn() {
		return Customer.getInstance().getLogin();
	}

	public static Customer getCustomer(){
		return Customer.getInstance();
	}
}
