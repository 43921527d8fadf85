/*
 * Shows the current customer's notices below a clickable header banner, backed by local NoticeDao
 * and ShowDao caches. onCreate reads the arguments, registers a NoticeHandler both as the app's
 * service handler and as this fragment's handler, loads cached shows and notices, then calls
 * onRefresh to ask the server for notices newer than the top one. onResponse for request 1242
 * replaces the cached shows for the language, redraws the header, saves the returned notices and
 * reloads the list from the DAO. The adapter wraps the same notices list that the handler and the
 * response path change, so every change is followed by notifyDataSetChanged.
 */
package com.qualalio.gongyiguo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.CacheManager;

import com.qualalio.gongyiguo.adapter.NoticeListAdapter;
import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.dao.NoticeDao;
import com.qualalio.gongyiguo.dao.ShowDao;
import com.qualalio.gongyiguo.dao.SubjectTable;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.Notice;
import com.qualalio.gongyiguo.model.Show;
import com.qualalio.gongyiguo.model.Subject;
import com.qualalio.gongyiguo.ui.UiActivity;
import com.qualalio.gongyiguo.ui.UiAdd;
import com.qualalio.gongyiguo.ui.UiEditShow;
import com.qualalio.gongyiguo.ui.UiEditStudy;
import com.qualalio.gongyiguo.ui.UiEditSubject;
import com.qualalio.gongyiguo.ui.UiHtml5Show;
import com.qualalio.gongyiguo.ui.UiLogin;
import com.qualalio.gongyiguo.ui.UiStory;
import com.qualalio.gongyiguo.ui.UiStudy;
import com.qualalio.gongyiguo.ui.UiSubject;
import com.qualalio.gongyiguo.ui.UiUser;
import com.qualalio.qianyan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NoticesFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Shared by all instances; it loads the header image and supplies the local image path for
	 * sharing.
	 */
	public static final ImageCache imageCache = CacheManager.getImageCache();
	

	/**
	 * Picks the fallback image and title in updateHeader; onCreate leaves it at 5, which fits both
	 * arrays because headerTitles has only six entries.
	 */
	private int headerIndex;
	
	NoticeListAdapter adapter;
	NoticeDao noticeDao;
	/**
	 * Holds Notice objects and is the adapter's own data, so the handler and onResponse change it
	 * in place; onRefresh treats index 0 as the latest notice.
	 */
	ArrayList notices = null;
	/**
	 * Candidates for the header banner; updateHeader chooses one by the customer's show index.
	 */
	private ArrayList shows;
	
	private Subject subject;	/*当前显示的课程*/
	/**
	 * Null until updateHeader picks a show, and while it is null a header click does nothing.
	 */
	private Show headerShow;	

	private ShowDao showDao;
	


	/**
	 * Makes sure the "more" footer is added to the list at most once.
	 */
	private boolean hasFooter;
	private LayoutInflater inflater;
	private ListView listView;
	private SwipeRefreshLayout swipeRefresh;
	private TextView headerTitle;
	private ImageView headerImage;
	private String subjectId;
	private String level;
	/**
	 * Comes from the arguments, 0 when absent; it filters the notices read from the DAO and
	 * decides isOwner.
	 */
	private int userId = 0;
	private Activity activity;
	private View rootView;
	private Button footerButton;
	private boolean isOwner = false;

	/* 没有展示内容时使用的默认头图和标题 */
	private int[] headerImages = { R.drawable.header_image_3, R.drawable.header_image_1,
			R.drawable.header_image_3, R.drawable.header_image_4,
			R.drawable.header_image_1, R.drawable.header_image_6,
			R.drawable.header_image_3, R.drawable.header_image_4 };
	private int[] headerTitles = { R.string.head_title_1, R.string.head_title_free,
			R.string.head_title_keshi, R.string.head_title_ziyou,
			R.string.head_title_keshi, R.string.head_title_free };

	/**
	 * onCreate reads both keys back; userId must be null or parse as an integer.
	 */
	public static NoticesFragment newInstance(String levelId,String userId) {
		NoticesFragment fragment = new NoticesFragment();
		Bundle args = new Bundle();
		args.putString("levelId", levelId);
		args.putString("userId", userId);
		fragment.setArguments(args);
		return fragment;
	}

	private void updateHeader() {
		// The stored index is parsed to an int and wrapped by the show count, e.g. index 7 with 3
		// shows selects shows.get(1).
		int showIndex = Integer.valueOf(customer.getShowIndex("study"));
		if(shows.size() > 0){
			int index = showIndex % shows.size();
			Show show = (Show )shows.get(index);
			imageCache.get(show.getImage(), headerImage);
			// Titles shorter than two characters hide the title; INVISIBLE keeps its space in the
			// layout.
			if (show.getTitle() != null && show.getTitle().length() >= 2) {
				headerTitle.setVisibility(View.VISIBLE);
				headerTitle.setText(show.getTitle());
			} else {
				headerTitle.setVisibility(View.INVISIBLE);
			}
			headerShow = show;
		}else{
			// Without shows the built-in image and title are used, and headerShow keeps whatever
			// it held before.
			headerImage.setImageResource(headerImages[headerIndex]);
			headerTitle.setText(headerTitles[headerIndex]);
		}
	}

	/**
	 * Adds the footer only once the list holds at least 30 notices; onCreateView calls it with the
	 * notices cached at that point.
	 */
	public void addFooterButton() {
		if (hasFooter == false && notices.size() >= 30)
		{
			View footerView = inflater
					.inflate(R.layout.listview_footer_more, null);
			footerButton = (Button) footerView.findViewById(R.id.footer_button);
			footerButton.setOnClickListener(this);
			// The footer is added with no data and as not selectable, so list item clicks never
			// reach it.
			listView.addFooterView(footerView, null, false);
			hasFooter = true;
		}
	}

	public void onHeaderClick() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(headerShow != null)
		{
			// The show's type picks the screen to open; for "member" the target must be numeric or
			// Integer.valueOf throws.
			if (headerShow.getType().equals("subject")) {
				bundle.putString("subject", headerShow.getTarget());
				intent.setClass(getActivity(), UiSubject.class);
			} else if (headerShow.getType().equals("study")) {
				bundle.putString("studyId", headerShow.getTarget());
				intent.setClass(getActivity(), UiStudy.class);
			} else if (headerShow.getType().equals("member")) {
				bundle.putInt("customer", Integer.valueOf(headerShow.getTarget()));
				intent.setClass(getActivity(), UiUser.class);
			} else {
				intent.setClass(getActivity(), MainActivity.class);
			}
			bundle.putString("level", "1");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// The inflated view is kept and reused across view recreation. onCreate clears it
		// to force a rebuild.
		if (rootView == null) {
			rootView = this.inflater.inflate(R.layout.fragment_notices, null);
			listView = (ListView) rootView
					.findViewById(R.id.app_story_list_view2);
			
			swipeRefresh = (SwipeRefreshLayout) rootView
					.findViewById(R.id.swipe_container);
			
			View headerView = inflater.inflate(R.layout.listview_header, null);

			// The header takes list position 0, which is why onItemClick subtracts one from the
			// position.
			listView.addHeaderView(headerView, null, false);
			// Needs inflater and listView to be set first, both assigned just above.
			addFooterButton();
			
			headerImage = (ImageView) headerView
					.findViewById(R.id.header_image);
			headerTitle = (TextView) headerView
					.findViewById(R.id.header_title);
			headerImage.setOnClickListener(this);
			headerTitle.setOnClickListener(this);

			
			// Must run after headerImage and headerTitle are found, since it writes into both.
			updateHeader();
			listView.setOnItemClickListener(this);
			
			swipeRefresh.setRefreshing(false);
			swipeRefresh.setOnRefreshListener(this);
			adapter = new NoticeListAdapter(getActivity(), level, notices);
			
			listView.setAdapter(adapter);
		}
		// The reused view may still sit in an earlier container; Android refuses to add a view
		// that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);
		
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Masked to the low 16 bits because the support library puts a fragment index in the upper
		// bits of request codes started from a fragment.
		switch (requestCode & 0xffff) {
		case 3001:
			onRefresh();
			break;
		case 3009:
			// Result 3009 refreshes only when the started screen did not report cancellation.
			if (resultCode != Activity.RESULT_CANCELED) {
				onRefresh();
			}
			break;

		case 3005:
			// After a login the list is reloaded for the newly signed-in customer id.
			userId = Integer.valueOf(Customer.getInstance().getId());
			notices.clear();
			notices.addAll(noticeDao.getNotices(String.valueOf(language), String.valueOf(userId)));
			adapter.notifyDataSetChanged();
			break;
		}

	}

	@Override
	public void onResponse(int requestCode, ResponseParser response) {
		super.onResponse(requestCode, response);
		Log.d("FragmentNotices", "onTaskComplete " + response);
		swipeRefresh.setRefreshing(false);
		switch (requestCode) {
		case 1242:
			// Only the code "10000" counts as success; any other code leaves the shows and notices
			// unchanged.
			if (response.getCode().equals("10000")) {
				try {
					// These locals shadow the notices and shows fields, which is why the fields
					// are reached through this.
					ArrayList<Notice> notices;
					ArrayList<Show> shows;

					int count;

					shows = response.getModelList("Show");
					// All cached shows for the language are deleted before saving, so the server's
					// list replaces the cache instead of adding to it.
					showDao.deleteShowsByLang(String.valueOf(language));

					for (Show show : shows) {
						showDao.saveShow(show);
					}

					// The field list is changed in place rather than replaced, so updateHeader
					// picks from the new shows.
					this.shows.clear();
					this.shows.addAll(shows);
					updateHeader();

					notices = response.getModelList("Notice");
					count = 0;
					swipeRefresh.setRefreshing(false);
					for (Notice notice : notices) {
						count++;
						// Each notice gets the same customer id and status "1" as notices pushed
						// through NoticeHandler before it is saved.
						notice.setTarget(customer.getId());
						notice.setStatus("1");
						noticeDao.saveNotice(notice);
					}
					this.notices.clear();
					// The list is rebuilt from the DAO, filtered by language and userId, rather
					// than from the response alone.
					this.notices.addAll(0,noticeDao.getNotices(String.valueOf(language), String.valueOf(userId)));
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// A member value from 10 up to 19 counts as manager, e.g. 15 does and 20 does not; it must
		// parse as an integer.
		boolean isManager = ((Integer.valueOf(customer.getMember()) >= 10 && Integer
				.valueOf(customer.getMember()) < 20));
		if (isOwner || isManager) {
			// The menu is shown only to the owner or a manager, and only for the "subject" and
			// "myradio" levels.
			if (level.equals("subject")) {
				inflater.inflate(R.menu.fragment_studys_subject, menu);
			} else if (level.equals("myradio")) {
				inflater.inflate(R.menu.fragment_studys_myradio, menu);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		Bundle bundle = new Bundle();
		HashMap params = new HashMap();
		switch (id) {
		case R.id.action_add:
			// Adding, editing and adding a study all start the login screen with 3005 when nobody
			// is logged in; onActivityResult then reloads the list.
			if (CustomerSession.isLoggedIn()) {
				Intent addNotice = new Intent(Intent.ACTION_VIEW);
				addNotice.setClass(getActivity(), UiAdd.class);
				getActivity().startActivityForResult(addNotice,
						3001);
			} else {
				Intent login = new Intent(Intent.ACTION_VIEW);
				login.setClass(getActivity(), UiLogin.class);
				getActivity().startActivityForResult(login,
						3005);
			}
			return true;
		case R.id.action_edit:
			if (CustomerSession.isLoggedIn()) {
				bundle.putInt("action",
						2001);
				bundle.putString("typeId", subject.getTypeId());
				bundle.putString("level", subject.getLevel());
				bundle.putString("lesson", subject.getLesson());
				bundle.putString("image", subject.getImage());
				bundle.putString("subjectId", subject.getId());
				bundle.putString("subjectTitle", subject.getTitle());
				bundle.putString("title", subject.getTitle());
				bundle.putString("desc", subject.getDesc());

				Intent subjectEditor = new Intent(Intent.ACTION_VIEW);
				subjectEditor.setClass(getActivity(), UiEditSubject.class);
				subjectEditor.putExtras(bundle);
				startActivityForResult(subjectEditor,
						3001);
			} else {
				Intent login = new Intent(Intent.ACTION_VIEW);
				login.setClass(getActivity(), UiLogin.class);
				getActivity().startActivityForResult(login,
						3005);
			}
			return true;

		case R.id.action_show:
			// Relies on subject, which onCreate loads only for the "subject" level; an image
			// string of four or fewer characters counts as no image.
			if (subject.getImage().length() > 4) {
				bundle.putInt("action",
						2001);
				bundle.putString("showType", "subject");
				bundle.putString("showTarget", subject.getId());
				bundle.putString("showTitle", subject.getTitle());
				bundle.putString("showImage", subject.getMainImage());

				Intent showEditor = new Intent(Intent.ACTION_VIEW);
				showEditor.setClass(getActivity(), UiEditShow.class);
				showEditor.putExtras(bundle);
				startActivityForResult(showEditor,
						3001);
			} else {
				toast("有图片才能展示");
			}

			return true;
		case R.id.action_add_study:
			if (CustomerSession.isLoggedIn()) {
				bundle.putInt("action",
						2001);
				bundle.putString("level", "1");

				// Free and myradio items use type and subject id "0" with a fixed title, and
				// subject items use the current subject.
				if (level.equals("free") || level.equals("myradio")){
					bundle.putString("typeId", "0");
					bundle.putString("subjectId", "0");
					bundle.putString("subjectTitle", "自由电台");
				}
				else if (level.equals("subject")){
					bundle.putString("typeId", subject.getTypeId());
					bundle.putString("subjectId", subject.getId());
					bundle.putString("subjectTitle", subject.getTitle());
				}
				bundle.putString("studyId", "0");
				bundle.putString("title", "");

				Intent studyEditor = new Intent(Intent.ACTION_VIEW);
				studyEditor.setClass(getActivity(), UiEditStudy.class);
				studyEditor.putExtras(bundle);
				getActivity().startActivityForResult(studyEditor,
						3001);
			} else {
				Intent login = new Intent(Intent.ACTION_VIEW);
				login.setClass(getActivity(), UiLogin.class);
				getActivity().startActivityForResult(login,
						3005);
			}
			return true;
		case R.id.action_share:
			// Sharing is handled only for the "subject" level; other levels break out to the
			// superclass.
			if (level.equals("subject")) {
				String shareUrl;
				shareUrl = "http://share.example/subject?id="
						+ subjectId;
				showShareDialog(subject.getTitle(), shareUrl,
						subject.getName() + "在千言发布了专题课程，快与小伙伴一起秀秀口才，涨涨知识。",
						imageCache.getImagePath(subject.getImage()));
				return true;
			}
			break;
		case R.id.action_delete:
			params.put("subjectId", subjectId);
			// Request 1186 is sent and the call then falls through to the superclass.
			requestServer(1186,
					"/subject/delete", params);
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onRefresh() {
		String uptime = null;
		HashMap params = new HashMap();
		params.put("lang", String.valueOf(language));

		String id = null;
		// With no notices uptime stays null and becomes "0" below, which asks for everything;
		// otherwise the top notice's uptime is sent.
		if (notices == null || notices.size() < 1) {
		} else {
			uptime = ((Notice) notices.get(0)).getUptime();
			id = ((Notice) notices.get(0)).getId();
		}
		if (uptime == null || uptime.equals(""))
			uptime = "0";

		Log.d("FragmentNotices", "uptime is " + uptime);
		params.put("uptime", uptime);
		requestServer(1242,
				"/notice/refresh", params);
	}

	@Override
	public void onNetworkError(int taskId) {
		super.onNetworkError(taskId);
		toast("网络错误");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing the kept view makes onCreateView build a new one for this instance.
		this.rootView = null;
		isOwner = false;
		headerShow = null;
		hasFooter = false;

		if (getArguments() != null) {
			level = getArguments().getString("levelId");
			subjectId = getArguments().getString("subjectId");
			// A missing userId becomes 0; a present one must parse as an integer.
			userId = getArguments().getString("userId") != null ? Integer.valueOf(getArguments()
							.getString("userId")) : 0;
		}

		/* 绑定到新的消息 */
		NoticeHandler noticeHandler = new NoticeHandler(this,this);
		// Registering the handler app-wide is how pushed notices (what 21) reach this fragment.
		BaseApp.setServiceHandler(noticeHandler);

		setHandler(noticeHandler);

		this.shows = new ArrayList<Show>();
		this.notices = new ArrayList<Notice>();


		noticeDao = new NoticeDao(getActivity());
		showDao = new ShowDao(getActivity());
		// level must be non-null here; only the "subject" level loads a Subject, and other menu
		// code depends on that.
		if (level.equals("subject"))
			subject = new SubjectTable(getActivity()).getSubject(subjectId);
		
		headerIndex = 3;

		// Replaces the empty list created above with cached shows for position "1" in this
		// language.
		shows = showDao.getShowsByPosition(String.valueOf(language), "1");
		this.notices.addAll(noticeDao.getNotices(String.valueOf(language), String.valueOf(userId)));
		
		headerIndex = 5;
		// The fragment counts as the owner's only when the argument user id equals the signed-in
		// customer's id.
		if (userId == Integer.valueOf(customer.getId()))
			isOwner = true;

		// Runs before any view exists, so the cached list is shown first and the server result is
		// merged when it arrives.
		onRefresh();
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// For the "subject" level the header is not redrawn on resume.
		if(!level.equals("subject"))
		 updateHeader();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		HashMap params;
		params = new HashMap();
		String id;
		Bundle bundle = new Bundle();
		params.put("lang", String.valueOf(language));

		switch (v.getId()) {
		case R.id.header_image:
		case R.id.header_title:
			onHeaderClick();
			break;

		case R.id.footer_button:
			id = null;
			if (notices == null || notices.size() < 1) {
			} else {
				// Sends the id of the last notice, or "0" when the list is empty, to page older
				// items from request 1151.
				id = ((Notice) notices.get(notices.size() - 1)).getId();
			}

			params.put("id", id == null ? "0" : id);
			requestServer(1151,
					"/study/listByOldFree", params);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Context context = getActivity();
		Bundle bundle = new Bundle();
		// Position 0 is the list header, so position 1 is notices.get(0).
		Notice notice = (Notice) notices.get(position - 1);
		// Status "1" marks an unread notice; the first click stores "0" both in memory and in the
		// DAO.
		if(notice.getStatus().equals("1")){
			notice.setStatus("0");
			noticeDao.updateStatus(notice, "0");
		}
		adapter.notifyDataSetChanged();
		// Parsed before the try block, so a non-numeric type is not caught here.
		int type = Integer.valueOf(notice.getType());
		try {
			Intent viewIntent = null;
			// The type picks the screen: 0 web show, 1 story, 2 activity, 3 study, 4 user (adId
			// must be numeric), 5 subject, and any other value opens MainActivity with the story
			// id.
			if (type == 0) {
				bundle.putString("adId", notice.getAdId());

				viewIntent = new Intent(context, UiHtml5Show.class);
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				viewIntent.setAction(Intent.ACTION_VIEW);
				viewIntent.putExtras(bundle);
			} else if (type == 1) {
				bundle.putString("storyId", notice.getAdId());
				viewIntent = new Intent(context, UiStory.class);
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				viewIntent.setAction(Intent.ACTION_VIEW);
				viewIntent.putExtras(bundle);
			} else if (type == 2) {
				bundle.putString("storyId", notice.getAdId());
				viewIntent = new Intent(context, UiActivity.class);
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				viewIntent.setAction(Intent.ACTION_VIEW);
				viewIntent.putExtras(bundle);
			} else if (type == 3) {
				bundle.putString("studyId", notice.getAdId());
				viewIntent = new Intent(context, UiStudy.class);
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				viewIntent.setAction(Intent.ACTION_VIEW);
				viewIntent.putExtras(bundle);
			} else if (type == 4) {
				bundle.putInt("customer", Integer.valueOf(notice.getAdId()));
				/* 显示个人的内容 */
				viewIntent = new Intent(context, UiUser.class);
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				viewIntent.setAction(Intent.ACTION_VIEW);
				viewIntent.putExtras(bundle);
			} else if (type == 5) {
				bundle.putString("subject", notice.getAdId());
				bundle.putString("level", "1");
				/* 显示Subject的内容 */
				viewIntent = new Intent(context, UiSubject.class);
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				viewIntent.setAction(Intent.ACTION_VIEW);
				viewIntent.putExtras(bundle);
			} else {
				bundle.putString("storyId", notice.getAdId());
				viewIntent = new Intent(context, MainActivity.class);
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				viewIntent.setAction(Intent.ACTION_VIEW);
				viewIntent.putExtras(bundle);
			}
			// Every branch adds FLAG_ACTIVITY_NEW_TASK, and failures while starting are only
			// printed.
			context.startActivity(viewIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
