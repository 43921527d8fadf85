/*
 * Lists the stories linked to the customer id passed as the customer extra, and opens UiStory for
 * the tapped one. onCreate sends request 1133; its reply fills both the adapter and the stories
 * field. onItemClick reads that same list by position, so a row index maps directly to its Story
 * model.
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

import com.qualalio.gongyiguo.adapter.StoryListAdapter;
import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.model.Story;
import com.qualalio.qianyan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UiStorys extends BaseUiAuth implements AdapterView.OnItemClickListener {

	private ListView listView;
	StoryListAdapter adapter;
	
	private ArrayList stories = null;
	private String extraText = null;
	private String customerId = null;
	private Button extraButton = null;
	
	
	@Override
	public void onResponse(int requestId, ResponseParser resp) {
		super.onResponse(requestId, resp);
		
		switch (requestId) {
		case 1133:
			try{
				this.stories=resp.getModelList("Story");
				// An exception, such as a reply without a Story list, is printed and toasted, and
				// no adapter is set.
				adapter=new StoryListAdapter(this,this.stories);
		        listView.setAdapter(adapter);
			} catch (Exception e) {
				e.printStackTrace();
				toast(e.getMessage());
			}
			break;
		}
	}

	@Override
	public void onFailure(int errorType) {
		super.onFailure(errorType);
		// Every network failure shows the same generic message after the base class has handled
		// it.
		toast("网络错误");
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_storys2);
		setHandler(new StorysHandler(UiStorys.this,this));
		customerId = getIntent().getExtras().getString("customer");
		
		((TextView)findViewById(R.id.main_top_title)).setText(getString(R.string.mansstory));

		this.listView=(ListView)findViewById(R.id.app_story_list_view2);
		this.listView.setOnItemClickListener(this);
		
		HashMap<String,String> params = new HashMap<String, String>();
		// Only the first page (pageId 0) with typeId 1 is requested; no further pages are loaded.
		params.put("typeId","1");
		params.put("customerId",customerId);
		params.put("pageId","0");
		requestServer(1133, "/member/listByCustomer", params);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Eight extras are passed so UiStory sees more than one and fills its page at once; the
		// current value travels under the key value.
		Bundle bundle=new Bundle();
		bundle.putString("storyId", ((Story)stories.get(position)).getId());
		bundle.putString("title",((Story)this.stories.get(position)).getTitle());
		bundle.putString("titleImage",((Story)this.stories.get(position)).getTitleImage());
		bundle.putString("value",((Story)this.stories.get(position)).getCurrentValue());
		bundle.putString("targetValue",((Story)this.stories.get(position)).getTargetValue());
		bundle.putString("longName",((Story)this.stories.get(position)).getLongName());
		bundle.putString("customerId",((Story)this.stories.get(position)).getCustomerId());
		bundle.putString("viewCount",((Story)this.stories.get(position)).getViewCount());
		Intent i=new Intent(this,UiStory.class);
		i.putExtras(bundle);
		// With CLEAR_TOP, an existing UiStory in the task has the activities above it removed
		// before it is shown.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // The first back press finishes this screen; the key still goes on to the superclass.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {  
	    	UiStorys.this.finish();
	    }  
	    return super.onKeyDown(keyCode, event);  
	}  
	
	@Override
	public void onStart() {
		super.onStart();
	}
}
