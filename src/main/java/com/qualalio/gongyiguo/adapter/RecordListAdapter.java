/*
 * Binds a list of Record objects to list rows and turns taps into Message objects posted to the
 * owner's Handler. It also runs one audio upload at a time. getView inflates or reuses a row,
 * fills it from its record, and stores a ViewHolder in two tags: the row itself and the agree
 * view's grandparent. onClick reads the tag from the tapped view's grandparent to learn the row
 * position. A tap on upload saves the position and holder, and uploadRecord hands the file to
 * HttpClient2 with this adapter as listener. The onUpload callbacks then move an optional
 * ProgressBar, post code 13, 11 or 17, and reset uploadingPosition.
 */
package com.qualalio.gongyiguo.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageCache.CompressListener;
import cn.trinea.android.common.util.CacheManager;

import com.qualalio.gongyiguo.base.BaseListAdapter;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.Record;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.gongyiguo.util.BitmapFileStore;
import com.qualalio.gongyiguo.util.FileTransferListener;
import com.qualalio.gongyiguo.util.HttpClient2;
import com.qualalio.gongyiguo.util.TimeUtil;
import com.qualalio.qianyan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordListAdapter extends BaseListAdapter implements
		android.view.View.OnClickListener, FileTransferListener {
	/**
	 * Static cache shared by every instance; getView asks it to load each row's face image into
	 * faceView.
	 */
	public static final ImageCache imageCache = CacheManager.getImageCache();
	/**
	 * The most recently bound or clicked row's holder, not one per row. updateLevelColor acts on
	 * whichever row was last assigned here.
	 */
	private ViewHolder holder = null;
	/**
	 * The row whose upload is running; the upload callbacks re-enable its button.
	 */
	private ViewHolder uploadingHolder = null;
	/**
	 * Raw list held by reference from the constructor; every read casts its element to Record.
	 */
	private ArrayList records;
	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * Loaded from assets in the constructor and set on the agree, reply, share and time views so
	 * their icon strings draw as glyphs.
	 */
	Typeface iconFont;
	private Handler handler;
	private CompressListener compressListener = null;
	/**
	 * Optional; each upload callback checks it for null before touching it.
	 */
	private ProgressBar progressBar = null;
	/**
	 * -1 means no upload is running. onClick sets it, and onUploadDone, onUploadError or a missing
	 * file in uploadRecord sets it back to -1.
	 */
	private int uploadingPosition = -1;
	private int selectedPosition = 0;
	private int listType = 0;

	/**
	 * Views of one record row, kept in the row view's tag.
	 */
	static final class ViewHolder {
		final RecordListAdapter adapter;

		ViewHolder(RecordListAdapter adapter) {
			this.adapter = adapter;
		}

		ImageView faceView;
		TextView nameView, toUserView, levelView, agreeView, managerView, topView, timeView;
		Button uploadButton, replyButton, shareButton;
		View chatBackground;
		/**
		 * Rewritten on every bind, so a recycled row reports its current index when tapped.
		 */
		int position;
	}

	/**
	 * The inflater is created lazily in getView, which also replaces activity with the parent's
	 * context.
	 */
	public RecordListAdapter(Activity activity, ArrayList records,
			Handler handler) {
		this.activity = activity;
		this.handler = handler;
		this.records = records;
		iconFont = Typeface.createFromAsset(activity.getAssets(),
				"fontawesome-webfont.ttf");
	}

	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}

	public void setListType(int type) {
		listType = type;
	}

	public void setProgressBar(ProgressBar pb) {
		progressBar = pb;
	}

	/**
	 * Precondition: holder must be non-null, so getView or onClick must run first.
	 * Customer.getLevelColor maps the level to a color resource that is painted behind levelView.
	 */
	public void updateLevelColor(String level) {
		holder.levelView.setBackgroundColor(activity.getResources().getColor(
				Customer.getLevelColor(level)));
	}

	/**
	 * Resets the bar to 0, sets its max to the reported size and shows it, then posts 13 carrying
	 * the uploading row position.
	 */
	@Override
	public void onUploadInit(int size) {
		if (progressBar != null) {
			progressBar.setProgress(0);
			progressBar.setMax(size);
			progressBar.setVisibility(View.VISIBLE);
		}
		Message msg = Message.obtain();
		msg.what = 13;
		msg.arg1 = uploadingPosition;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadError(int code, String msg) {
		Toast.makeText(activity, "上传出错了: " + msg, Toast.LENGTH_SHORT).show();

		// arg1 is read before uploadingPosition is cleared, so the message still names the row
		// that was uploading.
		Message message = Message.obtain();
		message.what = 17;
		message.arg1 = uploadingPosition;
		uploadingPosition = -1;
		// uploadingHolder was set in onClick just before uploadRecord started.
		uploadingHolder.uploadButton.setEnabled(true);
		this.handler.sendMessage(message);

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onUploadProcess(int progress) {
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}

	/**
	 * The code and msg arguments are not examined, so any completion posts 11 and re-enables the
	 * button.
	 */
	@Override
	public void onUploadDone(int code, String msg) {
		Message message = Message.obtain();
		message.what = 11;
		message.arg1 = uploadingPosition;
		uploadingPosition = -1;
		uploadingHolder.uploadButton.setEnabled(true);
		this.handler.sendMessage(message);

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Finds the cached audio path for the record's file name. It sends the record fields as form
	 * parameters and posts the file under the field "audio" to the /record/create URL.
	 */
	private void uploadRecord(int position) {
		Record record = (Record) records.get(position);
		String filepath = BitmapFileStore.getCachePath(record.getFileName());
		// With no path no transfer begins and no callback will fire, so the upload state is reset
		// here instead.
		if (filepath == null) {
			Toast.makeText(this.activity, "录音文件不存在", Toast.LENGTH_SHORT)
					.show();
			uploadingPosition = -1;
			uploadingHolder.uploadButton.setEnabled(true);
			return;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("studyid", record.getStudyId());
		params.put("author", record.getAuthor());
		params.put("filename", record.getFileName());
		params.put("time", record.getTime());
		params.put("reply", record.getReply());
		params.put("replyname", record.getReplyName());
		HttpClient2 httpClient = HttpClient2.getInstance();
		// The listener is set before uploadFile so that progress and result callbacks reach this
		// adapter.
		httpClient.setListener(this);
		httpClient.uploadFile(filepath, "audio", ApiHelper.buildUrl("/record/create"), params);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	/**
	 * Parses the record's string id; a non-numeric id throws NumberFormatException.
	 */
	@Override
	public long getItemId(int position) {
		return Integer.parseInt(((Record) records.get(position)).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Runs on the first call only; the parent's context must be an Activity or the cast
		// throws.
		if (inflater == null) {
			activity = (Activity) parent.getContext();
			inflater = (LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		// A fresh row looks up its views once, applies the icon font and registers this adapter as
		// click listener on face, upload, reply, share and agree.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tpl_list_record, null);
			holder = new ViewHolder(this);
			holder.faceView = (ImageView) convertView
					.findViewById(R.id.record_user_face);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.record_user_name);
			holder.toUserView = (TextView) convertView.findViewById(R.id.record_to_user);
			holder.levelView = (TextView) convertView
					.findViewById(R.id.record_user_level);
			holder.agreeView = (TextView) convertView.findViewById(R.id.record_agree);
			holder.agreeView.setTypeface(iconFont);
			holder.uploadButton = (Button) convertView.findViewById(R.id.record_upload);
			holder.replyButton = (Button) convertView.findViewById(R.id.record_reply);
			holder.shareButton = (Button) convertView.findViewById(R.id.record_share);
			holder.managerView = (TextView) convertView
					.findViewById(R.id.record_user_manager);
			holder.topView = (TextView) convertView.findViewById(R.id.record_user_top);
			holder.replyButton.setTypeface(iconFont);
			holder.shareButton.setTypeface(iconFont);

			holder.timeView = (TextView) convertView
					.findViewById(R.id.record_left_time);
			holder.timeView.setTypeface(iconFont);
			holder.chatBackground = (View) convertView
					.findViewById(R.id.record_chat_background);

			holder.faceView.setOnClickListener(this);
			holder.uploadButton.setOnClickListener(this);
			holder.replyButton.setOnClickListener(this);
			holder.shareButton.setOnClickListener(this);
			holder.agreeView.setOnClickListener(this);
			holder.position = position;

			// The row tag serves recycling through getTag. The agree view's grandparent tag is
			// what onClick reads, so tapped views must sit at that same depth.
			convertView.setTag(holder);
			((View) holder.agreeView.getParent().getParent()).setTag(holder);
		} else {
			// A recycled row keeps its holder; only the position changes.
			holder = (ViewHolder) convertView.getTag();
			holder.position = position;
		}

		holder.nameView.setText(((Record) records.get(position)).getName());
		holder.levelView.setText(Customer.getLevelName(((Record) records.get(position))
				.getLevel()));

		holder.agreeView.setText(activity.getString(R.string.fa_thumbs_up) + " "
				+ ((Record) records.get(position)).getAgree());

		// holder was just set to this row, so the level color lands on this row's levelView.
		updateLevelColor(((Record) records.get(position)).getLevel());

		// Thresholds are tested from high to low and the first match wins. For example, member 12
		// fails 30 and 20 and gets the ≥10 label. A value of 1 or less hides the view with
		// INVISIBLE, so it keeps its space.
		int member = Integer.valueOf(((Record) records.get(position))
				.getMember());
		if (member >= 30) {
			holder.managerView.setVisibility(View.VISIBLE);
			holder.managerView.setText("管理");
		} else if (member >= 20) {
			holder.managerView.setVisibility(View.VISIBLE);
			holder.managerView.setText("导师");
		} else if (member >= 10) {
			holder.managerView.setVisibility(View.VISIBLE);
			holder.managerView.setText("助理");
		} else if (member >= 5) {
			holder.managerView.setVisibility(View.VISIBLE);
			holder.managerView.setText("荣誉");
		} else if (member >= 4) {
			holder.managerView.setVisibility(View.VISIBLE);
			holder.managerView.setText("钻石");
		} else if (member >= 3) {
			holder.managerView.setVisibility(View.VISIBLE);
			holder.managerView.setText("白金");
		} else if (member >= 2) {
			holder.managerView.setVisibility(View.VISIBLE);
			holder.managerView.setText("会员");
		} else {
			holder.managerView.setVisibility(View.INVISIBLE);
			holder.managerView.setText("");
		}

		int top = Integer.valueOf(((Record) records.get(position)).getTop());
		// Any positive top value shows the marker.
		if (top > 0) {
			holder.topView.setVisibility(View.VISIBLE);
		} else {
			holder.topView.setVisibility(View.INVISIBLE);
		}

		// If the record is a reply, show the replied user's name.
		int reply = Integer.valueOf(((Record) records.get(position)).getReply());
		// A positive reply id shows "@" plus the reply name; otherwise the view is GONE and takes
		// no space.
		if (reply > 0) {
			Log.d("RecordList", "has reply at " + position);
			holder.toUserView.setText("@" + ((Record) records.get(position))
					.getReplyName());
			holder.toUserView.setVisibility(View.VISIBLE);
		} else {
			holder.toUserView.setVisibility(View.GONE);
			holder.toUserView.setText("");
		}

		// The relative upload time prefixes the time text in both branches below.
		String tips = TimeUtil.toRelativeTime(((Record) records.get(position))
				.getUptime());
		// A playing record shows its formatted play duration, the incoming bubble and the share
		// button. Otherwise it shows the formatted length, the outgoing bubble and a hidden share
		// button.
		if (((Record) records.get(position)).getPlaying()) {
			String timeCount = TimeUtil
					.formatDuration(((Record) records.get(position))
							.getTimeCount());
			holder.chatBackground.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.chatfrom_bg_normal));
			holder.timeView.setText(tips + "    " + activity.getString(R.string.fa_volume_up) + " " + timeCount);
			holder.shareButton.setVisibility(View.VISIBLE);
		} else {
			String time = TimeUtil.formatSeconds(((Record) records
					.get(position)).getTime());
			holder.timeView.setText(tips + "    " + activity.getString(R.string.fa_volume_up) + " " + time);
			holder.chatBackground.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.chatto_bg_normal));
			holder.shareButton.setVisibility(View.INVISIBLE);
		}

		// Statuses 0 and 1 show a disabled upload button with different text, and 2 enables it.
		// Status 3 shows agree, hides upload and leaves share as set above. Any other value keeps
		// the visibility left by the row's previous binding.
		int status = ((Record) records.get(position)).getStatus();
		if (status == 0) {
			holder.agreeView.setVisibility(View.GONE);
			holder.shareButton.setVisibility(View.GONE);
			holder.uploadButton.setVisibility(View.VISIBLE);
			holder.uploadButton.setEnabled(false);
			holder.uploadButton.setText(R.string.recording);
		} else if (status == 1) {
			holder.agreeView.setVisibility(View.GONE);
			holder.shareButton.setVisibility(View.GONE);
			holder.uploadButton.setVisibility(View.VISIBLE);
			holder.uploadButton.setEnabled(false);
			holder.uploadButton.setText(R.string.auto);
		} else if (status == 2) {
			holder.agreeView.setVisibility(View.GONE);
			holder.shareButton.setVisibility(View.GONE);
			holder.uploadButton.setVisibility(View.VISIBLE);
			holder.uploadButton.setEnabled(true);
			holder.uploadButton.setText(R.string.upload);
		} else if (status == 3) {
			// 已上传完成，则不显示上传按钮
			holder.agreeView.setVisibility(View.VISIBLE);
			holder.uploadButton.setVisibility(View.GONE);
		}

		String face = ((Record) records.get(position)).getFace();
		// Faces of 8 characters or fewer, or null, are tagged "NA" and hidden. Longer ones are
		// tagged with the face string and requested from the cache.
		if (face != null && face.length() > 8) {
			holder.faceView.setTag(face);
			// When the cache reports false, the image left over from a recycled row is cleared.
			if (!imageCache.get(face, holder.faceView)) {
				holder.faceView.setImageDrawable(null);
			}
			holder.faceView.setVisibility(View.VISIBLE);
		} else {
			holder.faceView.setTag("NA");
			holder.faceView.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public void onClick(View view) {
		// This reassigns the shared holder to the clicked row; an upload keeps it as
		// uploadingHolder, so the upload callbacks later re-enable this row's button.
		holder = (ViewHolder) ((View) view.getParent().getParent()).getTag();
		// The position comes from the holder that getView last bound to this row.
		int position = holder.position;
		Bundle bundle = new Bundle();
		Record record = (Record) records.get(position);
		Log.d("RecordList", "onClick pos = " + position);
		// While an upload runs, every tap only shows a toast.
		if (this.uploadingPosition >= 0) {
			// 有文件正在上传
			Toast.makeText(this.activity, "上传完成后再操作", Toast.LENGTH_SHORT).show();
		} else {
			Message message;
			switch (view.getId()) {
			// Face and reply taps both post 14 with the author and name.
			case R.id.record_user_face:
			case R.id.record_reply:
				message = Message.obtain();
				message.what = 14;
				message.arg1 = position;
				bundle.putString("author", record.getAuthor());
				bundle.putString("name", record.getName());
				message.setData(bundle);
				this.handler.sendMessage(message);
				break;

			// Posts 16 with the id, a title carrying a prefix, a description built from the name,
			// and the face as image.
			case R.id.record_share:
				message = Message.obtain();
				message.what = 16;
				message.arg1 = position;
				bundle.putString("id", record.getId());
				bundle.putString("title", "[语音]" + record.getTitle());
				bundle.putString("desc", record.getName()
						+ "在千言发布了一段语音，速来围观。");
				bundle.putString("image", record.getFace());
				message.setData(bundle);
				this.handler.sendMessage(message);
				break;

			case R.id.record_upload:
				Customer customer = CustomerSession.getCustomer();
				// Level below 1 and member below 1 each stop with a toast. Otherwise the button is
				// disabled before starting, so a second tap cannot begin another upload.
				if (Integer.valueOf(customer.getLevel()) < 1) {
					Toast.makeText(this.activity, "请先登陆或者注册吧！", Toast.LENGTH_SHORT).show();
				} else if (Integer.valueOf(customer.getMember()) < 1) {
					Toast.makeText(this.activity, "非常抱歉你不是付费用户！", Toast.LENGTH_SHORT).show();
				} else {
					holder.uploadButton.setEnabled(false);
					this.uploadingPosition = position;
					uploadingHolder = holder;
					this.uploadRecord(position);
				}
				break;

			case R.id.record_agree:
				// The agreed flag allows one agree per record. The count is raised locally in both
				// record and view before posting 15 with the id; for example, agree "7" becomes
				// "8".
				if (!record.getAgreed()) {
					record.setAgreed(true);
					int agree = Integer.valueOf(record.getAgree()) + 1;
					record.setAgree(String.valueOf(agree));
					holder.agreeView.setText(activity.getString(R.string.fa_thumbs_up)
							+ " " + String.valueOf(agree));

					message = Message.obtain();
					message.what = 15;
					message.arg1 = position;
					bundle.putString("id", record.getId());
					message.setData(bundle);
					this.handler.sendMessage(message);
				}
				break;
			}
		}
	}
}
