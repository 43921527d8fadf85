/*
 * Forwards every message to TaskResultHandler; its own switch has no cases, so it adds no handling
 * for StudyListFragment.
 */
package com.qualalio.gongyiguo.fragment;

import android.os.Message;

public class StudyListHandler extends TaskResultHandler {

	final StudyListFragment parentFragment;

	public StudyListHandler(StudyListFragment parentFragment, BaseFragment fragment) {
		super(fragment);
		this.parentFragment = parentFragment;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try {
			switch (msg.what) {
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
