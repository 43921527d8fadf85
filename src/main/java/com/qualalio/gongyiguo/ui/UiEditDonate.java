/*
 * Lets a user donate bonus points to a story. onCreate reads the customer's remaining bonus into
 * totalBonus and shows it, with donateAmount starting at 0. The amount, send and back buttons are
 * handled by listener objects that are given this activity. When the server replies with code
 * "10000", the amount is added to the app's mode counter, the customer's remaining bonus is
 * lowered by it and the screen closes. Any other code or a failure re-enables the send button.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.qianyan.R;

public class UiEditDonate extends BaseUiAuth {
    
	/**
	 * Not private, so the listener classes in this package can read and change them.
	 */
	int donateAmount;
	int totalBonus;
    Button sendButton;
    private TextView remainView;
    TextView valueView;
	
	@Override
	public void onResponse(int id, ResponseParser response) {
		super.onResponse(id, response);
		if(response.getCode().equals("10000")){
			// For example, remaining 50 and donate 10: mode grows by 10 and the local remaining
			// bonus becomes 40, without fetching the customer again.
			int mode = app.getMode()+donateAmount;
			app.setMode(mode);
			customer.setRemainBonus(String.valueOf(totalBonus - donateAmount));
			toast("恭喜!你已经成功捐赠 "+donateAmount+"果粒");
			navigateHome();	
		}else{
			// Re-enabled so the user can retry after a rejected code.
			sendButton.setEnabled(true);
		}
	}	          
	  
	@Override
	public void onFailure(int errorId){
		super.onFailure(errorId);
		sendButton.setEnabled(true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);       
		setContentView(R.layout.ui_edit_donate);
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);   
		
		Bundle bundle = getIntent().getExtras();
		bundle.getInt("action");
		String storyId = bundle.getString("story");		
		((TextView)findViewById(R.id.main_top_title)).setText("捐款 * 鼓励");
		((TextView)findViewById(R.id.app_write_title)).setText(bundle.getString("title"));
		sendButton = ((Button)findViewById(R.id.main_button_send));
		donateAmount = 0;
		// Integer.valueOf throws on a non-numeric remaining bonus, which ends onCreate.
		totalBonus = Integer.valueOf(customer.getRemainBonus());
		remainView = (TextView) findViewById(R.id.donate_remain);
		valueView = (TextView) findViewById(R.id.donate_value);
		// Both labels show the starting state; the amount listener shared by the four buttons
		// works from donateAmount and totalBonus.
		valueView.setText(String.valueOf(donateAmount)+"果粒");
		remainView.setText("剩余"+String.valueOf(totalBonus)+"果粒");
		findViewById(R.id.main_button_send).setOnClickListener(new DonateSendClickListener(this,storyId));
		findViewById(R.id.main_back).setOnClickListener(new DonateBackClickListener(this));
		DonateAmountClickListener amountListener = new DonateAmountClickListener(this);
		findViewById(R.id.donate_clear).setOnClickListener(amountListener);
		findViewById(R.id.donate_addone).setOnClickListener(amountListener);
		findViewById(R.id.donate_addfive).setOnClickListener(amountListener);
		findViewById(R.id.donate_addten).setOnClickListener(amountListener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0){ 
			navigateHome();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    app.appendLog("#UED0:"+getPageName());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		app.appendLog("#UED1:"+getPageName());
	}
}
