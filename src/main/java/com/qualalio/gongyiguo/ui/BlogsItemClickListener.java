/*
 * Opens UiBlog for a tapped row: the position indexes the stored blog list, and that Blog's id
 * goes into the extras under "blogId". The list is kept by reference, so each position follows the
 * list's contents at tap time.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.view.View;

import com.qualalio.gongyiguo.adapter.ItemClickCallback;
import com.qualalio.gongyiguo.model.Blog;

import java.util.ArrayList;

class BlogsItemClickListener implements ItemClickCallback {

	final ArrayList blogList;
	final UiBlogs blogs;
	BlogsItemClickListener(final UiBlogs u, final ArrayList list)
	{
		blogs = u;
		blogList = list;
	}
	
	@Override
    public void onItemClick(View view, int position) {
		Bundle extras = new Bundle();
		extras.putString("blogId", ((Blog)blogList.get(position)).getId());
		blogs.openActivity(UiBlog.class, extras);
	}

}
