/*
 * Lets a signed-in user create a "show" entry: it reads the type, title, image and target from the
 * intent extras, offers a level spinner, and lets the user pick and crop a picture before posting
 * to /show/create. When a new picture has been cropped, submitShow sends it as a multipart upload
 * through HttpClient2, with this activity as the FileTransferListener. Otherwise it reuses the
 * file name of the earlier image and goes through requestServer with code 1221, which onResponse
 * handles. The confirm menu item is disabled while a request runs and is re-enabled by the
 * response, failure or upload-error callbacks. onActivityResult treats request 0 as a gallery pick
 * and 1 as a camera capture, and both feed cropImage, whose result comes back as request 2.
 */
package com.qualalio.gongyiguo.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.CacheManager;

import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.base.ServiceResult;
import com.qualalio.gongyiguo.base.StoragePaths;
import com.qualalio.gongyiguo.dao.CustomerDao;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.gongyiguo.util.BitmapFileStore;
import com.qualalio.gongyiguo.util.FileTransferListener;
import com.qualalio.gongyiguo.util.HttpClient2;
import com.qualalio.qianyan.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class UiEditShow extends BaseUiAuth implements View.OnClickListener, FileTransferListener {

	/**
	 * setItems hands ShowImageSourceListener the index of the tapped entry, so the order of these
	 * labels is what that listener sees.
	 */
	private final static String[] IMAGE_SOURCE_OPTIONS = { "本地图片", "拍新照片" };
	/**
	 * When request 1 returns, onActivityResult crops the file at this path, so the camera output
	 * has to be written here.
	 */
	final static String CAPTURE_FILE_PATH=StoragePaths.facesDir +"/faceImage.jpg";

	/**
	 * Shared by every instance; initViews uses it to load showImage into the upload view.
	 */
	public static final ImageCache imageCache = CacheManager.getImageCache(); 

	private ProgressBar progressBar;
	/**
	 * Sent as the "position" parameter; onCreate sets it to 0 and selects the same index in the
	 * spinner.
	 */
	int level;

	private String showTitle;
	private String showImage;
	private String showType;
	private String typeLabel;
	private String target;
	private String spareText = null;

	private Spinner levelSpinner;
	private TextView titleEdit;
	private ImageView uploadImageView;
	private TextView subjectTitleView;
	/**
	 * Stays null until a crop succeeds; submitShow checks it to choose between a file upload and
	 * reusing the old image.
	 */
	private String imageFileName;
	private String uploadImagePath;
	private MenuItem confirmMenuItem;

	/**
	 * Works only because cropImage asks for return-data, so the cropped bitmap arrives in the
	 * "data" extra instead of as a file.
	 */
	private void handleCropResult(Intent dataIntent) {
		Log.d("UiEditShow",
				"getImageToView intent = " + dataIntent.getExtras());
		Bundle bundle = dataIntent.getExtras();
		if (bundle != null) {
			Bitmap photo = (Bitmap) bundle.getParcelable("data");
			BitmapDrawable drawable = new BitmapDrawable(photo);
			if (uploadImageView != null) {
				uploadImageView.setImageDrawable(drawable);
			}

			// The file name is the customer id plus a hash of a second-resolution timestamp, so
			// two crops within the same second get the same name.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String timeStr = sdf.format(new Date());
			imageFileName = customer.getId() + "_" + ApiHelper.hash(timeStr)
					+ ".jpg";
			// The stored path is what HttpClient2.uploadFile reads later in submitShow.
			uploadImagePath = BitmapFileStore.saveBitmap(photo, imageFileName);
		}
	}

	public static boolean isSdCardMounted() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	/**
	 * Reads showTitle, typeLabel and showImage, so onCreate must set them before calling this.
	 */
	private void initViews() {
		titleEdit = (EditText) findViewById(R.id.edit_title);
		subjectTitleView = (TextView) findViewById(R.id.subject_title);
		uploadImageView = (ImageView) findViewById(R.id.upload_imageview);

		titleEdit.setText(showTitle);
		// subjectTitle
		subjectTitleView.setText("[展示 " + typeLabel + "]" + showTitle);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		uploadImageView.setOnClickListener(this);
		
		Log.d("UiEditShow","showImage = "+showImage);
		if (showImage != null) {
			imageCache.get(showImage, uploadImageView);
		}
	}

	/**
	 * The five fields built here are common to both submit paths; the image path adds "image" and
	 * the reuse path adds "oldimage".
	 */
	private void submitShow() {
		HashMap<String, String> params;
		params = new HashMap<String, String>();
		params.put("position", String.valueOf(level));
		params.put("type", showType);
		params.put("target", target);
		params.put("lang", String.valueOf(lang));
		params.put("title", titleEdit.getText().toString());
		// Confirm stays disabled while a request is in flight so a second tap cannot post twice.
		// It is turned back on in onResponse, in onFailure, in onUploadError, or just
		// below when no image is available.
		if (confirmMenuItem != null) {
			confirmMenuItem.setEnabled(false);
		}
		if (imageFileName != null) {
			params.put("image", imageFileName);

			HttpClient2 httpClient = HttpClient2.getInstance();
			httpClient.setListener(this);
			httpClient.uploadFile(uploadImagePath, "image",
					ApiHelper.buildUrl("/show/create"), params);
		} else {
			// No earlier image means there is nothing to reuse
			String oldImage = showImage == null ? ""
					: showImage.substring(showImage.lastIndexOf('/') + 1);
			Log.d("UiEditShow", "oldImage="+oldImage);
			// A name has to be longer than four characters; ".jpg" on its own (4) or an empty
			// string is rejected and the user is asked to pick an image.
			if (oldImage.length() > 4) {
				params.put("oldimage", oldImage);
				// Code 1221 routes the reply to the matching case in onResponse.
				requestServer(1221, "/show/create",params);
			} else {
				toast("需要选择图片");
				if (confirmMenuItem != null) {
					confirmMenuItem.setEnabled(true);
				}
			}
		}
	}

	@Override
	public void onResponse(int requestCode, ResponseParser parser) {
		super.onResponse(requestCode, parser);
		// switch to different function
		switch (requestCode) {

		// User info callback
		case 1102:
			// userLogin success
			Customer customer1;
			try {
				customer1 = (Customer) parser.getModel("Customer");
				// A missing customer or name skips the whole session setup, but confirm is still
				// re-enabled below.
				if (customer1 == null || customer1.getName() == null) {
					break;
				}

				Log.d("UiEditShow", "login from server sucess!");
				// Save current customer copy
				CustomerSession.copyCustomer(customer1);

				// Set login flags
				CustomerSession.setLoginState(true);

				// 注册推送 Initialization Mi Push
				MiPushClient.setAlias(UiEditShow.this.getApplication(),
						customer1.getId(), null);
				Log.w("UiEditShow", "Save current customer to local datebase");
				new CustomerDao(UiEditShow.this).saveCustomer(customer1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1221:
			// 10000 is success and 10001 means not logged in; any other code gets the generic
			// error toast.
			if (parser.getCode().equals("10000")) {
				Log.d("UiEditShow", "Upload success!");
				toast("发布成功");
				setResult(RESULT_OK);
				finish();
			} else if (parser.getCode().equals(
					"10001")) {
				Log.d("UiEditShow", "you must login first!");
				toast("需要你先登陆才能发布信息");
			} else {
				Log.d("UiEditShow", "unkowne error!");
				toast("未知错误");
			} 
			break;
		}

		if (confirmMenuItem != null) {
			confirmMenuItem.setEnabled(true);
		}
	}

	/**
	 * A 400:300 aspect with a 400x300 output gives a 4:3 bitmap; the result is delivered to
	 * onActivityResult as request 2.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		Log.d("UiEditShow", "PhotoCrop uri = " + uri);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 400);
		intent.putExtra("aspectY", 300);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2); // 设置标志位为2
	}

	@Override
	public void onUploadInit(int fileSize) {
		Log.d("UiEditShow", "onUploadInit fileSize = " + fileSize);
		// The max is the byte count from onUploadInit, so the progress values passed to
		// onUploadProcess share that unit.
		progressBar.setProgress(0);
		progressBar.setMax(fileSize);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onUploadError(int errorCode, String error) {
		Log.d("UiEditShow", "onDownError error code = " + errorCode);
		// Failed uploads, and replies that onUploadDone rejects, all hide the bar and re-enable
		// confirm here.
		progressBar.setVisibility(View.GONE);
		if (confirmMenuItem != null) {
			confirmMenuItem.setEnabled(true);
		}
		toast("下载出错：" + error);
	}

	@Override
	public void onUploadProcess(int sent) {
		Log.d("UiEditShow","onDownProcess download size = "+sent);
		progressBar.setProgress(sent);
	}

	@Override
	public void onUploadDone(int responseCode, String responseMessage) {
		// Both responseCode and responseMessage come from the upload; the message body is parsed
		// as the service envelope.
		Log.d("UiEditShow", "enUploadDone length = " + responseCode
				+ " filepath = " + responseMessage);
		// The reply is the envelope a plain request gets; only code 10000 means published.
		try {
			ServiceResult reply = ApiHelper.parse(responseMessage);
			if (!"10000".equals(reply.getCode())) {
				// Goes through onUploadError so the progress bar is hidden and confirm is
				// re-enabled.
				onUploadError(responseCode, reply.getMessage());
				return;
			}
		} catch (JSONException e) {
			// If the body is not valid JSON, the raw response text is shown as the error.
			onUploadError(responseCode, responseMessage);
			return;
		}
		// Only the success path hides the bar here; the failure paths hide it in onUploadError.
		progressBar.setVisibility(View.GONE);
		// Upload success
		setResult(RESULT_OK);
		
		toast("发布成功");
		finish();
	}

	@Override
	public void onFailure(int actionId) {

		Log.d("UiEditShow", "Upload error!");
		if (confirmMenuItem != null) {
			confirmMenuItem.setEnabled(true);
		}
		super.onFailure(actionId);
	}

	@Override
	public void openUserPage() {
		// CLEAR_TOP together with SINGLE_TOP brings an existing UiUser back to the top instead of
		// stacking a new one.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(this, UiUser.class);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 0:
			// Get picture from galley
			if (resultCode != RESULT_CANCELED) {
				Log.d("UiEditShow", "Get image from gellery : "
						+ data.getData());
				cropImage(data.getData());
			}
			break;
		case 1:
			// Get image from photo
			Log.d("UiEditShow",
					"Get image from capture: result = " + resultCode);
			if (resultCode != RESULT_CANCELED) {
				
				// The captured photo sits on external storage, so it is only cropped when that
				// storage is mounted.
				if (isSdCardMounted()) {
					cropImage(Uri.fromFile(new File(CAPTURE_FILE_PATH)));
				} else {
					Toast.makeText(UiEditShow.this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}

			}
			break;
		case 2:
			// Get cut data
			Log.v("UiEditShow", " get crop data= " + data);
			if (resultCode != RESULT_CANCELED) {
				// A crop can come back without an intent; then nothing is shown or saved.
				if (data != null)
					handleCropResult(data);
			}
			break;
		default:
			break;
		}
		// The base class sees every result after the local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_select_image:
		// Both the button and the image itself open the same source dialog.
		case R.id.upload_imageview:
			// Show selected image source dialog
			showImageSourceDialog();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_edit_show);

		// Get bundle message
		Bundle bundleIntent = getIntent().getExtras();
		// Assumes the extras and showType are present; a type other than the three below leaves
		// typeLabel null.
		showType = bundleIntent.getString("showType");
		showTitle = bundleIntent.getString("showTitle");
		showImage = bundleIntent.getString("showImage");

		target = bundleIntent.getString("showTarget");

		if (showType.equals("study")) {
			typeLabel = "文章";
		} else if (showType.equals("subject")) {
			typeLabel = "课程";
		} else if (showType.equals("member")) {
			typeLabel = "会员";
		}

		level = 0;

		ArrayAdapter<CharSequence> adapter;
		// The member value is parsed as an int: "12" gets show_level, while "5" or "20" get
		// show_mylevel; a non-numeric value throws.
		if (Integer.valueOf(customer.getMember()) >= 10
				&& Integer.valueOf(customer.getMember()) < 20) {
			adapter = ArrayAdapter.createFromResource(this,
					R.array.show_level, android.R.layout.simple_spinner_item);
		} else {
			adapter = ArrayAdapter.createFromResource(this,
					R.array.show_mylevel, android.R.layout.simple_spinner_item);
		}

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		levelSpinner = (Spinner) findViewById(R.id.spin_level);
		levelSpinner.setAdapter(adapter);
		levelSpinner.setSelection(level, true);
		levelSpinner.setOnItemSelectedListener(new ShowLevelListener(this));

		// Cleared so that, until a crop happens, submitShow takes the old-image path.
		imageFileName = null;
		uploadImagePath = null;

		// actionBarViews
		if (actionBar != null) {
			actionBar.setTitle("创建展示内容");
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		// Called only after the extras and typeLabel are set, because initViews reads them.
		initViews();
		loginSaved();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_study, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the cancelled result on the first back press, then still lets the base class handle
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stores whichever item was tapped last; on the confirm path this is the item that
		// submitShow disables.
		confirmMenuItem = item;
		// Handle presses on the action bar items

		int itemId = item.getItemId();
		Bundle bundle = new Bundle();
		Intent intent;

		switch (itemId) {

		case android.R.id.home:
			// app home(back)
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.action_confirm:
			// An empty title blocks submission before any request is made, so confirm is never
			// disabled in that case.
			if (titleEdit.getText().toString().length() == 0) {
				toast("没有主题啊");
			} else {
				submitShow();
			}
			break;

		case R.id.action_help:
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.setClass(this, UiStudy.class);
			bundle = new Bundle();
			// The help screen always opens the same fixed study id.
			bundle.putString("studyId", "1004");
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 选择图片来源：相册或相机
	public void showImageSourceDialog() {
		new AlertDialog.Builder(this)
				.setTitle("选择图片")
				.setItems(IMAGE_SOURCE_OPTIONS, new ShowImageSourceListener(this))
				.setNegativeButton("取消", new CancelClickListener(this)).show();
	}
}
