/*
 * Shows one story in a three-page tabbed ViewPager: details, articles and donations. onCreate
 * fills the details page from intent extras when a full summary was passed, then requests the
 * story. Each reply in onResponse sends the next request: 1091 (story), then 1111 (articles), then
 * 1122 (donations). A successful donation reply (1026) restarts the chain. The current value is
 * also kept in the app's mode, which onResume reads back into the progress bar.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualalio.gongyiguo.adapter.ArticleListAdapter;
import com.qualalio.gongyiguo.adapter.DonateListAdapter;
import com.qualalio.gongyiguo.adapter.ListRenderer;
import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.fragment.MainActivity;
import com.qualalio.gongyiguo.model.Story;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.gongyiguo.util.HtmlUtil;
import com.qualalio.qianyan.R;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * display a Story topic in a viewpager with actinfo,cmntlist,rwdlist
 **/
public class UiStory extends BaseUiAuth {
	
	static String TAG = "UiStory";
	
	LayoutInflater inflater;
	
	/*viepage view object*/
	View actInfoView;
	/**
	 * Pager pages inflated without a parent, so the article and donation ListViews must be looked
	 * up inside these views, not through the activity's findViewById.
	 */
	View actListView;
	View memberView;

	TextView titleView;
	Button sendButton;
	
    /**
     * Sent with every story, article and donation request; set from the intent in onCreate and
     * onNewIntent, and replaced by the id in each story reply.
     */
    String storyId=null;
    private String pageId=null;
    String title=null;
    private String longName=null;
    String customerId=null;
    private String titleImage=null;
    /**
     * currentValue and targetValue are fed to Integer.parseInt for the progress bar, so they must
     * be numeric strings.
     */
    private String currentValue=null;
    private String targetValue=null;
    private String viewCount=null;
    private String remainDay=null;
	/**
	 * Read as an integer in the story reply; any value above zero disables the vote button.
	 */
	String status=null;

    private Button voteButton = null;
    private Button extraButton = null;
	
	private ProgressBar progressBar = null;
	private ImageView titleImageView = null;
	private String extraText = null;
	TextView descView = null;
	TextView extraView = null;
	TextView authorView = null;
	TextView fundView = null;
	TextView targetView=null;
	TextView participantsView=null;
	TextView remainDateView=null;
	
	private View backView = null;
	
	/*viewpager*/
	ViewPager viewPager;
	PagerAdapter pagerAdapter;

	/*
	 * control flag
	 * */
	boolean hasFullExtras;
	
	/**
	 * Handles server replies by request id. Each case catches its own exceptions, and the story
	 * and article cases each send the next request of the loading chain.
	 */
	@Override
	public void onResponse(int requestId, ResponseParser resp) {
		super.onResponse(requestId, resp);
		switch (requestId) {
		
		case 1009:
			try{
				// Each Comment model becomes a map of content and uptime bound to the row
				// template's two text views; the layout is cleared first so a repeated reply
				// replaces the rows instead of adding to them.
				ArrayList modelList = resp.getModelList("Comment");
				String[] from = {"content","uptime"};
				ListRenderer adapter=new ListRenderer(this,ApiHelper.toMapList(modelList,from),R.layout.tpl_list_comment,from,
						new int[]{R.id.tpl_list_comment_content,R.id.tpl_list_comment_uptime});
				LinearLayout layout = (LinearLayout)findViewById(R.id.app_blog_list_comment);
				layout.removeAllViews();
				adapter.render(layout);
			}catch(Exception e){
				e.printStackTrace();
				toast(e.getMessage());
			}
			break;

		case 1026:
			// Only result code 10000 counts as a successful donation; any other code leaves the
			// page unchanged.
			if (resp.getCode().equals("10000")) {
				toast("your donation is ok");
				HashMap<String,String> requestData = new HashMap<String, String>();
				requestData.put("storyId",this.storyId);
				requestData.put("pageId",pageId);
				requestData.put("customerId",customer.getId());
				// Reloading the story refreshes the raised amount, progress and status, and
				// through the chain also the article and donation pages.
				requestServer(1091,"/story/storyView",requestData);
			}
			break;

		case 1091: 
			
			try {
				// Any exception here, such as a missing model or an unparsable number, ends the
				// case, so the article request below is never sent.
				Story story = (Story) resp.getModel("Story");
				descView.setText(Html.fromHtml("　　"+story.getDesc()));
				this.storyId=story.getId();
				this.title=story.getTitle();
				this.titleImage=story.getTitleImage();
				this.currentValue=story.getCurrentValue();
				this.targetValue=story.getTargetValue();
				this.longName=story.getLongName();
				this.customerId=story.getCustomerId();
				this.viewCount=story.getViewCount();
				this.remainDay = story.getRemainDay();
				this.status=story.getStatus();
				titleView.setText(HtmlUtil.fromHtml(title));
				authorView.setText("发起人:"+this.longName);
				participantsView.setText(this.viewCount+"人次");
				remainDateView.setText("剩余"+this.remainDay+"天");
				fundView.setText(this.currentValue + "果粒");
				targetView.setText("目标"+this.targetValue+"果粒");
				// The bar runs from 0 to the target with the current value as progress; e.g.
				// target 500 and current 120 fill it to 24%.
				progressBar.setMax(Integer.parseInt(this.targetValue));
				progressBar.setProgress(Integer.parseInt(this.currentValue));
				((BaseApp) getApplication()).setMode(Integer.parseInt(this.currentValue));
				app.imageCache.get(titleImage, titleImageView);
				
				if(Integer.valueOf(status).intValue()>0){
					voteButton.setEnabled(false);
				}
				
				// Next step of the chain: the first page (pageId 0) of this story's articles.
				HashMap<String,String> requestData = new HashMap<String, String>();
				requestData.put("storyId",this.storyId);
				requestData.put("pageId","0");
				requestServer(1111, "/article/listByStory", requestData);
				
			}catch(Exception e) {
				e.printStackTrace();
			}

			break;
            
		case 1111:
			try{
				ArrayList modelList = resp.getModelList("Article");
		    	// A null list returns from onResponse, which also skips the donation request
		    	// below, so the donation page stays empty.
		    	if(modelList==null)return;
				ArticleListAdapter adapter=new ArticleListAdapter(UiStory.this,modelList);
				((ListView)actListView.findViewById(R.id.app_story_list_view2)).setAdapter(adapter);
			}catch(Exception e){
				e.printStackTrace();
			}

			// Sent outside the try, so an error while showing the articles still lets the donation
			// page load.
			HashMap<String,String> requestData = new HashMap<String, String>();
			requestData.put("storyId",this.storyId);
			requestData.put("pageId","0");
			requestServer(1122, "/donate/listByStory", requestData);
			break;
			
		case 1122:
			try{
				ArrayList modelList = resp.getModelList("Donate");
		    	// Last step of the chain; a null list leaves the donation page as it was and no
		    	// further request is sent.
		    	if(modelList!=null){
					DonateListAdapter adapter=new DonateListAdapter(UiStory.this,modelList);
					((ListView)memberView.findViewById(R.id.app_story_list_member)).setAdapter(adapter);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		default:break;
		}
	}

	@Override
	public void onFailure(int errorType) {
		super.onFailure(errorType);
	}	
	
	/**
	 * Wires the header buttons, builds the pages and tabs, finds the detail views, fills them from
	 * extras when possible, and in every case requests the story (1091) so server data replaces
	 * what the extras showed.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_story3);

		ImageButton dollarButton = (ImageButton)findViewById(R.id.button_dollar);
		// The button is hidden, so its listener fires only if it is made visible elsewhere.
		dollarButton.setVisibility(View.GONE);
		dollarButton.setOnClickListener(new StoryDollarClickListener(this));
		
		backView = findViewById(R.id.main_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new StoryBackClickListener(this));
		
		setHandler(new StoryHandler(UiStory.this,this));
		titleView = (TextView)findViewById(R.id.main_top_title);
		sendButton = (Button)findViewById(R.id.main_button_send);
		sendButton.setText("分享");
		sendButton.setVisibility(View.VISIBLE);
		sendButton.setOnClickListener(new StoryShareClickListener(this));
		storyId = getIntent().getExtras().getString("storyId");
		inflater =LayoutInflater.from(UiStory.this);
		actInfoView = inflater.inflate(R.layout.viewpage_actinfo2,null);
		actListView = inflater.inflate(R.layout.viewpage_actlist,null);
		memberView = inflater.inflate(R.layout.viewpage_storymember,null);
		
		descView = (TextView)actInfoView.findViewById(R.id.app_story_text_desc);
		voteButton = (Button)actInfoView.findViewById(R.id.app_story_btn_vote);
		voteButton.setOnClickListener(new StoryRewardClickListener(this));

		viewPager = (ViewPager)findViewById(R.id.viewpager);

		// Pages and tab titles are matched by index, so both lists must keep the same order.
		ArrayList<View> views = new ArrayList<View>();
		views.add(actInfoView);
		views.add(actListView);
		views.add(memberView);
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("活动介绍");
		titles.add("进度讨论");
		titles.add("捐款记录");
		
		pagerAdapter = new StoryPagerAdapter(this,views,titles);
		viewPager.setAdapter(pagerAdapter);
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.titles);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new StoryPageChangeListener(this));
		
		// These lookups must come before the extras block below, which writes into them.
		progressBar = (ProgressBar)actInfoView.findViewById(R.id.progressbar2);
		descView = (TextView)actInfoView.findViewById(R.id.app_story_text_desc);
		authorView = (TextView)actInfoView.findViewById(R.id.app_story_author);
		fundView =   (TextView)actInfoView.findViewById(R.id.app_story_mujuankuan);
		targetView=  (TextView)actInfoView.findViewById(R.id.app_story_targetvalue);
		participantsView=  (TextView)actInfoView.findViewById(R.id.app_story_canyu);
		remainDateView=    (TextView)actInfoView.findViewById(R.id.app_story_remaindate);
		titleImageView = (ImageView)actInfoView.findViewById(R.id.app_story_image);

		Bundle params = getIntent().getExtras();
		this.hasFullExtras= false;
		 
		// More than one extra means a full summary was passed, as UiStorys does with eight keys,
		// so the page fills at once; a bundle with only storyId leaves the fields empty until the
		// 1091 reply. The flag also decides what back does.
		if ( params.size() > 1 ){
			  	this.hasFullExtras= true;
	    		this.storyId= params.getString("storyId");
	    		this.title=params.getString("title");
	    		this.titleImage=params.getString("titleImage");
	    		this.currentValue=params.getString("value");
	    		this.targetValue=params.getString("targetValue");
	    		this.longName=params.getString("longName");
	    		this.customerId=params.getString("customerId");
	    		this.viewCount=params.getString("viewCount");
	    		titleView.setText(HtmlUtil.fromHtml(title));
				authorView.setText("发起人:"+this.longName);
				participantsView.setText(this.viewCount+"人次");
	    		fundView.setText(this.currentValue + "果粒");
				targetView.setText("目标"+this.targetValue+"果粒");
	    		// Unlike in the story reply, nothing here catches a NumberFormatException from
	    		// these parses.
	    		progressBar.setMax(Integer.parseInt(this.targetValue));
	    		progressBar.setProgress(Integer.parseInt(this.currentValue));
	    		((BaseApp) getApplication()).setMode(Integer.parseInt(this.currentValue));
	    		app.imageCache.get(titleImage, titleImageView);
	    }else{
	    		this.storyId=params.getString("storyId");
	    }
		
		authorView.setOnClickListener(new StoryCustomerClickListener(this));

		HashMap<String,String> requestData = new HashMap<String, String>();
		requestData.put("storyId",storyId);
		requestData.put("customerId",this.customer.getId());
		requestServer(1091, "/story/storyView", requestData);
		
	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event){  
	    // Only the first press counts. A screen opened with a full summary just finishes; one
	    // opened with only storyId opens MainActivity instead. The key always goes on to the
	    // superclass.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {  
	    	if(hasFullExtras){
	    		UiStory.this.finish();
	    	}else{
	    		UiStory.this.openActivity(MainActivity.class);
	    	}
	    }  
	    return super.onKeyDown(keyCode, event);  
	}  
	
	@Override
	public void onNewIntent(Intent intent){
		// An intent without extras keeps the previous one, so the same story is reloaded.
		// hasFullExtras keeps its value from onCreate.
		if (intent.getExtras() != null) {
			setIntent(intent);
		}
		this.storyId = getIntent().getExtras().getString("storyId");
		// Only the story is requested; the other pages refresh when its reply continues the chain.
		HashMap<String,String> requestData = new HashMap<String, String>();
		requestData.put("storyId",this.storyId);
		requestData.put("customerId",customer.getId());
		requestServer(1091,"/story/storyView",requestData);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving and entering this page are logged under US0 and US1; entry also records the
		// story id.
		app.appendLog("#US0:"+this.getPageName());
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
			// Runs after onCreate and on every return. The shown amount comes from the app's mode,
			// so it reflects whatever last called setMode, not only this screen's own field.
			this.currentValue=String.valueOf(app.getMode());
			fundView.setText(this.currentValue + "果粒");
			progressBar.setProgress(Integer.parseInt(this.currentValue));
			
			app.appendLog("#US1:"+this.storyId+":"+this.getPageName());
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
}
