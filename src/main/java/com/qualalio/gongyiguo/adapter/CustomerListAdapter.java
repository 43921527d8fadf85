/*
 * Shows a list of Customer models in which rows with an empty id act as section headers: they use
 * their own layout, show only the name and cannot be selected. getItemViewType and isEnabled apply
 * the same id test, so ListView recycles header and customer rows separately. Customer rows show
 * the signature as HTML, a name with an optional subject level, a one-line summary of coin, weekly
 * bonus, fans and city, and a face image from the static cache.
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
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.util.HtmlUtil;
import com.qualalio.qianyan.R;

import java.util.ArrayList;

public class CustomerListAdapter extends BaseListAdapter{
	private String logTag = "CustomerList";
	private Context context;
	/**
	 * Static, so every CustomerListAdapter instance uses the same cache.
	 */
	public static final ImageCache imageCache = CacheManager.getImageCache();
	private LayoutInflater inflater;
	private ListView listView;
	private ArrayList customers;
	/**
	 * Scratch fields overwritten on each getView call; they only hold meaning for the row being
	 * bound.
	 */
	CustomerHeaderHolder headerHolder;
	CustomerHolder holder;
	Customer customer;

	public CustomerListAdapter(
			Context context,
			ArrayList aryList) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		customers = aryList;
	}
	
	public int getViewTypeCount(){
		// Must stay 2 to cover the two values getItemViewType returns, 0 for headers and 1 for
		// customers.
		return 2;
	}
	
	public boolean areAllItemsEnabled() {
		// False because header rows are disabled; ListView then asks isEnabled for each position.
		return false;
	}

	@Override
	public int getCount() {
		return customers.size();
	}

	@Override
	public Object getItem(int position) {
		return customers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public int getItemViewType(final int position) {
		if(((Customer)customers.get(position)).getId().equals(""))
			return 0;
		return 1;
	}
	
	public boolean isEnabled(final int position) {
		if(((Customer)customers.get(position)).getId().equals(""))
			return false;
		return true;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		
		final int pos = position;
		if(getItemViewType(position) == 0){
			// ListView passes back only a convertView of the same view type, so its tag is a
			// CustomerHeaderHolder here and a CustomerHolder in the other branch.
			if (convertView == null) {			
				convertView = inflater.inflate(R.layout.listview_header_class, null);
				headerHolder = new CustomerHeaderHolder(this);
				headerHolder.titleView = (TextView) convertView.findViewById(R.id.title);
				this.listView = (ListView)parent;
				convertView.setTag(headerHolder);
			}
			else{
				headerHolder = (CustomerHeaderHolder) convertView.getTag();
			}
			customer = (Customer) customers.get(pos);
			headerHolder.titleView.setText(customer.getName());
		}
		else{
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tpl_list_customer, null);
				holder = new CustomerHolder(this);
				holder.faceView = (ImageView) convertView.findViewById(R.id.customer_face);
				holder.signView = (TextView) convertView.findViewById(R.id.customer_sign);
				holder.nameView = (TextView) convertView.findViewById(R.id.customer_name);
				holder.levelView = (TextView) convertView.findViewById(R.id.customer_level);
				this.listView = (ListView)parent;
				
				convertView.setTag(holder);
			}
			else{
				holder = (CustomerHolder) convertView.getTag();
			}
			customer = (Customer) customers.get(pos);
			holder.signView.setText(HtmlUtil.fromHtml(customer.getSign()));
			// The subject level is appended only when the parent ListView's tag equals "subject";
			// getSubjectLevel needs the context.
			if(parent.getTag()!= null && parent.getTag().equals("subject")){
				holder.nameView.setText(customer.getLongName()+" | "+customer.getSubjectLevel(context));
			}
			else{
				holder.nameView.setText(customer.getLongName());
			}
			// Joins coin, weekly bonus, fans count and city with " | " separators around fixed
			// labels.
			holder.levelView.setText("言值"+customer.getCoin()+"元"+" | "+"周积分" + customer.getWeekBonus()+" | 粉丝"+customer.getFansCount()+" | "+customer.getCity());

			final String facePath = customer.getFaceUrl();
			// A null face URL, or one of 8 characters or fewer, leaves the image view empty.
			holder.faceView.setImageDrawable(null);
			if(facePath != null &&facePath.length() >8){
				holder.faceView.setTag(facePath);
				if(!imageCache.get(facePath,holder.faceView)){
					holder.faceView.setImageDrawable(null);
				}
				holder.faceView.setTag(facePath);
			}
			
		}
			
			
		
		
		return convertView;
	}	

}
