/*
 * Binds Story items to ListView rows built from tpl_list_story3, with a StoryListViewHolder kept
 * in each view's tag. The constructor points the shared BaseApp image cache at a
 * StoryListCompressListener that reads this adapter's sizes. getView records its parent as
 * listView when it inflates a row. refreshImage relies on that to find the on-screen row for a
 * position and put a cached 90 by 90 thumbnail into it.
 */
package com.qualalio.gongyiguo.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageCache;

import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.model.Story;
import com.qualalio.gongyiguo.util.BitmapFileStore;
import com.qualalio.gongyiguo.util.HtmlUtil;
import com.qualalio.gongyiguo.util.ImageLoader;
import com.qualalio.qianyan.R;

import java.util.ArrayList;

public class StoryListAdapter extends BaseListAdapter{	
	private BaseUi activity;
	private LayoutInflater inflater;
	private ArrayList stories;
	Story story;
	StoryListViewHolder holder;
	private String listTag = "StoryList";
	private ImageCache imageCache;
	private ListView listView;
	int thumbSize;
	int listItemSize;
	public StoryListAdapter(BaseUi activity,ArrayList stories){
		this.activity = activity;
		this.inflater = LayoutInflater.from(this.activity);
		this.stories = stories;
		imageCache = BaseApp.imageCache;
		// Both sizes are 200 dp in pixels and are package-private so StoryListCompressListener can
		// read them.
		thumbSize = BitmapFileStore.dpToPx(inflater.getContext(), 200.0F);
		listItemSize = thumbSize;
		imageCache.setCompressListener(new StoryListCompressListener(this));
	}

	/**
	 * Needs getView to have inflated a row first, since listView is set only there, and the
	 * position must be on screen. With first visible 5, position 7 maps to child 2; an off-screen
	 * position gives a null child.
	 */
	public void refreshImage(int position){
    	int first = listView.getFirstVisiblePosition();
    	View clickItem = listView.getChildAt(position - first);
    	Story story = (Story)this.stories.get(position);
		Bitmap cachedBitmap = ImageLoader.getCachedThumbnail(story
				.getTitleImage(), 90, 90); 
		// When no thumbnail is cached the row is left as it was.
		if (cachedBitmap != null) {
			ImageView faceImageView = (ImageView)clickItem.findViewById(R.id.app_story_image);
			faceImageView.setImageBitmap(cachedBitmap);				
		}
    }
	
	@Override
	public int getCount() {
		return stories.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike StoryAdapter, returns the Story itself.
		return stories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (convertView==null){
			convertView= inflater.inflate(R.layout.tpl_list_story3, null);			
			holder=new StoryListViewHolder(this);
			holder.image=(ImageView) convertView.findViewById(R.id.app_story_image);
			holder.title=(TextView) convertView.findViewById(R.id.app_story_title);
			holder.author=(TextView) convertView.findViewById(R.id.app_story_author);
			holder.targetValue=(TextView) convertView.findViewById(R.id.app_story_targetvalue);
			holder.currentValue=(TextView) convertView.findViewById(R.id.app_story_current_value);
			holder.joinCount=(TextView) convertView.findViewById(R.id.app_story_canyu);
			// The parent must be a ListView or this cast throws; the reference is kept for
			// refreshImage.
			this.listView = (ListView)viewGroup;
			convertView.setTag(holder);
		} else
		{
			holder=(StoryListViewHolder)convertView.getTag();
		}		
		story= (Story)stories.get(position);
		holder.title.setText(HtmlUtil.fromHtml(story.getTitle()));
		holder.author.setText(story.getLongName());
		// A current value of 50 shows as 50果粒, and a target of 100 shows as 目标100果粒.
		holder.currentValue.setText(story.getCurrentValue()+"果粒");
		holder.targetValue.setText("目标"+story.getTargetValue()+"果粒");
		holder.joinCount.setText(story.getViewCount()+"人次");
		
		String imageUrl = story.getTitleImage();
		imageCache.get(imageUrl,holder.image);
		
		return convertView;
	}	
}
