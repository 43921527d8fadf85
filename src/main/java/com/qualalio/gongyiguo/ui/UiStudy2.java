/*
 * Shows a text passed by the launching intent above a scrolling list of sound rows. It records
 * microphone audio into numbered 3GP files and plays one row at a time through one shared
 * MediaPlayer. Rows come from the preset paths at start and from each finished recording, and each
 * row is tagged with its SoundListItem so clicks can find it. A 300 ms timer reads isPlaying and
 * isRecording to move the playing row's seek bar or the recording level bar. Clicks, onStop,
 * onDestroy and the timer share the activity's lock, and mSoundCount numbers both row ids and
 * recording files.
 */
package com.qualalio.gongyiguo.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualalio.qianyan.R;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class UiStudy2 extends Activity implements View.OnClickListener {
    private String LOG_TAG = "UiStudy";
    private String studyText;
	private ScrollView scroll;
	private boolean isPlaying;
	private boolean isRecording;
	private TextView soundText;
	private Button buttonSoundPlay;
	private Button buttonSoundRecord;
	private ProgressBar soundAmp;
	private LinearLayout layout;
	private MediaPlayer mp = null;
	private MediaRecorder mRecorder;
	private SoundListItem soundListItem;
	/**
	 * This is the id of the row last started, or -1 before any play. Row ids start at 0, so -1
	 * matches no row.
	 */
	private int currentItem;
	private static final int MAX_VU_SIZE = 100;
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	/**
	 * This is a path prefix only; the count and ".3gp" are appended per recording. For example,
	 * count 8 gives .../duoduo/audiorecordtest8.3gp.
	 */
	private String recordFile;
	private int mSoundCount = 0;
	private String[] mFiles = {
		"/sdcard/duoduo/xiaohuangren.aac",
		"/sdcard/duoduo/piaoyangguohai.aac",
		"/sdcard/duoduo/xiaopingguo.aac",
		"/sdcard/duoduo/piaoyangguohai.aac",
		"/sdcard/duoduo/xiaohuangren.aac",
		"/sdcard/duoduo/piaoyangguohai.aac",
		"/sdcard/duoduo/xiaopingguo.aac",
		"/sdcard/duoduo/xiaopingguo.aac"	
	}; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joke);
		
	    // The launching intent must carry extras with a "desc" string. With no extras, getExtras
	    // returns null and the next line throws.
	    Bundle studyBundle = getIntent().getExtras();
	    studyText = studyBundle.getString("desc");
	    scroll = (ScrollView) findViewById(R.id.scrollView);
	    soundText = (TextView) findViewById(R.id.sound_text);
	    soundText.setText(studyText);
	    soundText.setMovementMethod(ScrollingMovementMethod.getInstance());
		buttonSoundRecord = (Button) findViewById(R.id.button_sound_record);
	    buttonSoundRecord.setOnClickListener(this);
	    
	    soundAmp = (ProgressBar) findViewById(R.id.progressBar);
	    soundAmp.setMax(MAX_VU_SIZE);
	    soundAmp.setProgress(0); 
	    
	    recordFile = Environment.getExternalStorageDirectory().getAbsolutePath();
		recordFile += "/duoduo/audiorecordtest";
        
		// The layout must exist before the loop below, because addSoundView adds every row to it.
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		isPlaying = false;
		isRecording = false;
		currentItem = -1;
		
        // The eight presets get ids 0 to 7 and leave mSoundCount at 8, so the first recording is
        // file 8. Each row goes on top, so the row with id 7 is shown first.
        for (int i = 0; i < mFiles.length; i++) {
            addSoundView(mSoundCount, mFiles[i]);
            mSoundCount++;
        }
        
		scroll.addView(layout);
        mp = new MediaPlayer();
        // When playback ends by itself, only the last clicked play button's label and isPlaying
        // are reset.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Toast.makeText(getApplication(), "结束", Toast.LENGTH_SHORT).show();
				buttonSoundPlay.setText("播");
				isPlaying = false;
			}
		});
        mTimer = new Timer();//使用Timer、TimerTask来动态修改seekBar的当前位置和录音音量
        mTimerTask = new TimerTask(){
			@Override
			public void run() {
				// Under the activity's lock, so the click, onStop and onDestroy cannot stop or release
				// the player or recorder between the flag check and the read.
				synchronized (UiStudy2.this) {
					if (isPlaying && soundListItem != null) {
                		soundListItem.seekbar.setProgress(mp.getCurrentPosition());
					} else if (isRecording) {
			            // Integer scaling against 32768: an amplitude of 16384 gives 16384 * 100 /
			            // 32768 = 50, and 32767 gives 99. The product stays well inside int range.
			            int vuSize = mRecorder.getMaxAmplitude() * MAX_VU_SIZE / 32768;
			            soundAmp.setProgress(vuSize);
					}
				}
			}
        };
        // Runs on the timer's own thread with no initial delay, then every 300 ms.
        mTimer.schedule(mTimerTask, 0, 300);
	}

	// 在会话窗口中添加一条消息
    private void setMsg(LinearLayout layout, Context context, String MSG) {
    	TextView tv = new TextView(context);
    	tv.setText("某人 说: [" + DateFormat.format("kk:mm", Calendar.getInstance()) + "]\n" + MSG);
        layout.addView(tv);
    }
    
    /**
     * Ends an active recording when the activity stops, as the stop click does: the flag is
     * cleared so the timer stops reading it, and the file is listed under its own count.
     */
    public synchronized void onStop() {
    	super.onStop();
        if (isRecording) {
        	mRecorder.stop();
        	isRecording = false;
        	buttonSoundRecord.setText("录");
        	addSoundView(mSoundCount, recordFile + mSoundCount + ".3gp");
            mSoundCount++;
        }
    }

    /** Stops the timer and releases the player with the activity. */
    @Override
    protected synchronized void onDestroy() {
    	super.onDestroy();
    	mTimer.cancel();
    	isPlaying = false;
    	mp.release();
    }

    public synchronized void onClick(View v) {
    	ViewParent viewParent;
        switch (v.getId()) {
        case R.id.button_sound_record: {
        	Log.d(LOG_TAG, "button sound record");
        	// mSoundCount still holds the number the file was opened with, because it only grows
        	// after the row is added. This keeps the row id and the file name in step.
        	if (isRecording) {
            	mRecorder.stop();
            	isRecording = false;
            	buttonSoundRecord.setText("录");
            	addSoundView(mSoundCount, recordFile + mSoundCount + ".3gp");
                mSoundCount++;
            } else {
	        	Log.d(LOG_TAG, "new MediaRecorder");
	            mRecorder = new MediaRecorder();
	            // MediaRecorder needs the source, then the output format, before the file and
	            // encoder are set, and prepare before start.
	            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	            Log.d(LOG_TAG, "new file" + recordFile + mSoundCount + ".3gp");
	            mRecorder.setOutputFile(recordFile + mSoundCount + ".3gp");
	            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	            try {
	    			mRecorder.prepare();
	    		} catch (IOException e) {
	    			Log.e(LOG_TAG, "prepare() failed");
	    			mRecorder.release();
	    			mRecorder = null;
	    			return;
	    		}
	            Log.d(LOG_TAG, "audio record start");
	            mRecorder.start();
	            isRecording = true;
	            buttonSoundRecord.setText("停");
            }
        }
            break;
        case R.id.button_sound_play: {
    		// The old row's button is reset before soundListItem is reassigned to the clicked row.
    		// Clicking the row that is already playing only stops it.
    		if (isPlaying) {
        		isPlaying = false;
        		soundListItem.button.setText("播");
            	mp.stop();
    			viewParent = v.getParent();
    			soundListItem = (SoundListItem) ((View) viewParent).getTag();
            	if (currentItem == soundListItem.id) {
                	((Button) v).setText("播");
                	soundListItem = null;
                	return;
            	}
    		}
            viewParent = v.getParent();
            soundListItem = (SoundListItem) ((View) viewParent).getTag();
            currentItem = soundListItem.id;
            buttonSoundPlay = (Button) v;
            ((Button) v).setText("停");
            // reset returns the player to the idle state after a stop or a completion, and
            // setDataSource needs that state.
            mp.reset();
            File soundFile = new File(soundListItem.fileName);
            if (soundFile.exists()) {
    			try {
    				mp.setDataSource(soundListItem.fileName);
    				mp.prepare();
    			} catch (IllegalStateException e) {
    				e.printStackTrace();
    				return;
    			} catch (IOException e) {
    				e.printStackTrace();
    				return;
    			}
    			mp.start();
    	        // The duration and the timer's current position are both in milliseconds, so the
    	        // seek bar tracks playback directly.
    	        soundListItem.seekbar.setMax(mp.getDuration());
    			isPlaying = true;
            } else {
            	Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
            }
        }
            break;
        case R.id.button_sound_delete:
        	viewParent = v.getParent();
        	// Each button is a direct child of the row root, and the root's tag holds the row's
        	// SoundListItem.
        	soundListItem = (SoundListItem) ((View) viewParent).getTag();
        	// The row's own position, which earlier removals have shifted; -1 if it is gone.
        	int i = layout.indexOfChild((View) viewParent);
        	Log.d(LOG_TAG, "delete i=" + i);
        	if (i >= 0) {
        		layout.removeViewAt(i);
        	} 
        	break;
        }
    }
    
    // 在列表顶部添加一个录音项
	public void addSoundView(int index, String fileName) {
		View view = View.inflate(this, R.layout.sound_list_item, null);
		SoundListItem soundListItem = new SoundListItem();
		soundListItem.id = index;
		soundListItem.face = (ImageView) view.findViewById(R.id.faceimage);
		soundListItem.button = (Button) view.findViewById(R.id.button_sound_play);
		soundListItem.seekbar = (SeekBar)view.findViewById(R.id.sound_progress);
		soundListItem.buttonDelete = (Button) view.findViewById(R.id.button_sound_delete);
		soundListItem.buttonDelete.setOnClickListener(this);
		soundListItem.button.setOnClickListener(this);
		// The face is picked by id modulo 6: id 7 gives 1 and face1, while id 6 gives 0 and the
		// launcher icon.
		if (index % 6 == 1) {
			soundListItem.face.setImageResource(R.drawable.face1);
		} else if (index % 6 == 2) {
			soundListItem.face.setImageResource(R.drawable.face2);
		} else if (index % 6 == 3) {
			soundListItem.face.setImageResource(R.drawable.face3);
		} else if (index % 6 == 4) {
			soundListItem.face.setImageResource(R.drawable.face4);
		} else if (index % 6 == 5) {
			soundListItem.face.setImageResource(R.drawable.face5);
		} else if (index % 6 == 0) {
			soundListItem.face.setImageResource(R.drawable.ic_launcher);
		}
		soundListItem.fileName = fileName; 
		view.setTag(soundListItem);
		layout.addView(view, 0);
	}
	
	/**
	 * Holds one row's views and data, stored as that row view's tag. id is the mSoundCount value
	 * at creation, and fileName is the path the play click loads.
	 */
	public final class SoundListItem {
		public int id;
		public String fileName;
		public Button button;
		public ImageView face;
		public Button buttonAgree;
		public Button buttonDelete;
		public SeekBar seekbar;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.joke, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed with no further action; any other item goes to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
