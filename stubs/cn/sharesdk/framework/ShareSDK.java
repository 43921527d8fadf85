package cn.sharesdk.framework;

import android.content.Context;

/*
 * Stand-in for the ShareSDK framework (no registry serves it), written from the app's callers.
 * Sharing goes through the system share chooser (see OnekeyShare), so there is nothing to set up.
 */
public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
