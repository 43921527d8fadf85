/*
 * Shows one study lesson with its list of voice recordings, and lets the user play, record and
 * reply inside a live chat room. onCreate fills the screen from the local StudyDao copy or from
 * intent extras, then asks /study/view (1141); onResponse refreshes the fields from that reply and
 * chains /record/refresh (1202), which saves the fetched records and reloads the shared records
 * list in place. Tapping a row plays audio through one reused MediaPlayer: prepareAsync, then
 * onPrepared starts it, and onCompletion taps the row above. toggleRecording starts or stops a
 * MediaRecorder and puts a new Record at the top of the list. The playState and stateKey fields
 * gate every click, the back key and the exits, while handler runs the posted countdown, ticker
 * and auto-play tasks.
 */
package com.qualalio.gongyiguo.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.util.CacheManager;

import com.qualalio.gongyiguo.adapter.RecordListAdapter;
import com.qualalio.gongyiguo.adapter.UserFaceAdapter;
import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.BaseUiAuth;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.dao.RecordDao;
import com.qualalio.gongyiguo.dao.RecordTimeDao;
import com.qualalio.gongyiguo.dao.StudyDao;
import com.qualalio.gongyiguo.model.Record;
import com.qualalio.gongyiguo.model.Study;
import com.qualalio.gongyiguo.model.User;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.gongyiguo.util.BitmapFileStore;
import com.qualalio.gongyiguo.util.ChatServiceHelper;
import com.qualalio.gongyiguo.util.TimeUtil;
import com.qualalio.qianyan.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * @Description 课程详解
 */
public class UiStudy extends BaseUiAuth implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	ListView recordListView;
	Button recordButton;
	private ListView replyListView;
	TextView noticeView;
	private TextView subtitleView;
	private TextView textView;
	private ImageView userImageView;
	private ImageView studyImageView;
	private Button stateButton;
	/**
	 * Room state, one of "close", "open" or "lock", applied through applyState. "lock" blocks
	 * every way out of the screen, and "close" stops face taps from starting a reply.
	 */
	private String stateKey = "close";
	private TextView userNameView;

    private TextView titleView;
	private TextView userTimeView;
	private TextView memberView;
	private GridView faceGridView;
	/**
	 * Raw list of Record objects shared by reference with recordAdapter, so it is changed in place
	 * and never reassigned. New recordings go in at index 0, and onCompletion walks toward index
	 * 0.
	 */
	ArrayList records;
	/**
	 * Backs tempRecordAdapter and the reply list; the 1209 response refills it from
	 * recordDao.getTopRecords.
	 */
	private ArrayList tempRecords;
	private ArrayList recordTimes;
	UserFaceAdapter faceAdapter;
	private BroadcastReceiver localReceiver;
	RecordListAdapter recordAdapter;
	private RecordListAdapter tempRecordAdapter;
	private RecordDao tempRecordDao;
	RecordDao recordDao;
	RecordTimeDao recordTimeDao;
	/**
	 * One player is reused for every clip: playAudio resets it before each new source, and
	 * onDestroy releases it and sets it to null.
	 */
	MediaPlayer mediaPlayer = null;
	MediaRecorder mediaRecorder;
	ProgressBar soundLevelBar;
	/**
	 * Label put back on the record button whenever playback or recording stops.
	 */
	String defaultButtonText = null;
	private String playPath = null;
	/**
	 * 0 idle, 1 playing, 2 recording, 3 uploading, going by the toasts. Row taps, the subtitle
	 * link, the home item and the back key are refused in 1, 2 and 3.
	 */
	int playState = 0;

    /**
     * Static, so one image cache is shared by every instance of this screen.
     */
    public static final ImageCache imageCache = CacheManager.getImageCache();

	/**
	 * The recording in progress or made last. The next recording start deletes its file and, if it
	 * is still unsynced, takes it out of records.
	 */
	Record newRecord;
	Study study;
    String replyId;
	String replyName;
	/**
	 * Below 0 a new recording is a top-level post, with reply "0". At 0 or above it becomes a
	 * reply to replyId/replyName: an author tap sets 1, a face tap sets the grid position.
	 */
	int replyIndex = -1;

    private int insertPosition;
	int playPosition;
	/**
	 * Row last long-pressed, so the 1207 reply knows which record's top flag to flip.
	 */
	private int clickedIndex = 0;
    private boolean locked = false;
	private int pendingCount = 0;
    private String title = null;
    private String subtitle = null;
    private String notice = null;
	private String subjectId = null;
	private String level;
	private String lesson;
	private String desc = null;
	String studyId;
    private String authorId = null;
	private String authorName = null;
	private String memberLevel = null;
	private String beginTime = null;
	private String typeId;
	private int duration;
	/**
	 * Copy of duration taken when playback starts.
	 */
	int savedTime;
	/**
	 * Wall-clock start of the current recording. The stop branch turns the elapsed time into whole
	 * seconds, for example 12,500 ms becomes "12".
	 */
	long recordStartTime;
	/**
	 * Update time of the newest known record, sent to /record/refresh. It starts at "0" when
	 * nothing is cached and is replaced by the first fetched record's uptime.
	 */
	private String uptime = "0";
	private String audioDir;
	private String audioFileName;
    private String mainImageUrl;
	private String faceUrl;
	private ImageSDCardCache imageSdCache = null;
    ArrayList<User> faces;
    private StudyDao studyDao;

	Typeface typeface;

	/**
	 * 播放、录音与界面更新的消息处理
	 */
	final StudyMessageHandler handler = new StudyMessageHandler(this,
			this);

	/**
	 * 显示界面，第一步检查本课程是否在本地存储中，
	 * 第二部异步加载服务器的课程内容更新。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_study2);
		// Starts closed on every create; only a level of 0 or below opens it further down.
		stateKey = "close";
        ((BaseApp) getApplication()).acquireWakeLock();

		typeface = Typeface.createFromAsset(getAssets(),
				"fontawesome-webfont.ttf");

		study = null;
		playingRecord = null;

		// Two ways in: a "studyId" extra loads the cached study, and with no such extra every
		// field comes from the extras. If the cache misses, every field except level stays null
		// until the 1141 reply.
		Bundle bundle = getIntent().getExtras();
		studyDao = new StudyDao(UiStudy.this);
		studyId = bundle.getString("studyId");
		if (studyId != null){
			level = bundle.getString("level");
			study = studyDao.getStudyById(studyId);
			if (study != null){
				title = study.getTitle();
				subtitle = study.getSubTitle();
				subjectId = study.getSubjectId();
				desc = study.getDesc();
				studyId = study.getId();
				typeId = study.getTypeId();
				level = study.getLevel();
				lesson = study.getLesson();
				authorId = study.getAuthor();
				authorName = study.getName();
				beginTime = study.getBeginTime();
				memberLevel = study.getMember();
				faceUrl = study.getFace();
				mainImageUrl = study.getMainImage();
			}
		} else {
			title = bundle.getString("title");
			subtitle = bundle.getString("subtitle");
			subjectId = bundle.getString("subjectId");
			desc = bundle.getString("desc");
			studyId = bundle.getString("id");
			typeId = bundle.getString("typeId");
			level = bundle.getString("level");
			lesson = bundle.getString("lesson");
			authorId = bundle.getString("author");
			authorName = bundle.getString("name");
			beginTime = bundle.getString("time");
			memberLevel = bundle.getString("member");
			faceUrl = bundle.getString("face");
			mainImageUrl = bundle.getString("image");
		}

		// The server copy is asked for at once even when a local copy exists; case 1141 in
		// onResponse overwrites the fields and saves the copy.
		HashMap params = new HashMap();
		params.put("studyId", String.valueOf(studyId));
		params.put("customerId", customer.getId());

		requestServer(1141, "/study/view", params);
	    if (this.actionBar != null) {
	    	this.actionBar.setDisplayHomeAsUpEnabled(true);
	    	this.actionBar.setDisplayShowHomeEnabled(false);
	    }

		// The three DAOs use the same classes on different table names; tempRecordDao is not read
		// anywhere in this class.
		recordDao = new RecordDao(UiStudy.this, "records");
		tempRecordDao = new RecordDao(UiStudy.this, "temp_records");
		recordTimeDao = new RecordTimeDao(UiStudy.this, "record_time");

		// Cached records fill the list before any server reply. The first entry's uptime becomes
		// the lower bound for the refresh request.
		records = recordDao.getRecordsByStudyId(studyId);

		if (records.size() > 0) {
			uptime = ((Record) records.get(0)).getUptime();
		}

		recordTimes = recordTimeDao.getRecordTimesByDate(TimeUtil
				.currentDate());
		
		// The handler is also registered as the application's main handler; onResume registers it
		// again after another screen may have replaced it.
		setHandler(this.handler);
		BaseApp.setMainHandler(this.handler);
		soundLevelBar = (ProgressBar) this.findViewById(R.id.sound_level);
		soundLevelBar.setMax(100);
		soundLevelBar.setProgress(0);

		recordAdapter = new RecordListAdapter(UiStudy.this,
				records, this.handler);
		recordAdapter.setProgressBar(soundLevelBar);

		this.recordListView = (ListView) this.findViewById(R.id.record_list);
		this.recordListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this.recordListView.setOnItemClickListener(this);
		recordListView.setTag("normal");
		// Long-press (set or clear the top flag) is given to members of level 20 or more, or to
		// the study's author.
		if (Integer.valueOf(this.customer.getMember()).intValue() >= 20){
			recordListView.setOnItemLongClickListener(this);
		} else if (authorId != null && authorId.equals(customer.getId())){
			recordListView.setOnItemLongClickListener(this);
		}
		
		recordListView.setAdapter(recordAdapter);

		titleView = (TextView) this.findViewById(R.id.study_title);
		if (title != null){
			titleView.setText(title);
		}
		
		this.noticeView = (TextView) this.findViewById(R.id.study_notice);
		this.noticeView.setTypeface(typeface);
		if (notice != null){
			this.noticeView.setText(this.getString(R.string.fa_bell_o) + " "
					+ notice);
			this.noticeView.setVisibility(View.VISIBLE);
		} else {
			this.noticeView.setVisibility(View.GONE);
		}

		subtitleView = (TextView) this.findViewById(R.id.study_subtitle);
		subtitleView.setTypeface(typeface);
		if (subtitle != null){
			this.subtitleView.setText(this.getString(R.string.fa_th_list)+"专题> "+subtitle);
		}
		subtitleView.setOnClickListener(this);
		
		this.textView = (TextView) this.findViewById(R.id.study_text);
		textView.setVisibility(View.VISIBLE);
		if (desc != null){
			// Text with a newline is shown as it stands; text without one is parsed as HTML. A
			// newline is added after it on this first display.
			if (desc.indexOf('\n', 0) >= 0 ){
				textView.setText(desc+"\n");
			} else {
				textView.setText(Html.fromHtml(desc)+"\n");
			}
		}

		// The face list starts empty, so resizeFaceGrid makes the grid 0 px wide with 0 columns
		// until it is called again.
		faces = new ArrayList();
		this.faceGridView = (GridView) this.findViewById(R.id.facelist);
		this.faceGridView.setOnItemClickListener(this);
		this.faceGridView.setOnItemLongClickListener(this);
		
		this.faceAdapter = new UserFaceAdapter(getApplicationContext(), faces);
		this.resizeFaceGrid();
		this.faceGridView.setAdapter(faceAdapter);

		stateButton = (Button) findViewById(R.id.button_state);
		stateButton.setText(this.getString(R.string.fa_power_off));
		stateButton.setTypeface(typeface);
		stateButton.setOnClickListener(this);
		
		recordButton = (Button) findViewById(R.id.button_record);
		// A null level counts as 1. Level 2 selects retelling, 3 discussion, and anything else
		// reading, each setting the action bar title. The button label is then replaced by the
		// fa_comment glyph, so only the title depends on the level.
		int levelId = 0;
		if (level == null){
			levelId = 1;
		} else {
			levelId = Integer.valueOf(level);
		}
		
		if (levelId == 2){
			this.defaultButtonText = "复述";
			this.actionBar.setTitle("复述故事");
		} else if (levelId == 3){
			this.defaultButtonText = "讨论";
			this.actionBar.setTitle("主题发挥");
		} else {
			this.defaultButtonText = "朗读";
			this.actionBar.setTitle("朗读练习");
		}
		this.defaultButtonText = this.getString(R.string.fa_comment);
		recordButton.setText(this.defaultButtonText);
		recordButton.setOnClickListener(this);
		recordButton.setTypeface(typeface);

		userImageView = (ImageView) this.findViewById(R.id.user_face);
		userImageView.setOnClickListener(this);

		studyImageView = (ImageView) this.findViewById(R.id.study_image);
        userNameView = (TextView) this.findViewById(R.id.user_name);
        userNameView.setOnClickListener(this);
        userTimeView = (TextView) this.findViewById(R.id.user_time);
        memberView = (TextView) this.findViewById(R.id.user_member);

		if (authorName != null){
		    this.userNameView.setText(authorName);
		}

		// The server can send the literal text "null" for an unset time, so that is treated like a
		// missing value.
		if (beginTime != null && !beginTime.equals("null"))
			this.userTimeView.setText(TimeUtil.toDateOnly(beginTime));
		else this.userTimeView.setText("");

		if (memberLevel != null){
			int member = 0;
			member = Integer.valueOf(memberLevel);
			// The "导" badge appears for member levels 20 to 29; any other level hides the badge
			// but keeps its space (INVISIBLE).
			if (member >= 20 && member < 30){
				memberView.setText("导");
			} else
				memberView.setVisibility(View.INVISIBLE);
		}

		// A level of 0 or below opens the room straight away; otherwise it stays closed.
		if (level != null && Integer.valueOf(level) <= 0){
			stateKey = "open";
		}
		
		applyState(stateKey);

		imageSdCache = CacheManager.getImageSDCardCache();

		imageCache.get(faceUrl, userImageView);
		userImageView.setVisibility(View.VISIBLE);

        if (mainImageUrl != null) {
            mainImageUrl.replace("thumb", "main");
            imageCache.get(mainImageUrl, studyImageView);
            studyImageView.setVisibility(View.VISIBLE);
        } else {
            studyImageView.setVisibility(View.GONE);
        }

		// No row is playing yet (-1). The first file name is the hash of the user name plus the
		// current millis with ".3gp"; toggleRecording builds a fresh name for each recording.
		playState = 0;
		playPosition = -1;
		audioDir = BitmapFileStore.getCachePath("/");
		recordStartTime = System.currentTimeMillis();
		audioFileName = ApiHelper.hash(this.customer.getName()
				+ String.valueOf(recordStartTime)) + ".3gp";
		this.mediaPlayer = new MediaPlayer();

		// Subscribes to the push topic for this study and joins its chat room. The room is left on
		// the subtitle link, home, back and in onDestroy.
		MiPushClient.subscribe(this.getApplication(), "study_"+studyId, null);
		ChatServiceHelper.enterRoom(getApplication(), studyId);

		// Auto-play is posted for 3 s later; onDestroy removes it in case the screen closes first.
		pendingTask = new StudyAutoPlay(this);
		handler.postDelayed(pendingTask, 3000);
	}

	private Runnable pendingTask;

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 注销广播接收
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Paired with the registration in onResume, which makes a new receiver each time, so each
		// register has one unregister.
		unregisterReceiver(this.localReceiver);
	}

	/**
	 * 处理请求返回的结果
	 */
	@Override
	public void onResponse(int resultCode, ResponseParser parser) {
		super.onResponse(resultCode, parser);

		// Request codes: 1152 delete, 1141 view study, 1201/1202 refresh records, 1209 top
		// records, 1207 set top, 1204 like.
		switch (resultCode) {
		case 1152:
			if (parser.getCode().equals("10000")) {
				toast("成功删除");
			} else {
				toast("无法删除");
			}
			
			// The local copy is removed and the screen closes with RESULT_OK whatever the server's
			// answer, after the toast reports it.
			studyDao.deleteStudy(study);
			setResult(Activity.RESULT_OK);
			this.finish();
			break;

		case 1141:
			try {
				// Code 10009 only shows a toast; parsing still goes on, and a missing model ends
				// in the catch below.
				if (parser.getCode().equals("10009")){
					toast("文章不存在，请退出！");
				}
				
				study = (Study) parser.getModel("Study");
                // Status is forced to "0" before the copy is saved to the local store.
                study.setStatus("0");
				studyDao.saveStudy(study);
			    title = study.getTitle();
			    subtitle = study.getSubTitle();
			    subjectId = study.getSubjectId();
			    desc = study.getDesc();
				studyId = study.getId();
				authorId = study.getAuthor();
				typeId = study.getTypeId();
				authorName = study.getName();
				lesson = study.getLesson();
				level = study.getLevel();
				memberLevel = study.getMember();
				beginTime = study.getBeginTime();
				faceUrl = study.getFace();
                mainImageUrl = study.getMainImage();

				// Gives the author long-press here as well, for when the author was unknown at
				// onCreate because the study was not cached.
				if (authorId != null && authorId.equals(customer.getId())){
					recordListView.setOnItemLongClickListener(this);
				}
				
				if (title != null){
				     titleView.setText(title);
				}

				if (subtitle != null){
				     this.subtitleView.setText(this.getString(R.string.fa_th_list)+"专题> "+subtitle);
				}

				if (desc != null){
					// Same plain-or-HTML choice as onCreate, but without the trailing newline.
					if (desc.indexOf('\n', 0) >= 0 ){
						textView.setText(desc);
					} else {
						textView.setText(Html.fromHtml(desc));
					}
				}
			    
			    if (authorName != null){
			    	this.userNameView.setText(authorName);
			    }
			    
				if (beginTime != null && !beginTime.equals("null"))
					this.userTimeView.setText(TimeUtil.toDateOnly(beginTime));
				else this.userTimeView.setText("");
				
				if (memberLevel != null){
					int member = 0;
					member = Integer.valueOf(memberLevel);
					if (member >= 20 && member <= 30){
						memberView.setText("导");
					} else
						memberView.setVisibility(View.INVISIBLE);
				}

				imageCache.get(faceUrl, userImageView);
				userImageView.setVisibility(View.VISIBLE);

                if (mainImageUrl != null){
                    imageCache.get(mainImageUrl, studyImageView);
                    studyImageView.setVisibility(View.VISIBLE);
                } else {
                    studyImageView.setVisibility(View.GONE);
                }

                // Record updates are fetched only after the study reply arrives, so each view
                // request, including the one after an edit, also refreshes the list.
                refreshRecords();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1201:
		case 1202:
			try {
				int count = 0;
				// Every fetched record is saved as synced with status 3, then the list is rebuilt
				// from the store for this study. An empty reply makes get(0) throw, which the
				// catch turns into a plain break.
				ArrayList fetchedRecords = parser.getModelList("Record");
				if (fetchedRecords != null) {
					uptime = ((Record) fetchedRecords.get(0)).getUptime();
					for (Iterator it = fetchedRecords.iterator(); it.hasNext();) {
						Record record = (Record) it.next();
						count++;
						record.setSync(true);
						record.setStatus(3);
						recordDao.saveRecord(record);
					}

					insertPosition = 0;
					ArrayList recordList = recordDao
							.getRecordsByStudyId(studyId);
					// Cleared and refilled rather than replaced, because recordAdapter holds this
					// same list object.
					records.clear();
					records.addAll(insertPosition, recordList);
					recordAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				break;
			}
			break;

		case 1209:
			try {
				int count = 0;
				ArrayList fetchedRecords = parser.getModelList("Record");
				if (fetchedRecords != null) {
					uptime = ((Record) fetchedRecords.get(0)).getUptime();
					for (Iterator it = fetchedRecords.iterator(); it.hasNext();) {
						Record record = (Record) it.next();
						count++;
						record.setSync(true);
						record.setStatus(3);
						recordDao.saveRecord(record);
					}

					// Same save-and-reload pattern as 1202, but into the reply list. That list is
					// then resized to fit all its rows.
					tempRecords.clear();
					ArrayList recordList = recordDao
							.getTopRecords(studyId);
					tempRecords.addAll(0, recordList);

					tempRecordAdapter.notifyDataSetChanged();
					fitListHeight(replyListView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 1207:
			if (parser.getCode().equals("10000")){
				// On success the top flag flips locally, "0" to "1" or back, for the row saved by
				// onItemLongClick.
				Record record = (Record) records.get(clickedIndex);
				if (record.getTop().equals("0")){
					toast("推荐成功!");
					record.setTop("1");
					recordDao.saveRecord(record);
				} else {
					toast("取消推荐!");
					record.setTop("0");
					recordDao.saveRecord(record);
				}
				 
				recordAdapter.notifyDataSetChanged();
				
			} else {
				toast("推荐失败!");
			}

			break;
			
		case 1204:
			if (parser.getCode().equals("10000")){
				toast("点赞成功!");
			} else if (parser.getCode().equals("10001")){
				toast("好像不可以赞美自己哦，羞羞...");
			} else if (parser.getCode().equals("10002")){
				toast("重复点赞是无效的，很可惜...");
			}
			
			break;
		}
	}

	private long lastTick = 0;

	/**
	 * 播放录音，本地文件存在时优先播放本地文件，并开始计时
	 */
	public void playAudio(String url, String path) {

		// With neither source there is nothing to play, and the button and countdown are left as
		// they are.
		if (url == null && path == null)
			return;
		
		String play = url;
		// A cached file is played first when the path is longer than 4 characters and the file
		// exists; otherwise the URL streams.
		if (path != null && path.length() > 4){
			File file = new File(path);
			if (file.exists()){
				play = path;
			}
		}
		
		// reset returns the shared player to idle so it can take a new data source; the listeners
		// are set again each time.
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		try {
			mediaPlayer.setDataSource(play);
			// Prepares in the background; onPrepared starts playback once it is ready.
			mediaPlayer.prepareAsync();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The button shows the clip's full length, and StudyCountdown is posted at once on the
		// handler.
		recordButton.setText(TimeUtil.formatDuration(this.duration));
		savedTime = duration;

		handler.postDelayed(new StudyCountdown(UiStudy.this), 0);
	}

	/**
	 * 发送录音已读消息
	 */
	void markRecordRead(int index) {
		Record record = null;

		record = (Record) records.get(index);
		if (record == null)
			return;

		// Only records already on the server are reported as read. No case in onResponse handles
		// 1208, so nothing here acts on the reply.
		if (record.isSync()){
			HashMap params = new HashMap();
			params.put("recordId", String.valueOf(record.getId()));
			params.put("customerId",  customer.getId());
			requestServer(1208, "/record/read", params);
		}
	}

	/**
	 * 动态调整文章下所有评论的列表展示，适配内容数量
	 */
	public static void fitListHeight(ListView listView) {
		// Makes the list as tall as all its rows, so it can sit inside scrolling content. Each row
		// is measured with unspecified size (0, 0), and the dividers between rows are added; three
		// 80 px rows with 2 px dividers give 80 × 3 + 2 × 2 = 244.
		ListAdapter listAdapt = listView.getAdapter();
		if (listAdapt != null) {
			int height = 0;
			for (int i = 0; i < listAdapt.getCount(); i++) {
				View temp = listAdapt.getView(i, null, listView);
				if (temp != null) {
					temp.measure(0, 0);
					height += temp.getMeasuredHeight();
				}
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = height
					+ (listView.getDividerHeight() * (listAdapt.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	/**
	 * 文章内容课程点赞
	 */
	void agreeRecord(int index) {
		Record record = null;
		// Likes by list position; agreeRecordById below does the same by id for broadcast
		// messages. Both share code 1204.
		record = (Record) records.get(index);
		if (record == null) return;
		
		HashMap params = new HashMap();
		params.put("id", String.valueOf(record.getId()));
		params.put("customerId",  customer.getId());
		requestServer(1204, "/record/agree", params);
	}

	/**
	 * 课程评论点赞
	 */
	void agreeRecordById(String recordId) {
		HashMap params = new HashMap();
		params.put("id", recordId);
		params.put("customerId",  customer.getId());
		requestServer(1204, "/record/agree", params);
	}

    /**
	 * 设置伙伴评论为优质评论
     */
	private void setRecordTop(String recordId) {
		HashMap params = new HashMap();
		// The record id is sent under the "studyId" key; the reply is handled as 1207.
		params.put("studyId", recordId);
		params.put("customerId",  customer.getId());
		requestServer(1207, "/record/setTop", params);
	}

	/**
	 * 正在播放的录音
	 */
	Record playingRecord;

    /**
     * 播放完成后自动播放上一条录音
     */
	public void onCompletion(MediaPlayer mp) {
		// Playback state is cleared first, so the performItemClick below starts a new clip instead
		// of taking the stop path in onItemClick.
		playState = 0;
		recordButton.setText(this.defaultButtonText);
		if (playingRecord != null) {
			playingRecord.setPlaying(false);
		}

		// Auto-plays the entry just above the one that ended. For example, finishing index 3 plays
		// index 2, and finishing index 0 (or a record no longer in the list) stops.
		int nextIndex = records.indexOf(playingRecord) - 1;
		if (nextIndex >= 0) {
			View nextItem = recordListView.getChildAt(nextIndex);
			long childId = recordListView.getItemIdAtPosition(
					nextIndex);
			recordListView.performItemClick(nextItem, nextIndex,
					childId);
		}

        recordAdapter.notifyDataSetChanged();
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/**
	 * 播放已经打开的录音
	 */
	public void onPrepared(MediaPlayer mp) {
		Log.d("UiStudy", "mediaPlayer start");
		mediaPlayer.start();
	}

	/**
	 * 播放错误，记录日志
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Log.e("UiStudy", "MEDIA_ERROR_UNKNOWN" + extra);
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Log.e("UiStudy", "MEDIA_ERROR_SERVER_DIED" + extra);
			break;
		case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
			Log.e("UiStudy", "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK"
					+ extra);
			break;
		}
		// Returning false means MediaPlayer goes on to call onCompletion, so an error also resets
		// the state and moves to the row above.
		return false;
	}

	/**
	 * 点击头像或名字回复作者，点击专题进入专题，点击按钮录音或切换课程状态
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_face:
		case R.id.user_name:
			// Tapping the author sets a reply target, so the recording toggleRecording starts
			// becomes a reply to the author. If a clip is playing, the toggle only stops playback
			// and clears the target.
			replyIndex = 1;
			replyId = authorId;
			replyName = authorName;
			toggleRecording();
			break;

		case R.id.study_subtitle:
			// Leaving for the subject page needs the room unlocked and no playback, recording or
			// upload in progress; the chat room is left before the switch.
			if (stateKey.equals("lock")) {
				toast("等待课程结束才能退出！");
				break;
			}

			if (this.playState == 1) {
				toast("正在播放，请先停止");
				break;
			} else if (this.playState == 2) {
				toast("正在录音，请先停止");
				break;
			} else if (this.playState == 3) {
				toast("正在上传语音，请先稍等");
				break;
			}

			ChatServiceHelper.exitRoom(getApplication(), studyId);
			if (subjectId != null) {
				Bundle bundle = new Bundle();
				bundle.putString("subject", subjectId);
				bundle.putString("level", level);
				Intent intent = new Intent(this, UiSubject.class);
				// CLEAR_TOP with SINGLE_TOP brings back an existing subject screen instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.setAction(Intent.ACTION_VIEW);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;

		case R.id.button_record:
			// A plain button press makes a top-level recording; during recording (state 2) the
			// toggle stops it and clears the target anyway.
			if (playState == 0 || playState == 1) {
				replyIndex = -1;
			}
			toggleRecording();
			break;

		// Cycles close → open → lock → close, with unknown values going to close. Only the chat
		// service is told the next state and notice here; stateKey itself is not changed.
		case R.id.button_state: {
			String nextState;
			String message;
			if (stateKey.equals("close")) {
				nextState = "open";
				message = "已经开放，快来在线练习吧！";
			} else if (stateKey.equals("open")) {
				nextState = "lock";
				message = "已经锁定，结束才能离开！";
			} else if (stateKey.equals("lock")) {
				nextState = "close";
				message = "已经关闭，请等待开放通知！";
			} else {
				nextState = "close";
				message = "已经关闭，请等待开放通知！";
			}
			ChatServiceHelper.setRoomState(getApplication(), studyId, nextState);
			ChatServiceHelper.setRoomNotice(getApplication(), studyId, message);
			break;
		}
		}
	}

	/**
	 * 长按头像显示个人资料，长按文字设置伙伴评论
	 */
	public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
		// On the face grid a long-press opens that user's profile; on the record list it remembers
		// the row and toggles its top flag on the server.
		if (adapterView.getId() == R.id.facelist){
			User user = (User) faces.get(position);
			Bundle bundle = new Bundle();
			bundle.putInt("customer", Integer.valueOf(user.getId()));
			Intent intent = new Intent(this, UiUser.class);
			intent.setAction("com.qualalio.gongyiguo.PREVIEWUSER");
			intent.putExtras(bundle);
			this.startActivity(intent);
		} else {
			clickedIndex = position;
			Record record = (Record) records.get(position);
			if (record != null){
				setRecordTop(record.getId());
			}
		}

		return true;
	}
	
	/**
	 * 点击开始播放，再次点击结束播放
	 */
	public synchronized void onItemClick(AdapterView adapterView, View view, int position, long id) {
		if (adapterView.getId() == R.id.facelist) {

			// Face taps start a reply to that user only while the room is open or locked.
			if (!stateKey.equals("close")){
				User user = (User) faces.get(position);
				replyIndex = position;
				replyId = user.getId();
				replyName = user.getLongName();
			    
			    toggleRecording();
			}
        } else {
			// While uploading or recording the tap is refused. While playing, any row tap stops
			// the current clip instead of switching to the tapped one.
			if (this.playState == 3) {
				toast("正在上传录音，请稍等");
				return;
			} else if (this.playState == 2) {
				toast("正在录音，请稍等");
				return;
			} else if (this.playState == 1) {
				playState = 0;
				this.mediaPlayer.stop();
				if (playingRecord != null) {
					playingRecord.setPlaying(false);
					playingRecord = null;
					recordAdapter.notifyDataSetChanged();
				}
				recordButton.setText(this.defaultButtonText);
				return;
			}

			playState = 1;

			Record record = (Record) records.get(position);
			// The row's countdown starts from its stored length in seconds, and it is marked
			// playing before the adapter redraws.
			record.setTimeCount(Integer.valueOf(record.getTime()));
			record.setPlaying(true);
			playingRecord = record;
			// 定位到该项
			recordListView.setSelection(position);
			faceAdapter.notifyDataSetChanged();
			this.playPosition = position;
			recordAdapter.notifyDataSetChanged();
			this.duration = Integer.parseInt(record.getTime());
			// A length of zero or less stops here and puts the state back to idle without touching
			// the player.
			if (this.duration <= 0) {
				playState = 0;
				return;
			}
			String url = record.getUrl();
			// The cached file path comes from the record's file name, and playAudio picks it over
			// the URL when the file exists.
			playPath = BitmapFileStore.getCachePath(record.getFileName());
			this.playAudio(url, playPath);
		}
	}

	/**
	 * 应用课程状态
	 */
	final void applyState(String state) {
		// Only the three known states are stored. "free", or any other value, leaves stateKey as
		// it was and only changes the button icon.
		switch (state) {
		case "open":
			stateKey = "open";
			break;
		case "close":
			stateKey = "close";
			break;
		case "lock":
			stateKey = "lock";
			break;
		}

		// Only the study's author can press the state button; everyone else sees it disabled.
		boolean enabled = false;
		if (this.authorId != null && this.authorId.equals(this.customer.getId())) {
			enabled = true;
		}
		
		if (!enabled) {
			stateButton.setEnabled(false);

			// For non-authors the room state also controls recording: open and lock enable the
			// record button, close disables it, and free leaves it unchanged.
			switch (state) {
			case "open":
				stateButton.setText(this.getString(R.string.fa_coffee));
				recordButton.setEnabled(true);
				break;
			case "close":
				stateButton.setText(this.getString(R.string.fa_power_off));
				recordButton.setEnabled(false);
				break;
			case "lock":
				stateButton.setText(this.getString(R.string.fa_lock));
				recordButton.setEnabled(true);
				break;
			case "free":
				stateButton.setText(R.string.free_mode);
			}

			return;
		}
		
		stateButton.setEnabled(true);

		// The author's record button is never enabled or disabled here; only the icon changes.
		switch (state) {
		case "open":
			stateButton.setText(this.getString(R.string.fa_coffee));
			break;
		case "close":
			stateButton.setText(this.getString(R.string.fa_power_off));
			break;
		case "lock":
			stateButton.setText(this.getString(R.string.fa_lock));
			break;
		case "free":
			stateButton.setText(R.string.free_mode);
		}
	}

	/**
	 * 调整显示大小
	 */
	final void resizeFaceGrid() {
		// Lays the faces out in one row of num columns, 54 dp per face including spacing and 50 dp
		// per column. With 5 faces at density 2 the grid is 540 px wide and each column 100 px.
		int num = this.faces.size();
		
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = metrics.density;
		
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (num*54*density), LinearLayout.LayoutParams.MATCH_PARENT);
        faceGridView.setLayoutParams(params);
        faceGridView.setColumnWidth((int)(50*density));
        faceGridView.setHorizontalSpacing(1);
        faceGridView.setStretchMode(GridView.NO_STRETCH);
        faceGridView.setNumColumns(num);
	}
	
    /**
     * 获取课程录音的更新情况
     */
	private void refreshRecords() {
		// Asks for records of this study changed since uptime; the reply is handled as 1202.
		HashMap params = new HashMap();
		params.put("studyId", studyId);
		params.put("uptime", uptime);
		requestServer(1202, "/record/refresh", params);
	}

	/**
	 * 录音操作，开始录音或者停止录音
	 */
	final void toggleRecording() {
		// Three branches on playState: 1 stops playback, 2 stops and finishes the recording,
		// anything else tries to start a new recording.
		if (playState == 1) {
			mediaPlayer.stop();
			if (playingRecord != null) {
				playingRecord.setPlaying(false);
			}
			recordListView.invalidateViews();

			soundLevelBar.setVisibility(View.GONE);
			recordButton.setText(this.defaultButtonText);
			playState = 0;
			replyIndex = -1;
			return;
		}

		if (playState == 2) {
			toast("停止录音");
			mediaRecorder.stop();
			if (level != null){
				Integer.valueOf(level);
			}
			
			// A file under 100 bytes is taken as a sign that the mic gave no audio, so only a
			// permission alert is shown. Otherwise the record gets its length in seconds and
			// status 2, still unsynced.
			File file = new File(audioDir + audioFileName);
			if (file.length() < 100){
				showAlert("系统没有打开录音权限，请重新安装，并且同意录音权限授权");
			} else {
				String duration = String
						.valueOf((System.currentTimeMillis() - recordStartTime) / 1000);
				newRecord.setTime(duration);
				newRecord.setSync(false);
				newRecord.setStatus(2);
				recordAdapter.notifyDataSetChanged();
				Log.d("UiStudy", "训练时间" + duration);
			}

			soundLevelBar.setVisibility(View.GONE);

			recordButton.setText(this.defaultButtonText);

			playState = 0;
			replyIndex = -1;
			return;
		}

        // Starting needs a customer level of 1 or more and a member level of 1 or more.
        if (Integer.valueOf(customer.getLevel()) < 1){
			toast("需要注册才能录音！");
			return;
		}

		if (Integer.valueOf(customer.getMember()) < 1){
			toast("非常抱歉你不是正式会员！");
			return;
		}

		if (level != null){
			Integer.valueOf(level);
		}
		
		playState = 2;

		recordStartTime = System.currentTimeMillis();
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFile(audioDir + audioFileName);

		// API 10 and below record AMR narrow-band into a .3gp file; newer systems record AMR
		// wide-band at 16 kHz into an .amr file. In both cases the name is the hash of the user
		// name plus the start millis.
		if (Integer.valueOf(Build.VERSION.SDK) <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			audioFileName = ApiHelper.hash(customer.getName()
					+ String.valueOf(recordStartTime)) + ".3gp";
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mediaRecorder.setOutputFile(audioDir + audioFileName);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		} else {
			audioFileName = ApiHelper.hash(customer.getName()
					+ String.valueOf(recordStartTime)) + ".amr";
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
			mediaRecorder.setOutputFile(audioDir + audioFileName);
			mediaRecorder.setAudioSamplingRate(16000);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
		}

		// If prepare fails the recorder is released and the state goes back to idle, so the next
		// press tries again from scratch.
		try {
			mediaRecorder.prepare();
		} catch (IOException e) {
			mediaRecorder.release();
			mediaRecorder = null;
			playState = 0;
			toast("录音没有准备好，请检测有没有开录音权限！");
			return;
		}

		// The previous recording's file is deleted in either case, but its row is dropped from the
		// list only while it is still unsynced.
		if (newRecord != null) {
			newRecord.deleteFile();
		}

		if (newRecord != null && !newRecord.isSync()){
			records.remove(newRecord);
		}
		
		newRecord = new Record(customer, studyId, audioFileName,
				title);
		newRecord.setTime("0");
		newRecord.setSync(false);
		newRecord.setStatus(0);
		// The reply target chosen before this call decides whether the new record answers someone
		// or stands alone.
		if (replyIndex >= 0){
			newRecord.setReply(replyId);
			newRecord.setReplyName(replyName);
		} else {
			newRecord.setReply("0");
			newRecord.setReplyName("");	
		}

		// The new record shows at the top while it is being recorded; the stop branch fills in its
		// length and status.
		records.add(0, newRecord);
		recordAdapter.notifyDataSetChanged();

		toast("开始录音！");

		mediaRecorder.start();

		recordButton.setText(" ... ");

		soundLevelBar.setProgress(0);
		soundLevelBar.setMax(100);
		soundLevelBar.setVisibility(View.VISIBLE);

		// StudyRecordTicker is posted at once to drive the recording updates.
		handler.postDelayed(new StudyRecordTicker(UiStudy.this), 0);
	}

	/**
     * 添加课程菜单
     */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_study_menu, menu);

        // The edit menu is added for member levels of 10 or more, or for the author.
        int member = Integer.valueOf(this.customer.getMember());
        if (member >= 10){
            getMenuInflater().inflate(R.menu.user_edit_menu, menu);
        } else if (authorId != null && authorId.equals(customer.getId())){
            getMenuInflater().inflate(R.menu.user_edit_menu, menu);
        }

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 选择选项菜单事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		HashMap params = new HashMap();
		String url = null;
		Intent intent = null;
		int action = item.getItemId();
		Bundle bundle = new Bundle();
		Bundle filters = new Bundle();
		switch (action) {
        
		// Same exit rules as the back key and the subtitle link: not while locked, playing,
		// recording or uploading.
		case  android.R.id.home: 
			if (stateKey.equals("lock")) {
				toast("等待课程结束才能退出！");
				break;
			}

			if (this.playState == 1) {
				toast("正在播放，请先停止");
				break;
			} else if (this.playState == 2) {
				toast("正在录音，请先停止");
				break;
			} else if (this.playState == 3) {
				toast("正在上传语音，请先稍等");
				break;
			}
            ChatServiceHelper.exitRoom(getApplication(), studyId);
			finish();
			break;
			
		// Favourite adds or removes the "title_"+studyId push topic, separate from the "study_"
		// topic joined in onCreate.
		case R.id.action_favor:
			MiPushClient.subscribe(this.getApplication(), "title_"+studyId, null);
			break;
			
		case R.id.action_unfavor:
			MiPushClient.unsubscribe(this.getApplication(), "title_"+studyId, null);
			break;
			
		// Show and edit both use request code 3001, so onActivityResult reloads the study after
		// either returns with a result.
		case R.id.action_show:
			bundle.putInt("action",  2001);
			bundle.putString("showType", "study");
			bundle.putString("showTarget", studyId);
			bundle.putString("showTitle", title);
			bundle.putString("showImage", mainImageUrl);
			
			intent = new Intent(Intent.ACTION_VIEW);  
			intent.setClass(this, UiEditShow.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 3001);
			
			return true;
			
		// Help opens this same screen for the study with id "1001", which goes through the
		// cache-or-server path in onCreate.
		case R.id.action_help:
			intent = new Intent(Intent.ACTION_VIEW);  
			intent.setClass(this, UiStudy.class);
			bundle.putString("studyId", "1001");
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		case R.id.action_edit:
			bundle.putInt("action",  2001);
			bundle.putString("typeId", typeId);
			bundle.putString("level", level);
			bundle.putString("lesson", lesson);
			bundle.putString("studyId", studyId);
			bundle.putString("studyTitle", title);
			bundle.putString("studySubTitle", subtitle);
			bundle.putString("studyImage", mainImageUrl);
			bundle.putString("subjectId", subjectId);
			bundle.putString("studyText", desc);

			intent = new Intent(Intent.ACTION_VIEW);  
			intent.setClass(this, UiEditStudy.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 3001);
			return true;

		// The delete reply (1152) removes the local copy and closes the screen.
		case R.id.action_delete:
			params.put("studyId", studyId);
			requestServer(1152, "/study/delete", params);
			break;
			
		case R.id.action_settings:
			bundle.putInt("customer", Integer.valueOf(customer.getId()));
			openActivity(UiUser.class, bundle);
			return true;
			
		// The share text is desc with its HTML stripped, and the image is the local cached path of
		// the author face.
		case R.id.action_share:
			url = "http://share.example/study?id="+studyId;
			showShareDialog(title, url, Html.fromHtml(desc)
					.toString(), imageCache.getImagePath(faceUrl));
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * 返回键处理，锁定、播放、录音或上传时不能退出
	 */
	@Override
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are consumed (true) while locked or busy. Otherwise the room is left and
		// the screen finished; other keys go to the superclass.
		boolean flag = true;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (stateKey.equals("lock")) {
				toast("等待课程结束才能退出！");
				return true;
			}

			if (this.playState == 1) {
				toast("正在播放，请先停止");
				return true;
			} else if (this.playState == 2) {
				toast("正在录音，请先停止");
				return true;
			} else if (this.playState == 3) {
				toast("正在上传语音，请先稍等");
				return true;
			}

			ChatServiceHelper.exitRoom(getApplication(), studyId);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * 广播接收消息处理，通知栏的点赞、上课提醒
	 */
	class LocalBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Expects a "message" extra holding JSON with "type", "body" and, for "class", "title". A
		 * "class" notice is shown in the notice bar; a "record" message likes the record whose id
		 * is in "body". Bad JSON is only printed.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			JSONObject data;
			String message;
			try {
				message = bundle.getString("message");
				if (message == null || message.length() < 1)
					return;

				data = new JSONObject(message);

				if (data.has("type")) {
					String notice;
					String recordId;
					recordId = data.getString("body");
					String type = data.getString("type");
					switch (type) {
					case "class":
						if (recordId != null) {
							notice = data.getString("title");
							UiStudy.this.noticeView.setText(
									UiStudy.this.getString(R.string.fa_bell_o)
											+ " " + notice);
							UiStudy.this.noticeView
									.setVisibility(View.VISIBLE);
						}
						break;
					case "record":
						if (recordId != null) {
							agreeRecordById(recordId);
						}
						break;
					}
				}
			} catch (JSONException exception) {
				exception.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver is registered on each resume and unregistered in onStop. From Android 13
		// (TIRAMISU) it is marked not exported, so only this app's broadcasts reach it.
		IntentFilter localFilter = new IntentFilter(
				"com.qualalio.gongyiguo.MESSAGE_RECEIVER");
		localReceiver = new LocalBroadcastReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(localReceiver, localFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(localReceiver, localFilter);
		}
		BaseApp.setMainHandler(this.handler);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// A cancelled child screen changes nothing; a result for 3001 asks for the study again,
		// which also refreshes the records.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
		case 3001:

			HashMap params = new HashMap();
			params.put("studyId", String.valueOf(studyId));
			params.put("customerId", customer.getId());

			requestServer(1141, "/study/view", params);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

        ((BaseApp) getApplication()).releaseWakeLock();
        ChatServiceHelper.exitRoom(getApplication(), studyId);
		// Stops whichever device is active before both are released, and removes the pending
		// auto-play so it cannot run after destruction.
		if (playState == 1) {
			mediaPlayer.stop();
		} else if (playState == 2) {
			mediaRecorder.stop();
		}

		playState = 0;

		this.handler.removeCallbacks(pendingTask);

		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
