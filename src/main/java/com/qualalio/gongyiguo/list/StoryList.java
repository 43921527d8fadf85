/*
 * Shows Story rows with an HTML-formatted title, the author, current and target values suffixed
 * 果粒, a view count suffixed 人次, and a title image loaded through an ImageCache. The constructors
 * differ in where the cache comes from and whether a ListView is kept. Two of them install a
 * compress listener that samples images down to a square of 200 or 240 dp. updateViewImage
 * refreshes one on-screen row from ImageLoader's cached thumbnail and needs listView to be set.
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

import java.util.ArrayList;

public class StoryList extends BaseListAdapter
{
	private String TAG = "StoryList";

	private BaseUi ui;
	private LayoutInflater inflater;
	private ArrayList<Story> storyList;
	private ListView listView;
	StoryListItem storyItem;
	/**
	 * storyItem and story are fields that every getView call overwrites; they describe only the
	 * row bound last.
	 */
	Story story;
	/**
	 * The target size, in pixels, for the compress listener. Width always equals height.
	 */
	private int imageWidth, imageHeight;

	private ImageCache imageCache;

	public StoryList(BaseUi ui, ArrayList<Story> storyList)
	{
		this.ui = ui;
		this.inflater = LayoutInflater.from(this.ui);
		this.storyList = storyList;

		// The compress listener below is set on the static BaseApp.imageCache, so it affects every
		// user of that instance.
		imageCache = BaseApp.imageCache;
		// Converts 200 dp to pixels; for example, a density of 2 gives 400 by 400.
		imageHeight = BitmapFileStore.dpToPx(this.inflater.getContext(), 200);
		imageWidth = imageHeight;

		imageCache.setCompressListener(new ImageCache.CompressListener()
		{
			@Override
			public int getCompressSize(String filePath)
			{
				// The listener reads imageWidth and imageHeight when it is called, not when it is
				// created.
				return BitmapFileStore.calculateSampleSize(filePath, imageWidth, imageHeight);
			}
		});

	}

	/**
	 * No compress listener is installed here, and imageWidth and imageHeight stay 0.
	 */
	public StoryList(LayoutInflater inflater, ListView listView, ArrayList<Story> storyList)
	{
		this.inflater = inflater;
		this.storyList = storyList;
		this.listView = listView;
		imageCache = BaseApp.imageCache;
	}

	public StoryList(LayoutInflater inflater, ListView listView, ArrayList<Story> storyList, ImageCache imageCache)
	{
		this.inflater = inflater;
		this.storyList = storyList;
		this.listView = listView;

		this.imageCache = imageCache;
		imageHeight = BitmapFileStore.dpToPx(this.inflater.getContext(), 240);
		imageWidth = imageHeight;

		imageCache.setCompressListener(new ImageCache.CompressListener()
		{
			@Override
			public int getCompressSize(String filePath)
			{
				return BitmapFileStore.calculateSampleSize(filePath, imageWidth, imageHeight);
			}
		});
	}

	/**
	 * listView stays null, so updateViewImage cannot be used with this constructor.
	 */
	public StoryList(LayoutInflater inflater, ArrayList<Story> storyList)
	{
		this.inflater = inflater;
		this.storyList = storyList;
		this.listView = null;
		imageCache = BaseApp.imageCache;
	}

	@Override
	public int getCount()
	{
		return storyList.size();
	}

	@Override
	public Object getItem(int index)
	{
		return storyList.get(index);
	}

	@Override
	public long getItemId(int index)
	{
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent)
	{
		View convertView = view;

		if (view == null)
		{
			convertView = inflater.inflate(R.layout.tpl_list_story3, null);

			storyItem = new StoryListItem();

			storyItem.face = (ImageView) convertView.findViewById(R.id.app_story_image);
			storyItem.title = (TextView) convertView.findViewById(R.id.app_story_title);
			storyItem.author = (TextView) convertView.findViewById(R.id.app_story_author);
			storyItem.target = (TextView) convertView.findViewById(R.id.app_story_targetvalue);
			storyItem.current = (TextView) convertView.findViewById(R.id.app_story_current_value);
			storyItem.memberCount = (TextView) convertView.findViewById(R.id.app_story_canyu);

			convertView.setTag(storyItem);
		} else
		{
			storyItem = (StoryListItem) convertView.getTag();
		}

		story = storyList.get(index);
		storyItem.title.setText(HtmlUtil.fromHtml(story.getTitle()));
		storyItem.author.setText(story.getLongName());

		storyItem.current.setText(story.getCurrentValue()+"果粒");
		storyItem.target.setText("目标" + story.getTargetValue()+"果粒");
		storyItem.memberCount.setText(story.getViewCount() + "人次");

		String faceUrl = story.getTitleImage();
		// The image is requested for every row, with no check on the URL's length.
		imageCache.get(faceUrl, storyItem.face);

		return convertView;
	}

	public void updateViewImage(int iPos)
	{
		// The child index is the adapter position minus the first visible position; for example,
		// first visible 5 and iPos 7 give child 2. A row that is off screen yields a null child.
		int visiablePos = listView.getFirstVisiblePosition();
		View itemView = listView.getChildAt(iPos - visiablePos);
		String faceUrl = storyList.get(iPos).getTitleImage();
		// Only a 90 by 90 thumbnail already held by ImageLoader is applied; otherwise the row's
		// image is left unchanged.
		Bitmap faceImage = ImageLoader.getCachedThumbnail(faceUrl, 90, 90);

		if (faceImage != null)
		{
			ImageView faceImg = (ImageView) itemView.findViewById(R.id.app_story_image);
			faceImg.setImageBitmap(faceImage);
		}
	}

	public final class StoryListItem
	{
		public int pos;
		public ImageView face;
		public TextView title;
		public TextView current;
		public TextView target;
		public TextView memberCount;
		public TextView author;
	}

}
