/*
 * A dialog in the dialog style that draws a TimeBarView for an int array read from the
 * constructor's Bundle under the key times. The constructor logs the array, and onCreate adds the
 * bar's created view to a LinearLayout from the dialog layout.
 */
package com.qualalio.gongyiguo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.qualalio.gongyiguo.base.TimeBarView;
import com.qualalio.qianyan.R;

public class RecordTimeDialog extends Dialog {
    Context context;
    private final String logTag = "RecordTimeDialog";
    private TimeBarView timeBar;
    private LinearLayout container;
    private int[] times = null;
    public RecordTimeDialog(Context context,Bundle bundle) {
		super(context, R.style.dialog);		
		this.context = context;
        // The bundle must hold times: getIntArray returns null when the key is missing, and the
        // loop below then throws.
        this.times = bundle.getIntArray("times");
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append("times:");
        // The values 3 and 5 log as times:3,5, with a trailing comma.
        for(int i=0;i<times.length;i++){
        	sBuffer.append(times[i]);
        	sBuffer.append(",");
        }
        Log.d(logTag,sBuffer.toString());
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recordtime);
        container = (LinearLayout)findViewById(R.id.linearLayout_line);

        // The bar gets the application context, not the dialog's own context.
        timeBar = new TimeBarView(context.getApplicationContext());
        container.addView(timeBar.createView(times));
    }
}
