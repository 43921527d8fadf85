/*
 * Tab activity with three tabs that share one icon. The first tab hosts UiLogin, and the second
 * hosts UiStorys with the current customer's id as the "customer" extra. The third shows the tab3
 * view from the test_tab layout. Tab changes are logged through TabChangeListener.
 */
package com.qualalio.gongyiguo.test;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.ui.UiLogin;
import com.qualalio.gongyiguo.ui.UiStorys;
import com.qualalio.qianyan.R;

public class TestTab extends TabActivity {

	private TabHost tabHost;
	/**
	 * Log tag read by TabChangeListener.
	 */
	String tag ="TestTab";

	// 带图标和文字的
	private View createTabView(final String text, final int id) {

		// Each call inflates a fresh indicator with no parent, so every tab gets its own icon and
		// label views.
		View view = LayoutInflater.from(this).inflate(
				R.layout.tabhost_widget_1, null);
		ImageView tabIcon = (ImageView) view.findViewById(R.id.tab_icon);
		tabIcon.setImageResource(id);
		TextView tabText = (TextView) view.findViewById(R.id.tab_text);
		tabText.setText(text);
		return view;
	}

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_tab);
		tabHost = getTabHost();

		tabHost.addTab(tabHost
				.newTabSpec("tab_test1")
				.setIndicator(createTabView("上天", R.drawable.xml_tab_weixin))
				.setContent(new Intent(this, UiLogin.class)));  
		
		tabHost.addTab(tabHost
				.newTabSpec("tab_test2")
				.setIndicator(createTabView("入地", R.drawable.xml_tab_weixin))
				.setContent(new Intent(this, UiStorys.class).putExtra("customer", Customer.getInstance().getId())));

		tabHost.addTab(tabHost
				.newTabSpec("tab_test3")
				.setIndicator(createTabView("下海", R.drawable.xml_tab_weixin))
				.setContent(R.id.tab3));

		// 默认显示第一个标签
		tabHost.setCurrentTab(0);
		// The listener is registered after setCurrentTab(0), so that initial selection is not
		// passed to it.
		tabHost.setOnTabChangedListener(new TabChangeListener(this));
	}
	
	
}
