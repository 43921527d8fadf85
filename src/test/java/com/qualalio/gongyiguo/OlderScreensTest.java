/*
 * Exercises older list, profile, web, recording and test screens under Robolectric, with the
 * StandIns server started before and stopped after each test. show() builds a fresh Ui_ activity,
 * stores it in host and adds the fragment to it, so next() and the result helpers read that
 * activity's started intents. A later show() in the same test replaces host. Lists are found by
 * the app_story_list_view2 id and rows are inflated from the adapter, with results that arrive
 * later awaited. The UiStudy2 tests drive recording and playback through Robolectric's media
 * shadows and create the expected audio files on disk by hand.
 */
package com.qualalio.gongyiguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.StoragePaths;
import com.qualalio.gongyiguo.dao.RecordDao;
import com.qualalio.gongyiguo.demo.DemoWeb;
import com.qualalio.gongyiguo.fragment.FragmentActivitys;
import com.qualalio.gongyiguo.fragment.FragmentAppMarket;
import com.qualalio.gongyiguo.fragment.FragmentConfig;
import com.qualalio.gongyiguo.fragment.FragmentStorys;
import com.qualalio.gongyiguo.fragment.FragmentStudys;
import com.qualalio.gongyiguo.fragment.RecordsFragment;
import com.qualalio.gongyiguo.model.Record;
import com.qualalio.gongyiguo.sqlite.CustomerSqlite;
import com.qualalio.gongyiguo.sqlite.StudySqlite;
import com.qualalio.gongyiguo.test.TestTab;
import com.qualalio.gongyiguo.test.TestUi;
import com.qualalio.gongyiguo.ui.UiActivity;
import com.qualalio.gongyiguo.ui.UiEditStudy;
import com.qualalio.gongyiguo.ui.UiEditText;
import com.qualalio.gongyiguo.ui.UiLogin;
import com.qualalio.gongyiguo.ui.UiStory;
import com.qualalio.gongyiguo.ui.UiStorys;
import com.qualalio.gongyiguo.ui.UiStudy;
import com.qualalio.gongyiguo.ui.UiStudy2;
import com.qualalio.gongyiguo.ui.Ui_;
import com.qualalio.qianyan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The older screens, created as their code expects; the fragments hosted in the app's Ui_ screen. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

	/**
	 * Activity from the latest show() call; intents started by a fragment shown earlier in the
	 * same test belong to the previous host and are not seen through this field.
	 */
	Ui_ host;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	private <T extends Fragment> T show(T fragment) {
		host = Robolectric.buildActivity(Ui_.class).setup().get();
		// commitNow adds the fragment synchronously, so its view exists when show() returns and
		// list(f) can find it.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	private static ListView list(Fragment f) {
		// All fragments tested here are expected to use this list id; a view without it yields
		// null and a NullPointerException at first use.
		return (ListView) f.getView().findViewById(R.id.app_story_list_view2);
	}

	private static String rowText(ListView list, int pos, int id) {
		// Inflates a new row for the position with a null convertView and reads one TextView from
		// it.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private Intent next() {
		// Takes the next started intent off the queue; it is null when the screen started nothing,
		// which configOfOtherCustomerLoadsOnceAndIsReadOnly relies on.
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void storysListRefreshAndOpen() throws Exception {
		FragmentStorys f = show((FragmentStorys) FragmentStorys.newInstance(1));
		ListView list = list(f);
		// The server holds one type-1 story at start, so a refresh with nothing new toasts the
		// up-to-date text.
		StandIns.await(() -> list.getCount() == 1);
		assertEquals("给山区孩子买书", rowText(list, 0, R.id.app_story_title));
		f.onRefresh();
		StandIns.await(() -> "已经是最新数据".equals(ShadowToast.getTextOfLatestToast()));
		// Adds a server row to the "story" table from key and value pairs.
		StandIns.add("story", "typeId", "1", "title", "新书", "customerId", "1");
		f.onRefresh();
		StandIns.await(() -> list.getCount() == 2);
		// the newer story goes first, so the next refresh asks from it and finds nothing new
		ShadowToast.reset();
		// After ShadowToast.reset the latest toast is null, so the await below passes only on a
		// toast from this refresh.
		f.onRefresh();
		StandIns.await(() -> "已经是最新数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list.getCount());
		// A null view is enough here; position 0 holds the newest story, so the opened UiStory
		// gets its title.
		list.performItemClick(null, 0, 0);
		Intent open = next();
		assertEquals(UiStory.class.getName(), open.getComponent().getClassName());
		assertEquals("新书", open.getStringExtra("title"));
	}

	@Test
	public void storysRefreshOfAnEmptyList() throws Exception {
		// Every type-1 story is removed before the fragment loads, so both the load and the
		// refresh see an empty list, and the refresh must still toast rather than fail.
		StandIns.rows("story").removeIf(s -> s.get("typeId").equals("1"));
		FragmentStorys f = show((FragmentStorys) FragmentStorys.newInstance(1));
		f.onRefresh();
		StandIns.await(() -> "已经是最新数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list(f).getCount());
	}

	@Test
	public void activitysAndAppMarketOpenTheirScreens() throws Exception {
		// Type 2 opens UiActivity with storyId "2"; the second show() below replaces host, so the
		// next next() reads the market's screen.
		Fragment acts = show(FragmentActivitys.newInstance(2));
		StandIns.await(() -> list(acts).getCount() == 1);
		list(acts).performItemClick(null, 0, 0);
		Intent open = next();
		assertEquals(UiActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("storyId"));

		Fragment market = show(FragmentAppMarket.newInstance(1));
		StandIns.await(() -> list(market).getCount() == 1);
		list(market).performItemClick(null, 0, 0);
		open = next();
		assertEquals(UiStory.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("storyId"));
	}

	@Test
	public void studysByTypeAreCachedAndOpen() throws Exception {
		FragmentStudys f = show(FragmentStudys.newInstance("1", "0"));
		ListView list = list(f);
		StandIns.await(() -> list.getCount() == 2);
		assertEquals("绕口令：四是四", rowText(list, 1, R.id.study_title));
		// Two rows are shown while StudySqlite holds one study for type "1"; the row at position 1
		// opens UiStudy with id "3".
		assertEquals(1, new StudySqlite(host).getAllStudys("1").size());
		list.performItemClick(null, 1, 0);
		Intent open = next();
		assertEquals(UiStudy.class.getName(), open.getComponent().getClassName());
		assertEquals("3", open.getStringExtra("id"));
		// a refresh asks only for newer studies and puts them first
		StandIns.add("study", "typeId", "1", "title", "新课", "author", "2");
		f.onRefresh();
		StandIns.await(() -> list.getCount() == 3);
		// With three rows, the new study is expected at position 1.
		assertEquals("新课", rowText(list, 1, R.id.study_title));
	}

	@Test
	public void studysOfUserEditStudyThenReload() throws Exception {
		StandIns.login("student", "study123");
		// The arguments list studies by user, with "2" as the logged-in student; the send button
		// opens UiEditStudy for result.
		FragmentStudys f = show(FragmentStudys.newInstance("0", "2"));
		ListView list = list(f);
		StandIns.await(() -> list.getCount() == 2);
		f.getView().findViewById(R.id.main_button_send).performClick();
		Intent edit = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(UiEditStudy.class.getName(), edit.getComponent().getClassName());
		assertEquals(2001, edit.getIntExtra("action", 0));
		StandIns.add("study", "title", "新课", "author", "2");
		// The study is added before the result is delivered, so a count of 3 shows that RESULT_OK
		// made the fragment reload from the server.
		shadowOf(host).receiveResult(edit, Activity.RESULT_OK, null);
		StandIns.await(() -> list.getCount() == 3);
	}

	@Test
	public void recordsOfUserDeleteACachedRecordThenRefresh() throws Exception {
		StandIns.login("student", "study123");
		// One server record for study 1 and a locally cached one in temp_records with a later
		// uptime; the list shows three rows in all.
		StandIns.add("record", "studyId", "1", "author", "2", "time", "10", "uptime", "2024-05-03 10:00:00");
		Record cached = new Record(CustomerSession.getCustomer(), "1", "mine.amr", "晨读");
		cached.setReply("0");
		cached.setTime("20");
		cached.setUptime("2024-05-04 10:00:00");
		new RecordDao(RuntimeEnvironment.getApplication(), "temp_records").saveRecord(cached);
		RecordsFragment f = show(RecordsFragment.newInstance("2", "2"));
		ListView list = list(f);
		StandIns.await(() -> list.getCount() == 3);
		list.getAdapter().getView(1, null, list).findViewById(R.id.record_delete).performClick();
		StandIns.await(() -> list.getCount() == 2);
		// the deleted record stays gone and a newer server record goes first
		String id = StandIns.add("record", "studyId", "1", "author", "2", "time", "15");
		f.onRefresh();
		StandIns.await(() -> list.getCount() == 3);
		// The id returned by StandIns.add picks out the new record, which must sit at position 1
		// after the refresh while the deleted row does not come back.
		assertEquals(id, ((Record) list.getItemAtPosition(1)).getId());
	}

	@Test
	public void configOfOtherCustomerLoadsOnceAndIsReadOnly() throws Exception {
		FragmentConfig f = show(FragmentConfig.newInstance(1));
		TextView longName = (TextView) f.getView().findViewById(R.id.user_longname);
		// Customer 1 is fetched once and written to CustomerSqlite; the second FragmentConfig,
		// shown with the server stopped, must read the same name from that row without await.
		StandIns.await(() -> "王老师".equals(longName.getText().toString()));
		assertEquals("一起练口才", ((TextView) f.getView().findViewById(R.id.user_sign)).getText().toString());
		assertEquals("王老师", new CustomerSqlite(host).getCustomerById("1").getLongName());
		// Another customer's name is read-only: clicking it starts nothing, so next() returns
		// null.
		longName.performClick();
		assertNull(next());
		StandIns.stop();
		FragmentConfig again = show(FragmentConfig.newInstance(1));
		assertEquals("王老师", ((TextView) again.getView().findViewById(R.id.user_longname)).getText().toString());
	}

	@Test
	public void configOfSelfEditsTextAndLogsOut() throws Exception {
		StandIns.login("student", "study123");
		FragmentConfig f = show(FragmentConfig.newInstance(2));
		// For the logged-in customer 2, tapping the name opens UiEditText with action 2003 and the
		// current long name as its value.
		f.getView().findViewById(R.id.user_longname).performClick();
		Intent edit = next();
		assertEquals(UiEditText.class.getName(), edit.getComponent().getClassName());
		assertEquals(2003, edit.getIntExtra("action", 0));
		assertEquals("小明", edit.getStringExtra("value"));
		// Logout is a menu item on the host activity, so it goes through the shadow's
		// clickMenuItem.
		shadowOf(host).clickMenuItem(R.id.action_logout);
		assertEquals(UiLogin.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void configFaceUploadSetsFace() throws Exception {
		StandIns.login("student", "study123");
		FragmentStudys page = show(FragmentStudys.newInstance("0", "2"));
		// The config fragment is a child of FragmentStudys and appears only after loading, so it
		// is awaited by tag.
		StandIns.await(() -> page.getChildFragmentManager().findFragmentByTag("config") != null);
		page.getChildFragmentManager().findFragmentByTag("config").getView().findViewById(R.id.user_face).performClick();
		// Item 0 of the face dialog starts request 3002; its result with a content URI then starts
		// the crop request 3004.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(3002, shadowOf(host).getNextStartedActivityForResult().requestCode);
		// the host hands the results on, as MainActivity does
		page.onActivityResult(3002, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		assertEquals(3004, shadowOf(host).getNextStartedActivityForResult().requestCode);
		// The crop result carries a 32x32 ARGB_8888 bitmap under "data".
		Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
		// no room on the card: nothing is saved, the upload reports the missing file
		page.onActivityResult(3004, Activity.RESULT_OK, crop);
		StandIns.await(() -> "下载出错：文件不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Free space registered for external storage lets the next crop be saved, so the upload
		// succeeds and the named face file exists in facesDir.
		ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		page.onActivityResult(3004, Activity.RESULT_OK, crop);
		StandIns.await(() -> "face has changed".equals(ShadowToast.getTextOfLatestToast()));
		String face = new CustomerSqlite(host).getCustomerById("2").getFace();
		assertTrue(new File(StoragePaths.facesDir, face).exists());
	}

	@Test
	public void demoWebLoadsPageAndQuits() {
		// The page's base address comes from this system property, pointed at the StandIns
		// server's port, and the first load must be /index.php on it.
		System.setProperty("gongyiguo.web", "http://127.0.0.1:" + StandIns.api.getPort());
		org.robolectric.android.controller.ActivityController<DemoWeb> shown = Robolectric.buildActivity(DemoWeb.class).setup();
		DemoWeb web = shown.get();
		android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.web_form);
		assertEquals("http://127.0.0.1:" + StandIns.api.getPort() + "/index.php", shadowOf(view).getLastLoadedUrl());
		// left and come back to: the page and what was typed into it stay
		shown.pause().stop().restart().start().resume();
		// assertSame shows that the WebView was not recreated across the pause, stop and restart.
		assertSame(view, web.findViewById(R.id.web_form));
		assertTrue(shadowOf(view).getWebChromeClient() != null);
		// Reports progress 100 through the chrome client before the quit button is pressed.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		web.findViewById(R.id.main_top_quit).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void uiIndexShowsAndBackCloses() {
		Ui_ ui = Robolectric.buildActivity(Ui_.class).setup().get();
		assertNotNull(ui.findViewById(R.id.app_index_list_blog));
		// Calls onKeyDown directly rather than dispatching the event, then expects the screen to
		// finish.
		ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ui.isFinishing());
	}

	@Test
	public void study2RecordsPlaysAndDeletes() throws Exception {
		Intent in = new Intent().putExtra("desc", "四是四");
		UiStudy2 ui = Robolectric.buildActivity(UiStudy2.class, in).setup().get();
		LinearLayout rows = (LinearLayout) ((ScrollView) ui.findViewById(R.id.scrollView)).getChildAt(0);
		// The screen starts with eight rows; a record start then stop adds a ninth.
		assertEquals(8, rows.getChildCount());
		Button record = (Button) ui.findViewById(R.id.button_sound_record);
		record.performClick();
		assertEquals("停", record.getText().toString());
		record.performClick();
		assertEquals(9, rows.getChildCount());
		// the shadow recorder writes nothing: the file is put where the app recorded it
		String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/duoduo/audiorecordtest8.3gp";
		new File(path).getParentFile().mkdirs();
		new FileOutputStream(path).close();
		// MediaInfo(1000, 0) registers a 1000 ms file with no preparation delay, so playback can
		// start and the button shows its stop label.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Button play = (Button) rows.getChildAt(0).findViewById(R.id.button_sound_play);
		play.performClick();
		assertEquals("停", play.getText().toString());
		// Row 1 has no file on disk, so play toasts the missing-file text.
		rows.getChildAt(1).findViewById(R.id.button_sound_play).performClick();
		assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
		rows.getChildAt(0).findViewById(R.id.button_sound_delete).performClick();
		assertEquals(8, rows.getChildCount());
	}

	@Test
	public void study2KeepsRecordingStoppedInBackgroundAndDeletesTheTappedRow() {
		ActivityController<UiStudy2> run = Robolectric.buildActivity(UiStudy2.class, new Intent().putExtra("desc", "四是四")).setup();
		LinearLayout rows = (LinearLayout) ((ScrollView) run.get().findViewById(R.id.scrollView)).getChildAt(0);
		Button record = (Button) run.get().findViewById(R.id.button_sound_record);
		record.performClick();
		// Leaving the screen mid-recording must stop it: the row is kept, giving 9, and the button
		// shows its idle label again.
		run.pause().stop().restart().resume();
		assertEquals(9, rows.getChildCount());
		assertEquals("录", record.getText().toString());
		record.performClick();
		record.performClick();
		// The recording stopped in the background was number 8; the next start and stop makes
		// number 9 at row 0, so new rows go on top.
		assertTrue(((UiStudy2.SoundListItem) rows.getChildAt(0).getTag()).fileName.endsWith("audiorecordtest9.3gp"));
		assertTrue(((UiStudy2.SoundListItem) rows.getChildAt(1).getTag()).fileName.endsWith("audiorecordtest8.3gp"));
		// rows 0..9 hold ids 9..0: delete id 5, then id 7
		View seven = rows.getChildAt(2);
		View eight = rows.getChildAt(1);
		// Row 4 holds id 5 before any delete; the views for ids 7 and 8 are held by reference
		// because indexes shift once a row goes, and afterwards id 7's view is gone while id 8
		// stays at index 1.
		rows.getChildAt(4).findViewById(R.id.button_sound_delete).performClick();
		seven.findViewById(R.id.button_sound_delete).performClick();
		assertEquals(-1, rows.indexOfChild(seven));
		assertEquals(1, rows.indexOfChild(eight));
	}

	@Test
	public void study2SurvivesAFileItCannotPlayAndReleasesThePlayer() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// The listener sees each MediaPlayer the screen creates, so players.get(0) is the first
		// one; ASSERT makes calls in a wrong state throw.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // throws as a device does
			players.add(shadow);
		});
		ActivityController<UiStudy2> run = Robolectric.buildActivity(UiStudy2.class, new Intent().putExtra("desc", "四是四")).setup();
		LinearLayout rows = (LinearLayout) ((ScrollView) run.get().findViewById(R.id.scrollView)).getChildAt(0);
		Button record = (Button) run.get().findViewById(R.id.button_sound_record);
		record.performClick();
		record.performClick();
		String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/duoduo/audiorecordtest8.3gp";
		new File(path).getParentFile().mkdirs();
		new FileOutputStream(path).close();
		// addException makes setDataSource on this path throw the IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unsupported"));
		rows.getChildAt(0).findViewById(R.id.button_sound_play).performClick();
		// After the failed play the player is back in IDLE and the screen carries on; destroying
		// the activity must take the player to END, the released state.
		assertEquals(ShadowMediaPlayer.State.IDLE, players.get(0).getState());
		run.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void testUiButtonsRunTheirActions() {
		TestUi ui = Robolectric.buildActivity(TestUi.class).setup().get();
		ui.findViewById(R.id.app_test_btn_test_array).performClick();
		ui.findViewById(R.id.app_test_btn_test_array_list).performClick();
		// Each button logs under the ActionHandler tag; await covers logs written after the click
		// returns.
		StandIns.await(() -> logged("list = [1, 2, 3]") && logged("array = [1, 2, 3]"));
	}

	private static boolean logged(String text) {
		// Only this tag's logs are searched, and a message must match exactly.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ActionHandler")) {
			if (item.msg.equals(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void testTabHasItsThreeTabs() {
		TabHost tabs = Robolectric.buildActivity(TestTab.class).setup().get().getTabHost();
		// Shadow.extract gives the TabSpec's shadow, which exposes the indicator view, content
		// intent and content view id that TestTab set.
		ShadowTabHost.ShadowTabSpec second = Shadow.extract(shadowOf(tabs).getSpecByTag("tab_test2"));
		assertEquals("入地", ((TextView) second.getIndicatorAsView().findViewById(R.id.tab_text)).getText().toString());
		assertEquals(UiStorys.class.getName(), second.getContentAsIntent().getComponent().getClassName());
		ShadowTabHost.ShadowTabSpec third = Shadow.extract(shadowOf(tabs).getSpecByTag("tab_test3"));
		assertEquals(R.id.tab3, third.getContentViewId());
		// Index 2 is the third tab, whose tag is tab_test3.
		tabs.setCurrentTab(2);
		assertEquals("tab_test3", tabs.getCurrentTabTag());
	}
}
