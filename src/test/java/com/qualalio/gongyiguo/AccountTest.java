/*
 * Robolectric tests that drive the account screens through the real activities: login and
 * registration, the remembered login, the user page and its tabs, following, profile edits, face
 * and head image changes, the at-me records, the practice chart and logout. setUp and tearDown
 * call StandIns.start and StandIns.stop around each test, and requests go through ApiClient as the
 * app sends them. The helpers open activities, follow the intent each screen starts and select
 * tabs. Because lists and profiles load asynchronously, every check that depends on a reply waits
 * with StandIns.await. State shared between steps lives in CustomerSession and the
 * SharedPreferences file "gongyiguo".
 */
package com.qualalio.gongyiguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalio.gongyiguo.base.CustomerSession;
import com.qualalio.gongyiguo.base.ServiceResult;
import com.qualalio.gongyiguo.dao.RecordDao;
import com.qualalio.gongyiguo.dao.StudyDao;
import com.qualalio.gongyiguo.fragment.MainActivity;
import com.qualalio.gongyiguo.fragment.MembersFragment;
import com.qualalio.gongyiguo.fragment.RecordsFragment;
import com.qualalio.gongyiguo.fragment.SubjectsFragment;
import com.qualalio.gongyiguo.fragment.UserFragment;
import com.qualalio.gongyiguo.model.Customer;
import com.qualalio.gongyiguo.model.Record;
import com.qualalio.gongyiguo.model.Study;
import com.qualalio.gongyiguo.ui.UiEditText;
import com.qualalio.gongyiguo.ui.UiLogin;
import com.qualalio.gongyiguo.ui.UiRegister;
import com.qualalio.gongyiguo.ui.UiSetFace;
import com.qualalio.gongyiguo.ui.UiUser;
import com.qualalio.gongyiguo.util.ApiClient;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.qianyan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	// screens as the app opens them

	private static <T extends Activity> T open(Class<T> page, Intent intent) {
		// setup() moves the activity through its creation and resume steps, so its views and menu
		// exist when it is returned.
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> page) {
		// getNextStartedActivity removes the intent from the queue, unlike the peek calls used
		// elsewhere; the intent is then reused so its extras reach the new screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return open(page, intent);
	}

	private static MainActivity main() {
		return open(MainActivity.class, null);
	}

	private static UiUser menuUserPage() {
		// The settings item leads to UiUser only for a logged-in customer; for a guest it starts
		// UiLogin instead, as the guest test checks.
		MainActivity main = main();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		return next(main, UiUser.class);
	}

	private static Fragment tab(UiUser user, int index, String tag) {
		ActionBar bar = user.getSupportActionBar();
		// Selecting a tab attaches its fragment later, so the lookup by tag waits until the
		// fragment exists; the tags used are "mysubject", "focus", "members", "myradio" and "3".
		bar.selectTab(bar.getTabAt(index));
		StandIns.await(() -> user.getSupportFragmentManager().findFragmentByTag(tag) != null);
		return user.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static ListView list(Fragment f) {
		// MembersFragment keeps its rows in list_view; every other tab uses app_story_list_view2.
		return (ListView) f.getView().findViewById(f instanceof MembersFragment ? R.id.list_view : R.id.app_story_list_view2);
	}

	private static int rows(Fragment f) {
		ListView l = list(f);
		// Only data rows are counted: with one header and one row, getCount is 2 and this gives 1,
		// which is why the first data row is read at position 1.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static UserFragment header(UiUser user) {
		// The profile header is a child fragment tagged "config" inside the subjects tab; it
		// counts as loaded once the long name is no longer empty.
		Fragment subjects = user.getSupportFragmentManager().findFragmentByTag("mysubject");
		UserFragment header = (UserFragment) subjects.getChildFragmentManager().findFragmentByTag("config");
		StandIns.await(() -> text(header, R.id.user_longname).length() > 0);
		return header;
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** Posts as the session's customer through the app's client; keys and values alternate. */
	private static ServiceResult post(String path, String... kv) throws Exception {
		// Arguments pair up as key, value; an odd count makes kv[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		HashMap<String, String> p = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			p.put(kv[i], kv[i + 1]);
		return ApiHelper.parse(new ApiClient(path).post(p));
	}

	private static Customer profile(String id) {
		// The checked exception is rethrown as an AssertionError so this can run inside the
		// lambdas passed to StandIns.await.
		try {
			return (Customer) post("/customer/customerView", "customerId", id).getModel("Customer");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static UiLogin fill(UiLogin login, String name, String pass) {
		((EditText) login.findViewById(R.id.app_login_edit_name)).setText(name);
		((EditText) login.findViewById(R.id.app_login_edit_pass)).setText(pass);
		return login;
	}

	private static SharedPreferences prefs() {
		// The same file and mode 0 (MODE_PRIVATE) as the app, so these reads see what the login
		// screen stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences("gongyiguo", 0);
	}

	// jobs

	@Test
	public void logInFromTheMenuAndRememberIt() {
		MainActivity main = main();
		shadowOf(main).clickMenuItem(R.id.action_login);
		// Login is started for a result with request code 3005, the same code the logout path
		// uses.
		assertEquals(3005, shadowOf(main).peekNextStartedActivityForResult().requestCode);
		UiLogin login = fill(next(main, UiLogin.class), "Teacher", "teach123");
		((CheckBox) login.findViewById(R.id.app_login_check_remember)).setChecked(true);
		login.findViewById(R.id.app_login_btn_submit).performClick();
		StandIns.await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(CustomerSession.isLoggedIn());
		assertEquals("王老师", CustomerSession.getCustomer().getLongName());
		// The name was typed as "Teacher", yet the stored name is "teacher"; the stored customer
		// id is 1.
		assertEquals(1, prefs().getInt("customer", 0));
		assertEquals("teacher", prefs().getString("username", ""));
		assertEquals("目前有3人注册", ((TextView) login.findViewById(R.id.app_member_count)).getText().toString());
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAWrongPassword() {
		UiLogin login = fill(open(UiLogin.class, null), "teacher", "");
		// The empty password is refused at once, with no wait, so the check happens before any
		// request is sent.
		login.findViewById(R.id.app_login_btn_submit).performClick();
		assertEquals("输入用户名和密码", ShadowToast.getTextOfLatestToast());
		fill(login, "teacher", "wrong").findViewById(R.id.app_login_btn_submit).performClick();
		// The wrong password is refused by the server, so its toast arrives asynchronously and the
		// screen stays open.
		StandIns.await(() -> login.getString(R.string.msg_loginfail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(CustomerSession.isLoggedIn());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerFromTheLoginMenu() throws Exception {
		UiLogin login = open(UiLogin.class, null);
		shadowOf(login).clickMenuItem(R.id.action_register);
		UiRegister register = next(login, UiRegister.class);
		((EditText) register.findViewById(R.id.app_login_edit_name)).setText("13800000000");
		((EditText) register.findViewById(R.id.app_login_edit_pass)).setText("pw1");
		((EditText) register.findViewById(R.id.app_login_edit_longname)).setText("新人");
		register.findViewById(R.id.app_login_btn_register).performClick();
		StandIns.await(register::isFinishing);
		assertTrue(CustomerSession.isLoggedIn());
		// The profile is read back from the server, so this checks the long name that was sent,
		// not just the local session.
		assertEquals("新人", profile(CustomerSession.getCustomer().getId()).getLongName());
		assertEquals("13800000000", prefs().getString("username", ""));
	}

	@Test
	public void registerRefusesAnEmptyFieldAndATakenName() {
		UiRegister register = open(UiRegister.class, null);
		((EditText) register.findViewById(R.id.app_login_edit_name)).setText("student");
		((EditText) register.findViewById(R.id.app_login_edit_pass)).setText("x");
		// The long name is still empty, so this toast comes synchronously, before any request.
		register.findViewById(R.id.app_login_btn_register).performClick();
		assertEquals("手机号、密码或名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.app_login_edit_longname)).setText("又一个");
		register.findViewById(R.id.app_login_btn_register).performClick();
		// The first toast is already counted, so a count above 1 means the server's answer has
		// arrived.
		StandIns.await(() -> ShadowToast.shownToastCount() > 1);
		assertEquals(register.getString(R.string.msg_user_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(CustomerSession.isLoggedIn());
		assertFalse(register.isFinishing());
	}

	@Test
	public void staysLoggedInAtTheNextStart() throws Exception {
		UiLogin login = fill(open(UiLogin.class, null), "student", "study123");
		((CheckBox) login.findViewById(R.id.app_login_check_remember)).setChecked(true);
		login.findViewById(R.id.app_login_btn_submit).performClick();
		StandIns.await(login::isFinishing);
		// the next start is a new session, here with no server: only the local copy can log in
		StandIns.start();
		StandIns.stop();
		// Nothing but the stored login data is left to restore the session when the main screen
		// opens.
		main();
		assertTrue(CustomerSession.isLoggedIn());
		assertEquals("小明", CustomerSession.getCustomer().getLongName());
	}

	@Test
	public void uncheckingRememberForgetsTheSavedLogin() {
		// A login saved earlier with remember on; the screen must fill its fields and check the
		// box from these values.
		prefs().edit().putBoolean("remember", true).putString("username", "student").putString("password", "study123").commit();
		UiLogin login = open(UiLogin.class, null);
		CheckBox remember = (CheckBox) login.findViewById(R.id.app_login_check_remember);
		assertTrue(remember.isChecked());
		assertEquals("student", ((EditText) login.findViewById(R.id.app_login_edit_name)).getText().toString());
		// Unchecking the box clears the saved password at once, before any submit.
		remember.performClick();
		assertEquals("", prefs().getString("password", null));
		login.findViewById(R.id.app_login_btn_submit).performClick();
		StandIns.await(login::isFinishing);
		// After the submit the remember flag is false and the username is cleared, even though
		// this login succeeded.
		assertFalse(prefs().getBoolean("remember", true));
		assertEquals("", prefs().getString("username", null));
	}

	@Test
	public void ownPageShowsEachTab() throws Exception {
		StandIns.login("teacher", "teach123");
		// Customer 1 follows customer 3 and creates one study; customer 2 is expected to already
		// follow customer 1, as the fans tab shows.
		post("/customer/fansAdd", "customerId", "3");
		post("/study/create2", "subjectId", "0", "typeId", "1", "lang", "1", "title", "晨读");
		UiUser user = menuUserPage();
		// Five tabs on one's own page; another customer's page shows three, as later tests check.
		assertEquals(5, user.getSupportActionBar().getTabCount());
		UserFragment header = header(user);
		assertEquals("王老师", text(header, R.id.user_longname));
		assertEquals("teacher", text(header, R.id.user_name));
		Fragment subjects = user.getSupportFragmentManager().findFragmentByTag("mysubject");
		StandIns.await(() -> rows(subjects) == 1);
		Fragment focus = tab(user, 1, "focus");
		StandIns.await(() -> rows(focus) == 1);
		// Position 1 is the first data row, after the header.
		assertEquals("3", ((Customer) list(focus).getItemAtPosition(1)).getId());
		Fragment fans = tab(user, 2, "members");
		StandIns.await(() -> rows(fans) == 1);
		assertEquals("2", ((Customer) list(fans).getItemAtPosition(1)).getId());
		Fragment studies = tab(user, 3, "myradio");
		StandIns.await(() -> rows(studies) == 1);
		Fragment atMe = tab(user, 4, "3");
		StandIns.await(() -> rows(atMe) == 1);
	}

	@Test
	public void storedRadioStudiesLoadAlsoWithSharingOff() throws Exception {
		StandIns.login("teacher", "teach123");
		post("/study/create2", "subjectId", "0", "typeId", "1", "lang", "1", "title", "晨读");
		UiUser user = menuUserPage();
		Fragment studies = tab(user, 3, "myradio");
		StandIns.await(() -> rows(studies) == 1);
		// as the list loads them for a user who is not the author
		assertEquals("晨读", ((Study) new StudyDao(user).loadStudiesByAuthor("1", false).get(0)).getTitle());
	}

	@Test
	public void aUsersPageHeaderLeavesOutStoredShowsInAnotherLanguage() {
		HomeTest.tab(main(), 2, "语言魅力榜"); // stores the teacher's show
		HomeTest.storeEnglishShows(RuntimeEnvironment.getApplication(), "0");
		// The "customer" extra 1 opens that customer's page as someone else's page.
		UiUser user = open(UiUser.class, new Intent().putExtra("customer", 1));
		assertEquals("王老师的电台", text(tab(user, 1, "focus"), R.id.header_title));
	}

	@Test
	public void focusRowOfACustomerWithoutFaceShowsNoOtherFace() throws Exception {
		StandIns.login("teacher", "teach123");
		String newcomer = StandIns.add("customer", "name", "newcomer", "longName", "新人");
		post("/customer/fansAdd", "customerId", "3");
		post("/customer/fansAdd", "customerId", newcomer);
		Fragment focus = tab(menuUserPage(), 1, "focus");
		StandIns.await(() -> rows(focus) == 2);
		ListView l = list(focus);
		// The row order of the two followed customers is not fixed, so admin is whichever of
		// positions 1 and 2 holds id "3"; 3 - admin is then the other one (1 gives 2, 2 gives 1).
		int admin = "3".equals(((Customer) l.getItemAtPosition(1)).getId()) ? 1 : 2;
		View row = l.getAdapter().getView(admin, null, l);
		ImageView face = row.findViewById(R.id.customer_face);
		// The followed customer 3 has a face, so its image loads into the row.
		StandIns.await(() -> face.getDrawable() != null);
		l.getAdapter().getView(3 - admin, row, l); // the row recycled for the newcomer
		// Reusing the row for the newcomer, who has no face, must clear the image instead of
		// keeping customer 3's.
		assertNull(face.getDrawable());
	}

	@Test
	public void openAnotherUsersPageAndFollow() throws Exception {
		StandIns.login("teacher", "teach123");
		UiUser own = menuUserPage();
		Fragment fans = tab(own, 2, "members");
		StandIns.await(() -> rows(fans) == 1);
		ListView l = list(fans);
		// Position 1 is the only fan, customer 2, whose page then opens.
		l.performItemClick(l.getChildAt(1), 1, 0);
		UiUser student = next(own, UiUser.class);
		assertEquals(3, student.getSupportActionBar().getTabCount());
		assertEquals("小明", text(header(student), R.id.user_longname));
		assertNotNull(shadowOf(student).getOptionsMenu().findItem(R.id.action_favor));
		shadowOf(student).clickMenuItem(R.id.action_favor);
		StandIns.await(() -> "成功关注了TA".equals(ShadowToast.getTextOfLatestToast()));
		// The follow is checked on the server: customer 2 now has one fan.
		assertEquals("1", profile("2").getFansCount());
		// following again is refused by the server
		shadowOf(student).clickMenuItem(R.id.action_favor);
		StandIns.await(() -> "关注失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aGuestSeesAnotherUsersPageWithoutItsOwnerParts() {
		MainActivity main = main();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		assertEquals(UiLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// A guest can still open another customer's page by passing its id.
		UiUser user = open(UiUser.class, new Intent().putExtra("customer", 1));
		assertEquals(3, user.getSupportActionBar().getTabCount());
		UserFragment header = header(user);
		// A guest does not see the login name, and tapping the sign starts no edit screen.
		assertEquals("", text(header, R.id.user_name));
		header.getView().findViewById(R.id.user_sign).performClick();
		assertNull(shadowOf(user).getNextStartedActivity());
		// a guest has no head image; the chat request still goes out (the server asks for a login)
		shadowOf(user).clickMenuItem(R.id.action_chat);
	}

	@Test
	public void editEachProfileField() throws Exception {
		StandIns.login("teacher", "teach123");
		UiUser user = menuUserPage();
		UserFragment header = header(user);
		int[] views = {R.id.user_sign, R.id.user_longname, R.id.user_work, R.id.user_city};
		for (int i = 0; i < views.length; i++) {
			// Each tap opens UiEditText; submitting waits until that screen starts UiUser again
			// before the next field is edited.
			header.getView().findViewById(views[i]).performClick();
			UiEditText edit = next(user, UiEditText.class);
			((EditText) edit.findViewById(R.id.app_edit_text)).setText("新值" + i);
			edit.findViewById(R.id.app_edit_submit).performClick();
			StandIns.await(() -> shadowOf(edit).peekNextStartedActivity() != null);
			assertEquals(UiUser.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		}
		// Index i of views maps to the saved values: 0 sign, 1 long name, 2 work, 3 city.
		Customer c = profile("1");
		assertEquals("新值0", c.getSign());
		assertEquals("新值1", c.getLongName());
		assertEquals("新值2", c.getWork());
		assertEquals("新值3", c.getCity());
	}

	@Test
	public void pickAFaceFromTheServersList() throws Exception {
		StandIns.login("student", "study123");
		UiSetFace face = open(UiSetFace.class, null);
		GridView grid = (GridView) face.findViewById(R.id.app_face_grid);
		StandIns.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// Position 2 is the third face; the profile then stores face "3", one more than the
		// position.
		grid.performItemClick(null, 2, 0);
		StandIns.await(face::isFinishing);
		assertEquals("3", profile("2").getFace());
	}

	@Test
	public void uploadAFaceFromTheGallery() throws Exception {
		// storage with room: the app saves the face before it sends it
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		StandIns.login("teacher", "teach123");
		UiUser user = menuUserPage();
		UserFragment header = header(user);
		header.getView().findViewById(R.id.user_face).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the choice dialog is the gallery, opened with ACTION_GET_CONTENT.
		shadowOf(dialog).clickOnItem(0);
		Intent pick = shadowOf(user).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// the picker hands back the cropped face as the "data" bitmap
		Intent picked = new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		shadowOf(user).receiveResult(pick, Activity.RESULT_OK, picked);
		// The uploaded face URL holds the customer id 1 after "/upload/" and ends in ".jpg".
		StandIns.await(() -> profile("1").getFaceUrl().matches(".*/upload/1_.*\\.jpg"));
	}

	/** Taps the head image, picks the camera and writes a photo where the app asked; the camera's intent. */
	private static Intent cameraPhoto(UiUser user) throws Exception {
		// Item 1 of the head-image dialog is the camera; its intent carries the file path in
		// EXTRA_OUTPUT.
		header(user).getView().findViewById(R.id.header_image).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent camera = shadowOf(user).getNextStartedActivityForResult().intent;
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The folder may not exist in the test file system, so it is made before the 800x400 JPEG
		// is written at quality 90.
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return camera;
	}

	@Test
	public void takeAHeadImageWithTheCamera() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// Besides free space, the camera path needs the external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandIns.login("teacher", "teach123");
		UiUser user = menuUserPage();
		// the camera writes its photo where the app asked, then the crop overwrites it
		Intent camera = cameraPhoto(user);
		shadowOf(user).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(user).getNextStartedActivityForResult().intent;
		// An accepted photo is followed by a crop request before anything is uploaded.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(user).receiveResult(crop, Activity.RESULT_OK, null);
		StandIns.await(() -> profile("1").getHeadImage().matches(".*/upload/1_.*\\.jpg"));
	}

	@Test
	public void aCancelledCameraOrCropLeavesTheHeadImage() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandIns.login("teacher", "teach123");
		UiUser user = menuUserPage();
		ImageView head = (ImageView) header(user).getView().findViewById(R.id.header_image);
		// a photo left from an earlier shot
		Intent camera = cameraPhoto(user);
		// Remembers the head of the queue so the cancel below can be shown to start nothing.
		Object started = shadowOf(user).peekNextStartedActivityForResult();
		shadowOf(user).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// no crop of the old photo is started
		assertSame(started, shadowOf(user).peekNextStartedActivityForResult());
		head.performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(user).receiveResult(shadowOf(user).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Intent crop = shadowOf(user).getNextStartedActivityForResult().intent;
		Drawable shown = head.getDrawable();
		// A cancelled crop must leave the same Drawable object in the head image.
		shadowOf(user).receiveResult(crop, Activity.RESULT_CANCELED, null);
		assertSame(shown, head.getDrawable());
	}

	@Test
	public void atMeRefreshAsksFromTheNewestServerRecord() throws Exception {
		StandIns.login("teacher", "teach123");
		// an older reply recorded here and not yet uploaded sits at the head of the list
		Record cached = new Record(CustomerSession.getCustomer(), "1", "mine.amr", "晨读");
		cached.setReply("2");
		cached.setTime("20");
		cached.setUptime("2024-05-01 00:00:00");
		// The record is saved to the "temp_records" table, the local store of replies not yet
		// uploaded.
		new RecordDao(RuntimeEnvironment.getApplication(), "temp_records").saveRecord(cached);
		UiUser user = menuUserPage();
		RecordsFragment atMe = (RecordsFragment) tab(user, 4, "3");
		StandIns.await(() -> rows(atMe) == 2);
		// The new server record replies to customer 1 and is the newest on the server.
		String id = StandIns.add("record", "studyId", "1", "author", "2", "reply", "1", "replyName", "王老师", "time", "15");
		atMe.onRefresh();
		StandIns.await(() -> rows(atMe) == 3);
		// After the refresh the list holds three rows: the local record at position 1 and the new
		// server record at position 2.
		assertEquals(id, ((Record) list(atMe).getItemAtPosition(2)).getId());
	}

	@Test
	public void todaysPracticeOpensTheFifteenDayChart() throws Exception {
		StandIns.login("teacher", "teach123");
		// 300 seconds of practice today, shown as 05'00" in the header and as 5 minutes in the
		// chart.
		post("/record/create", "studyid", "1", "time", "300", "filename", "today.amr");
		UiUser user = menuUserPage();
		UserFragment header = header(user);
		StandIns.await(() -> text(header, R.id.user_record).startsWith("今日:05'00\""));
		header.getView().findViewById(R.id.user_record).performClick();
		Dialog chart = ShadowDialog.getLatestDialog();
		assertTrue(chart.isShowing());
		ViewGroup bars = (ViewGroup) ((ViewGroup) chart.findViewById(R.id.linearLayout_line)).getChildAt(0);
		// One bar per day for 15 days; index 14, the last, is today.
		assertEquals(15, bars.getChildCount());
		bars.getChildAt(14).performClick();
		assertEquals("今日 5分钟", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutOpensTheLoginToSwitchUser() throws Exception {
		StandIns.login("teacher", "teach123");
		UiUser user = menuUserPage();
		header(user);
		assertNotNull(shadowOf(user).getOptionsMenu().findItem(R.id.action_logout));
		shadowOf(user).clickMenuItem(R.id.action_logout);
		Intent toLogin = shadowOf(user).peekNextStartedActivityForResult().intent;
		// Peek leaves the intent queued, so next() below can still take it.
		assertEquals(3005, shadowOf(user).peekNextStartedActivityForResult().requestCode);
		UiLogin login = fill(next(user, UiLogin.class), "student", "study123");
		login.findViewById(R.id.app_login_btn_submit).performClick();
		StandIns.await(login::isFinishing);
		assertEquals("2", CustomerSession.getCustomer().getId());
		// back on the page, the subjects tab reloads for the customer now logged in
		Fragment subjects = user.getSupportFragmentManager().findFragmentByTag("mysubject");
		assertEquals(1, rows(subjects));
		// Until the login result is delivered the tab still shows the previous customer's one row.
		shadowOf(user).receiveResult(toLogin, Activity.RESULT_OK, null);
		assertEquals(0, rows(subjects));
	}
}
