/*
 * Shows a list of studies either for one study type or for one customer, chosen by the string
 * arguments given to newInstance. onCreate fills studyList from the local StudySqlite cache and
 * then calls onRefresh, which asks the server for updates. onTaskComplete puts the server's
 * studies at the front of the same list, writes them back to SQLite and stops the refresh spinner.
 * The list, the adapter and the database object are shared by all of these callbacks. Request
 * codes 3001 and 3005 link the add button, the editor and the login screen to onActivityResult.
 */
package com.qualalio.gongyiguo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalio.qianyan.R;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.ServiceResult;
import com.qualalio.gongyiguo.list.StudyList;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.Study;
import com.qualalio.gongyiguo.sqlite.StudySqlite;
import com.qualalio.gongyiguo.ui.UiEditStudy;
import com.qualalio.gongyiguo.ui.UiLogin;
import com.qualalio.gongyiguo.ui.UiStudy;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentStudys extends BaseFragment implements AdapterView.OnItemClickListener,
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "FragmentStudys";
	private Activity mActivity;
	private View layoutView;
	private SwipeRefreshLayout refreshLayout;
	private ListView studyListView;
	private ArrayList<Study> studyList = null;
	private StudyList studyListAdapter;
	private LayoutInflater inflater;
	private FragmentConfig mFragmentConfig = null;
	private StudySqlite studySqlite;
	private Button sendButton;
	private TextView titleText;
	/**
	 * Values greater than 0 select type mode. In that mode onRefresh, the header images and the
	 * SQLite query all work by type instead of by user.
	 */
	private int mTypeId = 0;
	private int mUserId = 0;
	/**
	 * Set only in user mode, when the shown user id equals the current customer's id.
	 */
	private boolean mSelf = false;
	
	/**
	 * Indexed directly by mTypeId in onCreateView. This array and title_id run in parallel, so
	 * entry n of each belongs to the same type.
	 */
	private int[] image_id = {
			R.drawable.header_image_1,
			R.drawable.header_image_2,
			R.drawable.header_image_3,
			R.drawable.header_image_4,
			R.drawable.header_image_1,
			R.drawable.header_image_2,
			R.drawable.header_image_3,
			R.drawable.header_image_4
		};

	private int[] title_id = {
			R.string.head_title_1,
			R.string.head_title_2,
			R.string.head_title_3,
			R.string.head_title_4,
			R.string.head_title_5,
			R.string.head_title_2,
			R.string.head_title_3,
			R.string.head_title_4
		};

	/**
	 * Ids are passed as strings and parsed in onCreate. A missing value becomes 0.
	 */
	public static FragmentStudys newInstance(String typeId, String userId) {
		FragmentStudys fragment = new FragmentStudys();
		Bundle args = new Bundle();
		args.putString("typeId", typeId);
		args.putString("userId", userId);
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentStudys() {

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Action 2001 with studyId "0" and an empty title opens the editor with a blank new study.
		case R.id.main_button_send:
			Bundle data = new Bundle();
			data.putInt("action", 2001);
			data.putString("studyId", "0");
			data.putString("title", "");
			doEditStudy(data);
			break;
		default:
			break;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		setHasOptionsMenu(true);
		// Clearing the cached view here makes onCreateView build a fresh layout for this instance.
		layoutView = null;
		mSelf = false;
		if (getArguments() != null) {
			mTypeId = getArguments().getString("typeId") != null ? Integer.valueOf(getArguments().getString("typeId")) : 0;
			mUserId = getArguments().getString("userId") != null ? Integer.valueOf(getArguments().getString("userId")) : 0;
		}
		setHandler(new StudysHandler(this));
		
		studyList = new ArrayList<Study>();
		studySqlite = new StudySqlite(getActivity());
		// Type mode reads every cached study of that type. Otherwise it reads only that user's
		// studies, so the list shows local data before any server reply.
		if(mTypeId>0){
			studyList = studySqlite.getAllStudys(String.valueOf(mTypeId));
		}else{
			studyList = studySqlite.getUserStudys(String.valueOf(mUserId));
		}
		onRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The view is built once and then kept for later onCreateView calls. This keeps the list,
		// adapter and header across view recreation.
		if (layoutView == null) {
			layoutView = inflater.inflate(R.layout.fragment_studys, null);
			studyListView = (ListView) layoutView.findViewById(R.id.app_story_list_view2);
			refreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.swipe_container);
			sendButton = (Button) layoutView.findViewById(R.id.main_button_send);
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setOnClickListener(this);
			View header = inflater.inflate(R.layout.listview_header, null);
			// The header is not selectable and sits at adapter position 0, which is why
			// onItemClick shifts positions by one.
			studyListView.addHeaderView(header, null, false);
			// User mode puts a FragmentConfig child into the header. If the child already exists,
			// it is replaced and reattached rather than created again.
			if (mTypeId == 0) {
				FragmentTransaction childFt = getChildFragmentManager().beginTransaction();
				if (mFragmentConfig == null) {
					mFragmentConfig = FragmentConfig.newInstance(mUserId);
					childFt.add(R.id.fragment_header, mFragmentConfig, "config");
				} else {
					childFt.replace(R.id.fragment_header, mFragmentConfig, "config");
					childFt.attach(mFragmentConfig);
				}
				childFt.commit();
				if(mUserId == Integer.valueOf(customer.getId())){
					mSelf = true;
				}
			}else{
				// Type mode skips the child fragment and sets the header image and title from the
				// arrays indexed by mTypeId.
				ImageView headImage = (ImageView)header.findViewById(R.id.header_image);
				headImage.setImageResource(image_id[mTypeId]);
				TextView headTitle = (TextView)header.findViewById(R.id.header_title);
				headTitle.setText(title_id[mTypeId]);
			}
			studyListView.setOnItemClickListener(this);
			refreshLayout.setRefreshing(false);
			refreshLayout.setOnRefreshListener(this);
			studyListAdapter = new StudyList(getActivity(), studyList);
			studyListView.setAdapter(studyListAdapter);
		}
		// A View can only have one parent, so the kept layout is detached from its old container
		// before it is returned.
		ViewGroup parent = (ViewGroup) layoutView.getParent();
		if (parent != null) {
			parent.removeView(layoutView);
		}
		return layoutView;
	}

	@Override
	public void onResume(){
		super.onResume();
		app.appendLog("#FS1:"+getElapsedTime());
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "onActivityResult request = " + requestCode);
		Log.v(TAG, "onActivityResult result = " + resultCode);
		if (resultCode == Activity.RESULT_CANCELED)
			return;
		
		switch (requestCode) {
		case 3005:
			// Result of the login screen started from the options menu. The fragment switches to
			// the now logged-in customer, reloads that user's cached studies, and then asks the
			// server.
			int newId = Integer.valueOf(Customer.getInstance().getId());
			Log.d(TAG, "onResume oldUId="+mUserId+ " newUId="+newId);
			mUserId = newId;
			studyList.clear();
			studyList.addAll(studySqlite.getUserStudys(String.valueOf(mUserId)));
			studyListAdapter.notifyDataSetChanged();
			onRefresh();
			break;
		case 3001:
			onRefresh();
			break;
		default:
			// Any other request code is passed on to the header's FragmentConfig.
			mFragmentConfig.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	@Override
	public void onPause(){
		super.onPause();
		app.appendLog("#FS0:"+getElapsedTime());
	}

	@Override
	public void onRefresh() {
		HashMap<String, String> studyParams = new HashMap<String, String>();
		if(mTypeId > 0){
			studyParams.put("typeId", String.valueOf(mTypeId));
			// The first entry is treated as the newest, so its uptime tells the server where to
			// start. An empty list sends "0". For example, a list headed by a study with uptime U
			// sends uptime=U.
			studyParams.put("uptime", studyList.size() == 0 ? "0" : studyList.get(0).getUptime());
			requestServer(1143, "/study/refresh", studyParams);
		}else if(mUserId > 0){
			studyParams.put("customerId", String.valueOf(mUserId));
			studyParams.put("pageId", "0");
			requestServer(1145, "/study/listByCustomer", studyParams);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Subtracts one for the header row. For example, position 3 maps to studyList index 2.
		if(pos > 0){
			pos = pos - 1;
		}
		Bundle params = new Bundle();
		params.putString("id", studyList.get(pos).getId());
		params.putString("title", studyList.get(pos).getTitle());
		params.putString("face", studyList.get(pos).getFace());
		params.putString("image", studyList.get(pos).getImage());
		params.putString("name", studyList.get(pos).getName());
		params.putString("author", studyList.get(pos).getAuthor());
		params.putString("desc", studyList.get(pos).getDesc());
		Intent intent = new Intent(getActivity(), UiStudy.class);
		intent.putExtras(params);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean bRet = true;
		switch (id) {
		case R.id.action_add:
			// Logged-in users go to the editor under request 3001. Others go to login under 3005,
			// and onActivityResult uses that code to switch users.
			if(CustomerSession.isLoggedIn()){
				Bundle data = new Bundle();
				data.putInt("action", 2001);
				data.putInt("typeId", mTypeId);
				data.putString("studyId", "0");
				data.putString("title", "");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.setClass(getActivity(), UiEditStudy.class);
				intent.putExtras(data);
				getActivity().startActivityForResult(intent, 3001);
			}else{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.setClass(getActivity(), UiLogin.class);
				getActivity().startActivityForResult(intent, 3005);
			}
			break;
		default:
			bRet = super.onOptionsItemSelected(item);
			break;
		}
		return bRet;
	}

	@Override
	public void onTaskComplete(int taskId, ServiceResult message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		// The fall-through is deliberate. 1145 replaces the whole list, so on success it clears
		// first; 1145 and 1143 then share the result-code check; all three merge the results in
		// case 1140.
		case 1145:
			if(message.getCode().equals("10000"))
				studyList.clear();
		case 1143:
			if(!message.getCode().equals("10000")){
				refreshLayout.setRefreshing(false);
				break;
			}
		case 1140:
			try{
				ArrayList<Study> studyList1 = (ArrayList<Study>) message.getModelList("Study");
				// Server results are added at index 0 so the newest entries stay first, which is
				// what onRefresh relies on when it reads the uptime.
				studyList.addAll(0,studyList1);
				studyListAdapter.notifyDataSetChanged();
				refreshLayout.setRefreshing(false);
				int itemIndex = 0;
				for (Study study : studyList1) {
					itemIndex++;
					// The current type id is stamped on each study before it is saved, so
					// getAllStudys can find it by type later.
					study.setTypeId(String.valueOf(mTypeId));
					studySqlite.updateStudy(study);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		default:
			break;
		}
	}

	/**
	 * Processes no message codes of its own. Everything is handled by FragmentHandler through
	 * super.
	 */
	public class StudysHandler extends FragmentHandler {

		public StudysHandler(BaseFragment fragment){
			super(fragment);
		}
		
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			try{
				int what = msg.what;
				switch(what){
					default:
						break;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}

}
