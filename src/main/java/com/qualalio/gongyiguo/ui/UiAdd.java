/*
 * Entry screen with two choices, each opening an editor for result 3001: free text opens
 * UiEditStudy and subject opens UiEditSubject. Both editors get action 2001, zero ids and an empty
 * title. Without a login session, either choice opens UiLogin for result 3005 instead. The home
 * (up) item finishes the screen.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.qianyan.R;

public class UiAdd extends BaseUi implements View.OnClickListener {

	private String tag = "UiAdd";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ui_add);
		setTitle(R.string.app_add);
		
		// Up is shown without the home icon; its press arrives in onOptionsItemSelected as
		// android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		findViewById(R.id.add_free_text).setOnClickListener(this);
		findViewById(R.id.add_subject).setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		
		int itemId = menuItem.getItemId();
		Bundle extras = new Bundle();
		
		switch (itemId) {
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onClick(View view) {
		
		Bundle extras = new Bundle();
		Intent cIntent = new Intent(Intent.ACTION_VIEW);
		
		// The login check comes before the switch, so neither editor is started without a session.
		if (!CustomerSession.isLoggedIn()) {
			cIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			cIntent.setClass(this, UiLogin.class);
			this.startActivityForResult(cIntent, 3005);
			return;
		}
		
		switch (view.getId()) {
		case R.id.add_free_text:
			// Free text differs from subject by lesson "1", its fixed subjectTitle and studyId
			// "0".
			extras.putInt("action", 2001);
			extras.putString("level", "0");
			extras.putString("typeId", "0");
			extras.putString("subjectId", "0");
			extras.putString("subjectTitle", "自由电台");
			extras.putString("studyId", "0");
			extras.putString("lesson", "1");
			extras.putString("title", "");
			cIntent.setClass(this, UiEditStudy.class);
			cIntent.putExtras(extras);
			this.startActivityForResult(cIntent, 3001);
			break;
		case R.id.add_subject:
			extras.putInt("action", 2001);
			extras.putString("level", "0");
			extras.putString("typeId", "0");
			extras.putString("subjectId", "0");
			extras.putString("lesson", "0");
			extras.putString("title", "");
			cIntent.setClass(this, UiEditSubject.class);
			cIntent.putExtras(extras);
			this.startActivityForResult(cIntent, 3001);
			break;
		}
	}
}
