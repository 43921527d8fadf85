/*
 * Auto-plays a record by simulating a click on a list row, but only when playState is 0 or below
 * and a MediaPlayer exists.
 */
package com.qualalio.gongyiguo.ui;

class StudyAutoPlay implements Runnable {

	final UiStudy study;
	StudyAutoPlay(final UiStudy study)
	{
		this.study = study;
	}

	@Override
	public void run(){
        if(study.playState > 0 || study.mediaPlayer == null)
            return;
		// play one of the first five records, the fifth one at most
		int total = 5;
		int size = study.records.size();
		if(size < 5){
			if(size >= 1)
				total = size;
			else
				total = 0;
		}
		// Turns the count into a row index: 3 records give 3 and then row 2, 8 records are capped
		// at 5 and give row 4, and an empty list gives -1, so nothing is clicked.
		total = total - 1;
		
		if(total >= 0) {
            study.toast("自动为你播放录音！");
			study.recordListView.setSelection(total);
	        study.recordListView.performItemClick(
	        		study.recordListView.getChildAt(total), total,
	        		study.recordListView.getItemIdAtPosition(total));
		}
	}
	
}
