/*
 * Applies messages for the study screen according to their what code: it edits the UiStudy's
 * shared record list, face list, play state and notice banner, then refreshes the matching
 * adapter. Codes 14, 18 and 11 take a record position from arg1 and names or ids from the Bundle.
 * Code 19 carries a pushed Record in msg.obj, and code 20 carries a chat-service ServiceResult
 * there. Any exception is only printed, so a failing message can leave the screen partly updated.
 */
package com.qualalio.gongyiguo.ui;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.gongyiguo.base.ServiceResult;
import com.qualalio.gongyiguo.base.UiHandler;
import com.qualalio.gongyiguo.model.Record;
import com.qualalio.gongyiguo.model.RecordTime;
import com.qualalio.gongyiguo.model.RoomStatus;
import com.qualalio.gongyiguo.model.User;
import com.qualalio.gongyiguo.util.ChatServiceHelper;
import com.qualalio.gongyiguo.util.TimeUtil;
import com.qualalio.qianyan.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class StudyMessageHandler extends UiHandler{
	final UiStudy study;

	public StudyMessageHandler(final UiStudy u, final BaseUi ui) {
		super(ui);
		study = u;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Bundle data;
		int index = msg.arg1;
		try {
			switch (msg.what) {
			
			case 19:
				Record record = (Record) msg.obj;
				// Only records of the study on screen are handled; each one is marked synced with
				// status 3 and saved through recordDao before the list changes.
				if(record.getStudyId().equals(study.studyId))
				{
					record.setSync(true);
					record.setStatus(3);
					study.recordDao.saveRecord(record);
					if(study.newRecord != null && !study.newRecord.isSync()
							&& record.getAuthor().equals(study.customer.getId()))
					{
						// 待发布的录音已同步，说明录音已发布成功
						study.newRecord.setSync(true);
						// The local pending entry takes the server id and uptime, so the list does
						// not gain a second copy of the same record.
						study.newRecord.setStatus(3);
						study.newRecord.setId(record.getId());
						study.newRecord.setUptime(record.getUptime());
						// Its own list position. A newRecord missing from the list gives -1, so no
						// auto-click follows.
						index = study.records.indexOf(study.newRecord);
					}
					else
					{
						// 收到新录音推送，添加到录音列表
						study.records.add(0, record);
						index = 0;
					}
					study.recordAdapter.notifyDataSetChanged();
					// The affected row is auto-clicked only when playState is 0: row 0 for a
					// pushed record, or the row of newRecord itself.
					if(study.playState == 0 && index >= 0)
						study.recordListView.performItemClick(
	                		study.recordListView.getChildAt(index), index,
	                		study.recordListView.getItemIdAtPosition(index));
				}
				else {
                    // For a record of another study, the client unsubscribes from that study's
                    // push topic, which is "study_" followed by its id.
                    MiPushClient.unsubscribe(study.getApplication(), "study_" + record.getStudyId(), null);
				}
				break;

            case 14:
                // The position is bounds-checked, and the reply index, author and name are stored
                // before toggleRecording runs, so they are already set when it reads them.
                if(index >= 0 && index < study.records.size()) {
                    study.replyIndex = index;
                    study.replyId = msg.getData().getString("author");
                    study.replyName = msg.getData().getString("name");
                    study.toggleRecording();
                }
                break;

			case 18:
                if(index >= 0 && index < study.records.size()) {
					study.agreeRecord(index);
				}
				break;

			case 15:
                study.agreeRecordById(msg.getData().getString("id"));
                break;

			case 16:
                data = msg.getData();
                String id = data.getString("id");
                String title = data.getString("title");
				String desc = data.getString("desc");
				String path = data.getString("image");
                String url = "http://share.example/record?id=" + id;
                // The link is built from the record id, and the image path is resolved through
                // imageCache before the dialog opens.
                study.showShareDialog(title, url, desc, study.imageCache.getImagePath(path));
				break;
				
			case 17:
                // Code 17 resets playState to 0, which lets code 19 and StudyAutoPlay auto-click a
                // record again.
                study.playState = 0;
                break;
                
			case 13:
                study.playState = 3;
                break;
                
			case 11:
                // arg1 must be a valid position in records here; that record's time is saved into
                // today's RecordTime for the customer, and the total read back afterwards feeds
                // the toast.
                String time = ((Record) study.records.get(index)).getTime();
                String today = TimeUtil.currentDate();
                study.recordTimeDao.saveRecordTime(study.customer.getId(), new RecordTime(study.customer,
                        today, time));
                RecordTime rt =  study.recordTimeDao.getRecordTime(
                        study.customer.getId(), today);
                study.toast("今天总训练时间" + TimeUtil.formatSeconds(rt.getTime()));
                // newRecord becomes unsynced with status 2; code 19 later raises it to status 3
                // when its pushed copy arrives from the same author.
                study.newRecord.setSync(false);
                study.newRecord.setStatus(2);
                study.recordAdapter.notifyDataSetChanged();
                study.playState = 0;
            	break;

			case 20:

                ServiceResult result = (ServiceResult)msg.obj;

                // An action that matches no case leaves the screen unchanged.
                switch(result.getAction())
                {
                    case "add_record":
                        Record record_in = (Record)result.getModel("Record");
                        // Matching records go to the top of the list, marked synced with status 3;
                        // unlike code 19, there is no newRecord match and no auto-click.
                        if(record_in.getStudyId().equals(study.studyId)) {
                            record_in.setSync(true);
                            record_in.setStatus(3);
                            study.records.add(0, record_in);
                            study.recordAdapter.notifyDataSetChanged();
                        }
                        break;

                    case "enter":
                        ArrayList<User> users = result.getModelList("User");
                        study.faces.clear();
                        study.faces.addAll(users);
                        study.resizeFaceGrid();
                        study.faceAdapter.notifyDataSetChanged();
                        RoomStatus roomStatus = (RoomStatus)
                                result.getModel("RoomStatus");
                        // With a RoomStatus, the state is applied and the notice is shown after
                        // the bell icon; without one, the notice banner is hidden.
                        if(null != roomStatus) {
                            study.applyState(roomStatus.getState());
                            study.noticeView.setText(study.getString(R.string.fa_bell_o) + roomStatus.getNotice());
                            study.noticeView.setVisibility(View.VISIBLE);
                        }
                        else {
                            study.noticeView.setVisibility(View.GONE);
                        }
                        break;

                    case "user_enter":
                        User list_user = ((User)result.getModel("User"));
                        // Any earlier entry with the same id is removed first, so a returning user
                        // appears once, at the end of the list.
                        for(Iterator<User> it = study.faces.iterator(); it.hasNext();) {
                            if(it.next().getId().equals(list_user.getId()))
                                it.remove();
                        }
                        study.faces.add(list_user);
                        study.resizeFaceGrid();
                        study.faceAdapter.notifyDataSetChanged();
                        break;

                    case "user_exit":
                        User exited_user = ((User)result.getModel("User"));
                        // Removes the users whose id matches the exited one, reusing the index
                        // variable for the walk.
                        for(index=0; index<study.faces.size(); index++) {
                            User user = study.faces.get(index);
                            if(user.getId().equals(exited_user.getId()))
                                study.faces.remove(user);
                        }
                        study.resizeFaceGrid();
                        study.faceAdapter.notifyDataSetChanged();
                        break;

                    case "set_room_state":
                        String state = result.getContent();
                        study.applyState(state);
                        // Opening a study whose level parses to a value above 0 also posts studyId
                        // to /notice/openStudy under request code 1243; a non-numeric level throws
                        // and ends the handling.
                        if(state.equals("open")) {
                            int s = Integer.valueOf(study.study.getLevel()).intValue();
                            if(s > 0) {
                                Log.d("UiStudy", "do notice for open study");
                                HashMap params = new HashMap();
                                params.put("studyId", String.valueOf(study.studyId));
                                study.requestServer(1243, "/notice/openStudy",
                                        params);
                            }
                        }
                        break;

                    case "set_room_notice":
                        state = result.getContent();
                        study.noticeView.setText(study.getString(R.string.fa_bell_o) + state);
                        study.noticeView.setVisibility(View.VISIBLE);
                        break;

                    case "login":
                        // A code other than "10000" only adds a toast; the room is entered through
                        // ChatServiceHelper in either case.
                        if(!result.getCode().equals("10000")) {
                            study.toast("登陆后可获得更多功能");
                        }
                        ChatServiceHelper.enterRoom(study.getApplication(), study.studyId);
                        break;
                }

            // Case 20 has no break, so it falls through into default, which only breaks.
            default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
