/*
 * Counts down the playing record once a second. While playState is 1 and at least one second
 * remains, it shows that time on the record button and on the record, then reposts itself on the
 * study handler.
 */
package com.qualalio.gongyiguo.ui;

import com.qualalio.gongyiguo.util.TimeUtil;

class StudyCountdown implements Runnable {

	final UiStudy study;
	StudyCountdown(final UiStudy study)
	{
		this.study = study;
	}

	@Override
	public void run(){
		if(study.playState == 1 && study.savedTime >= 1) {
			study.recordButton.setText(TimeUtil.formatDuration(study.savedTime));
			study.playingRecord.setTimeCount(study.savedTime);
			study.recordAdapter.notifyDataSetChanged();

			study.savedTime--;

			study.handler.postDelayed(this, 1000);
		}
		else
		{
            study.recordButton.setText(study.defaultButtonText);
			// The button text is reset whenever the countdown stops, but the record is marked read
			// and its playing flag cleared only when no seconds remain.
			if(study.savedTime <= 0) {
				study.markRecordRead(study.playPosition);
				if(study.playingRecord != null) study.playingRecord.setPlaying(false);
				study.recordAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
