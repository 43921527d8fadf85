/*
 * Action bar list-navigation listener that copies the chosen position into the study's typeId and
 * always reports the event as handled.
 */
package com.qualalio.gongyiguo.ui;

import android.support.v7.app.ActionBar;

class StudyTypeListener implements ActionBar.OnNavigationListener {
	
	final UiEditStudy study;

	StudyTypeListener(UiEditStudy study) {
		this.study = study;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		study.typeId = itemPosition;
		return true;
	}
}
