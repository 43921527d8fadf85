/*
 * Screen for writing a post: it shows the ui_write layout, forces the soft keyboard up at once,
 * and hands submission to EditBlogSubmitListener. Once any request answered through onResponse
 * returns, the screen closes.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.qianyan.R;

public class UiEditBlog extends BaseUiAuth {

	@Override
	public void onResponse(int requestId, ResponseParser parser) {
		super.onResponse(requestId, parser);
		// Closes on every response whatever the request id or result, so a finished submit is what
		// ends this screen.
		finish();
	}

	@Override
	public void onFailure(int requestId) {
		super.onFailure(requestId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_write);
		InputMethodManager imm= (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);  
		findViewById(R.id.app_write_submit).setOnClickListener(new EditBlogSubmitListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pause and resume write a matching pair of log markers, UEB0 and UEB1, each tagged with
		// the page name.
		app.appendLog("#UEB0:" + getPageName());
	}

	@Override
	public void onResume() {
		super.onResume();

		app.appendLog("#UEB1:" + getPageName());
	}
}
