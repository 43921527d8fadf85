/*
 * Binds Article objects to rows of tpl_list_article2, showing an optional image and title, the
 * author's long name, HTML content and a month-day-time stamp. A tap on the author name opens
 * UiConfig with the PREVIEWUSER action for that article's customer. Row holders are kept in each
 * row's tag, and images come from the app-wide ImageCache. The BaseUi constructor also sets that
 * shared cache's compress size from the screen width.
 */
package com.qualalio.gongyiguo.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageCache;

import com.qualalio.qianyan.R;
import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.model.Article;
import com.qualalio.gongyiguo.ui.UiConfig;
import com.qualalio.gongyiguo.util.HtmlUtil;
import com.qualalio.gongyiguo.util.BitmapFileStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ArticleList extends BaseListAdapter {
	
	private static String TAG = "AritcleList";

	private LayoutInflater inflater;
	private ArrayList<Article> articleList;
	private ImageCache imageCache;
	private int imageWidth;
	private int imageHeight;

	/**
	 * Returns a fade-in from fully transparent to opaque that lasts the given number of
	 * milliseconds.
	 */
	public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		inAlphaAnimation.setDuration(durationMillis);
		return inAlphaAnimation;
	}

	private BaseUi ui;
	
	public ArticleList(BaseUi ui, ArrayList<Article> articleList) {

		this.ui = ui;
		this.inflater =  LayoutInflater.from(this.ui);
		this.articleList = articleList;
		
		this.imageCache = BaseApp.imageCache;
		// The width is the screen width in pixels. The height is 1.5 times that width, passed
		// through dpToPx. For example, 1080 becomes 1620 before conversion.
		this.imageWidth = this.ui.getResources().getDisplayMetrics().widthPixels;
		this.imageHeight = BitmapFileStore.dpToPx(this.ui, (imageWidth*3)/2);;
		imageCache.setCompressListener(new ImageCache.CompressListener() {

			@Override
			public int getCompressSize(String imagePath) {
				return BitmapFileStore.calculateSampleSize(imagePath, imageWidth, imageHeight);
			}

		});

	}


	/**
	 * Takes ui from the inflater's context and the app-wide imageCache, which getView and the
	 * author click both need.
	 */
	public ArticleList(LayoutInflater inflater, ArrayList<Article> articleList) {
		this.ui = (BaseUi) inflater.getContext();
		this.inflater = inflater;
		this.articleList = articleList;
		this.imageCache = BaseApp.imageCache;
	}

	@Override
	public int getCount() {
		return this.articleList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Article itself, while getItemId returns its customer id. Two rows by the
		// same customer therefore share an id.
		return this.articleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Integer.parseInt throws if a customer id is not numeric.
		return Integer.parseInt(this.articleList.get(position).getCustomerId());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String customerId = this.articleList.get(position).getCustomerId();
		ArticleListItem storyItem;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.tpl_list_article2, null);
			
			storyItem = new ArticleListItem();
			storyItem.face = (ImageView)convertView.findViewById(R.id.app_article_face);
			storyItem.author = (TextView)convertView.findViewById(R.id.app_article_author);
			storyItem.title = (TextView)convertView.findViewById(R.id.app_article_title);
			storyItem.content = (TextView)convertView.findViewById(R.id.app_article_content);
			storyItem.comment = (TextView)convertView.findViewById(R.id.app_article_comment);
			convertView.setTag(storyItem);
		}else{
			storyItem = (ArticleListItem)convertView.getTag();
		}
		// bound on every call so recycled rows open the current row's customer
		storyItem.author.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putString("customer", customerId);
				Intent intent = new Intent(ui, UiConfig.class);
				intent.setAction("com.qualalio.gongyiguo.PREVIEWUSER");
				intent.putExtras(params);
				ui.startActivity(intent);
			}
		});
		// Titles of 8 characters or fewer are hidden rather than shown.
		if(this.articleList.get(position).getTitle().length() > 8) {
			storyItem.title.setText(HtmlUtil.fromHtml(this.articleList.get(position).getTitle()));
			storyItem.title.setVisibility(View.VISIBLE);
		} else
			storyItem.title.setVisibility(View.GONE);
		storyItem.author.setText(this.articleList.get(position).getLongName());

		final String imageUrl = this.articleList.get(position).getImage();
		// URLs that are null or 8 characters or shorter count as no image, and the image view is
		// hidden.
		if(imageUrl != null && imageUrl.length() > 8){
			imageCache.get(imageUrl, storyItem.face);
			storyItem.face.setVisibility(View.VISIBLE);
		}else{
			storyItem.face.setVisibility(View.GONE);
		}
		String content = this.articleList.get(position).getContent();
		storyItem.content.setText(HtmlUtil.fromHtml(content));
		String str = this.articleList.get(position).getUptime();
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		// Shows month, day and 24-hour time. A parse failure leaves the recycled row's old text.
		SimpleDateFormat sdf2=new SimpleDateFormat( "MM月dd日HH:mm" );
		try {
			Date d = sdf.parse(str);
			storyItem.comment.setText(sdf2.format(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	public final class ArticleListItem {
		public TextView title;
		public ImageView face;
		public TextView author;
		public TextView content;
		public TextView comment;
		public TextView uptime;
	}
}
