/*
 * Shows one face image per User from the passed list, using the tpl_list_facelist layout with a
 * UserFaceHolder kept in each view's tag. The inflater is created on the first getView call from
 * the stored context. Each avatar comes from the static shared image cache and is cleared when the
 * cache returns false. Every getView call also writes an error-level log line with the position
 * and the recycled view.
 */
package com.qualalio.gongyiguo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.CacheManager;

import com.qualalio.gongyiguo.model.User;
import com.qualalio.qianyan.R;

import java.util.List;

public class UserFaceAdapter  extends BaseAdapter{
	Context context;
	private UserFaceHolder holder=null;
	private LayoutInflater inflater;
	List users;
	public static final ImageCache imageCache = CacheManager.getImageCache();
	
	public UserFaceAdapter(Context context,List users){
		this.users= users;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		User user = (User)users.get(position);
		
		// The inflater is created once, on the first call, and then reused.
		if (inflater == null){
			inflater=LayoutInflater.from(context);
		}
		Log.e("UserFaceAdpater","getview position="+position+"  view="+convertView);
		
		if (convertView==null){
			convertView= inflater.inflate(R.layout.tpl_list_facelist, null);	
			holder=new UserFaceHolder(this);

			holder.avatar = (ImageView)convertView.findViewById(R.id.image);

			convertView.setTag(holder);
		} else
		{
			holder=(UserFaceHolder)convertView.getTag();
			// position is written only when a view is reused; a newly created holder keeps the int
			// default of 0.
			holder.position = position;
			
		}
		if (!imageCache.get(user.getFaceUrl(),holder.avatar)){
			holder.avatar.setImageDrawable(null);
		}
		
		return convertView;
	}
}
