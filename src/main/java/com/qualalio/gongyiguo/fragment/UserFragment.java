/*
 * Shows a customer's profile, identified by authorId, and lets the logged-in customer edit their
 * own. onCreate first fills profile from the local store, then asks the server for a fresh copy
 * (task 1011), which onResponse saves, displays and uses to update local record times. Face and
 * header images go through a pick or photo, a crop and a file upload, with pendingImageView and
 * imageKind carrying the choice across the activity round trips. The options menu adds following,
 * chat creation and logout.
 */
package com.qualalio.gongyiguo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.CacheManager;

import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.base.StoragePaths;
import com.qualalio.gongyiguo.dao.CustomerDao;
import com.qualalio.gongyiguo.dao.RecordTimeDao;
import com.qualalio.gongyiguo.dialog.RecordTimeDialog;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.RecordTime;
import com.qualalio.gongyiguo.ui.UiEditText;
import com.qualalio.gongyiguo.ui.UiLogin;
import com.qualalio.gongyiguo.ui.UiStudy;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.gongyiguo.util.BitmapFileStore;
import com.qualalio.gongyiguo.util.FileTransferListener;
import com.qualalio.gongyiguo.util.HttpClient2;
import com.qualalio.gongyiguo.util.TimeUtil;
import com.qualalio.qianyan.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserFragment extends BaseFragment implements View.OnClickListener, FileTransferListener {

	public static final ImageCache imageCache = CacheManager.getImageCache();

	private String logTag = "FragmentConfig";
	private View rootView;
	private int authorId;

	Typeface iconTypeface;
	private TextView userName;
	private TextView userLongName;
	private TextView userSign;
	private TextView userWork;
	private TextView userCity;
	private ImageView headerImageView;
	private TextView userRecord;
	private TextView userPoint;
	private TextView userLesson;
	private TextView userLevel;
	ImageView faceView;
	String faceUrl; // image loader 's key
	private String headImageUrl; // image loader 's key
	/**
	 * True only when a customer is logged in and authorId is their id; it decides which views are
	 * editable, which menu is inflated and whether onResume fills fields from the session
	 * customer.
	 */
	private boolean isOwnProfile;
	private ProgressBar progressBar;
	/**
	 * The view a picked or cropped image is shown in, set together with imageKind in onClick
	 * before the image-source dialog opens.
	 */
	private ImageView pendingImageView;

	private RecordTimeDao recordStore;
	private CustomerDao customerStore;
	/**
	 * Either "face" or "headimage" once an image view is tapped; it chooses the crop size and is
	 * sent as the server key on upload. Null before any tap.
	 */
	String imageKind = null;
	/** 裁剪照片输出地址 */
	Uri cropOutputUri = Uri.fromFile(new File(faceImagePath));

	/**
	 * Order matters: ImageSourceListener treats index 0 as the gallery and index 1 as the camera.
	 */
	private static final String[] imageSourceOptions = new String[] { "本地图片", "拍新照片" };

	/** 摄像机拍照文件的临时存放地址 */
	private static final String faceImagePath = StoragePaths.facesDir + "/faceImage.jpg";

	private int retryCount = 0;

	/**
	 * The customer whose profile is shown (authorId); the base class's customer is the one logged in.
	 */
	protected Customer profile = null;

	protected ArrayList recordTimes = null;

	/**
	 * Request codes for the activity round trips; imageCaptureStatus is package-visible because
	 * ImageSourceListener starts the camera with it. The intents are started on the host activity,
	 * so results reach this fragment's onActivityResult only if that activity passes them on.
	 */
	protected static final int imageCaptureStatus = 3003;
	private static final int imagePickStatus = 3004;
	private static final int loginStatus = 3005;
	private static final int imageCropStatus = 3006;

	/**
	 * authorId travels in the arguments so it survives re-creation, and onCreate reads it
	 * back.
	 */
	public static UserFragment newInstance(int authorId) {
		UserFragment f = new UserFragment();
		Bundle args = new Bundle();
		args.putInt("authorId", authorId);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(logTag, "onCreate");
		authorId = getArguments().getInt("authorId");
		iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");

		isOwnProfile = false;
		// customer is the logged-in customer from the base class; its id is a string, parsed here
		// to compare with authorId.
		if (CustomerSession.isLoggedIn() && authorId == Integer.valueOf(customer.getId()).intValue()) {
			isOwnProfile = true;
		}

		customerStore = new CustomerDao(getActivity());
		// May be null when this customer was never cached; the views then stay mostly empty until
		// the 1011 response arrives.
		profile = customerStore.getCustomerById(String.valueOf(authorId));

		// FaceImageHandler keeps TaskResultHandler's routing and adds handling of what 5 for the
		// face image.
		setHandler(new FaceImageHandler(this, this));

		// update profile every time open this view

		{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("customerId", String.valueOf(authorId));
			// Task 1011 is answered in onResponse, which replaces profile and refreshes the views.
			requestServer(1011, "/customer/customerView", params);
		}

		recordStore = new RecordTimeDao(getActivity(), "record_time");

		this.setHasOptionsMenu(true);

	}

	public void showRecordTimes() {
		if (profile == null || Integer.valueOf(profile.getId()).intValue() == 0) {
			return;
		}

		// Fetches the profile's minutes for each of the last 15 days from the local store and
		// passes them to the dialog under "times".
		int[] times = this.recordStore.getLast15DayMinutes(this.profile.getId());
		Bundle b = new Bundle();
		b.putIntArray("times", times);
		RecordTimeDialog dlg = new RecordTimeDialog(this.getActivity(), b);
		dlg.show();
	}

	/**
	 * Needs the views from onCreateView, so it is called at the end of onCreateView and again
	 * after each profile response, not from onCreate. An id of 0 means there is no real profile to
	 * show.
	 */
	public void refreshProfile() {
		if (profile == null || Integer.valueOf(profile.getId()).intValue() == 0) {
			return;
		}

		faceUrl = (profile.getFaceUrl());
		if (imageCache != null) {
			imageCache.get(faceUrl, faceView);
		}

		// The header image is only requested when the profile has one; the face URL is passed on
		// as is.
		headImageUrl = (profile.getHeadImage());
		if (headImageUrl != null) {
			imageCache.get(headImageUrl, headerImageView);
		}

		if (isOwnProfile) {
			userName.setText(profile.getName());
		}

		// userName is filled for the profile owner, or for any viewer whose own member value is at
		// least 30, e.g. 30 shows it and 29 does not; the long name is always shown.
		if (Integer.valueOf(customer.getMember()).intValue() >= 30) {
			userName.setText(profile.getName());
			userLongName.setText(profile.getLongName());
		} else {
			userLongName.setText(profile.getLongName());
		}

		userSign.setText(profile.getSign());
		userWork.setText(profile.getWork());
		userCity.setText(profile.getCity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_user, null);

		userName = (TextView) rootView.findViewById(R.id.user_name);
		userLongName = (TextView) rootView.findViewById(R.id.user_longname);
		userSign = (TextView) rootView.findViewById(R.id.user_sign);
		faceView = (ImageView) rootView.findViewById(R.id.user_face);
		headerImageView = (ImageView) rootView.findViewById(R.id.header_image);

		userRecord = (TextView) rootView.findViewById(R.id.user_record);
		userLevel = (TextView) rootView.findViewById(R.id.user_level);
		userLesson = (TextView) rootView.findViewById(R.id.user_lesson);
		userPoint = (TextView) rootView.findViewById(R.id.user_point);
		userWork = (TextView) rootView.findViewById(R.id.user_work);
		userCity = (TextView) rootView.findViewById(R.id.user_city);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		///// follow setting for own profile
		if (isOwnProfile == true) {
			// Edit listeners are only wired for the owner's own profile, so onClick's edit cases
			// only run there; the record view stays clickable for everyone.
			userLongName.setOnClickListener(this);
			faceView.setOnClickListener(this);
			headerImageView.setOnClickListener(this);
			userSign.setOnClickListener(this);
			userWork.setOnClickListener(this);
			userCity.setOnClickListener(this);

		}

		userRecord.setOnClickListener(this);
		userRecord.setTypeface(iconTypeface);
		if (profile != null) {
			Integer member = Integer.valueOf(profile.getMember());

			// A member value from 20 to 29 shows coin and fans only; any other value also adds the
			// weekly bonus, e.g. 25 omits it and 30 shows it.
			if (member >= 20 && member <30) {
				userPoint.setText("言值:" + profile.getCoin() + "元");
				userLesson.setText("粉丝:" + profile.getFansCount());
			}else{
				userPoint.setText("言值:" + profile.getCoin() + "元" + "  周积分:"+profile.getWeekBonus());
				userLesson.setText("粉丝:" + profile.getFansCount());				
			}
			userLevel.setText("级别:" + profile.getMyLevelName());
			String currentDate = TimeUtil.currentDate();
			// Today's recorded time from the local store; a missing time is shown as 0 seconds.
			RecordTime t = this.recordStore.getRecordTime(profile.getId(), currentDate);
			String recordTime = t.getTime();
			if (recordTime == null) {
				recordTime = "0";
			}
			userRecord.setText("今日:" + TimeUtil.formatSeconds(recordTime) + " " + getString(R.string.fa_bar_chart_o));
		}

		refreshProfile();

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(logTag, "onResume");

		// On resume the owner sees the session customer's fields instead of profile's, such as
		// those copied in by a successful 1012 edit.
		if (isOwnProfile) {
			userName.setText(customer.getName());
			userLongName.setText(customer.getLongName());
			userSign.setText(customer.getSign());
			userWork.setText(customer.getWork());
			userCity.setText(customer.getCity());
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		app.appendLog("#FC0:" + this.getElapsedTime());
	}

	@Override
	public void onClick(View v) {
		// The bundle for UiEditText carries an action code naming the field (2001 sign, 2003 long
		// name, 2005 work, 2006 city) and its current value.
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.user_record:
			this.showRecordTimes();
			break;
		case R.id.header_image:
			// pendingImageView and imageKind must be set before the dialog, since the pick, crop
			// and upload steps all read them later.
			pendingImageView = this.headerImageView;
			imageKind = "headimage";
			this.showImageSourceDialog();
			break;
		case R.id.user_face:
			pendingImageView = this.faceView;
			imageKind = "face";
			this.showImageSourceDialog();

			break;
		case R.id.user_sign:
			b.putInt("action", 2001);
			b.putString("value", profile.getSign());
			{
				Intent i = new Intent(this.getActivity(), UiEditText.class);
				i.putExtras(b);
				this.startActivity(i);
			}
			break;
		case R.id.user_longname:
			b.putInt("action", 2003);
			b.putString("value", profile.getLongName());
			{
				Intent i = new Intent(this.getActivity(), UiEditText.class);
				i.putExtras(b);
				this.startActivity(i);
			}
			break;
		case R.id.user_work:
			b.putInt("action", 2005);
			b.putString("value", profile.getWork());
			{
				Intent i = new Intent(this.getActivity(), UiEditText.class);
				i.putExtras(b);
				this.startActivity(i);
			}
			break;
		case R.id.user_city:
			b.putInt("action", 2006);
			b.putString("value", profile.getCity());
			{
				Intent i = new Intent(this.getActivity(), UiEditText.class);
				i.putExtras(b);
				this.startActivity(i);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * True only when external storage is mounted read-write; the read-only state is a different
	 * value.
	 */
	public static boolean isSdCardMounted() {
		String mounted = android.os.Environment.MEDIA_MOUNTED;
		String status = android.os.Environment.getExternalStorageState();

		return status.equals(mounted);
	}

	/**
	 * 显示选择对话框
	 */
	private void showImageSourceDialog() {
		new AlertDialog.Builder(getActivity()).setTitle("设置头像").setItems(imageSourceOptions, new ImageSourceListener(this))
				.setNegativeButton("取消", new DismissListener(this)).show();
	}

	/**
	 * Header image path: asks a gallery app to crop 2:1 to 800 by 400 and write the JPEG to uri
	 * rather than return it, so the imageCropStatus result is decoded from that file.
	 */
	public void startGalleryCrop(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 2); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 800); // 输出图片大小
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false); // 数据返回

		intent.putExtra("output", uri);

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		getActivity().startActivityForResult(intent, imageCropStatus);

	}
	
	/**
	 * Face path: a square 200 by 200 crop whose bitmap comes back in the result intent's "data"
	 * extra under imagePickStatus, with no file involved.
	 */
	public void pickImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200); // 输出图片大小
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true); // 数据返回
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		getActivity().startActivityForResult(intent, imagePickStatus);
	}

	/**
	 * Crops a camera photo and always writes to cropOutputUri, which is also the input both
	 * callers pass. aspectX is x / y in integer division: 200, 200 gives 1:1 and 800, 400 gives
	 * 2:1.
	 */
	private void startCrop(Uri uri, int x, int y, int result) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", x / y);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", x);
		intent.putExtra("outputY", y);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		getActivity().startActivityForResult(intent, result);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(logTag, "onActivityResult request = " + requestCode);
		Log.v(logTag, "onActivityResult result = " + resultCode);
		Bundle extras;
		switch (requestCode) {
		case imageCaptureStatus: {
			// 得到拍照后的照片，并进行裁切
			if (resultCode == Activity.RESULT_CANCELED) {
				break;
			}
			// The saved photo is cropped like a gallery pick of the same kind: 200 by 200 for a
			// face, 800 by 400 otherwise.
			if (imageKind.equals("face")) {
				startCrop(cropOutputUri, 200, 200, imageCropStatus);
			} else {
				startCrop(cropOutputUri, 800, 400, imageCropStatus);
			}

			break;
		}

		case imagePickStatus: {
			// 相册选中图片后保存到本地，并显示图片
			Log.v(logTag, " get crop data= " + data);
			if (resultCode != Activity.RESULT_CANCELED && data != null) {

				extras = data.getExtras();
				if (extras == null) {
					break;
				}
			} else {
				break;
			}

			Bitmap bitmap = extras.getParcelable("data");
			saveAndUpload(bitmap);
			break;

		}

		case imageCropStatus: {
			// 裁切后的图片
			Log.v(logTag, " get crop bit image= " + data);
			// Decodes whatever the crop wrote to cropOutputUri; a missing or unreadable file gives
			// null and nothing is shown or uploaded.
			if (resultCode != Activity.RESULT_CANCELED && cropOutputUri != null) {
				Bitmap bitmap = decodeUri(cropOutputUri);
				saveAndUpload(bitmap);
			}

			break;
		}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Returns null when the URI cannot be opened, and also when BitmapFactory cannot decode the
	 * stream.
	 */
	private Bitmap decodeUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getActivity().getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private void saveAndUpload(Bitmap bitmap) {
		if (bitmap != null) {
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			pendingImageView.setImageDrawable(bd);

			///// save to local
			java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss");
			String date = format.format(new java.util.Date());
			// The name is the customer id, an underscore and a hash of a second-precision
			// timestamp, e.g. id 42 gives "42_" plus the hash plus ".jpg"; two saves within the
			// same second get the same name.
			String oid = customer.getId() + "_" + ApiHelper.hash(date) + ".jpg";

			String picPath = BitmapFileStore.saveBitmap(bitmap, oid);

			///// upload to server

			submitImage(imageKind, oid, picPath);

		}
	}

	private void submitImage(String key, String value, String path) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("key", key);
		params.put("val", value);
		// Image keys upload the saved file to /customer/edit with this fragment as listener for
		// the progress callbacks; any other key is sent as a plain task 1012 request, whose reply
		// onResponse handles.
		if (key.equals("face") || key.equals("headimage")) {
			if (path == null) {
				toast("录音文件不存在");
			} else {
				HttpClient2 client = HttpClient2.getInstance();
				client.setListener(this);
				client.uploadFile(path, "image", ApiHelper.buildUrl("/customer/edit"), params);
			}
		} else {
			requestServer(1012, "/customer/edit", params);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.

		if (isOwnProfile) {
			inflater.inflate(R.menu.user_activity_actions, menu);
		} else {
			inflater.inflate(R.menu.user_normal_action, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.getActivity().finish();
			break;
		case R.id.action_favor: {
			HashMap<String, String> params = new HashMap<String, String>();
			// The request reads profile's id, so profile must already be loaded; the push topic
			// uses authorId, e.g. "user_42".
			params.put("customerId", profile.getId());
			requestServer(1013, "/customer/fansAdd", params);
			MiPushClient.subscribe(getActivity().getApplication(), "user_" + authorId, null);
			break;
		}
		case R.id.action_unfavor:

			MiPushClient.unsubscribe(getActivity().getApplication(), "user_" + authorId, null);
			break;

		case R.id.action_logout: {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			i.setClass(this.getActivity(), UiLogin.class);
			this.getActivity().startActivityForResult(i, loginStatus);
			// Returning true here skips the base class's handling, unlike the other items, which
			// go on to super.
			return true;
		}

		case R.id.action_chat:
			createChat();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void createChat() {
		Log.d(logTag, "create chat channel");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("level", "0");
		params.put("lesson", "1");
		params.put("typeId", "0");
		params.put("subjectTitle", "自由电台");
		params.put("target", String.valueOf(authorId));
		params.put("lang", String.valueOf(language));
		// Formats both long names into the title, so profile must be loaded before a chat is
		// created.
		String chineseTitle = String.format("%s发起与%s的私聊", customer.getLongName(), profile.getLongName());

		params.put("title", chineseTitle);

		params.put("desc", "聊天");
		String pic = customer.getHeadImage();
		// Keeps only the part after the last '/': "a/b/c.jpg" becomes "c.jpg". With no '/', -1 + 1
		// = 0 keeps the whole string. No head image sends an empty name.
		pic = pic == null ? "" : pic.substring(pic.lastIndexOf('/') + 1);
		params.put("image", pic);

		Log.d(logTag, "url params = " + params);
		// Task 1153 is answered in onResponse, which opens the new chat as a study.
		requestServer(1153, "/study/createChat", params);

	}

	@Override
	public void onResponse(int task, ResponseParser p) {
		super.onResponse(task, p);

		switch (task) {
		case 1153: {
			// Code "10000" marks success here and in the other cases; the message then holds the
			// new study id.
			if (p.getCode().equals("10000")) {
				toast("创建成功");
				Log.d(logTag, "studyId=" + p.getMessage());
				openStudy(p.getMessage());
			}
			break;
		}

		case 1013: {
			toast(p.getCode().equals("10000") ? "成功关注了TA" : "关注失败");
			break;
		}

		case 1012: {
			// A failed edit marks the session logged out. A successful one has no break and falls
			// into case 1011, reusing its profile handling.
			if (!p.getCode().equals("10000")) {
				CustomerSession.setLoginState(false);
				toast("请重新登陆吧");
				break;
			}
		}

		case 1011: {
			try {
				// The server's Customer replaces profile; for a 1012 edit it is also copied into
				// the session so onResume shows it.
				profile = (Customer) p.getModel("Customer");

				if (task == 1012) {
					CustomerSession.copyCustomer(profile);
				}

				refreshProfile();
				customerStore.saveCustomer(profile);

				recordTimes = p.getModelList("RecordTime");

				Integer member = Integer.valueOf(profile.getMember());
				if (member >= 20 && member <30) {
					userPoint.setText("言值:" + profile.getCoin() + "元"+"  周积分:"+profile.getWeekBonus());
					userLesson.setText("粉丝:" + profile.getFansCount());					
				}else{
					userPoint.setText("言值:" + profile.getCoin() + "元"+"  周积分:"+profile.getWeekBonus());
					userLesson.setText("粉丝:" + profile.getFansCount());					
				}
				userLevel.setText("级别:" + Customer.getLevelName(profile.getLevel()));
				int i = 0;
				// Each server record time is upserted, so today's value read back below reflects
				// the server's copy.
				for (RecordTime r : (ArrayList<RecordTime>) recordTimes) {
					i++;
					recordStore.upsertRecordTime(r);
				}
				
				String currentDate = TimeUtil.currentDate();
				RecordTime t = recordStore.getRecordTime(profile.getId(), currentDate);
				String recordTime = t.getTime();
				if (recordTime == null) {
					recordTime = "0";
				}

				userRecord.setText("今日:" + TimeUtil.formatSeconds(recordTime) + "   统计" + getString(R.string.fa_bar_chart_o));

			} catch (Exception ex) {
				// Any failure in parsing or display ends as a toast of the exception message;
				// views set before the failure keep their new values.
				toast(ex.getMessage());
			}
			break;
		}
		}
	}

	public void openStudy(String studyId) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putString("studyId", studyId);
		b.putString("level", "1");

		intent.setClass(getActivity(), UiStudy.class);
		intent.putExtras(b);
		startActivity(intent);

	}

	@Override
	public void onUploadInit(int total) {
		progressBar.setProgress(0);
		progressBar.setMax(total);
		progressBar.setVisibility(View.VISIBLE);

	}

	@Override
	public void onUploadProcess(int progress) {
		progressBar.setProgress(progress);
	}

	@Override
	public void onUploadDone(int code, String message) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onUploadError(int code, String message) {
		toast("上传出错：");
	}

	@Override
	public void onNetworkError(int task) {
		super.onNetworkError(task);
	}

}
