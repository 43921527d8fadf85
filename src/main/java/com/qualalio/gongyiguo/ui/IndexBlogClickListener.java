/*
 * Opens the tapped blog: the row position picks a Blog from the list, and its id is passed to
 * UiBlog in a bundle under "blogId".
 */
package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.qualalio.gongyiguo.model.Blog;

import java.util.ArrayList;

class IndexBlogClickListener implements AdapterView.OnItemClickListener {
	IndexBlogClickListener(UiIndex index,ArrayList blogs){
		this.index = index;
		this.blogs = blogs;
	}
	final UiIndex index;
	final ArrayList blogs;
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		// Assumes the list matches the adapter's rows one to one and holds only Blog objects.
		bundle.putString("blogId", ((Blog)blogs.get(position)).getId());
		index.openActivity(UiBlog.class,bundle);
	}

}
