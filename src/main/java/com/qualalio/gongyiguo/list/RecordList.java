/*
 * Lists recorded audio Records, each with a name, a date and duration, an optional face image, and
 * upload and delete buttons that show only while the record is not synced. The adapter listens for
 * clicks on those buttons and also receives the HttpClient2 upload callbacks. An upload goes
 * onClick, then uploadAudioFile, then HttpClient2. onUploadInit and onUploadProcess drive the
 * optional progress bar, and onUploadDone or onUploadError end the upload. Results leave as
 * handler messages, what 11 for a finished upload and 12 for a delete request, with the row
 * position in arg1. Only one upload runs at a time, because mSyncPos blocks every click until it
 * is reset.
 */
package com.qualalio.gongyiguo.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.util.CacheManager;

import com.qualalio.qianyan.R;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.Record;
import com.qualalio.gongyiguo.ui.UiUser;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.gongyiguo.util.BitmapFileStore;
import com.qualalio.gongyiguo.util.TimeUtil;
import com.qualalio.gongyiguo.util.FileTransferListener;
import com.qualalio.gongyiguo.util.HttpClient2;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordList extends BaseListAdapter implements View.OnClickListener, FileTransferListener
{
	private static final String TAG = "RecordList";

	private LayoutInflater inflater;
	private ArrayList<Record> recordList;
	private ImageSDCardCache imageCache = null;

	private int imageWidth, imageHeight;
	private Handler handler;

	private Activity context;

	/**
	 * The holder of the row last bound by getView or last clicked; both methods overwrite this
	 * shared field.
	 */
	private RecordListItem recordItem = null;
	/**
	 * The holder of the row whose upload is running; getView and other clicks leave it alone.
	 */
	private RecordListItem uploadItem = null;

	public static final int TO_UPLOAD_FILE = 1;
	public static final int UPLOAD_INIT_PROCESS = 2;
	public static final int UPLOAD_IN_PROCESS = 3;
	public static final int UPLOAD_FILE_DONE = 4;

	private static final String UPLOAD_URL = "http://www.charity-app.example/record/create";

	private ImageCache.CompressListener compressListener = null;
	private ProgressBar progressBar = null;
	/**
	 * The position of the record being uploaded, or -1 when no upload runs. Any value of 0 or more
	 * makes onClick refuse every button.
	 */
	private int mSyncPos = -1;

	/**
	 * Builds a fade-in from fully transparent to opaque that lasts duration milliseconds.
	 */
	public static AlphaAnimation getInAlphaAnimation(long duration)
	{
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(duration);
		return anim;
	}

	public RecordList(Activity context, ArrayList<Record> recordList, Handler handler)
	{
		this.context = context;
		this.handler = handler;
		this.recordList = recordList;
	}

	/**
	 * The first getView call fills in context from the parent view; handler stays null with this
	 * constructor.
	 */
	public RecordList(ArrayList<Record> recordList)
	{
		this.context = null;
		this.recordList = recordList;
	}

	/**
	 * Optional; each upload callback skips the bar when it is null.
	 */
	public void setProgressBar(ProgressBar progressBar)
	{
		this.progressBar = progressBar;
	}

	@Override
	public void onClick(View view)
	{
		// getView tags the delete button's parent with the holder, so this lookup works for any
		// clicked view that shares that parent.
		recordItem = (RecordListItem) ((View) view.getParent()).getTag();
		int pos = recordItem.pos;
		Log.d(TAG, "onClick pos = " + pos);

		if (mSyncPos >= 0)
		{
			Log.d(TAG, "now is sync pos= " + mSyncPos);
			Toast.makeText(context, "上传完成后再操作", Toast.LENGTH_SHORT).show();
			return;
		}

		switch (view.getId())
		{
		case R.id.record_user_face:
			Bundle bd = new Bundle();
			// The author string is parsed as an int, so a non-numeric author throws
			// NumberFormatException.
			bd.putInt("customer", Integer.valueOf(recordList.get(pos).getAuthor()));
			Intent intent = new Intent(context, UiUser.class);
			intent.setAction("com.qualalio.gongyiguo.PREVIEWUSER");
			intent.putExtras(bd);
			context.startActivity(intent);
			break;
		case R.id.record_upload:

			Customer customer = CustomerSession.getCustomer();
			
			Log.d(TAG, "level= " + customer.getLevel() + " Member=" + customer.getMember());
			
			// Level and member come as strings and are parsed. A level below 1 means the user is
			// not registered, and a member value below 1 means the user is not paying; either case
			// shows a toast and starts no upload.
			if (Integer.valueOf(customer.getLevel()) < 1)
			{
				Toast.makeText(context, "请先注册吧！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (Integer.valueOf(customer.getMember()) < 1)
			{
				Toast.makeText(context, "非常抱歉你不是付费用户！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The button is disabled and mSyncPos set before the upload starts, so a second tap is
			// refused. onUploadDone, onUploadError and a missing file reset both.
			uploadItem = recordItem;
			recordItem.upload.setEnabled(false);			
			mSyncPos = pos;
			uploadAudioFile(pos);
			break;
		case R.id.record_delete:
			// 12: ask the handler to delete this record
			Message message = Message.obtain();
			message.what = 12;
			// Nothing is removed here; only the position travels to the handler in arg1.
			message.arg1 = pos;
			handler.sendMessage(message);
			break;
		}
	}

	@Override
	public void onUploadInit(int fileSize)
	{
		Log.d(TAG, "onUploadInit fileSize = " + fileSize);
		if (progressBar != null)
		{
			progressBar.setProgress(0);
			// Later onUploadProcess values are measured against fileSize; for example, 1024 with a
			// max of 4096 fills a quarter of the bar.
			progressBar.setMax(fileSize);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onUploadProcess(int size)
	{
		Log.d(TAG, "onUploadProcess download size = " + size);
		if (progressBar != null)
		{
			progressBar.setProgress(size);
		}
	}

	@Override
	public void onUploadError(int code, String msg)
	{
		Log.d(TAG, "onUploadError error code = " + code);
		Toast.makeText(context, "上传出错了: " + msg, Toast.LENGTH_SHORT).show();
		// Clearing mSyncPos and re-enabling the button lets the user tap again after a failure.
		mSyncPos = -1;
		uploadItem.upload.setEnabled(true);
		if (progressBar != null)
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onUploadDone(int length, String filepath)
	{
		Log.d(TAG, "onUploadDone length = " + length + " filepath = " + filepath);
		// 11: tell the handler the record upload finished
		Message message = Message.obtain();
		message.what = 11;
		// The position is read before mSyncPos is reset; in the other order the handler would
		// receive -1.
		message.arg1 = mSyncPos;

		mSyncPos = -1;
		uploadItem.upload.setEnabled(true);
		
		handler.sendMessage(message);
		if (progressBar != null)
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	private void uploadAudioFile(int pos)
	{
		Log.d(TAG, "sendRecord pos = " + pos);
		Record record = recordList.get(pos);
		// A null path means no local file exists for this record, so the upload is abandoned and
		// the click lock is released.
		String record_path = BitmapFileStore.getCachePath(record.getFileName());

		if (record_path == null)
		{
			Log.d(TAG, "upload record name " + record_path);
			Toast.makeText(context, "录音文件不存在", Toast.LENGTH_SHORT).show();
			mSyncPos = -1;
			uploadItem.upload.setEnabled(true);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("studyid", record.getStudyId());
		params.put("author", record.getAuthor());
		params.put("filename", record.getFileName());
		params.put("time", record.getTime());

		String newName = "audio";

		HttpClient2 httpClient = HttpClient2.getInstance();
		// HttpClient2 is a shared instance, and setListener points its callbacks at this adapter.
		httpClient.setListener(this);
		httpClient.uploadFile(record_path, newName, ApiHelper.buildUrl("/record/create"), params);

	}

	@Override
	public int getCount()
	{
		return recordList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return recordList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Record ids are stored as strings; a non-numeric id throws NumberFormatException.
		return Integer.parseInt(recordList.get(position).getId());
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// Context, inflater and image cache are set lazily on the first call from the parent's
		// context, which must be an Activity for the cast to succeed.
		if (inflater == null)
		{
			context = (Activity) parent.getContext();
			inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageCache = CacheManager.getImageSDCardCache();
		}

		if (convertView == null)
		{
			view = inflater.inflate(R.layout.tpl_list_record, null);

			recordItem = new RecordListItem();
			recordItem.face = (ImageView) view.findViewById(R.id.record_user_face);
			recordItem.name = (TextView) view.findViewById(R.id.record_user_name);
			recordItem.upload = (Button) view.findViewById(R.id.record_upload);
			recordItem.time = (TextView) view.findViewById(R.id.record_left_time);
			recordItem.delete = (Button) view.findViewById(R.id.record_delete);
			recordItem.face.setOnClickListener(this);
			recordItem.delete.setOnClickListener(this);
			recordItem.upload.setOnClickListener(this);
			recordItem.pos = pos;
			view.setTag(recordItem);
			((View) recordItem.delete.getParent()).setTag(recordItem);
		} else
		{
			recordItem = (RecordListItem) view.getTag();
			// pos is rewritten on every bind, so a click on a recycled row maps to the record it
			// now shows.
			recordItem.pos = pos;
		}
		recordItem.name.setText(recordList.get(pos).getName());
		String date = TimeUtil.toMonthDay(recordList.get(pos).getUptime());
		String times = TimeUtil.formatSeconds(recordList.get(pos).getTime());
		recordItem.time.setText(date + " " + times);

		// Synced records hide both buttons, so they can be neither uploaded again nor deleted from
		// here.
		if (recordList.get(pos).isSync())
		{
			recordItem.upload.setVisibility(View.GONE);
			recordItem.delete.setVisibility(View.GONE);
		} else
		{
			recordItem.upload.setVisibility(View.VISIBLE);
			recordItem.delete.setVisibility(View.VISIBLE);
		}

		String fileUrl = recordList.get(pos).getFace();
		if (fileUrl != null && fileUrl.length() > 8)
		{
			imageCache.get(fileUrl, recordItem.face);
			recordItem.face.setVisibility(View.VISIBLE);
		} else
		{
			recordItem.face.setVisibility(View.GONE);
		}
		return view;
	}

	public final class RecordListItem
	{
		public ImageView face;
		public TextView name;
		public Button upload;
		public TextView time;
		public Button delete;
		public Button play;

		/**
		 * The adapter position last bound to this row, which onClick reads.
		 */
		public int pos;

	}

}
