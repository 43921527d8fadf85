/*
 * Shows one text field and a submit button whose click listener is chosen by the action extra, so
 * one screen serves several profile and comment edits. Each listener is given this activity, and
 * any server reply, for any request id, sends the user on to their page through openUserPage.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.qianyan.R;

public class UiEditText extends BaseUiAuth  {

	EditText contentEdit;
	private Button submitButton;
 

	@Override
	public void onResponse(int requestId, ResponseParser response) {

		super.onResponse(requestId, response);
		// Runs for every request id and every result code, success or not.
		openUserPage();
	}

	@Override
	public void onFailure(int requestId) {
		super.onFailure(requestId);
		toast("网络错误");
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_edit);
		setTitle(R.string.title_edit_text);


		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Toggles the soft keyboard as the screen opens.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		contentEdit = (EditText) findViewById(R.id.app_edit_text);
		submitButton = (Button) findViewById(R.id.app_edit_submit);

		// The extras bundle is required; the action code picks the listener, and an unknown code
		// leaves the button with no listener.
		Bundle extras = getIntent().getExtras();
		int action = extras.getInt("action");
		String blogId;
		switch (action) {
			case 2001 :// Edit sign

				contentEdit.setText(extras.getString("value"));
				submitButton.setOnClickListener(new SignEditListener(this));
				break;
			// Comment mode starts with an empty field and passes the blogId to its listener
			// instead of a prefilled value.
			case 2002 :// Edit comment
				blogId = extras.getString("blogId");

				submitButton.setOnClickListener(new CommentSubmitListener(
						this, blogId));

				break;
			case 2003 :// Edit longname

				contentEdit.setText(extras.getString("value"));
				submitButton.setOnClickListener(new LongNameEditListener(this));

				break;
			case 2005 :// work post 工作经历

				contentEdit.setText(extras.getString("value"));
				submitButton.setOnClickListener(new WorkEditListener(this));

				break;
			case 2006 :// work post 住址

				contentEdit.setText(extras.getString("value"));
				submitButton.setOnClickListener(new CityEditListener(this));

				break;
			default :
				break;

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// 1 marks the page shown and the 0 in onPause marks it left; a page named Foo records
		// #UET1:Foo.
		statistics.record("#UET"+"1:"+getPageName());
	}

	@Override
	public void onPause() {
		super.onPause();
		statistics.record("#UET"+"0:"+getPageName());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key opens the user page and still passes the event on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			  
			openUserPage();

		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

		Bundle args = new Bundle();
		switch (id) {
			case android.R.id.home :
				setResult(RESULT_CANCELED);
				finish();

				break;
			default :
				break;
		}

		return super.onOptionsItemSelected(item);
	}
}
