/*
 * Shows one story in a ViewPager of three pages (info, articles, members) under a
 * TabPageIndicator. onCreate and onNewIntent request the story with code 1091. Its response fills
 * the info page and join button, then calls loadArticles (1111), whose response requests the
 * members (1132). A "10000" code for 1026 re-requests the story, and for 1013 the customer view
 * (1011); 1131 records a join. Extras beyond storyId prefill the info page, and hasFullExtras
 * decides where Back goes.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalio.gongyiguo.adapter.ArticleListAdapter;
import com.qualalio.gongyiguo.adapter.ListRenderer;
import com.qualalio.gongyiguo.adapter.MemberListAdapter;
import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.fragment.MainActivity;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.Story;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.gongyiguo.util.CustomerStatsFormatter;
import com.qualalio.gongyiguo.util.HtmlUtil;
import com.qualalio.qianyan.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class UiActivity extends BaseUiAuth{
	static String TAG = "UiActivity";
	
	String storyId = null;
	String title = null;
	private String longName = null;
	String customerId = null;
	private String memberCount = null;
	String titleImage = null;
	private String targetCustomerId = null;
	private String currentValue = null;
	private Button voteButton = null;
	private Button extraButton = null;
	ImageView storyImage = null;
	private String extraText = null;
	TextView titleView = null;
	TextView descView = null;
	TextView authorView = null;
	TextView participantView = null;
	TextView timeView = null;
	Button sendButton = null;
	LayoutInflater inflater;
	View infoView;
	View articlesPage;
	View memberPage;
	ViewPager viewPager;
	android.support.v4.view.PagerAdapter pagerAdapter;
	private ListView articleList;
	private ArticleListAdapter articleAdapter;
	private View backView ;
	private GridView memberGrid;
	private MemberListAdapter memberAdapter;
	/**
	 * 0 means the customer has not joined, so the vote button gets the join listener; any other
	 * value disables it. The value comes from the story's member field and becomes 1 after a
	 * successful 1131.
	 */
	private int memberStatus;
	/**
	 * Set to 1 when the logged-in customer's id equals the story's customer id.
	 */
	private int ownerFlag;
	/**
	 * True when the launching intent had more than one extra; Back then finishes instead of
	 * forwarding to MainActivity.
	 */
	boolean hasFullExtras;
	
	/**
	 * Requests the first page of the story's articles under code 1111; that response chains on to
	 * the member list.
	 */
	private void loadArticles(){
		HashMap params = new HashMap();
		params.put("storyId", storyId);
		params.put("pageId", "0");
		requestServer(1111, "/article/listByStory",
				params);
	}

	@Override
	public void onResponse(int requestCode, ResponseParser responseParser) {

		super.onResponse(requestCode, responseParser);
		switch (requestCode) {

		case 1091:
		{
			try {
				Story story = (Story) responseParser
				.getModel("Story");
				// Ownership is checked only when a customer with an id is present; otherwise
				// ownerFlag keeps its earlier value.
				if (customer != null && customer.getId() != null
						&& customer.getId().equals(story.getCustomerId())) {
					ownerFlag = 1;
				}
				// A non-numeric member value throws here. The catch then skips the view updates
				// and loadArticles, so neither articles nor members are loaded.
				memberStatus = Integer.parseInt(story.getMember());
				

				
				storyId =story.getId();
				 title =story.getTitle();
				 longName = story.getLongName();
				 titleImage = story.getTitleImage();
				 currentValue = story.getCurrentValue();
				 customerId = story.getCustomerId();
				 memberCount = story.getMemberCount();
				 titleView.setText(HtmlUtil.fromHtml(title));
				authorView.setText("发起人:" + longName);
				participantView.setText(memberCount + "人");
				descView.setText(Html.fromHtml("\u3000\u3000" + story.getDesc()));
				app.imageCache.get(titleImage, storyImage);				
				if(memberStatus==0){
					voteButton
					.setOnClickListener(new ActivityJoinClickListener(this));	
				}else{
					voteButton.setEnabled(false);
					voteButton.setText("已是会员");
				}	
				// Articles are requested only once the story has parsed, which keeps the 1091,
				// 1111, 1132 order.
				loadArticles();
				

			} catch (Exception e) {
				e.printStackTrace();
			}					
			break;
		}
		case 1111:
		{
			try {
				ArrayList articles = responseParser
				.getModelList("Article");
				
				// This break leaves the whole switch, so with no article list the member request
				// below is not sent. An exception, by contrast, is caught and the member request
				// still goes out.
				if (articles == null) {
					break;
				}
				
				articleList =  (ListView) articlesPage.findViewById(R.id.app_story_list_view2);
				articleAdapter =new ArticleListAdapter(this, articles);
				articleList.setAdapter(articleAdapter);
				articleList.setOnItemClickListener(new ActivityItemClickListener(this));
			}catch (Exception e) {
				e.printStackTrace();
			}
			HashMap params = new HashMap();
			params.put("storyId", storyId);
			params.put("pageId", "0");
			requestServer(1132, "/member/listByStory",
					params);

			break;
		}
		
		case 1132:
		{
			try {
				ArrayList members = responseParser
				.getModelList("Member");
				
				if (members == null) {
					break;
				}
				
				memberGrid =  (GridView) memberPage.findViewById(R.id.app_member_grid);
				memberAdapter =new MemberListAdapter(this, members);
				memberGrid.setAdapter(memberAdapter);
				// The same item-click listener type serves both the article list and the member
				// grid.
				memberGrid.setOnItemClickListener(new ActivityItemClickListener(this));
			}catch (Exception e) {
				e.printStackTrace();
			}

			

			break;
		}
		
		// default sits before the later cases but runs only for unlisted codes; its break keeps it
		// from falling into 1009.
		default:
			break;
		case 1009:
		{
				try {
					ArrayList comments = responseParser
					.getModelList("Comment");
					// Keys pair by position with the view ids below: content fills
					// tpl_list_comment_content, and uptime fills tpl_list_comment_uptime.
					String[] sourceKeys = { "content", "uptime" };
					ListRenderer listRenderer = new ListRenderer(this,
							ApiHelper.toMapList(comments, sourceKeys),
							R.layout.tpl_list_comment, sourceKeys, new int[] {
									R.id.tpl_list_comment_content,
									R.id.tpl_list_comment_uptime });

					LinearLayout linearLayout = (LinearLayout) findViewById(R.id.app_blog_list_comment);
					// Old rows are removed first, so a repeated 1009 response replaces the
					// comments rather than appending to them.
					linearLayout.removeAllViews();
					listRenderer.render(linearLayout);

				} catch (Exception e) {
					e.printStackTrace();
				}
					break;
		}

		case 1011: {

			try {
				Customer targetCustomer = (Customer) responseParser
						.getModel("Customer");

				((TextView) findViewById(R.id.app_blog_text_customer_info))
						.setText(CustomerStatsFormatter.formatBlogAndFans(this,
								targetCustomer));

			} catch (Exception e) {
				e.printStackTrace();
				toast(e.getMessage());
			}

			break;
		}

		case 1013: {
			// "10000" is the success code. On success, the target customer's view is reloaded
			// under 1011 so the stats text is refreshed.
			if (responseParser.getCode().equals("10000")) {
				toast("Add fans ok");
				HashMap params = new HashMap();
				params.put("customerId", targetCustomerId);
				requestServer(1011, "/customer/customerView",
						params);
			} else {
				toast("Add fans fail");
			}
			break;
		}

		case 1026: {
			// On success the story is reloaded, which reruns the whole 1091, 1111, 1132 chain.
			if (responseParser.getCode().equals("10000")) {
				HashMap params = new HashMap();
				params.put("storyId", storyId);
				requestServer(1091, "/story/storyView",
						params);
			}
			break;
		}
		
		
		case 1131:
		{
				// Any code other than "10000" is reported as already being a member, and the
				// button is left as it was.
				if(responseParser.getCode().equals("10000")){
					toast("谢谢你加入本活动!");
					memberStatus = 1;
					voteButton.setEnabled(false);
					voteButton.setText("已是会员");
				}else{
					toast("你已经是会员了!");
				}
				break;
		}

		}
	}

	@Override
	public void onNetworkError(int requestCode) {
		super.onNetworkError(requestCode);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ui_story3);
		titleView = (TextView) findViewById(R.id.main_top_title);
		ImageButton rightButton = (ImageButton) findViewById(R.id.button_dollar);
		rightButton.setVisibility(View.GONE);
		rightButton.setOnClickListener(new ActivityDollarClickListener(this));

		backView = findViewById(R.id.main_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new ActivityBackClickListener(this));
		
		sendButton = (Button) findViewById(R.id.main_button_send);
		sendButton.setText("分享");
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setOnClickListener(new ActivityShareClickListener(this));
		
		setHandler(new ActivityImageHandler(this, this));
		Bundle extras = getIntent().getExtras();
		storyId = extras.getString("storyId");
		HashMap params = new HashMap();
		params.put("storyId", storyId);
		params.put("customerId",customer.getId());
		
		requestServer(1091, "/story/storyView", params);
		
        // Get the view pager and attach an adapter
        inflater = LayoutInflater.from(this);
        infoView = inflater.inflate(R.layout.viewpage_actinfo,null);
        articlesPage = inflater.inflate(R.layout.viewpage_actlist, null);
        memberPage = inflater.inflate(R.layout.viewpage_actmember, null);
		descView = (TextView) infoView.findViewById(R.id.app_story_text_desc);
		authorView = (TextView) infoView.findViewById(R.id.app_story_author);
		participantView = (TextView) infoView
				.findViewById(R.id.app_story_canyu);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		storyImage = (ImageView) infoView.findViewById(R.id.app_story_image);
		voteButton = (Button) infoView.findViewById(R.id.app_story_btn_vote);
			
        // Views and titles share positions: 0 is the info page, 1 the articles and 2 the members.
        ArrayList views = new ArrayList();
        views.add(infoView);
        views.add(articlesPage);
        views.add(memberPage);
        
        ArrayList titles = new ArrayList();
        titles.add("介绍");
        titles.add("交流展示");
        titles.add("成员列表");
        
        
        pagerAdapter = new ActivityPagerAdapter(this, views, titles);
        viewPager.setAdapter(pagerAdapter);
        
        
        // 检查是否有从列表页面传过来的展示数据
        
        hasFullExtras = false;
        // A launch from UiActivities carries seven keys, so 7 > 1 takes this branch. An intent
        // with only storyId has size 1 and skips it.
        if (extras.size() > 1) {
        	hasFullExtras = true;
        	storyId = extras.getString("storyId");
        	title =extras.getString("title");
        	longName = extras.getString("longName");
        	titleImage = extras.getString("titleImage");
        	
        	currentValue = extras.getString("value");
        	customerId = extras.getString("customerId");
        	memberCount = extras.getString("memberCount");
			 titleView.setText(HtmlUtil.fromHtml(title));
    	    authorView.setText("发起人:" + longName);
    		participantView.setText(memberCount + "人");
    		descView.setText(Html.fromHtml("\u3000\u3000" + extras.getString("desc")));
    	    app.imageCache.get(titleImage, storyImage);
        } else {
        	storyId = extras.getString("storyId");
        }

   
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.titles);
        // setViewPager expects the pager to already have its adapter, so the indicator is bound
        // after that.
        indicator.setViewPager(viewPager);
        indicator.setOnPageChangeListener(new ActivityPageChangeListener(this)); 

        authorView.setOnClickListener(new ActivityCustomerClickListener(this));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			
		// Back with no repeat finishes when the screen came from the list; otherwise it forwards
		// to MainActivity. Either way, the event then goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(hasFullExtras){
				finish();
			}else{
				forward(MainActivity.class);
			}
			
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return the new intent. hasFullExtras and the
		// prefilled views are not recomputed; only the story is requested again.
		setIntent(intent);
		Bundle extras = getIntent().getExtras();
		storyId = extras.getString("storyId");
		HashMap params = new HashMap();
		params.put("storyId", storyId);
		params.put("customerId",customer.getId());
		
		requestServer(1091, "/story/storyView", params);

	}
	

	@Override
	public void onPause() {
		super.onPause();
		// Log entries use #UA0 on pause and #UA1 with the storyId on resume, each followed by the
		// page name.
		app.appendLog("#UA0:" + getPageName());
	}

	@Override
	public void onResume() {
		super.onResume();
		app.appendLog("#UA1:" + storyId + ":" + getPageName());
	}

	@Override
	public void onStart() {
		super.onStart();
	}	

}
