/*
 * Lets a user write a subject's title, description, level and type, optionally attach a cropped
 * 400 by 300 picture, and send it to the server as a new subject or as an edit of an existing one.
 * onCreate seeds the fields from the intent extras. The image flow runs showImageSourceDialog,
 * then onActivityResult with request code 0 or 1, then startCrop, whose result returns as request
 * code 2. handleCropResult then saves the bitmap and sets imageFileName and imagePath.
 * submitSubject picks upload or plain request by whether imageFileName is set, and edit or create
 * by subjectId.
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
import android.widget.NumberPicker;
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
import com.qualalio.gongyiguo.model.Subject;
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

/**
 * Edits or creates a subject. Without an image it posts through requestServer (ids 1176 and 1172).
 * With an image it uploads through HttpClient2, and the outcome arrives through the
 * FileTransferListener callbacks.
 */
public class UiEditSubject extends BaseUiAuth implements View.OnClickListener,
		NumberPicker.Formatter, NumberPicker.OnValueChangeListener,
		FileTransferListener {

	/**
	 * The dialog reports the tapped index, 0 for a local picture or 1 for a new photo, to
	 * SubjectImageSourceListener.
	 */
	private static final String[] imageSourceOptions = {"本地图片", "拍新照片"};

	/**
	 * Fixed path, the same for every capture and every instance; onActivityResult with request
	 * code 1 crops the file found here.
	 */
	static final String captureImagePath = StoragePaths.facesDir + "/faceImage.jpg";
	/**
	 * Static, so one cache is shared by all instances of this activity; initViews uses it to fill
	 * uploadImageView from an existing image URL.
	 */
	public static final ImageCache imageCache = CacheManager.getImageCache();

	private int action;
	/**
	 * Null or a numeric string; submitSubject treats a value above 0 as an edit and anything else
	 * as a create, and a non-numeric value makes Integer.valueOf throw.
	 */
	private String subjectId;
	/**
	 * Seeded from the intent in onCreate and sent as they stand by submitSubject; level is also
	 * the spinner position and typeId the navigation item position.
	 */
	int typeId, level;
	private String title, desc, imageUrl;
	private NumberPicker lessonPicker;
	private Spinner levelSpinner;
	private int lessonValue;

	private TextView contentView, titleView;
	private TextView infoView;
	private ImageView uploadImageView;
	private TextView subjectTitleView;
	/**
	 * Both stay null until a crop succeeds; a non-null imageFileName is what switches
	 * submitSubject to the upload path.
	 */
	private String imageFileName, imagePath;

	private ProgressBar progressBar;
	/**
	 * Set in onOptionsItemSelected to whichever item was selected last and null before any
	 * selection, which is why every enable and disable step checks it for null.
	 */
	private MenuItem confirmMenuItem;
	private String pendingText = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_write_subject);
		// The extras bundle must be present, since the next line reads from it without a check.
		Bundle extras = getIntent().getExtras();
		action = extras.getInt("action");
		// The level extra must be a numeric string; a missing or non-numeric value makes
		// Integer.valueOf throw NumberFormatException. For example "2" gives level 2, later used
		// as spinner position 2.
		level = Integer.valueOf(extras.getString("level"));
		// A missing typeId falls back to 0, the first navigation item.
		if (extras.getString("typeId") != null) {
			typeId = Integer.valueOf(extras.getString("typeId"));
		} else {
			typeId = 0;
		}
		subjectId = extras.getString("subjectId");
		title = extras.getString("title");
		desc = extras.getString("desc");
		imageUrl = extras.getString("image");

		lessonValue = 0;
		lessonPicker = (NumberPicker) findViewById(R.id.lessonpicker);
		lessonPicker.setVisibility(View.GONE);

		levelSpinner = (Spinner) findViewById(R.id.spin_level);
		ArrayAdapter<CharSequence> levelAdapter = ArrayAdapter
				.createFromResource(this, R.array.subject_level,
						android.R.layout.simple_spinner_item);
		levelAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		levelSpinner.setAdapter(levelAdapter);
		// level must be a valid position in the subject_level array.
		levelSpinner.setSelection(level, true);
		levelSpinner.setOnItemSelectedListener(new SubjectLevelListener(this));

		ArrayAdapter<CharSequence> typeAdapter = null;
		// Member values 10 through 19 get the study_admintype list and everything else gets
		// study_type, so "15" picks the admin list and "20" the plain one; a non-numeric member
		// string throws.
		if (Integer.valueOf(customer.getMember()) >= 10
				&& Integer.valueOf(customer.getMember()) < 20) {
			typeAdapter = ArrayAdapter.createFromResource(this,
					R.array.study_admintype,
					android.R.layout.simple_spinner_dropdown_item);
		} else {
			typeAdapter = ArrayAdapter.createFromResource(this,
					R.array.study_type,
					android.R.layout.simple_spinner_dropdown_item);
		}
		// Without an action bar the type list is never shown, so typeId keeps its intent value.
		if (actionBar != null) {
			actionBar.setTitle("课程介绍");
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setListNavigationCallbacks(typeAdapter, new SubjectTypeListener(this));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setSelectedNavigationItem(typeId);
		}
		// Cleared so that a submit without a newly cropped image takes the plain request path,
		// even when imageUrl shows an existing picture.
		imageFileName = null;
		imagePath = null;

		// initViews reads title, desc and imageUrl, so it has to run after they are taken from the
		// extras.
		initViews();
		// Check saved login state
		loginSaved();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_study, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void initViews() {

		contentView = (EditText) findViewById(R.id.edit_content);
		titleView = (EditText) findViewById(R.id.edit_title);
		infoView = (TextView) findViewById(R.id.edit_info);

		uploadImageView = (ImageView) findViewById(R.id.upload_imageview);
		subjectTitleView = (TextView) findViewById(R.id.subject_title);
		subjectTitleView.setVisibility(View.GONE);
		titleView.setText(title);

		contentView.setText(desc);

		progressBar = (ProgressBar) findViewById(R.id.progress);

		uploadImageView.setOnClickListener(this);

		// Only URLs longer than 8 characters are loaded; null, empty or shorter values leave the
		// view as the layout set it.
		if (imageUrl != null && imageUrl.length() > 8) {
			imageCache.get(imageUrl, uploadImageView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 carries a picked image URI and 1 a capture at captureImagePath; both go
		// on to startCrop, whose result comes back as 2.
		switch (requestCode) {
			case 0 : {
				// A non-cancelled result is expected to carry the picked image's URI in data.
				if (resultCode != RESULT_CANCELED) {
					Log.d("UiEditSubject", "Get image from gellery : " + data.getData());
					startCrop(data.getData());
				}
				break;
			}
			case 1 :
				Log.d("UiEditSubject", "Get image from capture: result = " + resultCode);
				if (resultCode != RESULT_CANCELED) {
					if (isSdCardMounted()) {
						// The captured photo is expected at captureImagePath. It can only be read
						// there while external storage is mounted.
						startCrop(Uri.fromFile(new File(captureImagePath)));
					} else {
						Toast.makeText(UiEditSubject.this,
								"未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
					}
				}
				break;

			case 2 : {
				Log.v("UiEditSubject", " get crop data= " + data);
				// A crop can come back without an intent, so a null one is skipped just like a
				// cancel.
				if (resultCode != RESULT_CANCELED && data != null) {
					handleCropResult(data);
				}
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void handleCropResult(Intent data) {
		Log.d("UiEditSubject", "getImageToView intent = " + data.getExtras());
		Bundle extras = data.getExtras();
		if (extras != null) {
			// Because startCrop sets return-data, the cropped bitmap arrives inline under the data
			// key rather than as a file.
			Bitmap bitmap = (Bitmap) extras.getParcelable("data");
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			if (uploadImageView != null) {
				uploadImageView.setImageDrawable(drawable);
			}

			// Save the bitmap file

			SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
			// The name is the customer id, an underscore, a hash of the current time to the
			// second, and .jpg; id 42 gives 42_<hash>.jpg, so two crops in the same second get the
			// same name.
			String nowTime = s.format(new Date());
			this.imageFileName = customer.getId() + "_"
					+ ApiHelper.hash(nowTime) + ".jpg";
			// imagePath is where BitmapFileStore put the file; submitSubject uploads from it and
			// sends imageFileName as the image parameter.
			this.imagePath = BitmapFileStore.saveBitmap(bitmap, imageFileName);
		}
	}

	public void startCrop(Uri uri) {
		// The crop activity is asked for a 4:3 box (aspect 400:300) and a 400 by 300 output
		// returned inline, and its result arrives as request code 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		Log.d("UiEditSubject", "PhotoCrop uri = " + uri);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 400);
		intent.putExtra("aspectY", 300);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	public static boolean isSdCardMounted() {
		// Only MEDIA_MOUNTED counts; a read-only mount or an absent card returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	public void showImageSourceDialog() {
		new AlertDialog.Builder(this).setTitle("选择图片")
				.setItems(imageSourceOptions, new SubjectImageSourceListener(this))
				.setNegativeButton("取消", new CancelClickListener(this)).show();
	}

	@Override
	public void onClick(View v) {
		// The image view and a select button both open the same chooser.
		switch (v.getId()) {
			case R.id.upload_imageview :
			case R.id.button_select_image :
				showImageSourceDialog();
				break;
		}
	}

	/**
	 * Pads one-digit values with a leading zero: 7 becomes "07" and 12 stays "12".
	 */
	@Override
	public String format(int value) {
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		lessonValue = newVal;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts; repeats from a held key have a repeat count above 0 and go
		// straight to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		confirmMenuItem = item;
		// Handle item selection
		int id = item.getItemId();
		Bundle args = new Bundle();
		switch (id) {
			case android.R.id.home :
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.action_confirm :
				// Only an empty description blocks the submit, and it does so with a toast; an
				// empty title is sent as it is.
				if (contentView.getText().toString().length() == 0) {
					toast("为了别人更好了解，必须要有文字说明");
				} else {
					submitSubject();
				}
				break;
			case R.id.action_help :
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.setClass(this, UiStudy.class);
				args = new Bundle();
				// Opens UiStudy with the fixed studyId 1008.
				args.putString("studyId", "1008");
				intent.putExtras(args);
				startActivity(intent);
				break;
			default :
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void submitSubject() {
		boolean isEdit = false;
		// subjectId "15" means an edit, while "0" or null means a create; the subjectId parameter
		// is only added for edits.
		if (subjectId != null && Integer.valueOf(subjectId) > 0) {
			isEdit = true;
		}
		HashMap<String, String> urlParams = new HashMap<String, String>();

		// All values go as strings, and title and desc are taken as currently shown in the edit
		// fields.
		urlParams.put("level", String.valueOf(level));
		urlParams.put("typeId", String.valueOf(typeId));
		urlParams.put("lang", String.valueOf(lang));

		urlParams.put("title", titleView.getText().toString());
		urlParams.put("desc", contentView.getText().toString());
		// Disabling the confirm item blocks a second submit while one is in flight. onResponse,
		// onFailure and onUploadError enable it again.
		if(confirmMenuItem !=null){// 此处设置按钮灰色和恢复
			confirmMenuItem.setEnabled(false);
		}
		Log.d("UiEditSubject", "url params = " + urlParams);
		// The endpoints are the same as on the plain path; only the transport changes, and the
		// image parameter names the saved file.
		if (imageFileName != null) {
			urlParams.put("image", imageFileName);
			HttpClient2 httpClient = HttpClient2.getInstance();
			// The listener is set on the instance from getInstance before uploading so that this
			// activity gets the upload callbacks.
			httpClient.setListener(this);
			if (isEdit) {
				urlParams.put("subjectId", subjectId);
				httpClient.uploadFile(imagePath, "image",
						ApiHelper.buildUrl("/subject/edit"), urlParams);
			} else {
				httpClient.uploadFile(imagePath, "image",
						ApiHelper.buildUrl("/subject/create2"), urlParams);
			}
		} else {
			if (isEdit) {
				urlParams.put("subjectId", subjectId);
				requestServer(1176, "/subject/edit", urlParams);
			} else {
				requestServer(1172, "/subject/create2", urlParams);
			}
		}

	}

	@Override
	public void onResponse(int requestId, ResponseParser response) {

		super.onResponse(requestId, response);
		// This runs before the request id is checked, so any reply, including 1102, turns the item
		// back on.
		if(confirmMenuItem !=null){// 此处设置按钮灰色和恢复
			confirmMenuItem.setEnabled(true);
		}
		switch (requestId) {
			case 1172 : {
				// Code 10000 is success and 10001 a missing login; any other code shows a generic
				// error and leaves the screen open.
				if (response.getCode().equals("10000")) {
					Log.d("UiEditSubject", "Upload success!");
					toast("发布成功");
					// After a create the app subscribes to a push topic named title_ plus the new
					// subject's id, for example title_37 for id 37.
					MiPushClient.subscribe(getApplication(), "title_"
									+ ((Subject) response.getModel("Subject")).getId(),
							null);
					// A create moves on to the user page, while an edit (1176) finishes instead.
					setResult(RESULT_OK);
					openUserPage();
				} else if (response.getCode().equals("10001")) {
					Log.d("UiEditSubject", "you must login first!");
					toast("需要你先登陆才能发布信息");
				} else {
					Log.d("UiEditSubject", "unkowne error!");
					toast("未知错误");
				}
				break;
			}
			case 1176 : {
				if (response.getCode().equals("10000")) {
					Log.d("UiEditSubject", "Edit success!");
					toast("编辑成功，请等待管理审核！");
					setResult(RESULT_OK);
					finish();
				} else if (response.getCode().equals("10001")) {
					Log.d("UiEditSubject", "you must login first!");
					toast("需要你先登陆才能发布信息");
				} else {
					Log.d("UiEditSubject", "unkowne error!");
					toast("未知错误");
				}
				break;
			}
			// A reply carrying a Customer stores it in the session, marks the login, sets the push
			// alias to the customer id and saves it to the local database; a null customer or name
			// changes nothing, and exceptions are only printed.
			case 1102 : {
				try {
					Customer customer = (Customer) response.getModel("Customer");
					if (customer != null && customer.getName() != null) {
						Log.d("UiEditSubject", "login from server sucess!");
						// Save the customer info to local
						CustomerSession.copyCustomer(customer);
						CustomerSession.setLoginState(true);

						MiPushClient.setAlias(getApplication(),
								customer.getId(), null);
						// Save the customer info to db
						Log.w("UiEditSubject", "Save current customer to local datebase");
						new CustomerDao(this).saveCustomer(customer);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	@Override
	public void onFailure(int requestId) {

		Log.d("UiEditSubject", "Upload error!");
		if (confirmMenuItem != null) {
			confirmMenuItem.setEnabled(true);
		}
		super.onFailure(requestId);
	}

	@Override
	public void onUploadInit(int size) {

		// size becomes the bar's maximum. onUploadProcess then sets the current progress against it.
		Log.d("UiEditSubject", "onUploadInit fileSize = " + size);
		progressBar.setProgress(0);
		progressBar.setMax(size);
		// The bar becomes visible only once an upload starts; onUploadDone and onUploadError hide
		// it.
		progressBar.setVisibility(View.VISIBLE);

	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		Log.d("UiEditSubject", "enUploadDone length = " + responseCode + " filepath = "
				+ message);
		// The reply is the envelope a plain request gets. Only code 10000 finishes the upload path
		// here with RESULT_OK, without waiting for onResponse.
		try {
			// A JSONException passes the raw message to onUploadError, while a code other than
			// 10000 passes the server's message instead.
			ServiceResult reply = ApiHelper.parse(message);
			if (!"10000".equals(reply.getCode())) {
				onUploadError(responseCode, reply.getMessage());
				return;
			}
		} catch (JSONException e) {
			onUploadError(responseCode, message);
			return;
		}
		// Success here finishes the activity directly for both create and edit, with no push
		// subscription or user page step as in the 1172 branch.
		progressBar.setVisibility(View.GONE);
		setResult(RESULT_OK);
		toast("发布成功");
		finish();
	}

	@Override
	public void onUploadProcess(int size) {
		Log.d("UiEditSubject", "onDownProcess download size = " + size);
		progressBar.setProgress(size);

	}

	@Override
	public void onUploadError(int responseCode, String message) {
		Log.d("UiEditSubject", "onDownError error code = " + responseCode);
		progressBar.setVisibility(View.GONE);
		if (confirmMenuItem != null) {
			confirmMenuItem.setEnabled(true);
		}
		// Shows either the server's message or the raw reply, as onUploadDone passed it.
		toast("下载出错：" + message);

	}

	@Override
	public void openUserPage() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// CLEAR_TOP together with SINGLE_TOP brings an existing UiUser to the front, closing the
		// activities above it, instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(this, UiUser.class);
		// The customer id string is sent as an Integer extra, so it must be numeric.
		intent.putExtra("customer", Integer.valueOf(customer.getId()));
		startActivity(intent);

	}
}
