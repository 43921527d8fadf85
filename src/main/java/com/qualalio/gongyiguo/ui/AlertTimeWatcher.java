/*
 * Watches an EditText used for a time entry and logs every change. It also reshapes the text as it
 * is typed: after a second character is typed a colon is appended, and a deletion that starts past
 * the first position empties the field.
 */
package com.qualalio.gongyiguo.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

public class AlertTimeWatcher implements TextWatcher {

	public AlertTimeWatcher(UiSetSubject subject,EditText editText) {
		this.subject = subject;
		this.editText = editText;
	}
	final UiSetSubject subject;
	private EditText editText;

	@Override
	public void afterTextChanged(Editable s) {
		Log.d("TextFormat", "editable string =" + s.toString());

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		Log.d("TextFormat", "beforeTextChanged is: s is " + s + ",start is "
				+ start + ",count is " + count + ",after is " + after);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d("TextFormat", "onTextChanged is: s is " + s + ",start is " + start
				+ ",before is " + before + ",count is " + count);
		if (start != 0 && count == 0) {// 删除字符时清空输入
			// setText("") calls this watcher again with start 0, which matches neither branch, so
			// the reset does not loop.
			editText.setText("");
			editText.setSelection(0);
		} else if (start == 1 && before == 0 && count == 1) {// 输入第二个字符后在末尾追加冒号
			String text = editText.getText().toString();
			StringBuffer buffer = new StringBuffer(text);
			buffer.append(":");
			// The new text comes back here with start 0 and count 3, which matches neither branch.
			// For example, "12" becomes "12:" with the cursor after the colon.
			editText.setText(buffer.toString());
			editText.setSelection(buffer.length());
		}
	}
}
