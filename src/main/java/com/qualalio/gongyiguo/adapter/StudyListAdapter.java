/*
 * Shows Study items, treating an item with an empty id as a section header and any other item as a
 * study row. getItemViewType puts headers in type 0 and studies in type 1, getViewTypeCount
 * reports both, and isEnabled makes headers unselectable. Because of this, the ListView hands
 * getView only a recycled view of the matching type, which the tag casts rely on. Study rows get a
 * title, a month-day upload time, counts, a mark chosen from level, target and member, a lesson or
 * type label, and an image from a cache shared by all instances.
 */
package com.qualalio.gongyiguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.CacheManager;

import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.model.Study;
import com.qualalio.gongyiguo.util.HtmlUtil;
import com.qualalio.gongyiguo.util.TimeUtil;
import com.qualalio.qianyan.R;

import java.util.ArrayList;

public class StudyListAdapter extends BaseListAdapter{	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList studies;
	private String type;
	Study study;
	StudyViewHolder viewHolder;
	StudyHeaderHolder headerHolder;
	/**
	 * A single cache from CacheManager, shared by every instance because the field is static.
	 */
	public final static ImageCache imageCache = CacheManager.getImageCache();
	private String tag = "StudyList";
	private ListView listView;
	public StudyListAdapter(Context context,String type,ArrayList studies){
		this.context = context;
		this.inflater=LayoutInflater.from(context);
		this.studies= studies;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		return studies.size();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		Study study = (Study)studies.get(position);
		// Header rows, marked by an empty id, cannot be selected.
		return !study.getId().equals("");
	}



	@Override
	public Object getItem(int position) {
		return studies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Study study = (Study)studies.get(position);
		// Must stay between 0 and getViewTypeCount minus one, which is why the count is 2.
		return study.getId().equals("") ? 0 : 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (getItemViewType(position) == 0){
			if (convertView==null)
			{
				convertView= this.inflater.inflate(R.layout.listview_header_class, null);
				headerHolder=new StudyHeaderHolder(this);
				headerHolder.title=(TextView) convertView.findViewById(R.id.title);
				this.listView = (ListView)viewGroup;
				convertView.setTag(headerHolder);
			} else
			{
				headerHolder= (StudyHeaderHolder)convertView.getTag();
			}		
			study= (Study)studies.get(position);
			// Joining with an empty string turns a null title into the text null instead of
			// throwing.
			headerHolder.title.setText(""+study.getTitle());
		} else{
			if (convertView==null)
			{
				convertView= this.inflater.inflate(R.layout.tpl_list_study, null);			
				viewHolder=new StudyViewHolder(this);
				viewHolder.image=(ImageView) convertView.findViewById(R.id.study_image);
				viewHolder.title=(TextView) convertView.findViewById(R.id.study_title);
				viewHolder.uptime=(TextView) convertView.findViewById(R.id.study_uptime);
				viewHolder.comment=(TextView) convertView.findViewById(R.id.study_comment);
				viewHolder.mark=(TextView) convertView.findViewById(R.id.study_mark);
				viewHolder.type=(TextView) convertView.findViewById(R.id.study_type);
				this.listView = (ListView)viewGroup;
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder=(StudyViewHolder)convertView.getTag();
			}		
			study= (Study)studies.get(position);
			viewHolder.title.setText(HtmlUtil.fromHtml(study.getTitle()));
			viewHolder.uptime.setText(TimeUtil.toMonthDay(study.getUptime()));
			viewHolder.comment.setText("录"+study.getComment()+"  读"+study.getViewCount());
			// These Integer.valueOf calls throw NumberFormatException on text that is not a whole
			// number.
			int member = Integer.valueOf(study.getMember());
			// Level 0 shows 密, or 密聊 when target is above 0. Other levels show 导 only for member
			// 20 to 30: 25 shows it and 31 hides it.
			if (Integer.valueOf(study.getLevel()) == 0){
				viewHolder.mark.setText("密");
				if (Integer.valueOf(study.getTarget()) > 0){
					viewHolder.mark.setText("密聊");
				}
				viewHolder.mark.setVisibility(View.VISIBLE);
			} else{
				if (member >= 20 && member <= 30){
					viewHolder.mark.setText("导");
					viewHolder.mark.setVisibility(View.VISIBLE);
				}else{
					viewHolder.mark.setVisibility(View.INVISIBLE);//invisibility 记录所占空间
				}
			}
			
			// For type subject, lesson 3 shows 第3课; other types use the study's own type name.
			if (type.equals("subject")){
				viewHolder.type.setText("第"+study.getLesson()+"课");
			}else{
				viewHolder.type.setText(study.getTypeName(context));
			}

			String imageUrl = study.getImage();
			// A null URL, or one of eight characters or fewer, counts as no image, and the view is
			// taken out of the layout with GONE.
			if (imageUrl != null && imageUrl.length() > 8){
				// The tag records which URL this view was bound to; NA marks a row with no image.
				viewHolder.image.setTag(imageUrl);
				viewHolder.image.setVisibility(View.VISIBLE);
				// When get returns false the drawable is cleared, so a recycled row does not keep
				// the previous image.
				if (!imageCache.get(imageUrl,viewHolder.image)){
					viewHolder.image.setImageDrawable(null);
				}
				viewHolder.image.setTag(imageUrl);
			} else {
				viewHolder.image.setTag("NA");
				viewHolder.image.setVisibility(View.GONE);
			}
		}
		return convertView;
	}	
}
