package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.qualalio.gongyiguo.model.Blog;

import java.util.ArrayList;

class BlogItemClickListener implements AdapterView.OnItemClickListener {
	BlogItemClickListener(UiIndex index,ArrayList blogs){
		this.index = index;
		this.blogs = blogs;
	}
	final UiIndex index;
	final ArrayList blogs;
	
	@Override
	public void onItemClick(AdapterView view, View arg1, int position, long arg3) {
		Bundle bundle = new Bundle();
		bundle.putString("blogId", ((Blog)blogs.get(position)).getId());
		index.openActivity(UiBlog.class,bundle);
	}

}
