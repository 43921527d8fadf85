/*
 * Refreshes the recording display once a second while playState is 2, reposting itself on the
 * study handler.
 */
package com.qualalio.gongyiguo.ui;

import com.qualalio.gongyiguo.util.TimeUtil;

class StudyRecordTicker implements Runnable {

	final UiStudy study;
	StudyRecordTicker(final UiStudy study)
	{
		this.study = study;
	}

	@Override
	public void run(){
		if(study.playState == 2){
			// Scales the amplitude, which is at most 32767, onto 0 to 99 for the bar; for example,
			// 16384 gives 50.
			int mx = study.mediaRecorder.getMaxAmplitude()* 100 /32768;
			study.soundLevelBar.setProgress(mx);
			int time = (int)(System.currentTimeMillis() - study.recordStartTime);
			study.recordButton.setText(TimeUtil.formatDuration(time/1000));

			study.newRecord.setTime(String.valueOf(time/1000));
			study.recordAdapter.notifyDataSetChanged();

			study.handler.postDelayed(this, 1000);
		}
	}
	
}
