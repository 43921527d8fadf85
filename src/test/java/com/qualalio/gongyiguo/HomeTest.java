/*
 * Drives the app's main screen under Robolectric against the StandIns server, which is started
 * before and stopped after each test, and checks the guide, tabs, pull to refresh, row taps,
 * options menu, back key and saved login. The static helpers build a MainActivity, select a tab
 * and wait for its rows, tap a row by its text, post to the server as a second client, and fire
 * menu items and back presses. The tests combine these helpers. Results that show up after the
 * triggering call are waited for with StandIns.await before they are asserted. Tests that need a
 * logged-in user call StandIns.login before building the screen or before the action it affects.
 */
package com.qualalio.gongyiguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualalio.gongyiguo.base.BaseApp;
import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.StoragePaths;
import com.qualalio.gongyiguo.dao.CustomerDao;
import com.qualalio.gongyiguo.dao.NoticeDao;
import com.qualalio.gongyiguo.dao.ShowDao;
import com.qualalio.gongyiguo.dialog.ImageShowDialog;
import com.qualalio.gongyiguo.fragment.MainActivity;
import com.qualalio.gongyiguo.fragment.SubjectsFragment;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.Notice;
import com.qualalio.gongyiguo.model.Show;
import com.qualalio.gongyiguo.ui.UiAdd;
import com.qualalio.gongyiguo.ui.UiClean;
import com.qualalio.gongyiguo.ui.UiEditStudy;
import com.qualalio.gongyiguo.ui.UiEditSubject;
import com.qualalio.gongyiguo.ui.UiGuide;
import com.qualalio.gongyiguo.ui.UiLogin;
import com.qualalio.gongyiguo.ui.UiStudy;
import com.qualalio.gongyiguo.ui.UiSubject;
import com.qualalio.gongyiguo.ui.UiUser;
import com.qualalio.gongyiguo.util.ApiClient;
import com.qualalio.qianyan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen's jobs: launch, tabs, pull to refresh, opening rows, the menu, back, saved login. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Robolectric's application for the running test; the preferences and DAOs used below read and
	 * write through it, so values set here are what the activities see.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Each test begins with the server running; tests that need to be offline call stop
		// themselves, and tearDown stops it again.
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	static MainActivity main() {
		// setup() runs the create, start and resume lifecycle, so the tabs exist and the first
		// loads have begun before the test touches the screen.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Selects the tab as its view's click does and waits for a row showing the text. */
	static void tab(MainActivity main, int index, String text) {
		main.getSupportActionBar().getTabAt(index).select();
		// Selecting the tab does not by itself prove that its list has loaded; waiting on the text
		// makes later taps and pulls act on a filled list.
		StandIns.await(() -> AppStart.rows(main).contains(text));
	}

	/** Taps the first row of the shown list that shows the text. */
	static void click(MainActivity main, String text) {
		// Relies on the first AdapterView that AppStart.lists finds under the decor view being the
		// list of the tab now shown.
		AdapterView<?> list = AppStart.lists(main.getWindow().getDecorView(), new ArrayList<>()).get(0);
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds a fresh view for each position instead of reading attached children, so rows
			// off the screen can match too; performItemClick then gets the same position and id
			// that a real tap would pass.
			View row = adapter.getView(i, null, list);
			if (AppStart.texts(row, new StringBuilder()).toString().contains(text)) {
				list.performItemClick(row, i, adapter.getItemId(i));
				return;
			}
		}
		// No row matched, so the test fails with the searched text as the message.
		fail(text);
	}

	/** Another client of the stand-in, with the app's session. */
	static void post(String path, String... kv) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		// Reads the varargs as key, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < kv.length; i += 2)
			params.put(kv[i], kv[i + 1]);
		// A null reply fails the test here, rather than later as a row that never appears.
		assertNotNull(new ApiClient(path).post(params));
	}

	static void opened(Class<?> screen, Intent intent) {
		// Compares class names only, so this checks which screen the intent targets and nothing
		// about its extras or flags.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	static void select(MainActivity main, Menu menu, int id) {
		// Calls the menu handler directly with the options-panel feature; the menu must first be
		// filled by onCreateOptionsMenu, or findItem returns null.
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
	}

	static void back(MainActivity main) {
		// Sends only ACTION_DOWN, which backTwiceWithinTwoSecondsExits counts as one press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Five of the teacher's shows at the position in English, newer than the seed's, as an English session stores them. */
	static void storeEnglishShows(Application app, String position) {
		// i = 0 gives id 20, title "Show 0" and uptime day 01; i = 4 gives id 24 and day 05; all
		// five have lang "2" and author "1".
		for (int i = 0; i < 5; i++) {
			Show show = new Show();
			show.setId(String.valueOf(20 + i));
			show.setLang("2");
			show.setPosition(position);
			show.setAuthor("1");
			show.setTitle("Show " + i);
			show.setUptime("2030-01-0" + (i + 1) + " 08:00:00");
			new ShowDao(app).saveShow(show);
		}
	}

	void saveCredentials(String name, String pass) {
		// commit writes synchronously, so the name and password are stored before main() builds
		// the screen that reads them.
		app.getSharedPreferences("gongyiguo", 0).edit().putString("username", name).putString("password", pass)
				.commit();
	}

	@Test
	public void launchGoesThroughTheGuideToTheHomeTabs() throws Exception {
		MainActivity main = AppStart.launch(false);
		// The counter key ends in BaseApp.versionCode, so each app version keeps its own launch
		// count.
		assertEquals(1, app.getSharedPreferences("first_pref", 0).getInt("GuideCount_" + BaseApp.versionCode, 0));
		assertEquals(3, main.getSupportActionBar().getTabCount());
		assertEquals("通知", main.getSupportActionBar().getTabAt(0).getText());
		tab(main, 0, "新课程");
	}

	@Test
	public void guideIsSkippedOnOddLaunchesAndAfterTen() {
		// 1 is an odd count and 12 is past ten; for both, UiGuide must finish at once and start
		// MainActivity.
		for (int count : new int[] {1, 12}) {
			app.getSharedPreferences("first_pref", 0).edit().putInt("GuideCount_" + BaseApp.versionCode, count).commit();
			UiGuide guide = Robolectric.buildActivity(UiGuide.class).setup().get();
			assertTrue(guide.isFinishing());
			opened(MainActivity.class, shadowOf(guide).getNextStartedActivity());
		}
	}

	@Test
	public void switchingTabsKeepsEachTabsFragment() {
		MainActivity main = main();
		FragmentManager fm = main.getSupportFragmentManager();
		tab(main, 0, "新课程");
		Fragment notices = fm.findFragmentByTag("notice");
		tab(main, 1, "课时");
		// The notice fragment is detached, not removed, while tab 1 shows.
		assertTrue(notices.isDetached());
		assertTrue(fm.findFragmentByTag("lesson") instanceof SubjectsFragment);
		tab(main, 2, "语言魅力榜");
		tab(main, 0, "新课程");
		// assertSame rather than equals: a new fragment created under the same "notice" tag would
		// fail here.
		assertSame(notices, fm.findFragmentByTag("notice"));
		assertTrue(fm.findFragmentByTag("lesson").isDetached());
	}

	@Test
	public void pullToRefreshEachTabShowsTheStandInsNewRows() throws Exception {
		// Logging in before main() gives both the screen and the posts below the admin session.
		StandIns.login("admin", "admin123");
		MainActivity main = main();
		tab(main, 0, "新课程");
		// Posted after the tab's first load, so only the pull can bring in the new notice; the
		// assertion right after AppStart.pull expects the row to be there already.
		post("/notice/openStudy", "studyId", "2");
		AppStart.pull(main);
		assertTrue(AppStart.rows(main).contains("课堂开放了：第二课 讲一个故事"));
		tab(main, 1, "课时");
		post("/subject/create2", "title", "朗诵入门", "lang", "1", "level", "1", "typeId", "2");
		AppStart.pull(main);
		assertTrue(AppStart.rows(main).contains("朗诵入门"));
		tab(main, 2, "语言魅力榜");
		// A newly registered user with a long name must appear on the ranking tab after its pull.
		post("/index/register", "name", "13900000000", "pass", "pass1", "longname", "小红");
		AppStart.pull(main);
		assertTrue(AppStart.rows(main).contains("小红"));
	}

	@Test
	public void theNoticesBannerLeavesOutStoredShowsInAnotherLanguage() {
		tab(main(), 0, "新课程");
		// The first, online screen fills the local tables; the five shows stored next are newer
		// than the seed's but in lang "2", so the offline screen's header must still show the
		// seed's title.
		storeEnglishShows(app, "1");
		StandIns.stop(); // offline, the banner comes from the stored shows
		MainActivity main = main();
		tab(main, 0, "新课程");
		assertEquals("今日推荐：自我介绍", ((TextView) main.findViewById(R.id.header_title)).getText().toString());
	}

	@Test
	public void subjectsLoadOlderRowsFromTheFooterAtThirty() throws Exception {
		StandIns.login("admin", "admin123");
		for (int i = 0; i < 30; i++)
			post("/subject/create2", "title", "新课" + i, "lang", "1", "level", "1");
		MainActivity main = main();
		tab(main, 1, "新课29");
		AdapterView<?> list = AppStart.lists(main.getWindow().getDecorView(), new ArrayList<>()).get(0);
		// Takes the adapter's last position as the footer view; the same view's button is clicked
		// twice below.
		View footer = ((ListAdapter) list.getAdapter()).getView(list.getCount() - 1, null, list);
		assertFalse(AppStart.rows(main).contains("课时2"));
		footer.findViewById(R.id.footer_button).performClick();
		StandIns.await(() -> AppStart.rows(main).contains("课时2"));
		// The second tap finds nothing older and must toast the "no more" text instead of adding
		// rows.
		footer.findViewById(R.id.footer_button).performClick();
		StandIns.await(() -> "没有了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rowsOpenANoticeASubjectAndAUser() {
		MainActivity main = main();
		ShadowActivity shadow = shadowOf(main);
		tab(main, 0, "新课程");
		// The first notice row opens UiStudy with studyId "1"; afterwards the stored notice with
		// id "1" must have status "0".
		click(main, "新课程");
		Intent study = shadow.getNextStartedActivity();
		opened(UiStudy.class, study);
		assertEquals("1", study.getStringExtra("studyId"));
		// getNotices returns untyped objects, hence the casts; if no notice has id "1", the loop
		// asserts nothing.
		for (Object notice : new NoticeDao(main).getNotices("1", "0"))
			if (((Notice) notice).getId().equals("1"))
				assertEquals("0", ((Notice) notice).getStatus());
		tab(main, 1, "课时");
		click(main, "课时");
		ShadowActivity.IntentForResult subject = shadow.getNextStartedActivityForResult();
		opened(UiSubject.class, subject.intent);
		assertEquals("1", subject.intent.getStringExtra("subject"));
		// Started from a fragment, so the support library keeps the fragment's index in the upper
		// 16 bits of the request code; masking with 0xffff leaves the 3009 the fragment passed,
		// while the menu requests below are compared unmasked.
		assertEquals(3009, subject.requestCode & 0xffff);
		tab(main, 2, "语言魅力榜");
		click(main, "王老师");
		Intent user = shadow.getNextStartedActivity();
		opened(UiUser.class, user);
		assertEquals(1, user.getIntExtra("customer", 0));
	}

	@Test
	public void eachMenuItemDoesItsJob() throws Exception {
		MainActivity main = main();
		ShadowActivity shadow = shadowOf(main);
		Menu menu = new RoboMenu(main);
		// The RoboMenu is filled by hand, since select() looks items up in it with findItem.
		main.onCreateOptionsMenu(menu);
		// As a guest, settings opens UiLogin; after the teacher login at the end, the same item
		// opens UiUser for customer 1.
		select(main, menu, R.id.action_settings);
		opened(UiLogin.class, shadow.getNextStartedActivity());
		select(main, menu, R.id.action_share);
		// The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, and the
		// share text is read from there.
		Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://app.example"));
		select(main, menu, R.id.action_login);
		ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
		opened(UiLogin.class, login.intent);
		assertEquals(3005, login.requestCode);
		select(main, menu, R.id.action_help);
		Intent help = shadow.getNextStartedActivity();
		opened(UiStudy.class, help);
		assertEquals("1000", help.getStringExtra("studyId"));
		select(main, menu, R.id.action_erweima);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ImageShowDialog);
		assertEquals("扫描二维码 免费安装千言口才",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
		select(main, menu, R.id.action_update);
		// The update check against the server must report that the running versionCode is current.
		StandIns.await(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		select(main, menu, R.id.action_clean);
		ShadowActivity.IntentForResult clean = shadow.getNextStartedActivityForResult();
		opened(UiClean.class, clean.intent);
		assertEquals(3008, clean.requestCode);
		StandIns.login("teacher", "teach123");
		select(main, menu, R.id.action_settings);
		Intent own = shadow.getNextStartedActivity();
		opened(UiUser.class, own);
		assertEquals(1, own.getIntExtra("customer", 0));
	}

	@Test
	public void addOnEachTabOpensItsAddScreenAndAGuestTheLogin() throws Exception {
		MainActivity main = main();
		ShadowActivity shadow = shadowOf(main);
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		tab(main, 0, "新课程");
		select(main, menu, R.id.action_add);
		// A guest on the notices tab gets the login screen; once the teacher is logged in, the
		// same item starts request 3001, so login is checked on each tap.
		opened(UiLogin.class, shadow.getNextStartedActivityForResult().intent);
		StandIns.login("teacher", "teach123");
		select(main, menu, R.id.action_add);
		assertEquals(3001, shadow.getNextStartedActivityForResult().requestCode);
		tab(main, 1, "课时");
		select(main, menu, R.id.action_add);
		ShadowActivity.IntentForResult add = shadow.getNextStartedActivityForResult();
		opened(UiAdd.class, add.intent);
		assertEquals(3007, add.requestCode);
		tab(main, 2, "语言魅力榜");
		select(main, menu, R.id.action_add);
		// The ranking tab uses plain startActivity, so its intent comes from
		// getNextStartedActivity rather than the for-result queue.
		Intent study = shadow.getNextStartedActivity();
		opened(UiEditStudy.class, study);
		assertEquals(2001, study.getIntExtra("action", 0));
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void aSubjectMadeUnderAnEnglishLocaleShowsInTheSubjectsTab() throws Exception {
		StandIns.login("admin", "admin123"); // a manager's tab lists subjects that have no lesson yet
		MainActivity main = main();
		tab(main, 1, "课时");
		// clickMenuItem goes through the shadow, so no RoboMenu is needed; UiAdd and then
		// UiEditSubject are obtained with SubjectTest.next.
		shadowOf(main).clickMenuItem(R.id.action_add);
		UiAdd add = SubjectTest.next(main, UiAdd.class);
		add.findViewById(R.id.add_subject).performClick();
		UiEditSubject editor = SubjectTest.next(add, UiEditSubject.class);
		SubjectTest.type(editor, R.id.edit_title, "晨读课");
		SubjectTest.type(editor, R.id.edit_content, "每天一段");
		((Spinner) editor.findViewById(R.id.spin_level)).setSelection(1);
		// The Spinner delivers its selection callback through the main looper; idling runs it so
		// the level is set before confirm.
		shadowOf(Looper.getMainLooper()).idle();
		SubjectTest.confirm(editor);
		AppStart.pull(main);
		// Under the en-rUS qualifier, the new subject must still be listed after a pull.
		assertTrue(AppStart.rows(main).contains("晨读课"));
	}

	@Test
	public void cleanEmptiesTheCacheAndTheLocalTablesThenGoesHome() throws Exception {
		tab(main(), 0, "新课程");
		// A file is planted in the images directory first, so that the clean can be seen removing
		// it.
		File cached = new File(StoragePaths.imagesDir, "cached.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		UiClean clean = Robolectric.buildActivity(UiClean.class).setup().get();
		// After the two taps the planted file is gone and getNotices("1", "0") returns an empty
		// list.
		clean.findViewById(R.id.add_free_text).performClick();
		clean.findViewById(R.id.add_subject).performClick();
		assertFalse(cached.exists());
		assertTrue(new NoticeDao(clean).getNotices("1", "0").isEmpty());
		shadowOf(clean).clickMenuItem(android.R.id.home);
		Intent home = shadowOf(clean).getNextStartedActivity();
		opened(MainActivity.class, home);
		// The mask is 0 only when FLAG_ACTIVITY_SINGLE_TOP is absent from the home intent.
		assertEquals(0, home.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	@Test
	public void anOlderVersionIsOfferedTheDownloadAtStart() {
		// Version code 0 makes the running app older than the version the server reports, so the
		// start-up check offers the download.
		BaseApp.versionCode = 0;
		MainActivity main = main();
		// The dialog appears only after the check returns, so it is awaited; the positive button's
		// result is read after the looper idles.
		StandIns.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.app_site), shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity main = main();
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// the app times the presses by the wall clock
		Thread.sleep(2100);
		// The 2.1 s sleep passes the two-second window, so this press counts as a first press
		// again: a second toast and no finish; the third press follows at once and finishes.
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void savedCredentialsLogInAtTheServerWhichIsKeptLocally() {
		saveCredentials("teacher", "teach123");
		main();
		// No StandIns.login here: the login happens inside main() from the saved preferences, and
		// await waits until CustomerSession reports it.
		StandIns.await(CustomerSession::isLoggedIn);
		assertEquals("王老师", Customer.getInstance().getLongName());
		// The server's reply is also kept locally, so CustomerDao.login finds the same name and
		// password.
		assertNotNull(new CustomerDao(app).login("teacher", "teach123"));
	}

	@Test
	public void savedCredentialsLogInFromTheLocalCopyFirst() throws Exception {
		// StandIns.login returns the customer, which is saved here as the local copy.
		new CustomerDao(app).saveCustomer(StandIns.login("teacher", "teach123"));
		// a guest again, with the server out of reach
		StandIns.start();
		StandIns.stop();
		saveCredentials("teacher", "teach123");
		main();
		// Checked at once, without await: the local copy must log the user in during main()
		// itself.
		assertTrue(CustomerSession.isLoggedIn());
		assertEquals("王老师", Customer.getInstance().getLongName());
	}
}
