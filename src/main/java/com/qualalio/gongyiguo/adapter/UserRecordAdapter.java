/*
 * Lists a user's Record models and handles the buttons in their rows, reporting most actions to
 * the owning activity's Handler as Messages whose arg1 is the row position. One onClick serves all
 * rows, finding the row through the holder stored in the clicked view's parent tag. An upload sets
 * uploadingPos and uploadingHolder and hands the file to the HttpClient2 singleton with this
 * adapter as listener; the FileTransferListener callbacks then clear that state and re-enable the
 * button. While uploadingPos is 0 or more, a click only shows a toast.
 */
package com.qualalio.gongyiguo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.CacheManager;

import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.Record;
import com.qualalio.gongyiguo.ui.UiUser;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.gongyiguo.util.BitmapFileStore;
import com.qualalio.gongyiguo.util.FileTransferListener;
import com.qualalio.gongyiguo.util.HttpClient2;
import com.qualalio.gongyiguo.util.TimeUtil;
import com.qualalio.qianyan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UserRecordAdapter extends BaseListAdapter implements View.OnClickListener,  FileTransferListener{
	/**
	 * Shared scratch holder: getView and onClick both overwrite it, so it names the last row bound
	 * or clicked, not a fixed row.
	 */
	private UserRecordHolder holder = null;
	/**
	 * The row whose upload is running; its button is re-enabled when the upload ends.
	 */
	private UserRecordHolder uploadingHolder = null;
	/**
	 * Font Awesome glyphs from the bundled asset, applied to the agree view and share button so
	 * glyph strings such as fa_thumbs_up render.
	 */
	Typeface iconFont;	
	private ArrayList records;
	private Activity activity;
	private Handler handler;
	public static final ImageCache imageCache = CacheManager.getImageCache();
	private LayoutInflater inflater;
	private ImageCache.CompressListener compressListener = null;
	private ProgressBar progressBar = null;
	/**
	 * -1 while no upload runs; otherwise the position of the row being uploaded.
	 */
	private int uploadingPos = -1;
	public UserRecordAdapter(Activity context, ArrayList aryList, Handler h)
			{
		this.activity = context;
		this.handler = h;
		this.records = aryList;
		// The inflater is not created here; getView builds it lazily from the parent's context.
		iconFont = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
	}
	
	
	/**
	 * The caller must set uploadingPos and uploadingHolder first, since the missing-file path
	 * below and the upload callbacks dereference uploadingHolder.
	 */
	private void sendRecord(int pos){
		Log.d("UserRecordList", "sendRecord pos = "+pos);
		Record r = (Record) records.get(pos);
		final String cachename = BitmapFileStore.getCachePath(r.getFileName());
		// A null cache path means there is no local file for the record: the upload is abandoned
		// and the row's button is enabled again.
		if(cachename == null){
			//file not exist
			Log.d("UserRecordList", "upload record name "+cachename);
			Toast.makeText(activity,"录音文件不存在",Toast.LENGTH_SHORT).show();
			uploadingPos = -1;
			uploadingHolder.uploadButton.setEnabled(true);
			return;
		}
		final HashMap map = new HashMap();
		map.put("studyid", r.getStudyId());
		map.put("author", r.getAuthor());
		map.put("filename", r.getFileName());
		map.put("time", r.getTime());
		map.put("reply", r.getReply());
		map.put("replyname", r.getReplyName());

		final HttpClient2 client  = HttpClient2.getInstance();
		// Registers this adapter to receive the upload callbacks of the singleton client.
		client.setListener(this);
		// The file is sent under the form field name "audio" to the /record/create endpoint built
		// by ApiHelper, with the map as extra fields.
		client.uploadFile(cachename, "audio", ApiHelper.buildUrl("/record/create"),map);
		
	}
	
	@Override
	public void onUploadInit(int fileSize) {
		Log.d("UserRecordList", "onUploadInit fileSize = "+fileSize);
		if(progressBar != null){
			progressBar.setProgress(0);
			progressBar.setMax(fileSize);
			progressBar.setVisibility(View.VISIBLE);
		}
		Message m = Message.obtain();
		m.what = 13;
		m.arg1 = uploadingPos;
		this.handler.sendMessage(m);
	}

	@Override
	public void onUploadError(int error, String message) {
		Log.d("UserRecordList", "onUploadError error code = "+error);
		Toast.makeText(activity,"上传出错了: "+message,Toast.LENGTH_SHORT).show();
		Message m = Message.obtain();
		m.what = 17;
		// arg1 is read before uploadingPos is reset to -1; swapping these lines would report -1 to
		// the handler.
		m.arg1 = uploadingPos;
		uploadingPos= -1;
		uploadingHolder.uploadButton.setEnabled(true);
		this.handler.sendMessage(m);
		if(progressBar != null){
			progressBar.setVisibility(View.GONE);
		}
	}


	@Override
	public void onUploadProcess(int downloadSize) {
		Log.d("UserRecordList", "onUploadProcess download size = "+downloadSize);
		if(progressBar != null){
			progressBar.setProgress(downloadSize);
		}
	}


	@Override
	public void onUploadDone(int totalSize, String message) {
		Log.d("UserRecordList", "onUploadDone length = "+totalSize+" filepath = "+message);
		// Reports what 11 with the finished row's position, then clears the upload state in the
		// same order as the error path.
		Message m = Message.obtain();
		m.what = 11;
		m.arg1 = uploadingPos;
		uploadingPos= -1;
		
		uploadingHolder.uploadButton.setEnabled(true);
		this.handler.sendMessage(m);
		if(progressBar != null){
			progressBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return this.records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return Integer.parseInt(((Record)records.get(position)).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// First bind only: both the inflater and the activity are taken from the parent's context,
		// which must therefore be an Activity.
		if(inflater == null){
			activity = (Activity) parent.getContext();
			inflater = (LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tpl_list_user_record, null);
			holder = new UserRecordHolder(this);

			
			holder.titleView = (TextView) convertView.findViewById(R.id.record_user_title);


			
			holder.toUserView = (TextView) convertView.findViewById(R.id.record_to_user);

			holder.agreeView = (TextView) convertView.findViewById(R.id.record_agree);
			holder.agreeView.setTypeface(iconFont);			

			holder.uploadButton = (Button) convertView.findViewById(R.id.record_upload);
			holder.shareButton = (Button) convertView.findViewById(R.id.record_share);
			holder.shareButton.setTypeface(iconFont);
			
			holder.leftTimeView = (TextView) convertView
					.findViewById(R.id.record_left_time);
			
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.record_delete);
			// The buttons and the agree view share this adapter's onClick, which tells them apart
			// by view id.
			holder.deleteButton.setOnClickListener(this);
			holder.uploadButton.setOnClickListener(this);
			holder.shareButton.setOnClickListener(this);
			holder.agreeView.setOnClickListener(this);
			
			// Stored so onClick knows which record the row shows; it is updated on reuse as well,
			// because a recycled row moves to a new position.
			holder.position = position;
			// onClick reads the tag of the clicked view's parent, so the holder is set on the row
			// and on the parents of the delete button and agree view.
			convertView.setTag(holder);
			((View)holder.deleteButton.getParent()).setTag(holder);
			((View)holder.agreeView.getParent()).setTag(holder);
			
			
		} else {
			holder = (UserRecordHolder) convertView.getTag();
			holder.position = position;
		}
		//set context view
		holder.titleView.setText(((Record) records.get(position)).getTitle());
		holder.agreeView.setText(activity.getString(R.string.fa_thumbs_up)+" "+((Record) records.get(position)).getAgree());
		// A reply id above 0 adds an @-line with the reply name; otherwise the line is hidden and
		// cleared so a recycled row drops the old name.
		if(Integer.valueOf(((Record) records.get(position)).getReply()) > 0){
			//has reply user
			Log.d("UserRecordList", "has share at "+position);
			holder.toUserView.setText("@"+((Record) records.get(position)).getReplyName()+"\n");			
			holder.toUserView.setVisibility(View.VISIBLE);
			
		}
		else{
			holder.toUserView.setVisibility(View.GONE);
			holder.toUserView.setText("");
		}

		
		String uptime = TimeUtil.toRelativeTime( ((Record) records.get(position)).getUptime());
		String time = TimeUtil.formatSeconds(((Record) records.get(position)).getTime());
		holder.leftTimeView.setText(uptime+"    "+time);
		
		
		// Synced records show only the share button; unsynced ones show upload and delete and hide
		// share.
		if(((Record) records.get(position)).isSync()){
			holder.uploadButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
			holder.shareButton.setVisibility(View.VISIBLE);
		}
		else{
			holder.uploadButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.shareButton.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		holder = (UserRecordHolder) ((View)v.getParent()).getTag();
		int pos = holder.position;
		Log.d("UserRecordList", "onClick pos = "+pos);
		// Any click during an upload is refused, including clicks on other rows.
		if(uploadingPos >= 0){
			Log.d("UserRecordList", "now is sync pos= "+uploadingPos);
			Toast.makeText(activity,"上传完成后再操作",Toast.LENGTH_SHORT).show();
		}
		else{
			Message m;
			switch (v.getId()) {
			case R.id.record_user_face:
				Bundle bundle = new Bundle();
				bundle.putInt("customer", Integer.valueOf((((Record) records.get(pos)).getAuthor())));
				Intent intent = new Intent(activity, UiUser.class);
				intent.setAction("com.qualalio.gongyiguo.PREVIEWUSER");
				intent.putExtras(bundle);
				activity.startActivity(intent);
				break;
			case R.id.record_agree:
				// A record can be agreed only once; the count string is incremented, so "4"
				// becomes "5", then shown and sent as what 15.
				if(!((Record) records.get(pos)).getAgreed()){
					((Record) records.get(pos)).setAgreed(true);
		
					int agree = Integer.valueOf(((Record) records.get(pos)).getAgree())+1;
					((Record) records.get(pos)).setAgree(String.valueOf(agree));
					holder.agreeView.setText(activity.getString(R.string.fa_thumbs_up)+" "+String.valueOf(agree));
					m = Message.obtain();
					m.what = 15;
					m.arg1 = pos;
					handler.sendMessage(m);
				}
				break;
			case R.id.record_upload:
				//记录上传
				Customer c=  CustomerSession.getCustomer();
				Log.d("UserRecordList", "level= "+c.getLevel()+" Member="+c.getMember());
				// Uploading needs a level and a member value of at least 1 from the session
				// customer; either check failing stops with a toast.
				if(Integer.valueOf(c.getLevel())<1){
					Toast.makeText(activity,"请先登陆或者注册吧！",Toast.LENGTH_SHORT).show();
					break;
				}
				if(Integer.valueOf(c.getMember())<1){
					Toast.makeText(activity,"非常抱歉你不是付费用户！",Toast.LENGTH_SHORT).show();
					break;
				}
					
				// Disabling the button first blocks a second tap on it until a callback or the
				// missing-file path enables it again.
				holder.uploadButton.setEnabled(false);
				uploadingPos = pos;
				uploadingHolder = holder;
				sendRecord(pos);
				break;
			// Share and delete only notify the handler, with what 16 and 12; the row itself is not
			// changed here.
			case R.id.record_share:
				//记录分享
				m = Message.obtain();
				m.what = 16;
				m.arg1 = pos;
				handler.sendMessage(m);
				break;
			case R.id.record_delete:
				//记录删除
				m = Message.obtain();
				m.what = 12;
				m.arg1 = pos;
				handler.sendMessage(m);
				break;
			default:
				break;
			}
			
		}
	}
}
