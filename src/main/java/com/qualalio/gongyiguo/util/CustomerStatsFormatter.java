/*
 * Builds a one-line label from two string resources and the customer's counts, in the form: blog
 * label, space, blog count, " | ", fans label, space, fans count.
 */
package com.qualalio.gongyiguo.util;

import android.content.Context;
import android.content.res.Resources;

import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.qianyan.R;

public class CustomerStatsFormatter {

	public static String formatBlogAndFans(Context context, Customer customer) {

		Resources res = context.getResources();

		StringBuffer sb = new StringBuffer();

		sb.append(res.getString(R.string.customer_blog)).append(" ")
				.append(customer.getBlogCount()).append(" | ")
				.append(res.getString(R.string.customer_fans)).append(" ")
				.append(customer.getFansCount());

		return sb.toString();

	}

}
