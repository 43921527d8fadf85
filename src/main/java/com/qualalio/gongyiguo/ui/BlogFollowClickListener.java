/*
 * On a tap, posts the blog's customerId to /customer/fansAdd under request code 1013 through
 * UiBlog.requestServer.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;

import java.util.HashMap;

class BlogFollowClickListener implements View.OnClickListener {

	final UiBlog blog;
	BlogFollowClickListener(final UiBlog u)
	{
		blog = u;
	}
	
	@Override
	public void onClick(View v) {
		HashMap params = new HashMap();
		params.put("customerId", blog.customerId);
        blog.requestServer(1013, "/customer/fansAdd", params);
	}

}
