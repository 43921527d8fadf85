/*
 * Activity screen for writing a new study entry or editing an existing one, either under a subject
 * (course) or as a free article when the subject id is "0". onCreate reads the launching intent's
 * extras, looks up the subject, and sets up the lesson picker, level spinner and action-bar type
 * list. Picking an image goes through the source dialog, the gallery or camera, then the crop
 * screen; handleCropResult saves the cropped bitmap and sets imageFileName. The confirm menu item
 * calls submitStudy. With an image set, the post goes as an HttpClient2 upload whose outcome
 * arrives through the FileTransferListener callbacks; without one, it goes through requestServer
 * and its reply arrives in onResponse.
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
import com.qualalio.gongyiguo.dao.SubjectTable;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.Study;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UiEditStudy extends BaseUiAuth implements View.OnClickListener, NumberPicker.Formatter, NumberPicker.OnValueChangeListener,FileTransferListener {
	
	/**
	 * The two entries of the image source dialog built in showImageSourceDialog: local image and
	 * take a new photo.
	 */
	private static final String[] imageSourceOptions={"本地图片","拍新照片"};
	/**
	 * onActivityResult's camera branch (request code 1) crops the picture from this file, and only
	 * when external storage is mounted.
	 */
	static final String captureImagePath=StoragePaths.facesDir+"/faceImage.jpg"; //拍照后图片存储路径
	/**
	 * Shared static cache; initViews uses it to load an existing study's image into
	 * uploadImageView by its name.
	 */
	public static final ImageCache imageCache=CacheManager.getImageCache();
	
	private SubjectTable subjectStore;
	private ProgressBar progressBar;
	private TextView subjectTitleView;
	private ImageView uploadImageView; //显示上传图片的控件
	private TextView titleEdit,contentEdit;
	private MenuItem confirmMenuItem; //最近点击的菜单项，发布时设定为不可用
	private NumberPicker lessonPicker;
	private Spinner levelSpinner;
	private String imageFileName,imageFilePath; //上传到服务器的图片名称(=customerid_filename)和实际需要上传的本地图片。
	
	/**
	 * Seeded from the intent extras in onCreate and sent as they stand in submitStudy; level is
	 * also the selected index of levelSpinner, typeId the selected action-bar navigation item.
	 */
	int level,typeId;
	/**
	 * lesson is 1-based: picker index 0 means lesson 1. It stays 0 for a free article, where the
	 * picker is hidden.
	 */
	private int action,lesson;
	/**
	 * A studyId that parses to a number above 0 makes submitStudy edit that entry; an absent id or
	 * "0" creates a new one.
	 */
	private String studyId,studyTitle,studyText,studyImage;
	private String subjectId,subjectTitle; //上一个页面传入的课程ID和名称
	private Subject subject; //此次学习所属的课程
	private String placeholder=null;
	/** 处理裁剪后返回的图片数据 */
	private void handleCropResult(Intent data) {
		Log.d("UiEditStudy","getImageToView intent = "+data.getExtras());
		Bundle extras=data.getExtras();
		if(extras!=null){
			Bitmap bitmap=(Bitmap)extras.getParcelable("data");
			BitmapDrawable drawable=new BitmapDrawable(bitmap);
			if(uploadImageView!=null)
				uploadImageView.setImageDrawable(drawable);
			// The timestamp has second resolution, so two crops within the same second give the
			// same file name.
			String nowTime=(new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
			imageFileName=customer.getId()+"_"+ApiHelper.hash(nowTime)+".jpg";//根据customerid和时间戳生成图片名称
			imageFilePath=BitmapFileStore.saveBitmap(bitmap,imageFileName);//保存图片到本地
		}
	}
	
	/**
	 * Only the MEDIA_MOUNTED state counts, so storage mounted read-only returns false.
	 */
	public static boolean isSdCardMounted() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}
	/** 初始化控件 */
	private void initViews(){
		contentEdit=(EditText)findViewById(R.id.edit_content);
		titleEdit=(EditText)findViewById(R.id.edit_title);
		subjectTitleView=(TextView)findViewById(R.id.subject_title);
		uploadImageView=(ImageView) findViewById(R.id.upload_imageview);
		titleEdit.setText(studyTitle);
		// By the time this runs, onCreate has already replaced subjectTitle with the free-article
		// label or the stored subject's title.
		subjectTitleView.setText("[所属课程] "+subjectTitle);
		contentEdit.setText(studyText);
		progressBar=(ProgressBar) findViewById(R.id.progress);
		uploadImageView.setOnClickListener(this);
		Log.d("UiEditStudy","studyImage = "+studyImage);
		// The cached image shows only when editing an entry that has one; a later crop replaces
		// the drawable.
		if(studyImage!=null)
			imageCache.get(studyImage,uploadImageView);//显示学习图片
	}
	/** 发布或编辑学习内容 */
	private void submitStudy(){
		boolean isEdit=false;
		if(studyId!=null&&Integer.valueOf(studyId)>0){isEdit=true;}
		HashMap<String,String> postMap=new HashMap<String,String> ();
		postMap.put("level",String.valueOf(level));
		postMap.put("lesson",String.valueOf(lesson));
		postMap.put("typeId",String.valueOf(typeId));
		// subject stays null only for a free article (subjectId "0"), so the server gets "0" in
		// that case.
		postMap.put("subjectId",subject==null?"0":subject.getId());
		postMap.put("lang",String.valueOf(lang));
		postMap.put("typeId",String.valueOf(typeId));
		postMap.put("title",titleEdit.getText().toString());
		postMap.put("desc",contentEdit.getText().toString());
		// The button is re-enabled at the end of onResponse, in onFailure or in onUploadError.
		// onUploadDone re-enables it only through onUploadError, as on success it closes the screen.
		if(confirmMenuItem!=null) //在发送后禁用发布按钮，避免重复点击
			confirmMenuItem.setEnabled(false);
		// With an image, the request goes as a multipart upload through HttpClient2. Its outcome
		// arrives in onUploadDone/onUploadError, not in onResponse. Without an image, requestServer
		// ids 1142 and 1146 route the reply to onResponse.
		if(imageFileName!=null){ //如果成功选择了图片
			// The form field carries only the generated name; the file bytes go in the multipart
			// part named "image", read from imageFilePath.
			postMap.put("image",imageFileName);//绑定服务器端保存的照片信息
			HttpClient2 httpClient=HttpClient2.getInstance();
			httpClient.setListener(this);//设定监听器
			if(isEdit){
				// studyId is added only when editing, on both the upload and plain-request paths.
				postMap.put("studyId",studyId);
				httpClient.uploadFile(imageFilePath,"image",ApiHelper.buildUrl("/study/edit"),postMap);
			}
			else
				httpClient.uploadFile(imageFilePath,"image",ApiHelper.buildUrl("/study/create2"),postMap);					
		}
		else{
			if(isEdit){
				postMap.put("studyId",studyId);
				requestServer(1146,"/study/edit",postMap);
			}
			else
				requestServer(1142,"/study/create2",postMap);					
		}
	}
	@Override
	public void onResponse(int id,ResponseParser parser){
		super.onResponse(id,parser);
		// This local variable is separate from the activity's customer field, which openUserPage
		// and handleCropResult read.
		Customer customer = null;
		switch(id){
		// Reply to a plain create: code 10000 is success, 10001 means the user is not logged in,
		// and anything else is reported as unknown.
		case 1142:
		if(parser.getCode().equals("10000"))
			{Log.d("UiEditStudy","Upload success!");
			toast("发布成功");
			// The push topic is built from the new study's id in the reply.
			MiPushClient.subscribe(this.getApplication(),"title_"+((Study)parser.getModel("Study")).getId(),null);
			setResult(RESULT_OK);
			// Unlike the edit branch, this one does not call finish; it starts the user page
			// instead.
			openUserPage();//进入用户自己页面
			}
		else if(parser.getCode().equals("10001"))
			{Log.d("UiEditStudy","you must login first!");
			toast("需要你先登陆才能发布信息");
			}
		else {Log.d("UiEditStudy","unkowne error!");
			toast("未知错误");
		}
		break;
		// Only a customer with a non-null name is stored. It is copied into the session, marked
		// logged in, set as the push alias by its id, and saved to the local database. Any
		// exception is printed and otherwise ignored.
		case 1102:try{customer=(Customer)parser.getModel("Customer");
		if((customer!=null)&&(customer.getName()!=null)){
			Log.d("UiEditStudy","login from server sucess!");
			CustomerSession.copyCustomer(customer);
			CustomerSession.setLoginState(true);
			MiPushClient.setAlias(this.getApplication(),customer.getId(), null);
			Log.w("UiEditStudy","Save current customer to local datebase");
			new CustomerDao(this).saveCustomer(customer);
		}
		}
		catch(Exception e){e.printStackTrace();}
		break;
		// Reply to a plain edit: on success the result is set to OK and the screen closes.
		case 1146:if(parser.getCode().equals("10000"))
			{Log.d("UiEditStudy","Edit success!");
			toast("编辑成功");
			setResult(RESULT_OK);
			finish();
			}
		else if(parser.getCode().equals("10001"))
			{Log.d("UiEditStudy","you must login first!");
			toast("需要你先登陆才能发布信息");
			}
		else {Log.d("UiEditStudy","unkowne error!");
			toast("未知错误");
		}
		break;
		}
		// This runs after every reply id, including 1102, so any reply re-enables the publish
		// button.
		if(confirmMenuItem!=null)
			confirmMenuItem.setEnabled(true);//回发完成后要取消禁用发布按钮
	}
	/** 启用图片裁剪程序 */
	public void startCrop(Uri uri){
		Intent intent=new Intent("com.android.camera.action.CROP");
		Log.d("UiEditStudy","PhotoCrop uri = "+uri);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 400);
		intent.putExtra("aspectY", 300);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent,2);
	}
	@Override	//作为文件上传的监听器，(上传进度，错误停，上传完成)
	public void onUploadInit(int fileSize) {
		Log.d("UiEditStudy","onUploadInit fileSize = "+fileSize);
		progressBar.setProgress(0);
		progressBar.setMax(fileSize);
		progressBar.setVisibility(View.VISIBLE);
	}
	@Override
	public void onUploadError(int errorCode,String msg) {
		Log.d("UiEditStudy","onDownError error code = "+errorCode);
		progressBar.setVisibility(View.GONE);
		if(confirmMenuItem!=null)
			confirmMenuItem.setEnabled(true);//出错后要取消禁用发布按钮
		toast("下载出错："+msg);
	}
	@Override
	public void onUploadProcess(int sent) {
		Log.d("UiEditStudy","onDownProcess download size = "+sent);
		progressBar.setProgress(sent);
	}
	@Override
	public void onUploadDone(int responseCode,String message) {
		Log.d("UiEditStudy","enUploadDone length = "+responseCode+" filepath = "+message);
		// The reply is the envelope a plain request gets; only code 10000 means published.
		try{ServiceResult reply=ApiHelper.parse(message);
			if(!"10000".equals(reply.getCode())){onUploadError(responseCode,reply.getMessage());return;}
		}
		catch(JSONException e){onUploadError(responseCode,message);return;}
		// Only reached when the reply code is 10000. Unlike the plain-create path, this one
		// neither subscribes to a push topic nor opens the user page; it just closes the screen.
		progressBar.setVisibility(View.GONE);
		setResult(RESULT_OK);
		toast("发布成功");
		finish();//完成后退出编辑窗口
	}
	@Override
	public void onFailure(int errorCode) {
		Log.d("UiEditStudy","Upload error!");
		if(confirmMenuItem!=null)
			confirmMenuItem.setEnabled(true);//出错后要取消禁用发布按钮
			super.onFailure(errorCode);
	}
	@Override //格式化选择器的显示项，这里主要实现课时的显示
	public String format(int value) {
		String displayText=String.valueOf(value);
		if(value<10)
			displayText="0"+displayText;
		return displayText;
	}
	@Override //发布页面完成后再返回用户个人页面
	public void openUserPage() {
		Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(this, UiUser.class);
		Bundle data=new Bundle();
		data.putInt("customer",Integer.valueOf(customer.getId()));
		intent.putExtras(data);
		this.startActivity(intent);
	}
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		// Request codes: 0 is a gallery pick and 1 a camera shot; both lead to startCrop, whose
		// result comes back under 2.
		switch(requestCode){
		case 0:if(resultCode!=RESULT_CANCELED){//从相册图片返回
			Log.d("UiEditStudy","Get image from gellery : "+data.getData());
			startCrop(data.getData()); //启动裁剪过程，跳转到case 2
		}
		break;
		case 1:Log.d("UiEditStudy","Get image from capture: result = "+resultCode);
		if(resultCode!=RESULT_CANCELED){//成功拍照
			// The camera wrote its picture to captureImagePath on external storage, so without a
			// mounted card there is nothing to crop.
			if(isSdCardMounted())
				startCrop(Uri.fromFile(new File(captureImagePath)));//启动裁剪过程，跳转到case 2
			else
				Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
		break;
		case 2: Log.v("UiEditStudy"," get crop data= "+data);//从裁剪后返回
		if(resultCode!=RESULT_CANCELED){
			if(data!=null){
				handleCropResult(data);//处理上传图片
				}
			}
		break;
		default:break;
		}
		// The base class gets every result, whichever branch ran.
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override //绑定图片打开选择菜单的监听
	public void onClick(View v) {
		int viewId=v.getId();
		switch(viewId){
		// Both the select-image button id and the preview image itself open the same source
		// dialog.
		case R.id.button_select_image:case R.id.upload_imageview: showImageSourceDialog();break;
		default:break;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_write_study);
		Bundle bundle=this.getIntent().getExtras();
		// The extras must be present, "level" must be a numeric string and "subjectId" must be
		// non-null, or the lines below throw.
		action=bundle.getInt("action");
		level=Integer.valueOf(bundle.getString("level"));
		if(bundle.getString("typeId")!=null)
			typeId=Integer.valueOf(bundle.getString("typeId"));
		else typeId=0;
		studyId=bundle.getString("studyId");
		studyTitle=bundle.getString("studyTitle");
		studyText=bundle.getString("studyText");
		studyImage=bundle.getString("studyImage"); 
		subjectId=bundle.getString("subjectId");
		subjectTitle=bundle.getString("subjectTitle");
		// Subject id "0" marks a free article: subject stays null, and the "free radio" label
		// replaces the passed title.
		if(subjectId.equals("0")){//自由文
			subjectTitle="自由电台";
		}
		else{
			subjectStore=new SubjectTable(this);
			subject=subjectStore.getSubject(subjectId);
			subjectTitle=subject.getTitle();			
		}
		//-----关于课时-----
		lesson=0;
		lessonPicker=(NumberPicker)findViewById(R.id.lessonpicker);
		if(subjectId.equals("0")){
			lessonPicker.setVisibility(View.GONE);
		}
		else{
			// The subject's comment field is parsed as a number and the next lesson follows it: a
			// comment of "3" gives lesson 4, shown at picker index 3 as "第4课".
			lesson=Integer.valueOf(subject.getComment())+1;
			ArrayList<String> lessonList=new ArrayList<String>();
			// Fifty labels, "第1课" to "第50课"; index i shows lesson i+1.
			for(int i=0;i<50;i++){
				lessonList.add("第"+String.valueOf(i+1)+"课");
			}
			lessonPicker.setVisibility(View.VISIBLE);
			lessonPicker.setDisplayedValues(lessonList.toArray(new String[0]));
			lessonPicker.setFormatter(this);
			lessonPicker.setOnValueChangedListener(this);
			lessonPicker.setMaxValue(lessonList.size()-1);
			lessonPicker.setMinValue(0);
			// The next lesson is preselected; its index lesson-1 must fall in 0..49.
			lessonPicker.setValue(lesson-1);
		}
		//-----关于等级------
		levelSpinner=(Spinner)findViewById(R.id.spin_level);
		ArrayAdapter<CharSequence> levelAdapter=ArrayAdapter.createFromResource(this,R.array.study_level,android.R.layout.simple_spinner_item);
		levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		levelSpinner.setAdapter(levelAdapter);
		// level is used directly as a position in the R.array.study_level entries.
		levelSpinner.setSelection(level,true);
		levelSpinner.setOnItemSelectedListener(new StudyLevelListener(this));
		//-----关于类型-----
		ArrayAdapter<CharSequence> typeAdapter;
		// A member value from 10 to 19 gets the admin type list, any other value the regular one;
		// for example, "12" gives the admin list and "20" the regular one.
		if((Integer.valueOf(customer.getMember())>=10)
				&&(Integer.valueOf(customer.getMember())<20))
			typeAdapter=ArrayAdapter.createFromResource(this,R.array.study_admintype,android.R.layout.simple_spinner_dropdown_item);
			else
				typeAdapter=ArrayAdapter.createFromResource(this,R.array.study_type,android.R.layout.simple_spinner_dropdown_item);
		if(actionBar!=null){
			if(subjectId.equals("0"))
				actionBar.setTitle("自由文章");
			else
				actionBar.setTitle("增加课时");
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setListNavigationCallbacks(typeAdapter,new StudyTypeListener(this));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setSelectedNavigationItem(typeId);
			}
		//---------------------
		imageFileName=null;//上一次使用遗留的名称设为null
		imageFilePath=null;
		initViews();
		loginSaved();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_study, menu);
		return super.onCreateOptionsMenu(menu);
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Only the first back-key event cancels and closes the screen; held-key repeats don't
			// repeat it. The event is still passed to the base class.
			if(event.getRepeatCount()==0){setResult(RESULT_CANCELED);finish();}
			break;
		}		
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Set for every selected item, including help and home, so the button that gets disabled
		// is whichever item was tapped last.
		confirmMenuItem=item;
		int id = item.getItemId();
		Bundle bundle=new Bundle();
		switch(id){
		case R.id.action_help:
			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.setClass(this, UiStudy.class);
			// The help screen is a UiStudy page opened with a fixed study id.
			bundle.putString("studyId","1004");
			intent.putExtras(bundle);
			this.startActivity(intent);
		break;//帮助页面
		// Only the content must be non-empty; an empty title is still submitted.
		case R.id.action_confirm:if(contentEdit.getText().toString().length()==0) //内容不能为空
			toast("为了别人更好了解，必须要有文字说明");
			else
				submitStudy();
		break;
		case android.R.id.home:setResult(RESULT_CANCELED);finish();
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
	@Override //响应课时选择器的改变值
	public void onValueChange(NumberPicker picker,int oldVal,int newVal) {
		// Turns the 0-based picker index into the 1-based lesson, so index 0 gives lesson 1 and
		// the title "第1课时".
		lesson=newVal+1;
		actionBar.setTitle("第"+lesson+"课时");
	}	
	/**
	 * The item and cancel handlers are separate listener classes given this activity.
	 */
	public void showImageSourceDialog(){
		new AlertDialog.Builder(this).setTitle("选择图片")
		.setItems(imageSourceOptions,new StudyImageSourceListener(this))
		.setNegativeButton("取消",new CancelClickListener(this)).show();
	}
}
