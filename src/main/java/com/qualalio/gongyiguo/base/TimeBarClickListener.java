/*
 * Click listener that casts the clicked view to b_2 and calls its a method with "SupportBar".
 */
package com.qualalio.gongyiguo.base;

import android.view.View;

import org.a.b_2;

class TimeBarClickListener implements android.view.View.OnClickListener
			{
				final TimeBarView owner;
				
				TimeBarClickListener(TimeBarView w) {
					owner = w;
				}
				
				@Override
				public void onClick(View v)
				{
					b_2 bar = (b_2)v;
					bar.a("SupportBar");
				}
}
