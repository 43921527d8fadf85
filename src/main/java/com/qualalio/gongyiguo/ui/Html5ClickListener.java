/*
 * Routes the ad screen's buttons: next shows another ad or, when none remains, goes back to the
 * main screen; back returns to the main screen; phone starts a call.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.qualalio.qianyan.R;

class Html5ClickListener implements View.OnClickListener {
	Html5ClickListener(UiHtml5Show html5Show){
		this.html5Show = html5Show;
	}
	final UiHtml5Show html5Show;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adshow_button_next:
			// While adIndex is below the list size another ad remains; otherwise the missing break
			// lets control fall through into the back case.
			if (html5Show.adList.size() > html5Show.adIndex) {
				html5Show.showNextAd();
				break;
			}
			// 没有下一个广告时返回
		case R.id.adshow_button_back:
			html5Show.returnToMain();
			break;
		case R.id.adshow_button_phone:
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:00000000000"));
				html5Show.startActivity(callIntent);
			} catch (Exception e) {
				Log.e("SampleApp", "Failed to invoke call", e);
			}
		}

	}

}
