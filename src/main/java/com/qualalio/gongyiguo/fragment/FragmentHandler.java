/*
 * Turns Messages from network tasks into calls on the BaseFragment given at construction: what 1
 * reports a network error for the "task" id, what 0 delivers a finished task, and what 4 shows the
 * "data" text as a toast. For what 0, a "data" string is parsed with ApiHelper.parse and passed to
 * onTaskComplete(task, result). Subclasses call this first and then handle their own codes.
 */
package com.qualalio.gongyiguo.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qualalio.gongyiguo.util.ApiHelper;

public class FragmentHandler extends Handler {
    protected BaseFragment fragment;

    public FragmentHandler(BaseFragment fragment) {
        this.fragment = fragment;
    }
    
    public FragmentHandler(Looper loop) {
        super(loop);
    }

    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
	        	case 1:
	                int task = msg.getData().getInt("task");
	                fragment.onNetworkError(task);
	        		break;
	        	case 0:
	                task = msg.getData().getInt("task");
	                String content = msg.getData().getString("data");
	                if (content == null) {
	                	// No data with task 0 becomes an error toast; any other task gets the
	                	// no-result onTaskComplete.
	                	if (task == 0) {
		                	fragment.toast("消息错误");
	                	} else {
	                		fragment.onTaskComplete(task);
	                	}
	                } else {
		                fragment.onTaskComplete(task, ApiHelper.parse(content));
	                }
	        		break;
	        	case 4:
	        		content = msg.getData().getString("data");
                    fragment.toast(content);
	        		break;
    		default:
                break;
            }
        } catch (Exception e) {
        	// Any exception, including one from a fragment callback, ends as a toast of its
        	// message.
        	e.printStackTrace();
        	fragment.toast(e.getMessage());
        }
    }
}
