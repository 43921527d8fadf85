/*
 * Both routines build the values 1, 2, 3, one as an int array and one as an ArrayList, and write
 * them to the debug log under the ActionHandler tag.
 */
package com.qualalio.gongyiguo.test;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runs the TestDemo routines and logs what they build.
 */
class ActionHandler implements TestDemo {
	private static final String TAG = "ActionHandler";

	@Override
	public void testArray() {
		int[] values = { 1, 2, 3 };
		// Arrays.toString prints "[1, 2, 3]"; the list's own toString gives the same text.
		Log.d(TAG, "array = " + Arrays.toString(values));
	}

	@Override
	public void testArrayList() {
		ArrayList<Integer> values = new ArrayList<Integer>(Arrays.asList(1, 2, 3));
		Log.d(TAG, "list = " + values);
	}
}
