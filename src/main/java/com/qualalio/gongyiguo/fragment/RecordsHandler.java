/*
 * Acts on row actions for a RecordsFragment, with msg.what choosing the action and msg.arg1 read
 * as the row index into fragment.records. Action 11 saves the record's time under today's date,
 * toasts the stored time, removes the row and reloads. Action 12 deletes the record's file and
 * removes the row. Action 16 opens a share dialog. Any exception is printed and swallowed, so an
 * action stops at the failing step with earlier steps kept.
 */
package com.qualalio.gongyiguo.fragment;

import android.os.Message;
import android.util.Log;

import com.qualalio.gongyiguo.model.Record;
import com.qualalio.gongyiguo.model.RecordTime;
import com.qualalio.gongyiguo.util.TimeUtil;

import java.io.File;

public class RecordsHandler extends TaskResultHandler {

	final RecordsFragment fragment;

	public RecordsHandler(RecordsFragment fragment, BaseFragment baseFragment) {
		super(baseFragment);
		this.fragment = fragment;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int index = msg.arg1;
		try {
			switch (msg.what) {
			case 11:
				RecordTime recordTime = null;
				String time = ((Record) fragment.records.get(index))
						.getTime();
				String date = TimeUtil.currentDate();
				// Saves the record's time under today's date, then reads back the stored entry for
				// today, whose time is shown.
				recordTime = new RecordTime(
						fragment.customer, date, time);
				fragment.recordTimeDao.saveRecordTime(
						fragment.customer.getId(), recordTime);
				recordTime = fragment.recordTimeDao.getRecordTime(
						fragment.customer.getId(), date);
				fragment.toast("今天总训练时间" + TimeUtil.formatSeconds(recordTime.getTime()));

				if (index >= 0 && index < fragment.records.size()) {
					// The same index is removed from cachedRecords and records, which keeps the
					// two lists aligned only while the index falls within the cached block at the
					// front. A larger index makes cachedRecords.remove throw, caught below, after
					// the temp row is already deleted.
					fragment.tempRecordDao
							.deleteRecord((Record) fragment.records
									.get(index));
					fragment.cachedRecords.remove(index);
					fragment.records.remove(index);

					if (fragment.listType == 2) {
						fragment.customerAdapter
								.notifyDataSetChanged();
					} else if (fragment.listType == 1) {
						fragment.replyAdapter
								.notifyDataSetChanged();
					}
				}
				// Requests the list again, sending uptime 0 if only cached rows remain.
				fragment.loadRecords();
				break;
			case 12:
				if (index >= 0 && index < fragment.records.size()) {
					// filePath is joined to the file name with no separator added.
					File file = new File(fragment.filePath
							+ ((Record) fragment.records
									.get(index)).getFileName());
					if (file.exists()) {
						Log.d("FragmentRecords", "开始删除文件");
						file.delete();
					} else {
						Log.d("FragmentRecords", "文件不存在");
					}
					fragment.tempRecordDao
							.deleteRecord((Record) fragment.records
									.get(index));
					fragment.cachedRecords.remove(index);
					fragment.records.remove(index);

					if (fragment.listType == 2) {
						fragment.customerAdapter
								.notifyDataSetChanged();
					} else if (fragment.listType == 1) {
						fragment.replyAdapter
								.notifyDataSetChanged();
					}
					break;
				}
				break;
			case 16: {
				// A share link is built from the record id and shown with the title, the author
				// name and the cached face image path.
				Record item = (Record) fragment.records.get(index);
				String url = "http://app.example/record?id="
						+ item.getId();
				fragment.showShareDialog("[语音]" + item.getTitle(), url,
						item.getName() + "发布了一段演说，快来听听吧",
						RecordsFragment.imageCache.getImagePath(item.getFace()));
				break;
			}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
