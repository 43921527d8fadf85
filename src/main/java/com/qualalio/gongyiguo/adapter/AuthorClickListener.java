/*
 * Opens UiConfig with the PREVIEWUSER action and the row's customer id under the "customer" key,
 * starting it from the adapter's BaseUi context.
 */
package com.qualalio.gongyiguo.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qualalio.gongyiguo.ui.UiConfig;

class AuthorClickListener implements View.OnClickListener{
	final ArticleListAdapter adapter;
	final String customerId;
	AuthorClickListener(ArticleListAdapter a,String customer){
		adapter = a;
		customerId = customer;
	}

	@Override
	public void onClick(View view) {
		
		// The id is captured at construction, so each listener keeps the customer of the row it
		// was created for.
		Bundle bundle = new Bundle();
		bundle.putString("customer", customerId);
		Intent intent = new Intent(adapter.context, UiConfig.class);
		intent.setAction("com.qualalio.gongyiguo.PREVIEWUSER");
		intent.putExtras(bundle);
		
		adapter.context.startActivity(intent);
		
	}
}
