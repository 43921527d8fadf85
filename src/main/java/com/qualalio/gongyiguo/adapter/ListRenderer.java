/*
 * Builds a whole list at once into a given container, without an adapter. For each data entry,
 * render inflates one row and copies each mapped value into its TextView through HtmlUtil. It adds
 * a 1-pixel divider between rows. The click callback and divider color are read during render, so
 * they must be set before it is called.
 */
package com.qualalio.gongyiguo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualalio.gongyiguo.util.HtmlUtil;
import com.qualalio.qianyan.R;

import java.util.List;
import java.util.Map;

public class ListRenderer {
	
	private LayoutInflater inflater = null;
	
	private Integer dividerColor = R.color.divider1;
	
	ItemClickCallback itemClickListener = null;

	private Context context = null;
	
	private List data = null;
	
	private int layoutId = -1;
	
	private String[] fromKeys = new String[0];
	
	private int[] toViewIds = new int[0];

	public ListRenderer(Context context, List data, int resource, String[] from, int[] to) {
		
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = resource;
		this.data = data;
		this.fromKeys = from;
		this.toViewIds = to;
		
	}

	public View newItemView() {
		return inflater.inflate(layoutId, null);
	}
	
	public void render(ViewGroup container) {

		int count = data.size();
		int i = 0;
		for (Object row : data) {
			View itemView = newItemView();
			for (int j = 0; j < fromKeys.length; j++) {
				String key = fromKeys[j];
				TextView targetView = (TextView)itemView.findViewById(toViewIds[j]);
				// Each row must be a Map that holds every key with a non-null value, because
				// toString is called on the value.
				String content = ((Map)row).get(key).toString();
				HtmlUtil.setHtmlOrText(targetView, content);
			}
			
			// The forwarder captures i, the index in data, so dividers do not shift it; the first
			// row reports 0.
			if (null != itemClickListener)
				itemView.setOnClickListener(new ItemClickForwarder(this, i));

			container.addView(itemView);

			i++;
			// Dividers go only between rows: with 3 rows the container gets row, divider, row,
			// divider, row, which is five children.
			if (i < count) {
				View divider = new TextView(context, null);  
				// The divider color is a resource id applied as a background resource, not an ARGB
				// value.
				divider.setBackgroundResource(dividerColor);
				divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
				container.addView(divider);
			}
		}
	}
	
	public void setItemClickListener(ItemClickCallback listener) {
		itemClickListener = listener;
	}

	public void setDividerColor(Integer dividerColor) {
		this.dividerColor = dividerColor;
	}
	
}
