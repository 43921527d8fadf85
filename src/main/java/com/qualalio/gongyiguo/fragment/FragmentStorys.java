/*
 * Shows a pull-to-refresh list of stories of type 1 and opens UiStory for the one tapped. The
 * first onCreateView after onCreate requests page 0 (1090) and builds the view; later calls reuse
 * that view. onRefresh requests stories newer than the first item (1093), and onTaskComplete
 * appends page results or puts refreshed ones in front. The adapter draws the same storyList, so
 * each change is followed by notifyDataSetChanged. StorysHandler adds message 5, which redraws one
 * row's image.
 */
package com.qualalio.gongyiguo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalio.qianyan.R;
import com.qualalio.gongyiguo.base.ServiceResult;
import com.qualalio.gongyiguo.list.StoryList;
import com.qualalio.gongyiguo.model.Story;
import com.qualalio.gongyiguo.ui.UiStory;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentStorys extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	
	private String TAG = "FragmentStorys";
	/**
	 * Shared with the adapter; position 0 holds the newest story, which onRefresh relies on.
	 */
	private ArrayList<Story> storyList = null;
    private StoryList storyListAdapter;
	private TextView titleText;

	private View layoutView;
    private LayoutInflater inflater;
    private ListView storyListView;
	private SwipeRefreshLayout refreshLayout;
	private FragmentTabHost mTabHost;

	public static BaseFragment newInstance(int sectionNumber) {
		BaseFragment fragment = new FragmentStorys();
		Bundle args = new Bundle();
		args.putInt("index", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentStorys() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Cleared so that the next onCreateView builds the view and sends the first page request.
		layoutView = null;
		storyList = new ArrayList<Story>();
		
		setHandler(new StorysHandler(this));
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		this.inflater = inflater;

		// Runs once per onCreate; returning to the tab reuses the view and list without reloading.
		if (layoutView == null) {
        	HashMap<String, String> storyParams = new HashMap<String, String>();
        	storyParams.put("typeId", "1");
        	storyParams.put("pageId", "0");
        	requestServer(1090, "/story/storyList", storyParams);		
	
			layoutView = inflater.inflate(R.layout.fragment_storys, null);
	        titleText = (TextView) layoutView
					.findViewById(R.id.main_top_title);
			titleText.setText(getString(R.string.storylist));
	        
	        storyListView = (ListView) layoutView.findViewById(R.id.app_story_list_view2);


	        refreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.swipe_container);

			storyListView.setOnItemClickListener(this);
			
			refreshLayout.setRefreshing(false);
			refreshLayout.setOnRefreshListener(this);
	        storyListAdapter = new StoryList(inflater,storyListView,storyList,app.imageCache);
	        storyListView.setAdapter(storyListAdapter);
		}
		// A view can have only one parent, so the reused view is detached before it is returned to
		// be added again.
		ViewGroup parent = (ViewGroup) layoutView.getParent();
		if (parent != null) {
			parent.removeView(layoutView);
		}

		return layoutView;
	}

	@Override
    public void onResume() {
		super.onResume();
		app.appendLog("#FS1:" + getElapsedTime());
	}
    
	@Override
	public void onPause() {
        super.onPause();
        app.appendLog("#FS0:" + getElapsedTime());
	}

	
	/**
	 * Asks for stories newer than the first item's uptime; an empty list sends "0".
	 */
	public void onRefresh() {
    	HashMap<String, String> storyParams = new HashMap<String, String>();
    	storyParams.put("typeId", "1");
    	storyParams.put("uptime", storyList.size() == 0 ? "0" : storyList.get(0).getUptime());
    	requestServer(1093, "/story/storyRefresh", storyParams);		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Bundle params = new Bundle();
        // pos indexes storyList directly, and each field is passed as a string extra to UiStory.
        params.putString("storyId", storyList.get(pos).getId());
        params.putString("title", storyList.get(pos).getTitle());
        params.putString("titleImage", storyList.get(pos).getTitleImage());
        params.putString("value", storyList.get(pos).getCurrentValue());
        params.putString("targetValue", storyList.get(pos).getTargetValue());
        params.putString("longName", storyList.get(pos).getLongName());
        params.putString("customerId", storyList.get(pos).getCustomerId());
        params.putString("viewCount", storyList.get(pos).getViewCount());
        
        Intent intent = new Intent(getActivity(), UiStory.class);
        intent.putExtras(params);
        startActivity(intent);				
	}
	
	@Override
	public void onTaskComplete(int action, ServiceResult message) {
		super.onTaskComplete(action, message);
		switch (action) {
			case 1090:
				try {
			    	// Page results go at the end; the spinner is stopped whether the call came
			    	// from the first load or not.
			    	storyList.addAll(message.getModelList("Story"));
			    	
				    storyListAdapter.notifyDataSetChanged();
			        refreshLayout.setRefreshing(false);
				} catch (Exception e) {
					e.printStackTrace();
					toast(e.getMessage());
				}
		    	break;
			case 1093:
				// Any code other than "10000" counts as nothing newer: the spinner stops and a
				// toast is shown.
				if (!message.getCode().equals("10000")) {
					refreshLayout.setRefreshing(false);
					toast("已经是最新数据");
					break;
				}
				try {
			    	// Refreshed stories are newer, so they go in front; onRefresh reads the first.
			    	storyList.addAll(0, message.getModelList("Story"));
				    storyListAdapter.notifyDataSetChanged();
			        refreshLayout.setRefreshing(false);
				} catch (Exception e) {
					e.printStackTrace();
					toast(e.getMessage());
				}
		    	break;
		    	
			default:
				break;
		}
	}
	
	

   ///////////////////////////////////////////////////////////////////
	public class StorysHandler extends FragmentHandler {

		public StorysHandler(BaseFragment fragment) {
			super(fragment);
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
					case 5:
	    				// The "itemIndex" in the message names the single row whose image the
	    				// adapter redraws.
	    				storyListAdapter.updateViewImage(msg.getData().getInt("itemIndex"));
						break;
					default:
						break;
				}
			}
	        catch (Exception e) {
	        	e.printStackTrace();
	        	// Errors in the extra handling are shown as a toast, as in the base handler.
	        	toast(e.getMessage());
	        }
		}
	}
}
