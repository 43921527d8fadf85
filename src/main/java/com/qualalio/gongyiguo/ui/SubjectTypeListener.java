/*
 * Stores the action bar navigation position as UiEditSubject.typeId; returning true marks the
 * selection as handled.
 */
package com.qualalio.gongyiguo.ui;

class SubjectTypeListener implements android.support.v7.app.ActionBar.OnNavigationListener {
	SubjectTypeListener(UiEditSubject subject){
		this.subject = subject;
	}
	final UiEditSubject subject;
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		subject.typeId = itemPosition;
		return true;
	}

}
