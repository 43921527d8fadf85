/*
 * Adds nothing to Customer, so it carries exactly the same fields and behavior under its own type.
 */
package com.qualalio.gongyiguo.model;

public class WeekBonusCustomer extends Customer {
}
