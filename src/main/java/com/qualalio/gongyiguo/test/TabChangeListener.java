/*
 * Tab-change listener for TestTab that only logs each new tab id at warning level under the
 * activity's tag.
 */
package com.qualalio.gongyiguo.test;

import android.util.Log;
import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {
	final TestTab tabActivity;

	TabChangeListener(TestTab tabActivity) {
		this.tabActivity = tabActivity;
	}

	@Override
	public void onTabChanged(String tabId) {

		Log.w(tabActivity.tag, "current table = " + tabId);

	}
}
