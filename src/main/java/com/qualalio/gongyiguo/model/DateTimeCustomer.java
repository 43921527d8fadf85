package com.qualalio.gongyiguo.model;

/**
 * Subclass adding no members; it behaves exactly as Customer.
 */
public class DateTimeCustomer extends Customer {
}
