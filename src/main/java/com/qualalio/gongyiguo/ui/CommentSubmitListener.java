/*
 * Posts a new comment on one blog: the edit box text and the blog id given at construction go to
 * the comment-create endpoint under request code 1010.
 */
package com.qualalio.gongyiguo.ui;

import android.view.View;

import java.util.HashMap;

class CommentSubmitListener implements View.OnClickListener {
	CommentSubmitListener(UiEditText editText,String blogId){
		this.editText = editText;
		this.blogId = blogId;
	}
	final UiEditText editText;
	final String blogId;
	
	@Override
	public void onClick(View v) {

		String content = editText.contentEdit.getText().toString();
		HashMap<String,String> args = new HashMap<String,String>();
		args.put("blogId", blogId);
		args.put("content", content);
		// Nothing here checks the text, so an empty box still sends a request with empty content.
		editText.requestServer(1010, "/comment/commentCreate", args);				
	}

}
