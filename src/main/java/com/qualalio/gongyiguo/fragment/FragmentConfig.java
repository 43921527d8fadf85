/*
 * Shows one customer's profile (name, long name, sign and face image) for the author id passed to
 * newInstance, and lets the logged-in customer edit their own profile. The customer comes from the
 * session when the id is the logged-in one, from CustomerSqlite if stored, or else from server
 * request 1011, whose reply reaches onTaskComplete, is drawn and is saved locally. Changing the
 * face is a chain of activity results: the dialog starts the gallery (3002) or the camera (3003),
 * both lead to a 1:1 crop (3004), and the cropped bitmap is saved to a file and uploaded through
 * HttpClient2. The upload's done callback then sends the returned value as the new face with
 * request 1012, which comes back through the same onTaskComplete path.
 */
package com.qualalio.gongyiguo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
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
import android.widget.Toast;

import cn.trinea.android.common.util.TimeUtils;

import com.qualalio.qianyan.R;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.ServiceResult;
import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.sqlite.CustomerSqlite;
import com.qualalio.gongyiguo.sqlite.RecordTimeSqlite;
import com.qualalio.gongyiguo.ui.UiLogin;
import com.qualalio.gongyiguo.util.ImageLoader;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.gongyiguo.util.BitmapFileStore;
import com.qualalio.gongyiguo.util.FileTransferListener;
import com.qualalio.gongyiguo.util.HttpClient2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FragmentConfig extends BaseFragment implements FileTransferListener, android.view.View.OnClickListener {
	private String TAG = "FragmentConfig";
	/**
	 * The customer being shown; it stays null until the session, the local store or the 1011 reply
	 * supplies one, and updateUserView returns early while it is null.
	 */
	protected Customer mCustomer = null;
	private ImageView faceImage;
	private TextView bonusTotal;
	private TextView bonusRemain;
	private TextView textAppVersion;
	private TextView textName;
	private TextView textLongName;
	private TextView textSign;
	private TextView textActCount;
	private TextView textStoryCount;

	private CustomerSqlite customerSqlite;
	private RecordTimeSqlite recordTimeSqlite;

	/**
	 * Kept in a field so that ConfigHandler's message 5 can read the same URL back from the image
	 * cache.
	 */
	private String faceImageUrl;

	private View layoutView;
	private int mAuthorId;
	/**
	 * True only when a session is logged in and the argument id equals its customer id; it decides
	 * the edit listeners and the menu visibility.
	 */
	private boolean mSelf;
	private ProgressBar progressBar;

	/**
	 * The id is stored as "authorId" and read back in onCreate, so this factory is the way to
	 * create the fragment.
	 */
	public static FragmentConfig newInstance(int authorId) {
		FragmentConfig fragment = new FragmentConfig();
		Bundle args = new Bundle();
		args.putInt("authorId", authorId);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
		setHasOptionsMenu(true);

		// Needs the arguments Bundle set by newInstance; a fragment built without them has no
		// "authorId" to read.
		mAuthorId = getArguments().getInt("authorId");
		mSelf = false;
		// The session id is a string parsed with Integer.valueOf and unboxed for a numeric
		// compare, so authorId 42 and id "42" give mSelf true; a non-numeric id throws here.
		if (CustomerSession.isLoggedIn() && (mAuthorId == Integer.valueOf(customer.getId())))
		{
			Log.d(TAG, "onCreate self=true");
			mSelf = true;
			mCustomer = customer;
		}

		customerSqlite = new CustomerSqlite(getActivity());
		// For another author the local store is tried first, and only a miss costs request 1011;
		// until that reply arrives the views stay empty.
		if (!mSelf) {
			Customer storedCustomer = customerSqlite.getCustomerById(String.valueOf(mAuthorId));
			if (storedCustomer == null) {
				HashMap<String, String> cvParams = new HashMap<String, String>();
				cvParams.put("customerId", String.valueOf(mAuthorId));
				requestServer(1011, "/customer/customerView", cvParams);
			} else {
				mCustomer = storedCustomer;
			}
		}

		recordTimeSqlite = new RecordTimeSqlite(getActivity(), "record_time");

		// Installs ConfigHandler, which adds message 5 (face image from cache) to the base
		// dispatch.
		setHandler(new ConfigHandler(this));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		layoutView = inflater.inflate(R.layout.fragment_user, null);

		textName = (TextView) layoutView.findViewById(R.id.user_name);
		textLongName = (TextView) layoutView.findViewById(R.id.user_longname);
		textSign = (TextView) layoutView.findViewById(R.id.user_sign);
		faceImage = (ImageView) layoutView.findViewById(R.id.user_face);
		progressBar = (ProgressBar) layoutView.findViewById(R.id.progress);

		// Only the own profile gets click listeners, so onClick's edit paths run only when mSelf
		// is true.
		if (mSelf) {
			textLongName.setOnClickListener(this);
            faceImage.setOnClickListener(this);
            textSign.setOnClickListener(this);

			// Shows or hides this fragment's options menu, which holds the logout item.
			setMenuVisibility(true);
		} else {
			setMenuVisibility(false);
		}
		return layoutView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.user_activity_actions, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isDone = false;
		// Handle item selection
	    int id = item.getItemId();
	    switch (id) {
	    case R.id.action_logout:
	    	// Logout opens UiLogin with request code 3005, which this fragment's onActivityResult
	    	// passes to its default branch.
	    	Intent intent = new Intent(Intent.ACTION_VIEW);
	    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	        intent.setClass(getActivity(), UiLogin.class);
	        getActivity().startActivityForResult(intent, 3005);
	        isDone = true;
	    	break;
	    default:
	    	isDone =  super.onOptionsItemSelected(item);
	    	break;
	    }
		return isDone;
	}

    @Override
	public void onClick(View v) {
        // Each edit passes an action code (2003 long name, 2001 sign) with the current value to
        // the host's doEditText; the host activity must be a BaseUi.
        Bundle data = new Bundle();
    	switch (v.getId())
    	{
    		case R.id.user_longname:
                data.putInt("action", 2003);
                data.putString("value", mCustomer.getLongName());
                ((BaseUi)getActivity()).doEditText(data);
	    		break;
	    	case R.id.user_sign:
	    		data.putInt("action", 2001);
	    		data.putString("value", mCustomer.getSign());
	    		((BaseUi)getActivity()).doEditText(data);
	    		break;
	    	case R.id.user_face:
                showDialog();
	    		break;
	    	default:
	    		break;
    	}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void updateUserView() {
		// Also skips a customer whose id parses to 0, so a placeholder customer draws nothing.
		if ((mCustomer == null) || (Integer.valueOf(mCustomer.getId()) == 0))
			return;

		faceImageUrl = mCustomer.getFaceUrl();
		// A cached face is set at once; otherwise loadImage starts a load for the same URL that
		// ConfigHandler's case 5 reads back from the cache.
		Bitmap face = ImageLoader.getCachedImage(faceImageUrl);
		if (face == null) {
			loadImage(0, faceImageUrl);
		} else {
			faceImage.setImageBitmap(face);
		}
		textName.setText(mCustomer.getName());
		textLongName.setText(mCustomer.getLongName());
		textSign.setText(mCustomer.getSign());
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
		app.appendLog("#FC1:" + getElapsedTime());

		// Redrawn on every resume so the view follows the latest mCustomer.
		updateUserView();

		if (mSelf) {
			String curDate = TimeUtils.getCurrentDate();
			String recId = recordTimeSqlite.getDateRecord(mCustomer.getId(), curDate).getId();
			setMenuVisibility(true);
		} else {
			setMenuVisibility(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		app.appendLog("#FC0:" + getElapsedTime());
	}

	@Override
	public void onTaskComplete(int action, ServiceResult message) {
		super.onTaskComplete(action, message);
		switch (action) {
			// 1012 shows its toast and then falls into 1011, so both replies parse the "Customer"
			// model, redraw it and store it; any failure there is shown as a toast.
			case 1012:
				toast("face has changed");
			case 1011:
		    	try {
		    		mCustomer = (Customer) message.getModel("Customer");
		    		updateUserView();
		    		customerSqlite.updateCustomer(mCustomer);
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    		toast(e.getMessage());
		    	}
		    	break;
			default:
				break;
		}
	}

    /**
     * Base handling runs first; case 5 sets the face from the cache, and if the cache has nothing
     * the image is cleared by setting null.
     */
    private class ConfigHandler extends FragmentHandler {

		public ConfigHandler(BaseFragment fragment) {
			super(fragment);
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
					case 5:
						Bitmap face = ImageLoader.getCachedImage(faceImageUrl);
						faceImage.setImageBitmap(face);
						break;
					default:
						break;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

    //////////////////////////////////////////////////////////////////////////////////////
    //upload face
    private static final String[] items = { "本地图片", "拍新照片" };
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * The camera writes here, and the 3003 branch rebuilds the same path from IMAGE_FILE_NAME, so
     * both must change together.
     */
    private static final String realFileName = "/sdcard/duoduo/faces/" + IMAGE_FILE_NAME;
    /**
     * Built when the fragment object is created, from ApiHelper's base address.
     */
    private final String requestURL = ApiHelper.getApiBase() + "/upload_face.php";

	public static boolean hasSdcard() {
	    // True only when external storage reports MEDIA_MOUNTED.
	    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private void showDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// which is the index into items: 0 opens an ACTION_GET_CONTENT image
						// picker with code 3002, 1 opens the camera with code 3003.
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							getActivity().startActivityForResult(
									intentFromGallery, 3002);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可用，存储照片文件
							if (hasSdcard()) {
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(realFileName)));
							}
							getActivity().startActivityForResult(
									intentFromCapture, 3003);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.v(TAG, "onActivityResult request = " + requestCode);
    	Log.v(TAG, "onActivityResult result = " +  resultCode);

    	// Codes match those started by showDialog and startPhotoCrop; a cancelled result stops the
    	// chain at that step.
    	switch (requestCode) {
	    	case 3002:
				if (resultCode != Activity.RESULT_CANCELED) {
					Log.d(TAG, "Get image from gellery : " + data.getData());
					startPhotoCrop(data.getData());
				}
				break;
	    	case 3003:
		    	Log.d(TAG, "Get image from capture: result = " + resultCode);
				if (resultCode != Activity.RESULT_CANCELED) { 	//是否拍了照片
					if (hasSdcard()) {	//判断是否有sdcard可以存储照片
						// The camera saved to the EXTRA_OUTPUT file rather than returning a Uri,
						// so the crop reads that file.
						File tempFile = new File("/sdcard/duoduo/faces/" + IMAGE_FILE_NAME);
						startPhotoCrop(Uri.fromFile(tempFile));
					} else {
						Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
					}
				}

				break;
	    	case 3004:
	    		Log.v(TAG, " get crop data= " + data);
				if (resultCode != Activity.RESULT_CANCELED) {
					// With return-data set, the crop result carries its bitmap in the extras that
					// getImageToView reads.
					if (data != null) {
						getImageToView(data);
					}
				}
				break;
	    	default:
	    		break;
    	}
        // The superclass sees every result after the local branches.
        super.onActivityResult(requestCode, resultCode, data);
    }

	public void startPhotoCrop(Uri uri) {
		// Asks for a square crop (aspect 1:1) scaled to 320x320, returned as a bitmap in the
		// result with code 3004.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		getActivity().startActivityForResult(intent, 3004);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap under "data" is shown at once, before the upload finishes.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			faceImage.setImageDrawable(drawable);

			// The name is ApiHelper.hash of a timestamp with seconds precision, so two crops
			// within the same second get the same name.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String timeStamp = sdf.format(new Date());
			String imageName = ApiHelper.hash(timeStamp);
			String picPath = BitmapFileStore.saveBitmap(photo, imageName);
			toUploadFile(picPath);
		}
	}

	/**
	 * Sends the face value as key "face" to customerEdit with code 1012; the reply is handled in
	 * onTaskComplete.
	 */
	private void doSetFace(String faceId) {

    	HashMap<String, String> urlParams = new HashMap<String, String>();
    	urlParams.put("key", "face");
    	urlParams.put("val", faceId);
    	requestServer(1012, "/customer/customerEdit", urlParams);
	}

	/**
	 * Progress, completion and errors come back to this fragment through the FileTransferListener
	 * callbacks.
	 */
	private void toUploadFile(String filePath)
	{
		String fileKey = "image";
		HttpClient2 httpClient = HttpClient2.getInstance();
		// Registers this fragment on the shared client so progress, done and error callbacks come
		// here.
		httpClient.setListener(this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", "11111");

		httpClient.uploadFile( filePath, fileKey, requestURL,params);
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		Log.d(TAG, "onUploadDone length = " + responseCode + " filepath = "
				+ message);

		// The upload's returned message is taken as the face id and sent to the server.
		progressBar.setVisibility(View.GONE);
		doSetFace(message);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Log.d(TAG, "onUploadProcess download size = " + uploadSize);

		// Counts in the same units as the fileSize set as the maximum in onUploadInit.
		progressBar.setProgress(uploadSize);
	}

	@Override
	public void onUploadInit(int fileSize) {
		Log.d(TAG, "onUploadInit fileSize = " + fileSize);

		// Resets the bar to 0 with fileSize as its maximum and shows it; onUploadDone hides it
		// again.
		progressBar.setProgress(0);
		progressBar.setMax(fileSize);
		progressBar.setVisibility(View.VISIBLE);

	}

	@Override
	public void onUploadError(int errorCode, String errorMsg) {
		Log.d(TAG, "onUploadError error code = " + errorCode);
		this.toast("下载出错：" + errorMsg);
	}

}
