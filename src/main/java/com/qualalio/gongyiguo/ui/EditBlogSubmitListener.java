/*
 * Reads the text of R.id.app_write_text when the button is tapped and sends it as "content" to
 * /blog/blogCreate under request code 1008 through requestServer.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;
import android.widget.EditText;

import com.qualalio.qianyan.R;

import java.util.HashMap;

class EditBlogSubmitListener implements View.OnClickListener {

	final UiEditBlog blog;
	EditBlogSubmitListener(final UiEditBlog u)
	{
		blog = u;
	}
	
	@Override
	public void onClick(View v) {
		
		EditText contentText = (EditText) blog.findViewById(R.id.app_write_text);
		
		HashMap params = new HashMap();
		params.put("content", contentText.getText().toString());
        blog.requestServer(1008, "/blog/blogCreate", params);
		
	}

}
