/*
 * Shows a customer's profile page: name, sign, donated and remaining bonus, story and activity
 * counts, and face. onCreate inflates the layout into rootView and keeps it hidden and not yet set
 * as the content view. It also wires the click listeners and requests /customer/customerView as id
 * 1011 for the customer id from the intent extras. onResponse fills the views and only then makes
 * rootView visible and sets it, so an error while filling leaves it unshown. onNewIntent repeats
 * the request for a new id. The face comes from the thumbnail cache or through requestImage and
 * the handler set in onCreate.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.util.ImageLoader;
import com.qualalio.qianyan.R;

import java.util.HashMap;

public class UiConfig extends BaseUiAuth {
    private String TAG = "UiConfig";
    
    private View rootView;
    /**
     * Read from the "customer" extra in onCreate and replaced in onNewIntent.
     */
    String customerId;
	String faceUrl;
    ImageView faceView;
    private TextView titleView;
	private TextView versionView;
    private TextView nameView;
    private TextView longNameView;
    private TextView signView;
    private TextView bonusTotalView;
    private TextView bonusRemainView;
    private TextView storyCountView;
    private TextView actCountView;
    private View storyView;
    private View activityView;
	
    /*
     * Response handler from server
     */
	@Override
	public void onResponse(int id, ResponseParser response) {
		super.onResponse(id, response);
		switch(id){
		case 1011:
			try{
				Customer model = (Customer) response.getModel("Customer");
				nameView.setText(model.getName());
				longNameView.setText(model.getLongName());
				signView.setText(model.getSign());
				// Donated amount is total minus remaining; for example, total 100 and remain 30
				// shows 捐出70. A non-numeric value throws NumberFormatException, which the catch
				// below turns into a toast.
				bonusTotalView.setText("捐出" + String.valueOf(Integer.parseInt(model.getTotalBonus())-Integer.parseInt(model.getRemainBonus())));
				bonusRemainView.setText("剩余"+model.getRemainBonus());
				storyCountView.setText(model.getStoryCount()+" 个众筹活动");
				actCountView.setText(model.getActCount()+" 个公益活动");
				// A zero count makes the row unclickable, so taps no longer reach the listener set
				// in onCreate.
				if(Integer.parseInt(model.getStoryCount()) == 0){
					storyView.setClickable(false);
				}
				if(Integer.parseInt(model.getActCount()) == 0){
					activityView.setClickable(false);
				}
				
				faceUrl = model.getFaceUrl();
				// A cached 90 by 90 thumbnail is shown at once; on a miss, requestImage with id 0
				// fetches it through the handler set in onCreate.
				Bitmap bitmap = ImageLoader.getCachedThumbnail(faceUrl, 90, 90);
				if(bitmap == null){
					requestImage(0,faceUrl);
				}else{
					faceView.setImageBitmap(bitmap);
				}							
				rootView.setVisibility(View.VISIBLE);
				// Runs on every 1011 reply, including those after onNewIntent, each time setting
				// the same rootView again.
				setContentView(rootView);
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
		LayoutInflater inflater = LayoutInflater.from(this);
		rootView = inflater.inflate(R.layout.ui_config2, null);
		rootView.setVisibility(View.INVISIBLE);
		
		// getExtras() must be non-null, so callers have to start this activity with extras holding
		// "customer".
		customerId = this.getIntent().getExtras().getString("customer");
		setHandler(new ConfigImageHandler(this, this));
				
		titleView = (TextView) rootView.findViewById(R.id.main_top_title);
		titleView.setText(getString(R.string.myconfig));
		
		versionView = (TextView) rootView.findViewById(R.id.tpl_app_version);
		versionView.setText("公益果" + BaseApp.versionName);
		
		nameView = (TextView) rootView.findViewById(R.id.tpl_list_info_text_name);
		longNameView = (TextView) rootView.findViewById(R.id.tpl_list_info_text_longanme);
		signView = (TextView) rootView.findViewById(R.id.tpl_list_info_text_sign);
		bonusTotalView = (TextView) rootView.findViewById(R.id.tpl_bonus_total); 
		bonusRemainView = (TextView) rootView.findViewById(R.id.tpl_bonus_remain);
		faceView = (ImageView) rootView.findViewById(R.id.tpl_list_info_image_face); 
		
		storyView = rootView.findViewById(R.id.user_config_story);
		activityView = rootView.findViewById(R.id.user_config_activity);
		storyCountView = (TextView) rootView.findViewById(R.id.tpl_user_storycount);
		actCountView = (TextView) rootView.findViewById(R.id.tpl_user_actcount);
		storyView.setOnClickListener(new ConfigStorysClickListener(this));
		activityView.setOnClickListener(new ConfigActivitiesClickListener(this));

		
		ImageButton image = (ImageButton)rootView.findViewById(R.id.button_dollar);
		image.setVisibility(View.VISIBLE);
		image.setOnClickListener(new ConfigDollarClickListener(this));
		
		HashMap<String,String> extra = new HashMap<String,String>();
		extra.put("customerId", customerId);
		// The reply arrives as id 1011, matching the case in onResponse.
		requestServer(1011,"/customer/customerView",extra); // config data	
	}	
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0){
            navigateHome();
        }
        return super.onKeyDown(keyCode, event);
	}
    
	public void onNewIntent(Intent intent){
		// setIntent makes getIntent return the new intent, so the id is read from it instead of
		// from the one that first launched the activity.
		setIntent(intent);
		customerId = this.getIntent().getExtras().getString("customer");
		HashMap<String,String> extra = new HashMap<String,String>();
		extra.put("customerId", customerId);
		requestServer(1011,"/customer/customerView",extra); // config data
	
	}
    @Override
    public void onPause() {
        super.onPause();
        // Pause logs UC0 and resume logs UC1, each tagged with the page name.
        app.appendLog("#UC0:"+getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        app.appendLog("#UC1:"+getPageName());
    }	
}
