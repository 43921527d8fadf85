/*
 * Shows one user's records in a pull-to-refresh list: the user's own records (list type 2) or
 * replies (list type 1), chosen by the typeId argument. onCreate reads unsynced records from
 * temp_records and synced ones from records, puts the unsynced ones first, and asks the server for
 * the list. onResponse saves the returned records as synced and inserts them right after the
 * cached block. Pulling down requests again through loadRecords. RecordsHandler reads the
 * package-private fields directly to remove rows and trigger reloads, relying on the first
 * cachedRecords.size() entries of records being the cached ones.
 */
package com.qualalio.gongyiguo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.CacheManager;

import com.qualalio.gongyiguo.adapter.RecordListAdapter;
import com.qualalio.gongyiguo.adapter.UserRecordAdapter;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.dao.RecordDao;
import com.qualalio.gongyiguo.dao.RecordTimeDao;
import com.qualalio.gongyiguo.model.Record;
import com.qualalio.gongyiguo.ui.UiStudy;
import com.qualalio.qianyan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RecordsFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private View rootView;
	private ListView listView;
	private SwipeRefreshLayout swipeRefresh;
	private LayoutInflater inflater;

	/**
	 * Rows shown by both adapters: cached records at indices 0 to cachedRecords.size()-1, then
	 * server records.
	 */
	ArrayList records = null;
	private RecordDao recordDao;
	RecordDao tempRecordDao;
	/**
	 * Unsynced records from temp_records, marked sync false in onCreate.
	 */
	ArrayList cachedRecords;
	private String uptime = "0";
	/**
	 * Set from typeId and used to index headerImages and headerTitles, so it must be 0, 1 or 2;
	 * only 1 and 2 load any records.
	 */
	int listType = 0;

	RecordTimeDao recordTimeDao;
	String filePath;

	UserRecordAdapter customerAdapter;
	RecordListAdapter replyAdapter;
	private int[] headerImages = { R.drawable.header_image_1,
			R.drawable.header_image_3, R.drawable.header_image_1, };
	private int[] headerTitles = { R.string.user_title_1,
			R.string.user_title_1, R.string.user_title_2, };

	/**
	 * Sends the uptime of the first record after the cached ones, or "0" when there is none, so
	 * the response is handled as a full reload.
	 */
	final void loadRecords() {
		if (records.size() == cachedRecords.size()) {
			uptime = "0";
		} else {
			uptime = ((Record) records.get(cachedRecords.size())).getUptime();
		}
		// Any other list type sends no request.
		if (listType == 2) {
			HashMap maps = new HashMap();
			maps.put("author", String.valueOf(userId));
			maps.put("pageId", "0");
			maps.put("uptime", uptime);
			requestServer(1205, "/record/listByCustomer", maps);
		} else if (listType == 1) {
			HashMap maps = new HashMap();
			maps.put("author", String.valueOf(userId));
			maps.put("uptime", uptime);
			maps.put("pageId", "0");
			requestServer(1206, "/record/listByReply", maps);
		}
	}

	private int userId = 0;

	/**
	 * Both ids travel as strings and are parsed to ints in onCreate. A missing value becomes 0; a
	 * non-numeric one throws NumberFormatException.
	 */
	public static RecordsFragment newInstance(String typeId, String userId) {
		RecordsFragment myFragment = new RecordsFragment();
		Bundle args = new Bundle();
		args.putString("typeId", typeId);
		args.putString("userId", userId);
		myFragment.setArguments(args);
		return myFragment;
	}

	private boolean initialized = false;
	/**
	 * Size of the cached block at the front of records, read again in onResponse before server
	 * rows are inserted.
	 */
	private int cachedCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		// The view is inflated once and reused when the fragment's view is recreated, so the
		// adapters keep working on the same records list.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_records, null);

			listView = (ListView) rootView
					.findViewById(R.id.app_story_list_view2);
			swipeRefresh = (SwipeRefreshLayout) rootView
					.findViewById(R.id.swipe_container);

			View listHeader = inflater.inflate(R.layout.listview_header, null);
			// The header is not selectable and takes position 0, which shifts list positions by
			// one against indices in records.
			listView.addHeaderView(listHeader, null, false);
			ImageView headerImage = (ImageView) listHeader
					.findViewById(R.id.header_image);
			headerImage.setImageResource(headerImages[listType]);
			TextView headerTitle = (TextView) listHeader
					.findViewById(R.id.header_title);
			headerTitle.setText(headerTitles[listType]);
			listView.setOnItemClickListener(this);
			swipeRefresh.setRefreshing(false);
			swipeRefresh.setOnRefreshListener(this);
			if (listType == 2) {
				customerAdapter = new UserRecordAdapter(getActivity(), records,
						recordsHandler);
				listView.setAdapter(customerAdapter);
			} else if (listType == 1) {
				replyAdapter = new RecordListAdapter(getActivity(), records,
						recordsHandler);
				replyAdapter.setListType(listType);
				listView.setAdapter(replyAdapter);
			}
		}

		// A reused rootView may still hang on its previous container, and a view that has a parent
		// cannot be added again, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityResult(int request, int result, Intent data) {
		Log.v("FragmentRecords", "onActivityResult request = " + request);
		Log.v("FragmentRecords", "onActivityResult result = " + result);
	}

	Handler recordsHandler;

	@Override
	public void onResponse(int taskId, ResponseParser parser) {
		super.onResponse(taskId, parser);
		// Cases fall through. 1205 and 1206 may reset the list and then join 1202, which stops the
		// spinner and leaves on any code but 10000. Success then reaches 1200, which parses and
		// inserts the records.
		switch (taskId) {
		case 1205:
		case 1206:
			// On a successful full reload the list is rebuilt as cached records only, and the
			// server records are added after them below.
			if (uptime.equals("0") && parser.getCode().equals("10000")) {
				records.clear();
				records.addAll(0, cachedRecords);
			}
		case 1202:
			swipeRefresh.setRefreshing(false);
			if (!parser.getCode().equals("10000")) {
				break;
			}
		case 1200:
			try {
				// A null list leaves records unchanged; any exception while parsing or saving is
				// printed and dropped.
				ArrayList serverRecords = parser.getModelList("Record");
				if (serverRecords != null) {
					int i = 0;
					for (Iterator iterator = serverRecords.iterator(); iterator
							.hasNext();) {
						Record record = (Record) iterator.next();
						i++;
						record.setSync(true);
						recordDao.saveRecord(record);
					}

					// server records go after the locally cached ones
					cachedCount = cachedRecords.size();
					// Example: with 2 cached and 3 returned, records becomes c0, c1, s0, s1, s2,
					// and the next loadRecords sends s0's uptime. Incremental replies do not clear
					// the list, so newer rows land at index 2, ahead of s0.
					records.addAll(cachedCount, serverRecords);
					if (listType == 2) {
						customerAdapter.notifyDataSetChanged();
					} else if (listType == 1) {
						replyAdapter.notifyDataSetChanged();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			break;

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	private Activity activity;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRefresh() {
		// The reload is incremental when server rows are already shown.
		loadRecords();
	}

	@Override
	public void onNetworkError(int taskId) {
		// Stops the spinner for any failed task, whatever its id.
		swipeRefresh.setRefreshing(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("FragmentRecords", "onCreate");

		rootView = null;
		initialized = false;
		if (getArguments() != null) {
			listType = getArguments().getString("typeId") == null ? 0 : Integer.valueOf(getArguments()
					.getString("typeId"));
			userId = getArguments().getString("userId") == null ? 0 : Integer.valueOf(getArguments()
					.getString("userId"));
		}

		// The handler gets this fragment twice: as the RecordsFragment whose fields it edits, and
		// as the BaseFragment for TaskResultHandler. It is then registered through setHandler.
		recordsHandler = new RecordsHandler(this,
				this);
		setHandler(recordsHandler);

		recordDao = new RecordDao(getActivity(), "records");
		tempRecordDao = new RecordDao(getActivity(), "temp_records");
		recordTimeDao = new RecordTimeDao(getActivity(), "record_time");

		// cachedCount is set only for list types 1 and 2; otherwise it stays 0 and the sync loop
		// below does nothing.
		if (listType == 2) {
			cachedRecords = tempRecordDao
					.getRecordsByAuthor(String.valueOf(userId));
			cachedCount = cachedRecords.size();
		} else if (listType == 1) {
			cachedRecords = tempRecordDao.getReplies(String.valueOf(userId));
			cachedCount = cachedRecords.size();
		}

		// Cached rows are marked unsynced here, while rows from the server are marked synced in
		// onResponse.
		for (int i = 0; i < cachedCount; i++) {
			((Record) cachedRecords.get(i)).setSync(false);
		}

		if (listType == 2) {
			records = recordDao.getRecordsByAuthor(String.valueOf(userId));
		} else if (listType == 1) {
			records = recordDao.getReplies(String.valueOf(userId));
		}
		// The first request asks from uptime 0, so its successful response rebuilds the list.
		uptime = "0";
		if (listType == 2) {
			HashMap maps = new HashMap();
			maps.put("author", String.valueOf(userId));
			maps.put("pageId", "0");
			maps.put("uptime", "0");
			requestServer(1205, "/record/listByCustomer", maps);
		} else if (listType == 1) {
			HashMap maps = new HashMap();
			maps.put("author", String.valueOf(userId));
			maps.put("pageId", "0");
			maps.put("uptime", "0");

			requestServer(1206, "/record/listByReply", maps);
		}
		// Putting the cached records at the front sets up the prefix that onResponse and
		// RecordsHandler depend on.
		records.addAll(0, cachedRecords);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logs the elapsed time, tagged #FS1 on resume and #FS0 on pause.
		app.appendLog("#FS1:" + this.getElapsedTime());
	}

	@Override
	public void onPause() {
		super.onPause();
		app.appendLog("#FS0:" + this.getElapsedTime());
	}

	/**
	 * Shared by all instances; RecordsHandler looks up the face image path here when sharing.
	 */
	public static final ImageCache imageCache = CacheManager.getImageCache();

	@Override
	public void onClick(View view) {
		Bundle bundle;
		switch (view.getId()) {
		case R.id.main_button_send:
			bundle = new Bundle();
			bundle.putInt("action", 2001);
			bundle.putString("recordId", "0");
			bundle.putString("title", "");

			break;

		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// the first row is the list header
		int index;
		// Position 0 is kept as index 0 rather than becoming -1.
		if (position > 0) {
			index = position - 1;
		} else {
			index = position;
		}
		Bundle bundle = new Bundle();
		// Opens UiStudy for the tapped record's studyId.
		bundle.putString("studyId", ((Record) records
				.get(index)).getStudyId());
		Intent studyIntent = new Intent(getActivity(), UiStudy.class);
		studyIntent.putExtras(bundle);
		startActivity(studyIntent);
	}
}
