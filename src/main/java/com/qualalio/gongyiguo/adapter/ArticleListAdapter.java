/*
 * Binds a list of Article models to tpl_list_article2 rows, reusing each row's ArticleHolder
 * through the view tag. Face images go through BaseApp's shared image cache, whose compress
 * listener reads this adapter's screenWidth and compressSize, so both fields are set before the
 * listener is installed. Titles and content pass through HtmlUtil.fromHtml, the upload time is
 * reformatted for display, and tapping the author opens that customer's page through
 * AuthorClickListener.
 */
package com.qualalio.gongyiguo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageCache;

import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.model.Article;
import com.qualalio.gongyiguo.util.BitmapFileStore;
import com.qualalio.gongyiguo.util.HtmlUtil;
import com.qualalio.qianyan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ArticleListAdapter extends BaseListAdapter {

	BaseUi context;
	/**
	 * Untyped list; each element is cast to Article when its row is bound, so any other element
	 * type fails with ClassCastException.
	 */
	private ArrayList articles;
private static String logTag = "AritcleList";
	private LayoutInflater inflater;
	private ImageCache imageCache;
	public ArticleListAdapter(BaseUi context, ArrayList aryList) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		articles = aryList;
		this.imageCache = BaseApp.imageCache;
		// Integer arithmetic: a 1080-pixel-wide screen gives 1620, and 721 gives 1081 because 2163
		// / 2 truncates; the result then goes through BitmapFileStore.dpToPx to become
		// compressSize.
		int thumb_size = context.getResources().getDisplayMetrics().widthPixels * 3 / 2;
		this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		compressSize =BitmapFileStore.dpToPx( context , thumb_size);
		// Installed last, after both sizes exist; the cache is the static one held by BaseApp, so
		// the listener is set on a cache other code shares, not on one owned by this adapter.
		this.imageCache.setCompressListener(new ArticleListCompressListener(this));
	
	}
	/**
	 * Package-private so ArticleListCompressListener can read them when the cache compresses an
	 * image.
	 */
	int screenWidth;
	int compressSize;
	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The customer id must parse as a decimal int, or Integer.parseInt throws
		// NumberFormatException.
		return Integer.parseInt(((Article) articles.get(position)).getCustomerId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleHolder holder = null;
		
	final String customerId = ((Article) articles.get(position)).getCustomerId();								
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tpl_list_article2, null);
			holder = new ArticleHolder(this);

			holder.faceView = (ImageView) convertView.findViewById(R.id.app_article_face);
			holder.authorView = (TextView) convertView
					.findViewById(R.id.app_article_author);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.app_article_title);
		
			holder.contentView = (TextView) convertView
					.findViewById(R.id.app_article_content);
			holder.commentView = (TextView) convertView
					.findViewById(R.id.app_article_comment);
			convertView.setTag(holder);
		} else {
			holder = (ArticleHolder) convertView.getTag();
		}
		// A new listener on every bind, so a recycled row opens the customer of the article it now
		// shows, not of the one it showed before.
		holder.authorView.setOnClickListener(new AuthorClickListener(this,customerId) );
		// Titles of 8 characters or fewer hide the title view; a 9-character title is shown.
		if (((Article) articles.get(position)).getTitle().length() > 8) {

			holder.titleView.setText(HtmlUtil
					.fromHtml(((Article) articles.get(position)).getTitle()));
			holder.titleView.setVisibility(View.VISIBLE);
		}
		else{
			holder.titleView.setVisibility(View.GONE);
		}
		
		holder.authorView.setText(((Article) articles.get(position)).getLongName());

		final String url = ((Article) articles.get(position)).getImage();
		// A null URL, or one of 8 characters or fewer, hides the face view instead of loading it.
		if(url != null &&url.length() >8){
			imageCache.get(url,holder.faceView);
			holder.faceView.setVisibility(View.VISIBLE);
		}
		else{
			holder.faceView.setVisibility(View.GONE);
		}
		
		holder.contentView.setText(HtmlUtil.fromHtml(((Article) articles.get(position)).getContent()));

		// HH is the 24-hour field in both patterns. If parsing fails, the row keeps its previous
		// date text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日HH:mm"); 
		
		try {
			Date date = sdf.parse(((Article) articles.get(position)).getUptime());
			holder.commentView.setText(sdf2.format(date));
		} catch (ParseException e1) {
			e1.printStackTrace();
		} 
		
		return convertView;
	}	
	
	
}
