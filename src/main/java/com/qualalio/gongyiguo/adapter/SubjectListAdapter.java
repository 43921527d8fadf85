/*
 * Shows Subject items, using an empty id to mark a header row and any other id to mark a subject
 * row. It follows the same two-type scheme as StudyListAdapter, so recycled views always match
 * their type. Subject rows show the title with its compound drawables cleared, the name, lesson
 * and member counts with the level name, a mark from level and lesson, a type name, and an image.
 * Images come from a static cache shared by every instance.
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
import com.qualalio.gongyiguo.model.Subject;
import com.qualalio.gongyiguo.util.HtmlUtil;
import com.qualalio.qianyan.R;

import java.util.ArrayList;

public class SubjectListAdapter extends BaseListAdapter{	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList subjects;
	Subject subject;
	SubjectViewHolder viewHolder;
	SubjectHeaderHolder headerHolder;
	/**
	 * Static, so every instance uses the same CacheManager cache.
	 */
	public final static ImageCache imageCache = CacheManager.getImageCache();
	private String tag = "SubjectList";
	private ListView listView;
	public SubjectListAdapter(Context context,ArrayList subjects){
		this.context = context;
		this.inflater=LayoutInflater.from(context);
		this.subjects= subjects;
	}
	
	@Override
	public int getCount() {
		return subjects.size();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		Subject subject = (Subject)subjects.get(position);
		// Header rows, marked by an empty id, cannot be selected.
		return !subject.getId().equals("");
	}



	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Subject subject = (Subject)subjects.get(position);
		// Returns 0 for headers and 1 for subjects, both below the count of 2 that
		// getViewTypeCount reports.
		return subject.getId().equals("") ? 0 : 1;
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
				headerHolder=new SubjectHeaderHolder(this);
				headerHolder.title=(TextView) convertView.findViewById(R.id.title);
				this.listView = (ListView)viewGroup;
				convertView.setTag(headerHolder);
			} else
			{
				headerHolder= (SubjectHeaderHolder)convertView.getTag();
			}		
			subject= (Subject)subjects.get(position);
			// Joining with an empty string turns a null title into the text null instead of
			// throwing.
			headerHolder.title.setText(""+subject.getTitle());
		} else{
			if (convertView==null)
			{
				convertView= this.inflater.inflate(R.layout.tpl_list_subject, null);			
				viewHolder=new SubjectViewHolder(this);
				viewHolder.image=(ImageView) convertView.findViewById(R.id.study_image);
				viewHolder.title=(TextView) convertView.findViewById(R.id.study_title);
				viewHolder.author=(TextView) convertView.findViewById(R.id.study_author);
				viewHolder.comment=(TextView) convertView.findViewById(R.id.study_comment);
				viewHolder.mark=(TextView) convertView.findViewById(R.id.study_mark);
				viewHolder.type=(TextView) convertView.findViewById(R.id.study_type);
				this.listView = (ListView)viewGroup;
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder=(SubjectViewHolder)convertView.getTag();
			}		
			subject= (Subject)subjects.get(position);
			viewHolder.title.setText(HtmlUtil.fromHtml(subject.getTitle()));
			// Removes any drawables around the title, so a recycled view shows none.
			viewHolder.title.setCompoundDrawables(null, null, null, null);
			viewHolder.author.setText(subject.getName());
			// A comment of 12 and a member count of 30 give 课时12  会员30, then two spaces and the
			// level name.
			viewHolder.comment.setText("课时"+subject.getComment()+"  会员"+subject.getMemberCount()+"  "+subject.getLevelName(context));

			int member = Integer.valueOf(subject.getMember());
			// Level 0 shows 密; otherwise lesson 0 shows 审 and any other lesson hides the mark.
			// Text that is not a whole number makes Integer.valueOf throw NumberFormatException.
			if (Integer.valueOf(subject.getLevel()) == 0){
				viewHolder.mark.setText("密");
				viewHolder.mark.setVisibility(View.VISIBLE);
			}
			else{
				if (Integer.valueOf(subject.getLesson()) == 0){
					viewHolder.mark.setText("审");
					viewHolder.mark.setVisibility(View.VISIBLE);
				}else{
					viewHolder.mark.setVisibility(View.INVISIBLE);//invisibility 记录所占空间
				}
			}
			viewHolder.type.setText(subject.getTypeName(context));

			String imageUrl = subject.getImage();
			// A null URL, or one of eight characters or fewer, counts as no image.
			if (imageUrl != null && imageUrl.length() > 8){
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
				// INVISIBLE keeps the image's space in the layout, unlike the GONE used for
				// studies.
				viewHolder.image.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}	
}
