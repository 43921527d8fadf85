/*
 * Binds Member objects to rows of the tpl_list_member layout using the holder pattern. A recycled
 * row keeps its MemberViewHolder in its tag, so inflation and view lookups happen only for new
 * rows. Each bind sets the long name, an avatar and an avatar click listener that opens that
 * member's preview.
 */
package com.qualalio.gongyiguo.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.model.Member;
import com.qualalio.gongyiguo.util.ImageLoader;
import com.qualalio.qianyan.R;

import java.util.ArrayList;

public class MemberListAdapter extends BaseListAdapter {

    private LayoutInflater inflater;

    private ArrayList members;
    
    BaseUi activity;

    public MemberListAdapter(BaseUi activity, ArrayList members) {
    	this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Member, so the members list must be indexed directly to
        // get the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
        MemberViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tpl_list_member, null);
            holder = new MemberViewHolder(this);

            holder.avatar = (ImageView) convertView.findViewById(R.id.app_donate_face);
            holder.nameView = (TextView) convertView.findViewById(R.id.app_donate_author);

            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        holder.nameView.setText(((Member)members.get(position)).getLongName());

        // 设定头像
        holder.avatar.setImageResource(R.drawable.icon);
        // The avatar was just reset to the icon. Without that reset, a recycled row would keep
        // showing the previous member's picture when this member has no cached thumbnail.
        Bitmap bmp = ImageLoader.getCachedThumbnail(((Member)members.get(position)).getFace(), 90, 90);
        // Only a thumbnail already in the cache is applied, at 90x90; else the icon shows.
        if (bmp != null) {
            holder.avatar.setImageBitmap(bmp);
        }
        
        String customer = ((Member)members.get(position)).getCustomerId();
        // A new listener is attached on every bind, because a recycled row's avatar would
        // otherwise still open the member it showed before.
        holder.avatar.setOnClickListener(new MemberAvatarClickListener(this, customer));

        return convertView;
    }
}
