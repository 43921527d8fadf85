/*
 * Shows the logged-in customer's profile header and a list of blogs on one screen. onStart sends
 * two server requests, id 1011 for the customer view and id 1006 for the blog list. onResponse
 * routes each reply by that id, either filling the header and face or rebuilding the list. The
 * image handler set in onCreate is given this activity, and the face is loaded through loadFace
 * with the URL from reply 1011.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualalio.gongyiguo.adapter.ListRenderer;
import com.qualalio.gongyiguo.base.BaseService;
import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.service.NoticeService;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.gongyiguo.util.CustomerStatsFormatter;
import com.qualalio.qianyan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UiBlogs extends BaseUiAuth {
	/**
	 * Set from reply 1011 together with faceView, just before loadFace is called.
	 */
	String faceUrl;
    ImageView faceView;
    
	@Override
	public void onResponse(int id, ResponseParser response) {
		super.onResponse(id, response);
		switch(id){
		// Blog list reply: each Blog model is flattened to a map holding only the three keys. The
		// keys are paired in order with the three text view ids of the row template.
		case 1006:
			try{
				ArrayList blogs = response.getModelList("Blog");
				String[] keys = {"content","uptime","comment"};
				ArrayList<HashMap<String, String>> items = ApiHelper.toMapList(blogs,keys);
				ListRenderer render = new ListRenderer(this,items,R.layout.tpl_list_blogs,keys, 
						new int[]{R.id.tpl_list_blog_text_content, R.id.tpl_list_blog_text_uptime,R.id.tpl_list_blog_text_comment});
				LinearLayout myList = (LinearLayout) findViewById(R.id.app_blogs_list_view);
				// Clears earlier rows, because every onStart sends the list request again and the
				// new rows would otherwise be appended.
				myList.removeAllViews();
		        render.setDividerColor(R.color.divider3);
		        // The listener gets the same blogs list the rows were built from, so a row
		        // position matches its model.
		        render.setItemClickListener(new BlogsItemClickListener(this,blogs));
		        render.render(myList);
			}catch(Exception ex){
				ex.printStackTrace();
				// Any parse or view error ends this case with a toast of the exception message.
				toast(ex.getMessage());
			}
			break;
		case 1011:
			try{
				Customer model = (Customer) response.getModel("Customer");
				TextView nameView = (TextView)findViewById(R.id.app_blogs_text_customer_name);
				TextView infoView = (TextView)findViewById(R.id.app_blogs_text_customer_info);
				nameView.setText(model.getSign());
				infoView.setText(CustomerStatsFormatter.formatBlogAndFans(this, model));
				faceView = (ImageView) findViewById(R.id.app_blogs_image_face);
				faceUrl = model.getFaceUrl();
				loadFace(faceUrl);
			}catch(Exception ex){
				ex.printStackTrace();
				toast(ex.getMessage());
			}			
			break;
		}
	}
	@Override
    public void onFailure(int errorId){
    	super.onFailure(errorId);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Login is opened when there is no session, but onCreate still goes on building this
		// screen.
		if(!CustomerSession.isLoggedIn()){
			openActivity(UiLogin.class);
		}
		BaseService.startService(this, NoticeService.class);
		setContentView(R.layout.ui_blogs);
		setHandler(new BlogsImageHandler(this,this));
		((ImageButton)findViewById(R.id.main_tab_story)).setImageResource(R.drawable.tab_heart_2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0){ 
			openActivity(UiIndex.class);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		HashMap<String,String> extra = new HashMap<String,String>();
		// customer comes from the base class, and its id selects whose profile reply 1011 returns.
		extra.put("customerId", customer.getId());
		requestServer(1011,"/customer/customerView",extra); // customer data
		
		extra = new HashMap<String,String>();
		// The list request asks for type 1, starting at page 0.
		extra.put("typeId", "1");
		extra.put("pageId", "0");
		requestServer(1006,"/blog/blogList",extra); // blog list data
	}	
}
