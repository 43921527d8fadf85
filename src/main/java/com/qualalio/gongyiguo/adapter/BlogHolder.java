/*
 * Keeps the face, content, upload time and comment views of one blog row so BlogListAdapter can
 * rebind them.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class BlogHolder{
	final BlogListAdapter adapter;
	public BlogHolder(BlogListAdapter a){adapter = a;}
	public ImageView faceView;
	public TextView contentView;
	public TextView uptimeView;
	public TextView commentView;
}
