package com.qualalio.gongyiguo.base;

import com.qualalio.gongyiguo.model.Customer;

/**
 * login
 */
public class BaseAuth {

    /**
     * Copies each field of info into the shared Customer instead of replacing it; info must not be
     * null. The login flag is not copied, so set it with CustomerSession.setLoginState.
     */
    public static void setCustomer(Customer info) {
        Customer customer = Customer.getInstance();
        customer.setId(info.getId());
        customer.setPass(info.getPass());
        customer.setSid(info.getSid());
        customer.setName(info.getName());
        customer.setLongName(info.getLongName());
        customer.setLevel(info.getLevel());
        customer.setEmail(info.getEmail());
        customer.setPhone(info.getPhone());
        customer.setSign(info.getSign());
        customer.setFace(info.getFace());
        customer.setFaceUrl(info.getFaceUrl());
	    customer.setAge(info.getAge());
        customer.setSex(info.getSex());
        customer.setCity(info.getCity());
        customer.setWork(info.getWork());
        customer.setHobby(info.getHobby());

        customer.setTotalBonus(info.getTotalBonus());
        customer.setRemainBonus(info.getRemainBonus());

        customer.setStoryCount(info.getStoryCount());
        customer.setActCount(info.getActCount());
        customer.setBlogCount(info.getBlogCount());
        customer.setMember(info.getMember());
        customer.setMemberDay(info.getMemberDay());
        customer.setStartTime(info.getStartTime());

    }


}
