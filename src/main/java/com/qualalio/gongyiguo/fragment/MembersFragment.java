/*
 * Shows a pull-to-refresh list of customers under a banner header built from stored Show records,
 * for one of four list kinds given as arguments: subject, fans, focus or free. onCreate reads the
 * arguments, loads cached shows (and, for free, cached rankings), then calls onRefresh, which
 * sends a request whose task id depends on the list kind. onResponse matches that task id, saves
 * the returned customers through CustomerDao, refills the shared customers list and tells the
 * adapter. The view is inflated once and reused on later onCreateView calls. Header taps open a
 * screen picked by the current show's type, and row taps open the user screen.
 */
package com.qualalio.gongyiguo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import com.qualalio.gongyiguo.adapter.CustomerListAdapter;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.dao.CustomerDao;
import com.qualalio.gongyiguo.dao.ShowDao;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.Show;
import com.qualalio.gongyiguo.ui.UiEditStudy;
import com.qualalio.gongyiguo.ui.UiLogin;
import com.qualalio.gongyiguo.ui.UiStudy;
import com.qualalio.gongyiguo.ui.UiSubject;
import com.qualalio.gongyiguo.ui.UiUser;
import com.qualalio.qianyan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MembersFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Shared static cache that loads a show's image source straight into the header ImageView.
	 */
	public static final ImageCache imageCache = CacheManager.getImageCache();
	
    private View rootView;
    private String listType;
    private String userId;
    private LayoutInflater inflater;
    private CustomerDao customerDao;
    /**
     * Backs the adapter; onResponse clears and refills this same instance so the adapter sees the
     * change, while onCreate may swap it for cached rankings before the adapter is built in
     * onCreateView.
     */
    private ArrayList customers = null;
    private int counter = 0;
    private boolean loading = false;
    
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView headerImage;
    private TextView headerTitle;
    private ShowDao showDao;
    private CustomerListAdapter adapter;
    private Activity activity;
	private Show currentShow;
	
    private ArrayList shows;
    
    /**
     * Only entry 3 is read, as the fallback header when no shows are loaded.
     */
    final private int[] headerImages = {
    		R.drawable.header_image_1, R.drawable.header_image_2, R.drawable.header_image_3, R.drawable.header_image_4,
    		R.drawable.header_image_1, R.drawable.header_image_2, R.drawable.header_image_3, R.drawable.header_image_4
    };
    
    final private int[] headerTitles = {
    		R.string.head_title_1, R.string.head_title_langsong, R.string.head_title_fushu, R.string.head_title_member
    };
    
    /**
     * Picks a show by wrapping the customer's stored "member" show index by the number of shows,
     * e.g. index 5 with 3 shows gives shows[2]. The title is shown only when it has at least 2
     * characters. The chosen show is kept in currentShow for openHeaderTarget; the fallback branch
     * leaves currentShow unchanged.
     */
    private void updateHeader() {
    	int index = Integer.valueOf(customer.getShowIndex("member"));

    	if (shows.size() > 0) {
    		index = index % shows.size();
    		Show show = (Show)shows.get(index);
    		imageCache.get(show.getImage(), headerImage);
    		if (show.getTitle() != null && show.getTitle().length() >= 2) {
    			headerTitle.setText(show.getTitle());
    			headerTitle.setVisibility(View.VISIBLE);
    		} else {
    			headerTitle.setVisibility(View.INVISIBLE);
    		}
    		currentShow = show;
    	} else {
    		// No cached shows: fall back to the built-in header
            headerImage.setImageResource(headerImages[3]);
            headerTitle.setText(headerTitles[3]);
    	}
    }

    /**
     * Arguments stored here are read back in onCreate as listType and userId.
     */
    public static MembersFragment newInstance(String listType, String id) {
    	MembersFragment f = new MembersFragment();
        Bundle args = new Bundle();
        args.putString("listType", listType);
        args.putString("userId", id);
        f.setArguments(args);
        
        return f;
    }
    
	/**
	 * Opens a screen picked by the current show's type, passing its target under a type-specific
	 * key ("member" targets are parsed to int). Any other type opens MainActivity, and every case
	 * adds level "1". Does nothing when no show has been picked.
	 */
	public void openHeaderTarget() {
		Intent it = new Intent();
		Bundle bundle = new Bundle();
		
		if (currentShow != null) {
			if (currentShow.getType().equals("subject")) {
				bundle.putString("subject", currentShow.getTarget());
				it = new Intent(getActivity(), UiSubject.class);
			} else if (currentShow.getType().equals("study")) {
				bundle.putString("studyId", currentShow.getTarget());
				it = new Intent(getActivity(), UiStudy.class);
			} else if (currentShow.getType().equals("member")) {
				bundle.putInt("customer", Integer.valueOf(currentShow.getTarget()));
				it = new Intent(getActivity(), UiUser.class);
			} else {
				it = new Intent(getActivity(), MainActivity.class);
			}
			
			bundle.putString("level", "1");
			it.putExtras(bundle);
			startActivity(it);
		}
	}

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflater = _inflater;

		// Inflates and wires the view only the first time; later calls return the same rootView
		// with its list and adapter intact.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_members, null);
			
			listView = (ListView) rootView.findViewById(R.id.list_view);
			swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
			
			View headerView = inflater.inflate(R.layout.listview_header, null);
			// The header is added as non-selectable and takes list position 0, so onItemClick
			// shifts positions down by one.
			listView.addHeaderView(headerView, null, false);	
			listView.setOnItemClickListener(this);
			
			headerImage = (ImageView) headerView.findViewById(R.id.header_image);	
			headerTitle = (TextView) headerView.findViewById(R.id.header_title);
			// Must run after headerImage and headerTitle are looked up, since updateHeader writes
			// into them.
			updateHeader();
			
			// Only the "subject" kind tags the list "subject" and leaves header clicks unwired;
			// every other kind tags it "fans" and makes the header image and title clickable.
			if (listType.equals("subject")) {
				listView.setTag("subject");
			} else if (listType.equals("free")) {
				listView.setTag("fans");
	            headerImage.setOnClickListener(this);
	            headerTitle.setOnClickListener(this);
			} else {
	            listView.setTag("fans");
	            headerImage.setOnClickListener(this);
	            headerTitle.setOnClickListener(this);
			}
            
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setOnRefreshListener(this);
            adapter = new CustomerListAdapter(getActivity(), customers);
            listView.setAdapter(adapter);
		}

		// A reused view may still sit in the container from an earlier creation and must be
		// detached before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null){
			parent.removeView(rootView);
		}
		
		return rootView;
	}	
	
	@Override
	public void onResponse(int taskId, ResponseParser info) {
		int count = 0;
		super.onResponse(taskId, info);
		
    	Log.d("FragmentMembers", "taskid:" + taskId);
		// Stops the refresh spinner for every task id, including unknown ones.
		swipeRefresh.setRefreshing(false);
		
		switch (taskId) {
    		// Answer to the "free" request from onRefresh; it carries shows as well as several
    		// customer lists.
    		case 1017:
    			try {
    				ArrayList data = info.getModelList("Show");
    				
    				// Replaces the stored shows for the current language with the fresh ones, then
    				// refreshes the in-memory list and the header from them.
    				showDao.deleteShowsByLang(String.valueOf(language));
    	    		for (int i=0; i<data.size(); i++) {
    	    			Show show = (Show)data.get(i);
    	    			showDao.saveShow(show);
    	    		}
    	    		
    	    		shows.clear();
    	    		shows.addAll(data);
    	    		updateHeader();
    				
    				// Rebuilds the list in order: a title row, the daily entries, a second title
    				// row, the weekly entries, then rankings from the database; title rows are
    				// plain Customers with an empty id.
    				customers.clear();
    				
    				Customer titleMember = new Customer();
    				titleMember.setId("");
    				titleMember.setName("奋斗排行榜(日练习)");
    				customers.add(titleMember);
    				
    				data = info.getModelList("DateTimeCustomer");
    				customers.addAll(data);

    				titleMember = new Customer();
    				titleMember.setId("");
    				titleMember.setName("语言魅力榜(周积分)");
    				customers.add(titleMember);
    				
    				data = info.getModelList("WeekBonusCustomer");
    				customers.addAll(data);
	    			
					data = info.getModelList("Customer");

					for (int i=0; i<data.size(); i++) {
						Customer member = (Customer) data.get(i);
						count += 1;
						customerDao.saveCustomer(member);
					}

    				// Rankings are read back from the database after the "Customer" models are
    				// saved, so they include what this response just stored.
    				data = customerDao.getAllRankings(String.valueOf(language), customer.getLesson());
    				customers.addAll(data);
	        		adapter.notifyDataSetChanged();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			break;
    		// Fans and focus answers share one path: each returned customer is saved, then the
    		// list is replaced by them.
    		case 1018:
    		case 1019:
    			try {
    				customers.clear();
    				ArrayList data = info.getModelList("Customer");
    				
    				for (int i=0; i<data.size(); i++) {
    					Customer member = (Customer) data.get(i);
    					count += 1;
    					Log.d("FragmentMembers", "Member:" + member);
    					customerDao.saveCustomer(member);
    				}
    				
    				customers.addAll(data);
	        		adapter.notifyDataSetChanged();
    				
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			
    			break;
    		// Answer to the subject member request, handled the same way as fans and focus.
    		case 1180:
    			try {
    				customers.clear();
    				ArrayList data = info.getModelList("Customer");

    				for (int i=0; i<data.size(); i++) {
    					Customer member = (Customer) data.get(i);
    					count += 1;
    					customerDao.saveCustomer(member);
    				}
    				
    				customers.addAll(data);
    				adapter.notifyDataSetChanged();
    				
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			
    			break;
    		default:
    			break;
		}
	}

	@Override
	public void onAttach(Activity _activity) {
		super.onAttach(_activity);
		
		activity = _activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
		
	    switch (item.getItemId()) {
	    	case R.id.action_add:
	    		if (CustomerSession.isLoggedIn()) {
					Bundle bundle = new Bundle();
					// Opens the study editor for a new entry (action 2001 with zeroed ids);
					// because startActivityForResult is called on the activity, request code 3001
					// is returned to the activity, not to this fragment.
					bundle.putInt("action", 2001);
					bundle.putString("level", "0");
					bundle.putString("typeId", "0");
					bundle.putString("studyId", "0");
					bundle.putString("lesson", "0");
					bundle.putString("title", "");
					
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					it.setClass(getActivity(), UiEditStudy.class);
					it.putExtras(bundle);
					getActivity().startActivityForResult(it, 3001);
	    		} else {
    				Intent it = new Intent(Intent.ACTION_VIEW);
    				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    				it.setClass(getActivity(), UiLogin.class);
    				// When not logged in, the login screen is opened with request code 3005, again
    				// returned to the activity.
    				getActivity().startActivityForResult(it, 3005);
	    		}
	    		
	    		break;
	    	default:
	    		result = super.onOptionsItemSelected(item);
	    		break;
	    }      
	    
	    return result;
	}

	/**
	 * Maps the list kind to an endpoint and a task id that onResponse switches on; "lang" is
	 * always sent, and a kind outside the four sends no request.
	 */
	@Override
	public void onRefresh() {
		HashMap data = new HashMap();
		data.put("lang", String.valueOf(language));
		
		if (listType.equals("subject")) {
			data.put("subject", userId);
			requestServer(1180, "/subject/listMember", data);
		} else if (listType.equals("fans")) {
			data.put("customerId", userId);
			requestServer(1018, "/customer/listFans", data);
		} else if (listType.equals("focus")) {
			data.put("customerId", userId);
			requestServer(1019, "/customer/listFocus", data);
		} else if (listType.equals("free")) {
			requestServer(1017, "/customer/listByMember", data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// Clears any view from an earlier creation so onCreateView inflates a fresh one.
		rootView = null;
		loading = false;
		if (getArguments() != null) {
			listType = getArguments().getString("listType");
			userId = getArguments().getString("userId");
		}
		
		// Gives the base fragment a MembersHandler for this fragment.
		setHandler(new MembersHandler(this, this));

		shows = new ArrayList();
		showDao = new ShowDao(getActivity());
		
		customers = new ArrayList();
		customerDao = new CustomerDao(getActivity());
		
		// Chooses cached shows by list kind; "subject" keeps the empty list, so its header uses
		// the built-in fallback.
		if (listType.equals("subject")) {
		} else if (listType.equals("fans")) {
			shows = showDao.getShowsByAuthor(String.valueOf(language), userId);
		} else if (listType.equals("focus")) {
			shows = showDao.getShowsByAuthor(String.valueOf(language), userId);
		} else if (listType.equals("free")) {
			// The free list takes shows stored for position "3" and starts with cached rankings so
			// rows appear before the server answers.
			shows = showDao.getShowsByPosition(String.valueOf(language), "3");
    		customers = customerDao.getAllRankings(String.valueOf(language), customer.getLesson());
		}
		
		// Requests fresh data as soon as the fragment is created, before any view exists.
		onRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The header is re-picked on every resume except for the fans list.
		if (!listType.equals("fans")) {
			updateHeader();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Appends the time returned by getElapsedTime to the app log under the "#FS0:" tag.
		app.appendLog("#FS0:" + getElapsedTime());
	}

	@Override
	public void onClick(View view) {
		HashMap data = new HashMap();
		data.put("lang", String.valueOf(language));
		Bundle bundle = new Bundle();
    	
		switch (view.getId()) {
		case R.id.header_image:
		case R.id.header_title:
	    	openHeaderTarget();
			break;
		default:
			break;
		}
	}

	@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int index,
				long id) {
			// Account for the list header view
			if (index > 0) {
				index -= 1;
			}
			Bundle bundle = new Bundle();
			// After the shift, list position 1 (first data row) maps to customers[0]; the customer
			// id string is parsed to int for UiUser.
			bundle.putInt("customer", Integer.valueOf(((Customer) customers.get(index)).getId()));
			Intent it = new Intent(getActivity(), UiUser.class);
			it.putExtras(bundle);
			adapter.notifyDataSetChanged();
			startActivity(it);
		}
}
