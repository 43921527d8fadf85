/*
 * Binds a list of Story objects to rows built from tpl_list_act. Each row shows a title image,
 * title, long name, address, member count and a month-day start date. getView reuses row holders
 * stored in the row's tag, and it loads images through an ImageCache, usually the shared
 * BaseApp.imageCache. Constructors that set a compress listener change decoding for every user of
 * that cache. updateViewImage can later put a cached thumbnail into a visible row, but only when a
 * ListView was supplied.
 */
package com.qualalio.gongyiguo.list;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageCache;

import com.qualalio.qianyan.R;
import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.model.Story;
import com.qualalio.gongyiguo.util.ImageLoader;
import com.qualalio.gongyiguo.util.HtmlUtil;
import com.qualalio.gongyiguo.util.BitmapFileStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ActList extends BaseListAdapter {
	
	/**
	 * This field and story are overwritten on every getView call and only hold the row being bound
	 * at that moment.
	 */
	ActListItem storyItem;
	Story story;
	private LayoutInflater inflater;
	private ArrayList<Story> storyList;
	private ImageCache imageCache;
	private int imageWidth;
	private int imageHeight;
	private ListView listView;
	private BaseUi ui;
	
	/**
	 * Uses the app-wide BaseApp.imageCache and sets its compress listener. Images are then
	 * decoded toward a 200dp square for every user of that cache.
	 */
	public ActList(BaseUi ui,ArrayList<Story> storyList) {
		this.ui = ui;
		this.inflater =  LayoutInflater.from(this.ui);
		this.storyList = storyList;
		
		this.imageCache = BaseApp.imageCache;
		this.imageHeight = BitmapFileStore.dpToPx(inflater.getContext(), 200);;
		this.imageWidth = this.imageHeight;
		imageCache.setCompressListener(new ImageCache.CompressListener() {

			@Override
			public int getCompressSize(String imagePath) {
				return BitmapFileStore.calculateSampleSize(imagePath, imageWidth, imageHeight);
			}

		});

	}

	/**
	 * This constructor and the next use BaseApp.imageCache without a compress listener. Only the
	 * two constructors taking a ListView set listView, which updateViewImage needs.
	 */
	public ActList(LayoutInflater inflater,ArrayList<Story> storyList) {
		this.inflater = inflater;
		this.storyList = storyList;
		this.listView = null;
		this.imageCache = BaseApp.imageCache;
	}

	public ActList(LayoutInflater inflater,ListView listView,ArrayList<Story> storyList) {
		this.inflater = inflater;
		this.storyList = storyList;
		this.listView = listView;
		this.imageCache = BaseApp.imageCache;
	}

	/**
	 * Same setup as the BaseUi constructor, but it uses the cache passed in instead of the
	 * app-wide one and also keeps the ListView for updateViewImage.
	 */
	public ActList(LayoutInflater inflater,ListView listView,ArrayList<Story> storyList,ImageCache imageCache) {
		this.inflater = inflater;
		this.storyList = storyList;
		this.listView = listView;
		this.imageCache = imageCache;
		this.imageHeight = BitmapFileStore.dpToPx(this.inflater.getContext(), 200);;
		this.imageWidth = this.imageHeight;
		this.imageCache.setCompressListener(new ImageCache.CompressListener() {

			@Override
			public int getCompressSize(String imagePath) {
				return BitmapFileStore.calculateSampleSize(imagePath, imageWidth, imageHeight);
			}

		});
	}
	
	
	@Override
	public int getCount() {
		return this.storyList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Story. Callers must index storyList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.tpl_list_act, null);
			
			storyItem = new ActListItem();
			storyItem.face = (ImageView)convertView.findViewById(R.id.app_story_image);
			storyItem.title = (TextView)convertView.findViewById(R.id.app_story_title);
			storyItem.author = (TextView)convertView.findViewById(R.id.app_story_author);
			storyItem.beginTime = (TextView)convertView.findViewById(R.id.app_story_time);
			storyItem.address = (TextView)convertView.findViewById(R.id.app_story_address);
			storyItem.value = (TextView)convertView.findViewById(R.id.app_story_mujuankuan);
			convertView.setTag(storyItem);
		}else{
			storyItem = (ActListItem)convertView.getTag();
		}
		
		story = this.storyList.get(position);

		// Parses the begin time and shows only month and day. For example, "2000-05-06 10:20:30"
		// displays as "05-06". A parse failure leaves the recycled row's old text.
		String str = story.getBeginTime();
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss" );
		SimpleDateFormat sdf2=new SimpleDateFormat( "MM-dd" );
		try {
			Date d = sdf.parse(str);
			storyItem.beginTime.setText(sdf2.format(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		storyItem.title.setText(HtmlUtil.fromHtml(story.getTitle()));
		storyItem.author.setText(story.getLongName());
		storyItem.address.setText(story.getAddress());
		storyItem.value.setText("会员"+story.getMemberCount()+"人");
		

		
		final String faceUrl = story.getTitleImage();
		// The cache loads the title image asynchronously into this ImageView. A reused row first
		// shows whatever image the cache leaves there.
		imageCache.get(faceUrl, storyItem.face);
		
		return convertView;
	}
	
	public final class ActListItem {
		public ImageView face;
		public TextView title;
		public TextView author;
		public TextView beginTime;
		public TextView address;
		public TextView value;
	}
	
	public void updateViewImage(int itemIndex){
		// Converts an adapter index to a child index of the ListView. For example, item 7 with
		// first visible position 5 is child 2. The row must be on screen.
		int visiblePosition = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(itemIndex - visiblePosition);
		// Takes a 120x90 thumbnail only if it is already in ImageLoader's cache. If it is not, the
		// row is left as it is.
		Bitmap faceImage = ImageLoader.getCachedThumbnail(storyList.get(itemIndex).getTitleImage(), 120, 90);
		if (faceImage != null) {
			ImageView face = (ImageView) v.findViewById(R.id.app_story_image);
			face.setImageBitmap(faceImage);
		}
	}
}
