package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.qualalio.gongyiguo.adapter.BlogListAdapter;
import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.model.Blog;
import com.qualalio.qianyan.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Index of the blogs: the list from 1006, a row opens UiBlog. The faces are fetched after the list
 * and IndexHandler redraws the rows as each one arrives (message 5).
 */
public class UiIndex extends BaseUi {
	BlogListAdapter adapter;

	@Override
	public void onResponse(int id, ResponseParser response) {
		super.onResponse(id, response);
		ArrayList blogs = response.getModelList("Blog");
		adapter = new BlogListAdapter(this, blogs);
		ListView listView = (ListView) findViewById(R.id.app_index_list_blog);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new IndexBlogClickListener(this, blogs));
		for (Object blog : blogs) {
			loadFace(((Blog) blog).getFace());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_index);
		setHandler(new IndexHandler(this, this));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("typeId", "1");
		params.put("pageId", "0");
		requestServer(1006, "/blog/blogList", params);
	}
}
