/*
 * Handles messages posted to a NoticesFragment: after the base handler runs, a what of 21 carries
 * a Notice that is stamped with the current customer's id, marked status "1", saved and put at the
 * top of the list.
 */
package com.qualalio.gongyiguo.fragment;

import android.os.Message;
import android.util.Log;

import com.qualalio.gongyiguo.model.Notice;

public class NoticeHandler extends TaskResultHandler {

	final NoticesFragment fragment;

	public NoticeHandler(NoticesFragment fragment,BaseFragment baseFragment) {
		super(baseFragment);
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		try {
			Log.d("FragmentNotices", "msg.what=" + msg.what);
			switch (msg.what) {
			case 21: {
				Log.d("FragmentNotices", "New notice is recieve from server");
				Notice _notice = (Notice) msg.obj;
				_notice.setTarget(fragment.customer.getId());
				Log.d("FragmentNotices", "New notice=" + _notice);
				_notice.setStatus("1");
				// The exists check keeps a notice the DAO already holds out of both the database
				// and the list.
				if (!fragment.noticeDao.exists(_notice)) {
					fragment.noticeDao.saveNotice(_notice);
					fragment.notices.add(0, _notice);
					fragment.adapter.notifyDataSetChanged();
				}
			}
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
