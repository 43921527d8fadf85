/*
 * On each click, sets the fragment's app text to a fixed example sentence and reports action 1110
 * through the fragment's tag listener.
 */
package com.qualalio.gongyiguo.fragment;

import android.view.View;

class SampleClickListener implements View.OnClickListener {
	final TabFragment fragment;
    SampleClickListener( TabFragment fragment){
    	this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
      this.fragment.app.setText("this is a good example");
      this.fragment.tag.onAction( 1110 );
    }
  }
