/*
 * Shows a blog, its comment list and a summary of its author, all filled from server replies that
 * onResponse routes by task id. blogId comes from the launching intent in onCreate. customerId is
 * set only when the blog reply arrives, so the author request works only after 1007 has been
 * handled. The follow and comment buttons pass their work to listener classes, and
 * BlogImageHandler receives the image results.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualalio.gongyiguo.adapter.ListRenderer;
import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.model.Blog;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.gongyiguo.util.CustomerStatsFormatter;
import com.qualalio.gongyiguo.util.HtmlUtil;
import com.qualalio.qianyan.R;

import java.util.HashMap;

/**
 * One blog with its comments. onStart sends 1007 (the blog and its comments), whose reply asks
 * for the author under 1011; following the author (1013) reloads 1011.
 */
public class UiBlog extends BaseUiAuth {
	String blogId;
	/**
	 * The author's id from the 1007 reply; it stays null until that reply arrives.
	 */
	String customerId;
	/**
	 * The face URL from the blog reply, requested under the same id, 1007.
	 */
	String blogImageUrl;
	ImageView blogImageView;

	@Override
	public void onResponse(int id, ResponseParser response) {
		super.onResponse(id, response);
		switch (id) {
		case 1007:
			Blog blog = (Blog) response.getModel("Blog");
			((TextView) findViewById(R.id.app_blog_text_content)).setText(HtmlUtil.fromHtml(blog.getContent()));
			((TextView) findViewById(R.id.app_blog_text_uptime)).setText(blog.getUptime());
			String[] keys = {"content", "uptime"};
			// Each comment becomes a map holding only content and uptime. ListRenderer puts those
			// values into the two template views in the same order as keys.
			ListRenderer render = new ListRenderer(this, ApiHelper.toMapList(response.getModelList("Comment"), keys),
					R.layout.tpl_list_comment, keys, new int[]{R.id.tpl_list_comment_content, R.id.tpl_list_comment_uptime});
			LinearLayout commentList = (LinearLayout) findViewById(R.id.app_blog_list_comment);
			// Clearing the list first keeps old rows from piling up, since onStart requests 1007
			// again each time the screen becomes visible.
			commentList.removeAllViews();
			render.render(commentList);
			customerId = blog.getAuthor();
			blogImageUrl = blog.getFace();
			requestImage(id, blogImageUrl);
			// The author request waits until here because it needs the customerId set just above.
			requestAuthor();
			break;
		case 1011:
			Customer model = (Customer) response.getModel("Customer");
			((TextView) findViewById(R.id.app_blog_text_customer_name)).setText(model.getLongName());
			((TextView) findViewById(R.id.app_blog_text_customer_info)).setText(CustomerStatsFormatter.formatBlogAndFans(this, model));
			break;
		case 1013:
			// Only code "10000" counts as success. Any other code shows the failure toast and
			// skips the reload.
			if ("10000".equals(response.getCode())) {
				toast("关注成功");
				// Requesting 1011 again refreshes the author's info line after the follow.
				requestAuthor();
			} else {
				toast("关注失败");
			}
			break;
		}
	}

	private void requestAuthor() {
		HashMap<String, String> params = new HashMap<String, String>();
		// customerId is still null if this runs before the 1007 reply has been handled.
		params.put("customerId", customerId);
		requestServer(1011, "/customer/customerView", params);
	}

	/**
	 * Opens the one-field editor with the extras; action 2002 there posts a comment on blogId.
	 */
	public void openCommentEditor(Bundle extras) {
		openActivity(UiEditText.class, extras);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_blog);
		setHandler(new BlogImageHandler(this, this));
		// getExtras() is used without a null check, so the launching intent must carry extras that
		// include blogId.
		blogId = getIntent().getExtras().getString("blogId");
		blogImageView = (ImageView) findViewById(R.id.app_blog_image_face);
		findViewById(R.id.app_blog_button_follow).setOnClickListener(new BlogFollowClickListener(this));
		findViewById(R.id.app_blog_button_share).setOnClickListener(new BlogCommentClickListener(this));
	}

	/**
	 * Runs each time the screen becomes visible, so the comments are reloaded on every return.
	 */
	@Override
	public void onStart() {
		super.onStart();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("blogId", blogId);
		requestServer(1007, "/blog/blogView", params);
	}
}
