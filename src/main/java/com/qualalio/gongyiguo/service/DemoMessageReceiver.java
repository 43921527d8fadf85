/*
 * Handles callbacks from the Xiaomi MiPush SDK. Successful command results only update the
 * remembered registration id, alias, topic and accept-time window. Incoming messages are split by
 * their pass-through flag. Pass-through ones are parsed with ApiHelper and handed to the app's
 * main or service handler. The others are parsed as a Notice whose type picks the screen to open
 * in a new task. Parsing errors are printed and otherwise ignored, so a bad payload opens nothing.
 */
package com.qualalio.gongyiguo.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.ResponseParser;
import com.qualalio.gongyiguo.fragment.MainActivity;
import com.qualalio.gongyiguo.model.Notice;
import com.qualalio.gongyiguo.ui.UiActivity;
import com.qualalio.gongyiguo.ui.UiHtml5Show;
import com.qualalio.gongyiguo.ui.UiStory;
import com.qualalio.gongyiguo.ui.UiStudy;
import com.qualalio.gongyiguo.ui.UiSubject;
import com.qualalio.gongyiguo.ui.UiUser;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.qianyan.R;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class DemoMessageReceiver extends PushMessageReceiver {
	/**
	 * The fields below hold the last values reported by the SDK to this receiver instance;
	 * onCommandResult and onReceiveMessage write them.
	 */
	private String TAG = "DemoMessageReceiver";
    private String mRegId;
    private String mContent;
    private String mTopic;
    private String mAlias;
    private long lastReceivedTime = -1;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // First and second command arguments, or null when the SDK sends fewer. Accept-time uses
        // both, as start and end.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // The result texts are resolved but not shown anywhere.
        if ("register".equals(command)) {
            // A result code of 0 means success, and only then are the returned values stored.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                context.getString(R.string.register_success);
            } else {
                context.getString(R.string.register_fail);
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                context.getString(R.string.set_alias_success, cmdArg1);
            } else {
                context.getString(R.string.set_alias_fail, message.getReason());
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // On unset-alias the removed alias is stored, so mAlias holds it rather than being
                // cleared.
                mAlias = cmdArg1;
                context.getString(R.string.unset_alias_success, cmdArg1);
            } else {
                context.getString(R.string.unset_alias_fail, message.getReason());
            }
        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                context.getString(R.string.subscribe_topic_success, cmdArg1);
            } else {
                context.getString(R.string.subscribe_topic_fail, message.getReason());
            }
        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                context.getString(R.string.unsubscribe_topic_success, cmdArg1);
            } else {
                context.getString(R.string.unsubscribe_topic_fail, message.getReason());
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                context.getString(R.string.set_accept_time_success, cmdArg1, cmdArg2);
            } else {
                context.getString(R.string.set_accept_time_fail, message.getReason());
            }
        } else {
            // Unknown commands are not recorded.
            message.getReason();
        }
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        mContent = message.getContent();
        // Topic and alias are replaced only when the message carries a non-empty value; otherwise
        // the previous one is kept.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        }
        if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    
	        // Pass-through messages go to the running app's handlers instead of starting an
	        // activity.
	        if (message.getPassThrough()==1) {
	        	try{
	        		ResponseParser parser = ApiHelper.parse(mContent);
	        		Message msg = Message.obtain();
	        		// The parser's message text picks model and target: "record" goes to the main
	        		// handler as what 19, "notice" goes to the service handler as what 21. Any
	        		// other text sends nothing, and a null handler drops the message.
	        		if (parser.getMessage().equals("record")) {
	        			msg.obj = parser.getModel("Record");
	        			msg.what = 19;
	        			if (BaseApp.getMainHandler() != null) {
	        				BaseApp.getMainHandler().sendMessage(msg);
	        			}
	        		}else if (parser.getMessage().equals("notice")) {
	        			msg.obj = parser.getModel("Notice");
	        			msg.what = 21;
	        			if (BaseApp.getServiceHandler() != null) {
	        				BaseApp.getServiceHandler().sendMessage(msg);
	        			}
	        		}
	        	} catch(Exception e) {
	        		e.printStackTrace();
	        	}
	            
	        }else if (message.getPassThrough()==0) {
	        	try {
	        		Bundle b = new Bundle();
	        		ResponseParser parser = ApiHelper.parse(mContent);
	        		Notice notice = (Notice)parser.getModel("Notice");
	        		// The type arrives as text. A non-numeric one throws NumberFormatException,
	        		// which is caught below, so nothing opens.
	        		int type = Integer.valueOf(notice.getType());
	    			Intent intent = null;
	            	// Each type picks a screen and an extras key for the same adId: 0 UiHtml5Show
	            	// with "adId", 1 UiStory and 2 UiActivity with "storyId", 3 UiStudy with
	            	// "studyId", 4 UiUser, 5 UiSubject with "subject". Any other number, e.g. 9,
	            	// falls back to MainActivity with "storyId".
	            	if (type == 0) {
	            		b.putString("adId", notice.getAdId());
	            		intent = new Intent(context, UiHtml5Show.class);
	            		// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
	            		// activity and cannot start one without it.
	            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		// Only type 0 also clears this activity when its task is reset.
	            		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
	            		intent.setAction(android.content.Intent.ACTION_VIEW); 
	            		intent.putExtras(b);
	    			}else if(type == 1) {
	    				b.putString("storyId", notice.getAdId());
	            		intent = new Intent(context, UiStory.class);
	            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		intent.setAction(android.content.Intent.ACTION_VIEW); 
	            		intent.putExtras(b);
	    			}else if(type == 2) {
	    				b.putString("storyId", notice.getAdId());
	            		intent = new Intent(context, UiActivity.class);
	            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		intent.setAction(android.content.Intent.ACTION_VIEW); 
	            		intent.putExtras(b);
	    			}else if(type == 3) {
	    				b.putString("studyId", notice.getAdId());
	    				intent = new Intent(context, UiStudy.class);
	            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		intent.setAction(android.content.Intent.ACTION_VIEW); 
	            		intent.putExtras(b);
	    			}else if(type == 4) {
	    				// Type 4 needs an integer id: "42" becomes customer 42, while "a42" throws
	    				// and nothing opens.
	    				b.putInt("customer", Integer.valueOf(notice.getAdId()));
	    				intent = new Intent(context, UiUser.class);
	            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		intent.setAction(android.content.Intent.ACTION_VIEW); 
	            		intent.putExtras(b);
	    			}else if(type == 5) {
	    				b.putString("subject", notice.getAdId());
	    				intent = new Intent(context, UiSubject.class);
	            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		intent.setAction(android.content.Intent.ACTION_VIEW); 
	            		intent.putExtras(b);
	    			}else{
	    				b.putString("storyId", notice.getAdId());
	            		intent = new Intent(context, MainActivity.class);
	            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		intent.setAction(android.content.Intent.ACTION_VIEW); 
	            		intent.putExtras(b);
	    			}
	            	
	            	// intent is non-null here because every branch above assigns one.
	            	context.startActivity(intent);

	            } catch(Exception e) {
	            	e.printStackTrace();
	            }
	        }
    }

}
