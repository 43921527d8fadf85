/*
 * Stores customer profiles in a local SQLite table and maps each row to a Customer by column
 * position. createTables builds the full current schema, while upgradeTables adds, one step at a
 * time, the columns introduced since an older schema version. login and getCustomerById read a
 * single row, and the ranking methods read top-15 lists for one lang. saveCustomer writes a
 * customer back, or hands it to deleteCustomer when its delete flag is 1.
 */
package com.qualalio.gongyiguo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.qualalio.gongyiguo.base.BaseDao;
import com.qualalio.gongyiguo.model.Customer;

import java.util.ArrayList;

public class CustomerDao extends BaseDao {
	
	/**
	 * Static so the constructor can pass it to super, since instance fields cannot be read before
	 * the super call; getTableName returns the same value.
	 */
	private static String tableName = "customer";
	
	public CustomerDao(Context context) {
	   super(context, tableName, 9);
	}
   
	@Override
	protected void createTables(SQLiteDatabase db) {
	   // A fresh table already has every column the upgrade steps add, so a new install needs no
	   // ALTER statements; a new column has to be added here, in an upgrade case, in getColumns
	   // and in populateCustomer together.
	   db.execSQL("CREATE TABLE " + getTableName() + " (id INTEGER PRIMARY KEY, name TEXT, pass TEXT, longname TEXT, " +
			   "level INTEGER, lang INTEGER, sid TEXT, email TEXT, phone TEXT, sign TEXT, face TEXT, faceurl TEXT, " +
			   "age INTEGER, sex INTEGER, city TEXT, work TEXT, hobby TEXT, actcount INTEGER, blogcount INTEGER, " +
               "uptime DATE DEFAULT (datetime('now', 'localtime')), member INTEGER, starttime DATE, memberday INTEGER, " +
               "headimage TEXT, fanscount INTEGER default 0, totalbonus INTEGER default 0, weekbonus INTEGER default 0, " +
               "datetime INTEGER default 0, membercount INTEGER default 0, coin INTEGER default 0, lesson INTEGER default 1);");
	}

	@Override
	protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
	   // Falls through so every step from oldVersion up to newVersion is applied
	   switch (oldVersion) {
	   case 1:
          // Each guard stops the chain once the target version is reached: oldVersion 6 with
          // newVersion 9 runs the coin, weekbonus and datetime steps, while oldVersion 1 with
          // newVersion 3 adds only headimage and lesson before breaking at case 3. An oldVersion
          // outside 1 to 8 matches no case, so nothing is altered.
          if (newVersion <= 1) break;
		  db.execSQL(" ALTER TABLE " + getTableName() + " ADD COLUMN headimage TEXT;");
	   case 2:
          if (newVersion <= 2) break;
		  db.execSQL(" ALTER TABLE " + getTableName() + " ADD COLUMN lesson integer default 1;");
	   case 3:
          if (newVersion <= 3) break;
		  db.execSQL(" ALTER TABLE " + getTableName() + " ADD COLUMN fanscount integer default 0;");
       case 4:
          if (newVersion <= 4) break;
          db.execSQL(" ALTER TABLE " + getTableName() + " ADD COLUMN totalbonus integer default 0;");
       case 5:
          if (newVersion <= 5) break;
          db.execSQL(" ALTER TABLE " + getTableName() + " ADD COLUMN membercount integer default 0;");
       case 6:
          if (newVersion <= 6) break;
          db.execSQL(" ALTER TABLE " + getTableName() + " ADD COLUMN coin integer default 0;");
	   case 7:
		  if (newVersion <= 7) break;
		  db.execSQL(" ALTER TABLE " + getTableName() + " ADD COLUMN weekbonus integer default 0;");
	   case 8:
		  if (newVersion <= 8) break;
		  db.execSQL(" ALTER TABLE " + getTableName() + " ADD COLUMN datetime integer default 0;");
	   }
	}
	
	@Override
    protected String getTableName() {
        return tableName;
    }

    @Override
    protected String[] getColumns() {
        // populateCustomer's indexes 0 to 30 follow this order, with id first and lesson last, so
        // the two must change together.
        return new String[] {"id", "name", "pass", "longname", "level", "lang", "sid", "email", "phone", "sign",
                "face", "faceurl", "age", "sex", "city", "work", "hobby", "actcount", "blogcount", "uptime",
                "member", "starttime", "memberday", "headimage", "fanscount", "totalbonus", "weekbonus",
                "datetime", "membercount", "coin", "lesson"};
    }
	
	//login////////////////////////////////////////////////////////////////////////
	public Customer login(String userName, String password) {
	   Customer customer = null;
	   try {
		   // Name and pass are bound as arguments; if no row matches, or any exception is thrown,
		   // customer stays null.
		   ArrayList result = queryFirstRow("name=? AND pass=? ", new String[] {userName, password});
		   if (result != null && result.size() > 0) {
		      customer = new Customer();
		      populateCustomer(customer, result);
		   }
	   } catch (Exception e) {
	      e.printStackTrace();
	   }
	   
	   return customer;
	}
	
	public void populateCustomer(Customer customer, ArrayList result) {
       // Every value is cast to String, so the row must hold strings at all 31 positions; a
       // shorter row throws before the customer is fully set.
       customer.setId((String) result.get(0));
       customer.setName((String) result.get(1));
       customer.setPass((String) result.get(2));
	   customer.setLongName((String) result.get(3));
	   customer.setLevel((String) result.get(4));
	   customer.setLang((String) result.get(5));
	   customer.setSid((String) result.get(6));
	   customer.setEmail((String) result.get(7));
	   customer.setPhone((String) result.get(8));
	   customer.setSign((String) result.get(9));
	   customer.setFace((String) result.get(10));
	   customer.setFaceUrl((String) result.get(11));
	   customer.setAge((String) result.get(12));
	   customer.setSex((String) result.get(13));
	   customer.setCity((String) result.get(14));
	   customer.setWork((String) result.get(15));
	   customer.setHobby((String) result.get(16));
	   customer.setActCount((String) result.get(17));
	   customer.setBlogCount((String) result.get(18));
	   customer.setUptime((String) result.get(19));
	   customer.setMember((String) result.get(20));
	   customer.setStartTime((String) result.get(21));
	   customer.setMemberDay((String) result.get(22));
       customer.setHeadImage((String) result.get(23));
       customer.setFansCount((String) result.get(24));
       customer.setTotalBonus((String) result.get(25));
       customer.setWeekBonus((String) result.get(26));
       customer.setDateTime((String) result.get(27));
       customer.setMemberCount((String) result.get(28));
       customer.setCoin((String) result.get(29));
       customer.setLesson((String) result.get(30));
	}
   
   public boolean saveCustomer(Customer customer) {
      boolean result = false;
      // A customer without a name is neither saved nor deleted, and the method returns false.
      if (customer.getName() != null) {
    	  // A delete flag of 1 removes the stored row instead of writing it, and this path returns
    	  // false whatever deleteCustomer reports.
    	  if (Integer.valueOf(customer.getDelete()) == 1) {
	         deleteCustomer(customer);
	      } else {
	         ContentValues values = new ContentValues();
	         values.put("id", customer.getId());
	         values.put("name", customer.getName());
	         values.put("pass", customer.getPass());
	         values.put("longname", customer.getLongName());
	         values.put("level", customer.getLevel());
	         values.put("lang", customer.getLang());
	         // sid is written only when set, so updating a customer whose sid is null keeps the
	         // sid already stored.
	         if (customer.getSid() != null) {
		        values.put("sid", customer.getSid());	      	
	         }
	         values.put("email", customer.getEmail());
	         values.put("phone", customer.getPhone());
	         values.put("sign", customer.getSign());
	         values.put("face", customer.getFace());
	         values.put("faceurl", customer.getFaceUrl());
	         values.put("age", customer.getAge());
	         values.put("sex", customer.getSex());
	         values.put("city", customer.getCity());
	         values.put("work", customer.getWork());
	         values.put("hobby", customer.getHobby());
	         values.put("actcount", customer.getActCount());
	         values.put("blogcount", customer.getBlogCount());
	         values.put("uptime", customer.getUptime());
	         values.put("member", customer.getMember());
	         values.put("memberday", customer.getMemberDay());
	         values.put("starttime", customer.getStartTime());
	         values.put("headimage", customer.getHeadImage());
	         values.put("fanscount", customer.getFansCount());
	         values.put("totalbonus", customer.getTotalBonus());
	         values.put("weekbonus", customer.getWeekBonus());
	         values.put("datetime", customer.getDateTime());
	         values.put("membercount", customer.getMemberCount());
	         values.put("coin", customer.getCoin());
	         values.put("lesson", customer.getLesson());
 	  	     String[] whereArgs = {customer.getId()};
	  	     try {
                // Upsert by id; the row id returned by insert is copied back onto the customer, so
                // a later save of the same object takes the update path.
                if (exists("id=?", whereArgs)) {
                    update(values, "id=?", whereArgs);
                } else {
                    long rowID = insert(values);
                    customer.setId(String.valueOf(rowID));
                }
                // True once the write returns without an exception; a thrown exception leaves
                // result false.
                result = true;
   	         } catch (Exception e) {
   	            e.printStackTrace();
   	         }
	      }
      }
      
      return result;
   }
   
   public Customer getCustomerById(String id) {
      Customer customer = null;
	  try {
		  ArrayList result = queryFirstRow("id=? ", new String[] {id});
	      // A customer is built only when a non-empty row comes back; otherwise, or on any
	      // exception, null is returned.
	      if (result.size() > 0) {
	         customer = new Customer();
	         populateCustomer(customer, result);
	      }
	  } catch (Exception e) {
	      e.printStackTrace();
	  }

	 return customer;
   }
   
   public ArrayList getAllRankings(String lang, String level) {
      ArrayList result = new ArrayList();
      // The combined list holds the fan ranking and then the wealth ranking, each led by its
      // heading entry, so it has at most 32 entries.
      result.addAll(getFanRanking(lang, level));
      result.addAll(getWealthRanking(lang, level));
      
      return result;
   }
   
   public ArrayList getFanRanking(String lang, String level) {
      ArrayList result = new ArrayList();
      // The first entry is a heading: a Customer with an empty id whose name holds the list's
      // title, followed by the ranked customers.
      Customer customer = new Customer();
      customer.setId("");
      customer.setName("人气排行榜(粉丝)");
      result.add(customer);
      try {
          // Up to 15 customers of the given lang, highest fanscount first.
          ArrayList rows = queryRowsLimited("lang=? ", new String[] { lang }, "fanscount desc", "15");
          
          for (int i = 0, len = rows.size(); i < len; i++) {
        	  ArrayList values = (ArrayList)rows.get(i);
              customer = new Customer();
              populateCustomer(customer, values);
              result.add(customer);
          }
      } catch (Exception e) {
         // On an exception, the heading and any customers already added are still returned.
         e.printStackTrace();
      }
      
      return result;
   }
   
   public ArrayList getWealthRanking(String lang, String level) {
       ArrayList result = new ArrayList();
       Customer customer = new Customer();
       customer.setId("");
       customer.setName("财富排行榜(言值)");
       result.add(customer);
       try {
           // Same layout as the fan ranking, but ordered by coin, highest first, and still capped
           // at 15 rows.
           ArrayList rows = queryRowsLimited("lang=? ", new String[] { lang }, "coin desc", "15");
           
           for (int i = 0, len = rows.size(); i < len; i++) {
         	  ArrayList values = (ArrayList)rows.get(i);
               customer = new Customer();
               populateCustomer(customer, values);
               result.add(customer);
           }
       } catch (Exception e) {
          e.printStackTrace();
       }
       
       return result;
    }
   
   public boolean deleteCustomer(Customer customer) {
      // Returns true when no row with this id exists as well as when one is deleted; only an
      // exception gives false.
      boolean result = true;
      String[] whereArgs = {customer.getId()};
      try {
          if (exists("id=?", whereArgs)) {
        	 delete("id=?", whereArgs);
          }
      } catch (Exception e) {
         e.printStackTrace();
         result = false;
      }
      
      return result;
   }
   
}
