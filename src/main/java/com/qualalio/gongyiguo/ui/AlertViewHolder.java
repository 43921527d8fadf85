/*
 * Groups the label and the widgets of one alert row for a UiSetSubject screen: a text view, a time
 * field, a text field and a button. Only the label is set when the holder is built.
 */
package com.qualalio.gongyiguo.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class AlertViewHolder {
	final UiSetSubject subject;
	public TextView textView;
	public EditText timeEdit;
	public EditText textEdit;
	public Button button;

	public String label;
	public AlertViewHolder(UiSetSubject subject,String label) {
		this.subject = subject;
		this.label = label;

	}
}
