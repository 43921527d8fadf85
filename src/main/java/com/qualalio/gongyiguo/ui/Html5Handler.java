/*
 * Handles message 6, raised when an ad finishes: a customer with no id or id 0 only sees the
 * controls and a prompt to register, while a registered customer gets a bonus request sent to the
 * server and the ad's value added locally to both bonus totals.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Message;
import android.widget.LinearLayout;

import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.base.UiHandler;

import java.util.HashMap;

class Html5Handler extends UiHandler {
	final UiHtml5Show html5Show;

	public Html5Handler(UiHtml5Show html5Show, BaseUi baseUi) {
		super(baseUi);
		this.html5Show = html5Show;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try{
			switch (msg.what) {
			case 6:
				// The null test comes first so the short-circuit keeps Integer.valueOf from
				// parsing a null id.
				if (html5Show.customer.getId() == null || Integer.valueOf(html5Show.customer.getId())==0) {
					html5Show.controlView.setVisibility(LinearLayout.VISIBLE);
					ui.toast("注册之后才能获得公益积分");
				} else {
					HashMap<String, String> args = new HashMap<String, String>();
					args.put("customerId", html5Show.customer.getId());
					args.put("adShowId", html5Show.currentAd.getId());
					args.put("value", html5Show.currentAd.getValue());
					ui.requestServer(1025,
							"/bonus/create", args);
					// Totals are kept as strings and summed after parsing, e.g. remain "10" plus
					// value "5" is stored as "15"; this does not wait for the server's reply.
					html5Show.customer.setRemainBonus(String.valueOf(Integer
							.valueOf(html5Show.customer.getRemainBonus())
							+ Integer.valueOf(html5Show.currentAd.getValue())));
					html5Show.customer.setTotalBonus(String.valueOf(Integer
							.valueOf(html5Show.customer.getTotalBonus())
							+ Integer.valueOf(html5Show.currentAd.getValue())));
					html5Show.controlView
							.setVisibility(LinearLayout.VISIBLE);					
				}
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
