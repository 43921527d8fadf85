/*
 * Binds Donate models to tpl_list_donate2 rows, reusing a DonateHolder kept in each row's tag.
 * Each bind shows author, value and description, reformats the upload time to month and day only,
 * and attaches a PreviewUserClickListener carrying the row's customer id.
 */
package com.qualalio.gongyiguo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.model.Donate;
import com.qualalio.qianyan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DonateListAdapter extends BaseListAdapter {

	BaseUi context;
	/**
	 * Untyped list; elements are cast to Donate when bound.
	 */
	private ArrayList donates;

	private LayoutInflater inflater;
	
	public DonateListAdapter(BaseUi context, ArrayList aryList) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		donates = aryList;
	
	}

	public int getCount() {
		return donates.size();
	}

	/**
	 * Returns the position rather than the Donate; getItemId also returns the position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		DonateHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tpl_list_donate2, null);
			holder = new DonateHolder(this);
			holder.authorView = (TextView)convertView.findViewById(R.id.app_donate_author);
			holder.uptimeView = (TextView)convertView.findViewById(R.id.app_donate_updatetime);
			holder.valueView = (TextView)convertView.findViewById(R.id.app_donate_value);
			holder.descView = (TextView)convertView.findViewById(R.id.app_donate_desc);


			convertView.setTag(holder);
		} else {
			holder = (DonateHolder) convertView.getTag();
		}
		
		String customerId = ((Donate) donates.get(position)).getCustomerId();
		// A fresh listener per bind keeps a recycled row's author tap tied to the donation it now
		// shows.
		holder.authorView.setOnClickListener(new PreviewUserClickListener(this,customerId));
		String uptime = ((Donate) donates.get(position)).getUptime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日"); 
		
		// If the time does not match the input pattern, the ParseException is printed and the date
		// view keeps whatever text it had before.
		try {
			Date date = sdf.parse(uptime);
			holder.uptimeView.setText(sdf2.format(date));
		} catch (ParseException e1) {
			e1.printStackTrace();
		} 
		
		holder.authorView.setText(((Donate) donates.get(position)).getLongName());
		holder.valueView.setText(((Donate) donates.get(position)).getValue());
		holder.descView.setText(((Donate) donates.get(position)).getDesc());
		return convertView;
	}
}
