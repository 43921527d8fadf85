/*
 * Binds Blog models to tpl_list_blog rows, reusing a BlogHolder stored in each row's tag. Upload
 * time is shown as given, content and comment go through HtmlUtil.fromHtml, and the face comes
 * only from ImageLoader's cache, with no fetch started here.
 */
package com.qualalio.gongyiguo.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.model.Blog;
import com.qualalio.gongyiguo.util.HtmlUtil;
import com.qualalio.gongyiguo.util.ImageLoader;
import com.qualalio.qianyan.R;

import java.util.ArrayList;

public class BlogListAdapter extends BaseListAdapter {

	private BaseUi context;
	/**
	 * Untyped list; each element is cast to Blog when its row is bound.
	 */
	private ArrayList blogs;

	private LayoutInflater inflater;

	public BlogListAdapter(BaseUi context, ArrayList aryList) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		blogs = aryList;
	
	}

	public int getCount() {
		return blogs.size();
	}

	/**
	 * Returns the position itself, not the Blog, and getItemId does the same, so callers that want
	 * the model must index the list they passed in.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		BlogHolder holder;
		
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tpl_list_blog, null);
			holder = new BlogHolder(this);
			holder.faceView = (ImageView) convertView.findViewById(R.id.tpl_list_blog_image_face);
			holder.contentView = (TextView) convertView.findViewById(R.id.tpl_list_blog_text_content);
			holder.uptimeView = (TextView) convertView.findViewById(R.id.tpl_list_blog_text_uptime);
			holder.commentView = (TextView) convertView.findViewById(R.id.tpl_list_blog_text_comment);
			convertView.setTag(holder);
		} else {
			holder = (BlogHolder) convertView.getTag();
		}
		holder.uptimeView.setText(((Blog)blogs.get(position)).getUptime() );
		holder.contentView.setText(HtmlUtil.fromHtml(((Blog)blogs.get(position)).getContent()) );
		holder.commentView.setText(HtmlUtil.fromHtml( ((Blog)blogs.get(position)).getComment() ));
		// With no cached bitmap, the face view stays empty, not showing a recycled row's face.
		holder.faceView.setImageDrawable(null);
		Bitmap faceBitmap = ImageLoader.getCachedImage(((Blog) blogs.get(position)).getFace());
		if(faceBitmap != null){
			holder.faceView.setImageBitmap(faceBitmap);
		}

		return convertView;
	}
}
