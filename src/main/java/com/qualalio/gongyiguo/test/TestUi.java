/*
 * Test screen with two buttons whose listeners send actions 1 and 2. onActionSelected turns each
 * action into a call to testArray or testArrayList. The call goes to the ActionHandler that
 * ServiceLocator returns for a new ActionRequest.
 */
package com.qualalio.gongyiguo.test;

import android.os.Bundle;
import android.widget.Button;

import com.qualalio.gongyiguo.base.BaseUi;
import com.qualalio.qianyan.R;

public class TestUi extends BaseUi {

	private Button testArrayButton = null;
	private Button testArrayListButton = null;

	@Override
	public void onActionSelected(int action) {

		// The base handling runs first for every action code, including 1 and 2.
		super.onActionSelected(action);

		// Codes 1 and 2 are the ones sent by TestArrayButtonListener and TestArrayListButtonListener; other
		// codes get only the base class handling.
		switch (action) {
		case 1:
			// Any exception from locating or running the handler is printed and dropped; nothing
			// is shown to the user.
			try {
				ActionRequest ar = new ActionRequest();
				ActionHandler actionHandler = (ActionHandler) ServiceLocator
						.locate(ar);
				actionHandler.testArray();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				ActionRequest ar = new ActionRequest();
				ActionHandler actionHandler = (ActionHandler) ServiceLocator
						.locate(ar);
				actionHandler.testArrayList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_test);
		testArrayButton = (Button) findViewById(R.id.app_test_btn_test_array);
		testArrayButton.setOnClickListener(new TestArrayButtonListener(this));

		testArrayListButton = (Button) findViewById(R.id.app_test_btn_test_array_list);
		testArrayListButton
				.setOnClickListener(new TestArrayListButtonListener(this));

	}
}
