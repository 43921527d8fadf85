package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.view.View;

/**
 * Action code 2002 travels with blogId in the extras to shareBlog.
 */
class BlogShareClickListener implements View.OnClickListener {

	final UiBlog blog;
	BlogShareClickListener(final UiBlog u)
	{
		blog = u;
	}
	
	@Override
	public void onClick(View v) {
		Bundle extras = new Bundle();
		extras.putInt("action", 2002);
		extras.putString("blogId", blog.blogId);
		blog.shareBlog(extras);
	}

}
