package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.view.View;

/**
 * Action code 2002 travels with blogId in the extras to openCommentEditor.
 */
class BlogCommentClickListener implements View.OnClickListener {

	final UiBlog blog;
	BlogCommentClickListener(final UiBlog u)
	{
		blog = u;
	}
	
	@Override
	public void onClick(View v) {
		Bundle extras = new Bundle();
		extras.putInt("action", 2002);
		extras.putString("blogId", blog.blogId);
		blog.openCommentEditor(extras);
	}

}
