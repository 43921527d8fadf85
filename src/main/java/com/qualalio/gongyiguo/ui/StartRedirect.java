/*
 * Forwards the start screen to the guide screen when run.
 */
package com.qualalio.gongyiguo.ui;

class StartRedirect implements Runnable {

	final UiStart start;

	StartRedirect(UiStart start){
		this.start = start;
	}
	@Override
	public void run() {
		start.forward(UiGuide.class);
	}

}
