/*
 * Stores Customer objects in a SQLite table through the BaseSqlite helpers, and supplies the table
 * name, column list and schema that those helpers work from. Writes first call exists on the id,
 * which decides between update and insert. Reads turn each string row into a Customer by position
 * through populateCustomer. Each query and write method catches its own exceptions and reports
 * failure as false, null or an empty list instead of throwing.
 */
package com.qualalio.gongyiguo.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.qualalio.gongyiguo.base.BaseSqlite;
import com.qualalio.gongyiguo.model.Customer;

import java.util.ArrayList;

public class CustomerSqlite extends BaseSqlite {

	private static final String TAG = "CustomerSqlite";
	private static final int dbversion = 1;
	/**
	 * Defaults to "customer". The two-argument constructor replaces it, so the same schema can
	 * back a table with another name. getTableName returns this field, so createSql and upgradeSql
	 * build their statements against the table chosen here.
	 */
	private String tableName = "customer";

	public CustomerSqlite(Context context) {
		super(context, "customer", dbversion);
	}

	public CustomerSqlite(Context context, String table) {
		super(context, table, dbversion);
		tableName = table;
	}

	@Override
	protected String getTableName() {
		return tableName;
	}

	@Override
	protected String[] getColumns() {
		// populateCustomer reads rows by index in this same order, from id at 0 to starttime at
		// 22, which is 23 entries. Adding or moving a column means changing both places.
		String[] rColumns = { "id", "name", "pass", "longname", "level",
				"lang", "sid", "email", "phone", "sign", "face", "faceurl",
				"age", "sex", "city", "work", "hobby", "actcount",
				"blogcount", "uptime", "member", "memberday", "starttime" };
		return rColumns;
	}

	@Override
	protected String createSql() {
		// id is an INTEGER PRIMARY KEY, so SQLite picks a value when an insert supplies a NULL id.
		// uptime gets the local time only when an insert leaves that column out.
		String sql = "CREATE TABLE " + getTableName()
				+ " (id INTEGER PRIMARY KEY," + " name TEXT," + " pass TEXT,"
				+ " longname TEXT," + " level INTEGER," + " lang INTEGER,"
				+ " sid TEXT," + " email TEXT," + " phone TEXT,"
				+ " sign TEXT," + " face TEXT," + " faceurl TEXT,"
				+ " age INTEGER," + " sex INTEGER," + " city TEXT,"
				+ " work TEXT," + " hobby TEXT," + " actcount INTEGER,"
				+ " blogcount INTEGER,"
				+ " uptime DATE DEFAULT (datetime('now', 'localtime')),"
				+ " member INTEGER," + " memberday INTEGER,"
				+ " starttime DATE );";

		return sql;
	}

	@Override
	protected String upgradeSql() {
		// Dropping the table removes every stored customer row.
		String sql = "DROP TABLE IF EXISTS " + getTableName();
		return sql;
	}

	/**
	 * Upserts by id: exists on "id=?" chooses between updating the matching row and inserting a
	 * new one. After an insert, the value that insert returns is written back as a string, so 7
	 * becomes "7". Returns false only when one of these calls throws.
	 */
	public boolean updateCustomer(Customer customer) {
		boolean rResult = true;
		ContentValues updateValues = new ContentValues();
		updateValues.put("id", customer.getId());
		updateValues.put("name", customer.getName());
		updateValues.put("pass", customer.getPass());
		updateValues.put("longname", customer.getLongName());
		updateValues.put("level", customer.getLevel());
		updateValues.put("lang", customer.getLang());
		updateValues.put("sid", customer.getSid());
		updateValues.put("email", customer.getEmail());
		updateValues.put("phone", customer.getPhone());
		updateValues.put("sign", customer.getSign());
		updateValues.put("face", customer.getFace());
		updateValues.put("faceurl", customer.getFaceUrl());
		updateValues.put("age", customer.getAge());
		updateValues.put("sex", customer.getSex());
		updateValues.put("city", customer.getCity());
		updateValues.put("work", customer.getWork());
		updateValues.put("hobby", customer.getHobby());
		updateValues.put("actcount", customer.getActCount());
		updateValues.put("blogcount", customer.getBlogCount());
		updateValues.put("uptime", customer.getUptime());
		updateValues.put("member", customer.getMember());
		updateValues.put("memberday", customer.getMemberDay());
		updateValues.put("starttime", customer.getStartTime());

		String whereSql = "id=?";
		String[] whereArgs = { customer.getId() };

		try {
			boolean isExisted = exists(whereSql, whereArgs);

			if (isExisted) {
				Log.d(TAG, "update customer with id=" + customer.getId());
				update(updateValues, whereSql, whereArgs);
			} else {
				long id = insert(updateValues);
				Log.d(TAG, "insert id = " + id);
				customer.setId("" + id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rResult = false;
		}

		return rResult;
	}

	/**
	 * When exists finds no row for the id, nothing is deleted and the method still returns true.
	 */
	public boolean deleteCustomer(Customer customer) {
		boolean rResult = true;

		String whereSql = "id=?";
		String[] whereArgs = { customer.getId() };

		try {
			boolean isExisted = exists(whereSql, whereArgs);

			if (isExisted) {
				delete(whereSql, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rResult = false;
		}

		return rResult;
	}

	/**
	 * Expects a row in getColumns order with at least 23 values. There is no catch here, so a
	 * shorter row throws IndexOutOfBoundsException to the caller.
	 */
	public void populateCustomer(Customer customer, ArrayList<String> rRow) {
		customer.setId(rRow.get(0));
		customer.setName(rRow.get(1));
		customer.setPass(rRow.get(2));
		customer.setLongName(rRow.get(3));
		customer.setLevel(rRow.get(4));
		customer.setLang(rRow.get(5));
		customer.setSid(rRow.get(6));
		customer.setEmail(rRow.get(7));
		customer.setPhone(rRow.get(8));
		customer.setSign(rRow.get(9));
		customer.setFace(rRow.get(10));
		customer.setFaceUrl(rRow.get(11));
		customer.setAge(rRow.get(12));
		customer.setSex(rRow.get(13));
		customer.setCity(rRow.get(14));
		customer.setWork(rRow.get(15));
		customer.setHobby(rRow.get(16));
		customer.setActCount(rRow.get(17));
		customer.setBlogCount(rRow.get(18));
		customer.setUptime(rRow.get(19));
		customer.setMember(rRow.get(20));
		customer.setMemberDay(rRow.get(21));
		customer.setStartTime(rRow.get(22));
	}

	/**
	 * Returns null when the first-row list is empty or when any call throws.
	 */
	public Customer getCustomerById(String id) {
		String querySql = "";
		try {
			querySql = "id=? ";
			String[] selectionArgs = { id };

			ArrayList<String> rRow = queryFirstRow(querySql, selectionArgs);

			if (rRow.size() > 0) {
				Customer customer = new Customer();
				populateCustomer(customer, rRow);

				return customer;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * There is no size check here. An empty row makes populateCustomer throw at index 0, the catch
	 * sets customer to null, and so both no match and an error return null.
	 */
	public Customer getCustomerByNameAndPass(String name, String pass) {
		Customer customer = null;
		try {
			String querySql = "name=? AND pass=? ";
			String selectionArgs[] = { name, pass };

			ArrayList<String> rRow = queryFirstRow(querySql, selectionArgs);

			customer = new Customer();

			populateCustomer(customer, rRow);
		} catch (Exception ex) {
			customer = null;
			ex.printStackTrace();
		}
		return customer;
	}

	/**
	 * Lists customers whose level equals the argument, highest id first. If an exception occurs
	 * partway, the list keeps the customers added before it.
	 */
	public ArrayList<Customer> getCustomers(String level) {
		ArrayList<Customer> customers = new ArrayList<Customer>();

		try {
			String querySql = "";
			String[] selectionArgs = null;

			querySql = "level=?";
			selectionArgs = new String[1];
			selectionArgs[0] = level;

			String orderBySql = "id desc";

			ArrayList<ArrayList<String>> rList = queryRows(querySql,
					selectionArgs, orderBySql);

			int rCount = rList.size();
			for (int i = 0; i < rCount; i++) {
				ArrayList<String> rRow = rList.get(i);

				Customer customer = new Customer();

				populateCustomer(customer, rRow);

				customers.add(customer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return customers;
	}

	public ArrayList<Customer> getAllCustomers() {
		ArrayList<Customer> customers = new ArrayList<Customer>();

		try {
			String querySql = null;
			String[] selectionArgs = null;

			// querySql is null and is also passed as the ordering, so every row comes back with no
			// filter and no order set by this code.
			ArrayList<ArrayList<String>> rList = queryRows(querySql, selectionArgs,
					querySql);

			int rCount = rList.size();
			for (int i = 0; i < rCount; i++) {
				ArrayList<String> rRow = rList.get(i);

				Customer customer = new Customer();

				populateCustomer(customer, rRow);

				customers.add(customer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return customers;
	}
}
