/*
 * Moves from the splash screen to login: the login activity is started before the splash screen is
 * finished.
 */
package com.qualalio.gongyiguo.ui;

import android.content.Intent;

class SplashRedirect implements Runnable {

	final UiSplash splash;

	SplashRedirect(UiSplash splash){
		this.splash = splash;
	}
	@Override
	public void run() {

		Intent intent = new Intent(splash, UiLogin.class);
		splash.startActivity(intent);

		splash.finishSplash();
	}

}
