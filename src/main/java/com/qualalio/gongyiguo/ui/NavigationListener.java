package com.qualalio.gongyiguo.ui;

class NavigationListener implements android.support.v7.app.ActionBar.OnNavigationListener {
	NavigationListener(UiEditSubject subject){
		this.subject = subject;
	}
	final UiEditSubject subject;
	
	@Override
	public boolean onNavigationItemSelected(int arg0, long arg1) {
		subject.typeId = arg0;
		return true;
	}

}
