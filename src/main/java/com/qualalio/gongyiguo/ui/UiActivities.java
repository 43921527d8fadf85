/*
 * Lists the stories returned for one customer and opens a chosen one in UiActivity. onCreate reads
 * the "customer" extra and sends request 1133 to /member/listByCustomer with typeId 2 and page 0.
 * onResponse stores the parsed Story list in stories and binds it to the list view. onItemClick
 * indexes that same list by the tapped position; the list has no rows to tap until that response
 * sets the adapter.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalio.gongyiguo.adapter.StoryAdapter;
import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.model.Story;
import com.qualalio.qianyan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UiActivities extends BaseUiAuth implements
		AdapterView.OnItemClickListener {

	private ArrayList stories = null;
	private StoryAdapter storyAdapter;
	private ListView storyList;
	private String unusedKey = null;
	private String customerId = null;
	private Button joinButton = null;
	

	@Override
	public void onResponse(int requestCode, ResponseParser responseParser) {
		super.onResponse(requestCode, responseParser);
		
		switch (requestCode) {
			case 1133:
				try {
					// Each successful 1133 response replaces both the stored list and the adapter.
					// A parse failure is shown as a toast with the exception message.
					stories = responseParser
							.getModelList("Story");
					storyAdapter = new StoryAdapter(this, stories);
					storyList.setAdapter(storyAdapter);
				} catch (Exception e) {
					e.printStackTrace();
					toast(e.getMessage());
				}
			break;
			default:
			break;
		}
		
	}

	@Override
	public void onNetworkError(int requestCode) {
		super.onNetworkError(requestCode);
		toast("网络错误");
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_storys2);   
		TextView title = (TextView) findViewById(R.id.main_top_title);
		title.setText(this.getString(R.string.mansactivity));
	

		storyList =  (ListView) findViewById(R.id.app_story_list_view2);
		setHandler(new ActivitiesHandler(this, this));
		storyList.setOnItemClickListener(this);
		
		// Requires the intent to carry extras. If "customer" is missing, getString returns null
		// and that null goes into the request.
		customerId = getIntent().getExtras().getString("customer");

		HashMap params = new HashMap();
		params.put("typeId", "2");
		params.put("customerId",customerId);
		params.put("pageId", "0");

		requestServer(1133, "/member/listByCustomer",
				params);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Seven fields of the tapped story go into the extras. UiActivity therefore sees more than
		// one key and fills its info page from them straight away.
		Bundle cBundle = new Bundle();
		cBundle.putString("storyId", ((Story) stories.get(position)).getId());
		cBundle.putString("title", ((Story) stories.get(position)).getTitle());
		cBundle.putString("titleImage", ((Story) stories.get(position)).getTitleImage());
		cBundle.putString("value", ((Story) stories.get(position)).getCurrentValue());
		cBundle.putString("longName", ((Story) stories.get(position)).getLongName());
		cBundle.putString("customerId", ((Story) stories.get(position)).getCustomerId());
		cBundle.putString("memberCount", ((Story) stories.get(position)).getMemberCount());
		Intent cIntent = new Intent(UiActivities.this, UiActivity.class);				
		cIntent.putExtras(cBundle);
		cIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(cIntent);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back with no repeat finishes the screen; the event is still passed to the base class
		// either way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
