/*
 * Lets a logged-in user write a post for a story, with an optional image taken by camera or picked
 * from the gallery. A chosen image is resolved to a file path and checked by extension. It is then
 * compressed with 800 by 800 bounds, saved under a name hashed from the current time and shown as
 * a preview. Send posts the text, story id and image name to /article/create as request 1112. When
 * a local image exists, it also uploads that file through HttpClient2, which reports back through
 * the FileTransferListener methods. Without an image the server reply ends the screen; with one,
 * onUploadDone does.
 */
package com.qualalio.gongyiguo.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.gongyiguo.util.BitmapFileStore;
import com.qualalio.gongyiguo.util.FileTransferListener;
import com.qualalio.gongyiguo.util.HttpClient2;
import com.qualalio.qianyan.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UiEditArticle extends BaseUiAuth implements View.OnClickListener,FileTransferListener {
    
	/**
	 * Holds either the camera output URI made in takePhoto or the picked content URI;
	 * handleImageResult queries it for a file path.
	 */
	private Uri imageUri;
	private int actionType;
	private ImageView previewView;
	private String imageName;
	private Button takeImageButton;
	private Button selectImageButton;
	private String storyId;
	private ProgressDialog progressDialog;
    private View backButton;
	private Button sendButton;
    private ProgressBar progressBar;
	/**
	 * Non-null only after a valid image was saved; onClick uses it to decide whether to upload.
	 */
	private String localImagePath = null;
	
	/**
	 * Request 2 (gallery) takes the URI from the result data and stops with a toast when it is
	 * missing. Request 1 (camera) falls through with the URI stored by takePhoto, because the
	 * camera wrote to EXTRA_OUTPUT.
	 */
	private void handleImageResult(int requestCode, Intent data) {
		switch(requestCode){
			case 2:
				if ( data == null) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
				imageUri = data.getData();
				if (imageUri == null ){
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				} 
		}
		String[] projection = {android.provider.MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(imageUri, projection, null, null, null);
		if (cursor!=null) {
			int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
			// Only the first row's path is used.
			cursor.moveToFirst();
			localImagePath = cursor.getString(columnIndex);
		};
		Log.i("SelectPicActivity", "imagePath = " + localImagePath);
		// Accepts only .png or .jpg extensions in all-lower or all-upper case. Anything else
		// clears the path and the name, so that no upload starts and the post goes without an image.
		if(localImagePath!= null&&(localImagePath.endsWith(".png")||localImagePath.endsWith(".PNG")||localImagePath.endsWith(".jpg")||localImagePath.endsWith(".JPG"))){
			Bitmap bitMap = BitmapFileStore.compressBitmap(localImagePath,800,800);
			previewView.setImageBitmap(bitMap);
			// The name is a hash of the time to the second, so it changes at most once per second.
			SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyyMMdd_HHmmss"); 
        	String   dateTime   =   formatter.format(new Date()); 
        	imageName = ApiHelper.hash(dateTime);
        	// The path now points at the compressed copy, so the upload sends that rather than the
        	// original file.
        	localImagePath = BitmapFileStore.saveBitmap(bitMap,imageName);
		}else{
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
			localImagePath = null;
			imageName = null;
		}
	}
		
	private void initViews() {
		selectImageButton = (Button)findViewById(R.id.button_select_image);
		takeImageButton = (Button)findViewById(R.id.button_take_image);
		selectImageButton.setOnClickListener(this);
		takeImageButton.setOnClickListener(this);
		previewView = (ImageView)findViewById(R.id.upload_imageview);
		progressBar = (ProgressBar) findViewById(R.id.progress);
	}
	
	private void takePhoto(){
		String status = Environment.getExternalStorageState();
		// The camera is only started when external storage is mounted, since its output URI is
		// created in the external media store.
		if ( status.equals(Environment.MEDIA_MOUNTED)){
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ;
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(cameraIntent, 1);		
		}else{
			Toast.makeText(this, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}
	
	private void pickImage(){
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 2);
	}
	
	private void uploadImage(){
		// The dialog is created once and reused on later uploads.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("正在上传文件...");
		progressDialog.show();
		HttpClient2 httpclient = HttpClient2.getInstance();
		httpclient.setListener(this);
		Map<String,String> params = new HashMap<String,String>();
		params.put("orderId", "11111");
		// The upload is started right after request 1112 is sent, not after its reply.
		httpclient.uploadFile(localImagePath, "image", ApiHelper.getUploadUrl(), params);
	}
	
	@Override
	public void onResponse(int id, ResponseParser response) {
		super.onResponse(id, response);
		// With an image, leaving is left to onUploadDone so the upload can finish; without one,
		// the reply ends the screen. In both cases the send button is re-enabled.
		if ( imageName == null ) {
			toast("发布成功");
			navigateHome();
			}
		sendButton.setEnabled(true);
	}	       
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Results other than RESULT_OK are ignored, which keeps any earlier image choice.
		switch(resultCode){
			case RESULT_OK:
				handleImageResult(requestCode,data);
				break;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.main_button_send:
			EditText changeMsgText = (EditText) findViewById(R.id.app_write_text);
			// Only empty text is refused; whitespace counts toward the length.
			if(changeMsgText.getText().toString().length() == 0){
				toast("为了别人更好了解，必须要有文字说明");
				break;
			}
			HashMap<String,String> extra = new HashMap<String,String>();
			extra.put("story", this.storyId);
			if (imageName == null) {
				// An empty string marks a post without an image.
				extra.put("image","");
			}else{
			extra.put("image", imageName);
			}
			extra.put("content", changeMsgText.getText().toString());
			// Stays disabled until onResponse or onFailure, which blocks duplicate posts.
			sendButton.setEnabled(false);
			requestServer(1112, "/article/create",extra);
			if(localImagePath != null){
				uploadImage();				
			}
			break;
		case R.id.main_back:
			navigateHome();
			break;
		case R.id.button_select_image:
			pickImage();
			break;
		case R.id.button_take_image:
			takePhoto();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);       
		setContentView(R.layout.ui_write_article);	   
		imageName = null;
        initViews();
        
		Bundle bundle = getIntent().getExtras();
		// The extras must hold "story" and "title"; getExtras returning null would throw here.
		actionType = bundle.getInt("action");
		storyId = bundle.getString("story");		
		((TextView)findViewById(R.id.main_top_title)).setText("发布动态及讨论");
		((TextView)findViewById(R.id.app_write_title)).setText(bundle.getString("title"));
		this.sendButton = ((Button)findViewById(R.id.main_button_send));
		sendButton.setOnClickListener(this);
		this.backButton = findViewById(R.id.main_back);
		backButton.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0){ 
			navigateHome();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onFailure(int errorId){
		sendButton.setEnabled(true);
		super.onFailure(errorId);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/*
	 * HttpClient2 Image upload callback
	 */
	@Override
	public void onUploadInit(int fileSize) {
		Log.d("SelectPicActivity", "onUploadInit fileSize = " + fileSize);
		progressBar.setProgress(0);
		// Max is the size passed to onUploadInit, and onUploadProcess sets progress from sent, so
		// both must use the same unit.
		progressBar.setMax(fileSize);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		Log.d("SelectPicActivity", "enUploadDone length = " + responseCode + " filepath = " + message);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressBar.setVisibility(View.GONE);
		// Completion leaves the screen whatever responseCode is.
		navigateHome();
	}

	@Override
	public void onUploadError(int errCode, String msg) {
		Log.d("SelectPicActivity", "onDownError error code = " + errCode);
		toast("下载出错："+msg);
	}

	@Override
	public void onUploadProcess(int sent) {
		Log.d("SelectPicActivity", "onDownProcess download size = " +sent);
		progressBar.setProgress(sent);
	}
}
