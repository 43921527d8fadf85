/*
 * Shows Study rows with an HTML-formatted title and description, plus an image when the study has
 * a usable URL. A single static ImageCache from CacheManager serves all instances. Each row's
 * views are kept in a StudyListItem holder in its tag, so recycled rows skip the lookups.
 */
package com.qualalio.gongyiguo.list;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.CacheManager;

import com.qualalio.qianyan.R;
import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.model.Study;
import com.qualalio.gongyiguo.util.HtmlUtil;

import java.util.ArrayList;

public class StudyList extends BaseListAdapter
{
	private String TAG = "StudyList";

	private int imageWidth, imageHeight;

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Study> studyList;
	private ListView listView;
	/**
	 * storyItem and story are fields that every getView call overwrites.
	 */
	StudyListItem storyItem;
	/**
	 * Created once when the class loads and shared by all StudyList instances.
	 */
	public static final ImageCache imageCache = CacheManager.getImageCache();

	Study story;

	public StudyList(Context context, ArrayList<Study> studyList)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.studyList = studyList;
	}

	@Override
	public int getCount()
	{
		return studyList.size();
	}

	@Override
	public Object getItem(int index)
	{
		return studyList.get(index);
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
			convertView = inflater.inflate(R.layout.tpl_list_study, null);

			storyItem = new StudyListItem();

			storyItem.face = (ImageView) convertView.findViewById(R.id.study_image);
			storyItem.title = (TextView) convertView.findViewById(R.id.study_title);
			storyItem.content = (TextView) convertView.findViewById(R.id.study_content);

			// The parent is cast to ListView on each new inflation, so this adapter works only
			// inside a ListView.
			listView = (ListView) parent;

			convertView.setTag(storyItem);
		} else
		{
			storyItem = (StudyListItem) convertView.getTag();
		}

		story = studyList.get(index);

		// The title and description both go through HtmlUtil.fromHtml before display.
		storyItem.title.setText(HtmlUtil.fromHtml(story.getTitle()));
		storyItem.content.setText(HtmlUtil.fromHtml(story.getDesc()));
		String faceUrl = story.getImage();

		Log.d(TAG, "faceUrl = " + faceUrl);

		// URLs of 8 characters or fewer hide the image, so the row collapses instead of showing an
		// empty frame.
		if (faceUrl != null && faceUrl.length() > 8)
		{
			storyItem.face.setVisibility(View.VISIBLE);
			imageCache.get(faceUrl, storyItem.face);
		} else
		{
			storyItem.face.setVisibility(View.GONE);
		}

		return convertView;
	}



	/**
	 * The row holder stored in each view's tag.
	 */
	public final class StudyListItem
	{
		public int pos;
		public ImageView face;
		public TextView title;
		public TextView content;
	}

}
