/*
 * Binds Donate objects to rows of tpl_list_donate2, showing the donor's long name, a month-day
 * date, the value and the description. A tap on the author name opens UiConfig with the
 * PREVIEWUSER action and the donor's customer id, started from the BaseUi held by the adapter. Row
 * holders are kept in each row's tag so recycled rows skip findViewById.
 */
package com.qualalio.gongyiguo.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualalio.qianyan.R;
import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.model.Donate;
import com.qualalio.gongyiguo.ui.UiConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DonateList extends BaseListAdapter {
	
	private LayoutInflater inflater;
	private ArrayList<Donate> donateList;

	private BaseUi ui;
	
	public DonateList(BaseUi ui, ArrayList<Donate> donateList) {

		this.ui = ui;
		this.inflater =  LayoutInflater.from(this.ui);
		this.donateList = donateList;
	}


	/**
	 * ui is the inflater's context, which the author click listener needs to start UiConfig.
	 */
	public DonateList(LayoutInflater inflater, ArrayList<Donate> donateList) {
		this.ui = (BaseUi) inflater.getContext();
		this.inflater = inflater;
		this.donateList = donateList;
	}

	@Override
	public int getCount() {
		return this.donateList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Donate, so callers index donateList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DonateListItem storyItem;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.tpl_list_donate2, null);
			
			storyItem = new DonateListItem();
			storyItem.author = (TextView)convertView.findViewById(R.id.app_donate_author);
			storyItem.uptime = (TextView)convertView.findViewById(R.id.app_donate_updatetime);
			storyItem.value = (TextView)convertView.findViewById(R.id.app_donate_value);
			storyItem.desc = (TextView)convertView.findViewById(R.id.app_donate_desc);
			convertView.setTag(storyItem);
		}else{
			storyItem = (DonateListItem)convertView.getTag();
		}
		
		// Captured as final and bound again on every call, so a recycled row opens the current
		// donor rather than the row's earlier one.
		final String customerId = this.donateList.get(position).getCustomerId();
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
		String str = this.donateList.get(position).getUptime();
		// Shows only month and day with Chinese unit marks. For example, "2000-05-06 10:20:30"
		// becomes "05月06日". If parsing fails, the row keeps its previous date text.
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd hh:mm:ss" );
		SimpleDateFormat sdf2=new SimpleDateFormat( "MM月dd日" );
		try {
			Date d = sdf.parse(str);
			storyItem.uptime.setText(sdf2.format(d));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		storyItem.author.setText(this.donateList.get(position).getLongName());
		storyItem.value.setText(this.donateList.get(position).getValue());
		storyItem.desc.setText(this.donateList.get(position).getDesc());
		return convertView;
	}
	
	/**
	 * The private fields can still be read and written by DonateList because this class is nested
	 * inside it.
	 */
	public final class DonateListItem {
		public TextView title;
		private TextView author;
		private TextView uptime;
		private TextView value;
		private TextView desc;
	}
}
