/*
 * Shows each Member as a list row with its long name and a 90 by 90 face thumbnail, and makes
 * tapping the face open UiConfig with the PREVIEWUSER action and that member's customer id. Each
 * inflated row keeps a MemberListItem holder in its view tag, so recycled rows skip the view
 * lookups. Both constructors need a BaseUi, because the click handler starts the activity from it.
 */
package com.qualalio.gongyiguo.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualalio.qianyan.R;
import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.model.Member;
import com.qualalio.gongyiguo.ui.UiConfig;
import com.qualalio.gongyiguo.util.ImageLoader;

import java.util.ArrayList;

public class MemberList extends BaseListAdapter
{

	private BaseUi ui;
	private LayoutInflater inflater;
	private ArrayList<Member> memberList;

	public MemberList(BaseUi ui, ArrayList<Member> memberList)
	{
		this.ui = ui;
		this.inflater = LayoutInflater.from(this.ui);
		this.memberList = memberList;
	}

	public MemberList(LayoutInflater inflater, ArrayList<Member> memberList)
	{
		// The inflater's context must be a BaseUi, or this cast throws ClassCastException.
		this.ui = (BaseUi) inflater.getContext();
		this.inflater = inflater;
		this.memberList = memberList;
	}

	@Override
	public int getCount()
	{
		return memberList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself rather than the Member, so callers that need the Member must
		// index memberList themselves.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		MemberListItem storyItem;

		// A new row is inflated and its views are stored in a holder only when the list has no
		// recycled view to offer.
		if (convertView == null)
		{
			view = inflater.inflate(R.layout.tpl_list_member, null);

			storyItem = new MemberListItem();

			storyItem.face = (ImageView) view.findViewById(R.id.app_donate_face);
			storyItem.author = (TextView) view.findViewById(R.id.app_donate_author);

			view.setTag(storyItem);
		} else
		{
			storyItem = (MemberListItem) view.getTag();
		}

		storyItem.author.setText(memberList.get(position).getLongName());

		String faceUrl = memberList.get(position).getFace();

		Bitmap faceImage = ImageLoader.getCachedThumbnail(faceUrl, 90, 90);

		// The image is set only when getCachedThumbnail returns a bitmap; otherwise the ImageView
		// is left untouched.
		if (faceImage != null)
		{
			storyItem.face.setImageBitmap(faceImage);
		}
		
		// The id is captured as a final local so the listener keeps this row's value. Each bind
		// installs a new listener, so a recycled row opens the member it now shows.
		final String customerId = memberList.get(position).getCustomerId();
		
		storyItem.face.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Bundle bd = new Bundle();
				bd.putString("customer", customerId);
				Intent intent = new Intent(ui, UiConfig.class);
				intent.setAction("com.qualalio.gongyiguo.PREVIEWUSER");
				intent.putExtras(bd);
				ui.startActivity(intent);
			}
		});


		return view;
	}

	/**
	 * The row holder that getView stores in the view tag.
	 */
	public final class MemberListItem
	{
		public ImageView face;
		private TextView author;
	}

}
