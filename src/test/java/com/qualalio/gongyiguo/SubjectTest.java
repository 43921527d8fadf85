package com.qualalio.gongyiguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.qualalio.gongyiguo.fragment.MainActivity;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.ui.UiAdd;
import com.qualalio.gongyiguo.ui.UiEditShow;
import com.qualalio.gongyiguo.ui.UiEditStudy;
import com.qualalio.gongyiguo.ui.UiEditSubject;
import com.qualalio.gongyiguo.ui.UiSetSubject;
import com.qualalio.gongyiguo.ui.UiStudy;
import com.qualalio.gongyiguo.ui.UiSubject;
import com.qualalio.gongyiguo.ui.UiUser;
import com.qualalio.qianyan.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class SubjectTest {

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	static <T extends Activity> T next(Activity from, Class<T> page) {
		// getNextStartedActivity consumes the intent. If nothing was started it returns null, and
		// the next line fails.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	/** Home, the lessons tab, its first subject row tapped: the subject page once its lessons are in. */
	static UiSubject openSubject() {
		// Tab index 1 is the lessons tab, whose fragment is found by the tag "lesson".
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar bar = main.getSupportActionBar();
		bar.selectTab(bar.getTabAt(1));
		// A condition that is always true runs exactly one 50 ms looper step, enough for the tab's
		// fragment transaction to commit before it is looked up.
		StandIns.await(() -> true); // the tab's fragment is added
		ListView subjects = main.getSupportFragmentManager().findFragmentByTag("lesson").getView()
				.findViewById(R.id.app_story_list_view2);
		// Position 1 is clicked, so the list needs at least two rows.
		StandIns.await(() -> subjects.getCount() > 1);
		subjects.performItemClick(null, 1, 0);
		UiSubject page = next(main, UiSubject.class);
		// Waits for both the subject's three lesson rows and its header, which arrive separately.
		StandIns.await(() -> lessons(page).getCount() == 3 && header(page, R.id.header_title).getText().length() > 0);
		return page;
	}

	static Map<String, String> row(String table, String id) throws Exception {
		// A linear scan of the live table by id. The returned map is the stored row itself, so
		// tests that put() into it change what the server sees. It returns null when the id is
		// missing.
		for (Map<String, String> m : StandIns.rows(table))
			if (m.get("id").equals(id))
				return m;
		return null;
	}

	static Map<String, String> newest(String table) throws Exception {
		// add appends, so the last row is the newest. An empty table throws here.
		List<Map<String, String>> all = StandIns.rows(table);
		return all.get(all.size() - 1);
	}

	static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** Confirms an editor and waits for its answer toast. */
	static void confirm(Activity editor) {
		// Reset first, or a toast from an earlier step would end the wait before the editor
		// answers.
		ShadowToast.reset();
		shadowOf(editor).clickMenuItem(R.id.action_confirm);
		StandIns.await(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	static void click(View v) {
		ShadowToast.reset();
		v.performClick();
		StandIns.await(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** Whether the app subscribed to the push topic: the push stand-in logs each call under the app's tag. */
	static boolean subscribed(String topic) {
		// Matches the exact message "subscribe " + topic among the logs under the tag BaseApp.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BaseApp"))
			if (item.msg.equals("subscribe " + topic))
				return true;
		return false;
	}

	/** Confirms an editor through its own confirm item; true if the item is enabled after the answer toast. */
	static boolean confirmAgain(Activity editor) {
		// The item object is kept so its enabled state can be read after the answer. true means
		// the editor is ready for another try.
		MenuItem item = shadowOf(editor).getOptionsMenu().findItem(R.id.action_confirm);
		ShadowToast.reset();
		editor.onOptionsItemSelected(item);
		StandIns.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return item.isEnabled();
	}

	static ListView lessons(Activity page) {
		return page.findViewById(R.id.app_story_list_view2);
	}

	static TextView header(Activity page, int id) {
		return page.findViewById(id);
	}

	@Test
	public void opensSubjectAndOnlyFirstLessonForNonMember() {
		UiSubject page = openSubject();
		assertEquals("演讲入门", header(page, R.id.header_title).getText().toString());
		assertEquals("成为会员", header(page, R.id.header_button).getText().toString());
		// row 1 is lesson 1, row 2 lesson 2
		lessons(page).performItemClick(null, 2, 0);
		assertEquals("你不是此课程正式会员", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
		lessons(page).performItemClick(null, 1, 0);
		Intent study = shadowOf(page).getNextStartedActivity();
		assertEquals(UiStudy.class.getName(), study.getComponent().getClassName());
		assertEquals("1", study.getStringExtra("studyId"));
	}

	@Test
	public void aVersionOneSubjectStoreIsUpgradedAndStillListsSubjects() {
		// Creates a version-1 subject table before the app first opens the database, so the app
		// has to upgrade it and still list subjects afterwards.
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("subject", 0, null);
		old.execSQL("CREATE TABLE subject (id INTEGER PRIMARY KEY, image TEXT, title TEXT, typeid TEXT, level TEXT, desc TEXT, "
				+ "record TEXT, comment TEXT, author TEXT, face TEXT, name TEXT, status INTEGER DEFAULT 0, member INTEGER DEFAULT 0, "
				+ "begintime DATETIME, lang INTEGER DEFAULT 1, lesson INTEGER DEFAULT 0, viewcount INTEGER DEFAULT 0, "
				+ "membercount INTEGER DEFAULT 0, uptime DATE DEFAULT (datetime('now', 'localtime')))");
		old.setVersion(1);
		old.close();
		assertEquals("演讲入门", header(openSubject(), R.id.header_title).getText().toString());
	}

	@Test
	public void joinsSubject() throws Exception {
		StandIns.login("student", "study123");
		UiSubject page = openSubject();
		click(header(page, R.id.header_button));
		// Joining succeeds, the header switches to member, one membership row is stored, and
		// customer 2's coin reads 19.
		assertEquals("正式成为会员", ShadowToast.getTextOfLatestToast());
		assertEquals("已是会员", header(page, R.id.header_button).getText().toString());
		assertEquals(1, StandIns.rows("subjectMember").size());
		assertEquals("19", row("customer", "2").get("coin"));
	}

	@Test
	public void joinRefusedWhenAlreadyMemberOrShortOfCoin() throws Exception {
		StandIns.login("student", "study123");
		UiSubject page = openSubject();
		// joined meanwhile elsewhere: the header still offers joining
		StandIns.rows("subjectMember").add(new HashMap<>(Map.of("subjectId", "1", "customerId", "2")));
		click(header(page, R.id.header_button));
		assertEquals("你已经是会员了", ShadowToast.getTextOfLatestToast());
		StandIns.rows("subjectMember").clear();
		// With no coin left, the join is refused and the header stays unchanged.
		row("customer", "2").put("coin", "0");
		click(header(page, R.id.header_button));
		assertEquals("你的言值不足", ShadowToast.getTextOfLatestToast());
		assertEquals("成为会员", header(page, R.id.header_button).getText().toString());
	}

	@Test
	public void reviewerApprovesPendingSubject() throws Exception {
		// lesson "0" leaves the subject unapproved, so the admin sees the approve label. Approval
		// sets it to "1" and flips the label.
		row("subject", "1").put("lesson", "0");
		StandIns.login("admin", "admin123");
		UiSubject page = openSubject();
		TextView check = header(page, R.id.header_check);
		assertEquals("通过审核", check.getText().toString());
		click(check);
		assertEquals("完成审核", ShadowToast.getTextOfLatestToast());
		assertEquals("取消审核", check.getText().toString());
		assertEquals("1", row("subject", "1").get("lesson"));
	}

	@Test
	public void reminderSetRingsAndClears() throws Exception {
		StandIns.login("teacher", "teach123");
		UiSubject page = openSubject();
		header(page, R.id.header_button).performClick();
		UiSetSubject set = next(page, UiSetSubject.class);
		// "00:00" has already passed today, so the first ring must be scheduled within the next
		// 86400000 ms (24 hours).
		type(set, R.id.alert_time, "00:00");
		type(set, R.id.alert_text, "练习时间到");
		set.findViewById(R.id.button_alert).performClick();
		SharedPreferences prefs = set.getSharedPreferences("gongyiguo", Context.MODE_PRIVATE);
		// Setting the reminder sets the boolean under key "101" to true. Pressing the same button
		// again sets it to false and cancels the alarm.
		assertTrue(prefs.getBoolean("101", false));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) set.getSystemService(Context.ALARM_SERVICE));
		// midnight has passed today: the first ring is tomorrow's
		long first = alarms.peekNextScheduledAlarm().getTriggerAtMs() - java.util.Calendar.getInstance().getTimeInMillis();
		assertTrue(first > 0 && first <= 86400000L);
		PendingIntent ring = alarms.getNextScheduledAlarm().operation;

		// the alarm goes off: the receiver brings the subject page up, ringing
		ring.send();
		StandIns.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent alarm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The alarm extra joins the subject title and the reminder text with a newline.
		assertEquals("演讲入门\n练习时间到", alarm.getStringExtra("alarm"));
		UiSubject ringing = Robolectric.buildActivity(UiSubject.class, alarm).setup().get();
		Vibrator vibrator = (Vibrator) ringing.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// The ringing page vibrates and holds a wake lock until the dialog's positive button is
		// pressed.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIns.await(() -> !shadowOf(vibrator).isVibrating());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		set.findViewById(R.id.button_alert).performClick();
		assertFalse(prefs.getBoolean("101", true));
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void createsFreeStudyAndSubject() throws Exception {
		StandIns.login("teacher", "teach123");
		UiSubject page = openSubject();
		shadowOf(page).clickMenuItem(R.id.action_add);
		UiAdd add = next(page, UiAdd.class);

		add.findViewById(R.id.add_free_text).performClick();
		// A free text has subjectId "0". After publishing, the app subscribes to its title topic
		// and opens the user page with customer 1.
		UiEditStudy study = next(add, UiEditStudy.class);
		type(study, R.id.edit_title, "每日一练");
		type(study, R.id.edit_content, "读一段新闻");
		confirm(study);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals("每日一练", newest("study").get("title"));
		assertEquals("0", newest("study").get("subjectId"));
		assertTrue(subscribed("title_" + newest("study").get("id")));
		Intent user = shadowOf(study).getNextStartedActivity();
		assertEquals(UiUser.class.getName(), user.getComponent().getClassName());
		assertEquals(1, user.getIntExtra("customer", 0));

		add.findViewById(R.id.add_subject).performClick();
		// The new subject is stored with author "1", and the app subscribes to its title topic.
		UiEditSubject subject = next(add, UiEditSubject.class);
		type(subject, R.id.edit_title, "朗读课");
		type(subject, R.id.edit_content, "三个课时");
		confirm(subject);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals("朗读课", newest("subject").get("title"));
		assertEquals("1", newest("subject").get("author"));
		assertTrue(subscribed("title_" + newest("subject").get("id")));
	}

	@Test
	public void editorsRefuseMissingText() throws Exception {
		StandIns.login("teacher", "teach123");
		UiSubject page = openSubject();
		shadowOf(page).clickMenuItem(R.id.action_add);
		UiAdd add = next(page, UiAdd.class);
		add.findViewById(R.id.add_subject).performClick();
		UiEditSubject subject = next(add, UiEditSubject.class);
		type(subject, R.id.edit_title, "朗读课");
		// A title without text is refused, and the subject table still has only its one row.
		confirm(subject);
		assertEquals("为了别人更好了解，必须要有文字说明", ShadowToast.getTextOfLatestToast());
		assertEquals(1, StandIns.rows("subject").size());

		shadowOf(page).clickMenuItem(R.id.action_show);
		UiEditShow show = next(page, UiEditShow.class);
		type(show, R.id.edit_title, "");
		// An empty title on the show editor is refused, and the three seeded shows stay as they
		// are.
		confirm(show);
		assertEquals("没有主题啊", ShadowToast.getTextOfLatestToast());
		assertEquals(3, StandIns.rows("show").size());
	}

	@Test
	public void editsSubjectAndLesson() throws Exception {
		StandIns.login("teacher", "teach123");
		UiSubject page = openSubject();
		shadowOf(page).clickMenuItem(R.id.action_edit);
		UiEditSubject subject = next(page, UiEditSubject.class);
		type(subject, R.id.edit_title, "演讲进阶");
		confirm(subject);
		assertEquals("编辑成功，请等待管理审核！", ShadowToast.getTextOfLatestToast());
		assertEquals("演讲进阶", row("subject", "1").get("title"));

		lessons(page).performItemClick(null, 1, 0);
		UiStudy room = next(page, UiStudy.class);
		shadowOf(room).clickMenuItem(R.id.action_edit);
		UiEditStudy study = next(room, UiEditStudy.class);
		type(study, R.id.edit_content, "用两分钟介绍你自己。");
		confirm(study);
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		assertEquals("用两分钟介绍你自己。", row("study", "1").get("desc"));
	}

	@Test
	public void newLessonIsSentAsThePickerShowsIt() throws Exception {
		StandIns.login("teacher", "teach123");
		UiSubject page = openSubject();
		shadowOf(page).clickMenuItem(R.id.action_add_study);
		UiEditStudy study = next(page, UiEditStudy.class);
		NumberPicker picker = study.findViewById(R.id.lessonpicker);
		type(study, R.id.edit_content, "讲讲你的家乡");
		confirm(study);
		// The lesson number the server stored must match the label the picker showed when the form
		// was sent.
		assertEquals("第" + newest("study").get("lesson") + "课", picker.getDisplayedValues()[picker.getValue()]);
	}

	@Test
	public void publishesShowWithImage() throws Exception {
		// Gives the StatFs shadow counts for the external storage directory before any image is
		// handled.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		StandIns.login("teacher", "teach123");
		UiSubject page = openSubject();
		shadowOf(page).clickMenuItem(R.id.action_show);
		UiEditShow show = next(page, UiEditShow.class);
		// the crop hands back the image as the "data" bitmap
		show.onActivityResult(2, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		confirm(show);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(show.isFinishing());
		Map<String, String> made = newest("show");
		assertEquals("subject", made.get("type"));
		assertEquals("1", made.get("target"));
		// The stored show targets subject 1 and has an uploaded image path of the form
		// /upload/1_….jpg.
		assertTrue(made.get("image").matches("/upload/1_.*\\.jpg"));
	}

	@Test
	public void refusedOrFailedImageUploadLeavesEditorsOpen() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		StandIns.login("teacher", "teach123");
		UiSubject page = openSubject();
		shadowOf(page).clickMenuItem(R.id.action_edit);
		UiEditSubject subject = next(page, UiEditSubject.class);
		lessons(page).performItemClick(null, 1, 0);
		UiStudy room = next(page, UiStudy.class);
		StandIns.await(() -> ((ListView) room.findViewById(R.id.record_list)).getCount() == 2);
		shadowOf(room).clickMenuItem(R.id.action_edit);
		UiEditStudy study = next(room, UiEditStudy.class);
		shadowOf(page).clickMenuItem(R.id.action_show);
		UiEditShow show = next(page, UiEditShow.class);
		// the crop hands back the image as the "data" bitmap
		Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		// All three editors get the same crop intent, so each confirm includes an image upload.
		subject.onActivityResult(2, Activity.RESULT_OK, crop);
		study.onActivityResult(2, Activity.RESULT_OK, crop);
		show.onActivityResult(2, Activity.RESULT_OK, crop);
		// both deleted meanwhile elsewhere: the server refuses the edits
		row("subject", "1").put("delete", "1");
		row("study", "1").put("delete", "1");
		assertTrue(confirmAgain(subject));
		assertEquals("下载出错：课程不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(confirmAgain(study));
		assertEquals("下载出错：文章不存在", ShadowToast.getTextOfLatestToast());
		// A session id the server does not know makes the show upload fail as not logged in.
		Customer.getInstance().setSid("ended-session"); // a session the server no longer knows
		assertTrue(confirmAgain(show));
		assertEquals("下载出错：请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(subject.isFinishing() || study.isFinishing() || show.isFinishing());
		// With the servers stopped, every confirm still ends in a toast and leaves its editor open
		// and ready to retry.
		StandIns.stop(); // the server can no longer be reached
		assertTrue(confirmAgain(subject));
		assertTrue(confirmAgain(study));
		assertTrue(confirmAgain(show));
		assertFalse(subject.isFinishing() || study.isFinishing() || show.isFinishing());
	}

	@Test
	public void deletesSubject() throws Exception {
		StandIns.login("teacher", "teach123");
		UiSubject page = openSubject();
		shadowOf(page).clickMenuItem(R.id.action_delete);
		// Deleting finishes the page and sets the subject row's delete flag to "1" rather than
		// removing the row.
		StandIns.await(() -> page.isFinishing());
		assertEquals("成功删除", ShadowToast.getTextOfLatestToast());
		assertEquals("1", row("subject", "1").get("delete"));
	}
}
