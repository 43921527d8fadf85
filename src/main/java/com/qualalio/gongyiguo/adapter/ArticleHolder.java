/*
 * Caches the views of one article row, found once per inflated row, so ArticleListAdapter can
 * rebind them without repeated findViewById lookups.
 */
package com.qualalio.gongyiguo.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class ArticleHolder {
	final ArticleListAdapter adapter;
	public ArticleHolder(ArticleListAdapter a){
		adapter = a;
		}
	public ImageView faceView;
	public TextView contentView;
	public TextView authorView;
	public TextView titleView;
	public TextView commentView;
}
