/*
 * Covers the charity side of the app under Robolectric, with the StandIns servers running for each
 * test. It tests a story's pages with articles and donations, a profile leading to that customer's
 * stories and activities, donating points, and posting articles with or without a picked image. It
 * also tests joining an activity, and the ad page that awards points when its script logs the end
 * of an ad. Screens are chained by reading the start the previous screen recorded and building
 * that activity from it, so extras travel as they would on a device. Results are checked on screen
 * and in StandIns.rows, the tables the server keeps. Two tests rebind a list row and expect a
 * member without a face not to keep the face shown before.
 */
package com.qualalio.gongyiguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalio.gongyiguo.fragment.MainActivity;
import com.qualalio.gongyiguo.ui.UiActivities;
import com.qualalio.gongyiguo.ui.UiActivity;
import com.qualalio.gongyiguo.ui.UiConfig;
import com.qualalio.gongyiguo.ui.UiEditArticle;
import com.qualalio.gongyiguo.ui.UiEditDonate;
import com.qualalio.gongyiguo.ui.UiHtml5Show;
import com.qualalio.gongyiguo.ui.UiLogin;
import com.qualalio.gongyiguo.ui.UiStory;
import com.qualalio.gongyiguo.ui.UiStorys;
import com.qualalio.gongyiguo.util.ImageLoader;
import com.qualalio.qianyan.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CharityTest {

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/** The screen's last start (explicit or by action), checked to lead to the given screen. */
	private static Intent started(Activity from, Class<?> type) {
		// The intent is resolved through the package manager instead of reading its component, so
		// a start by action passes as long as it resolves to the expected activity.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		return intent;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Builds the next screen from the recorded intent, so that screen receives the extras the
		// previous one put in.
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** A story screen (as a notice opens it, by id) once the story has come in, turned to the page. */
	private static UiStory story(String id, int page) {
		// Starts the story screen with only storyId, the way a notice opens it.
		UiStory story = Robolectric.buildActivity(UiStory.class, new Intent().putExtra("storyId", id)).setup().get();
		// The author text fills in only after the story reply, so the pager is turned once the
		// data is there.
		StandIns.await(() -> text(story, R.id.app_story_author).length() > 0);
		((ViewPager) story.findViewById(R.id.viewpager)).setCurrentItem(page);
		return story;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static TextView text(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	private static void awaitToast(String text) {
		StandIns.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void profileOpensStoriesAndActivities() {
		UiStory story = story("1", 0);
		story.findViewById(R.id.app_story_author).performClick();
		UiConfig config = next(story, UiConfig.class);
		// Waits for the profile name before reading the donated total, which arrives with the same
		// reply.
		StandIns.await(() -> "teacher".equals(text(config, R.id.tpl_list_info_text_name).getText().toString()));
		assertEquals("捐出30", text(config, R.id.tpl_bonus_total).getText().toString());
		assertTrue(config.findViewById(R.id.user_config_story).isClickable());
		config.findViewById(R.id.user_config_story).performClick();
		UiStorys storys = next(config, UiStorys.class);
		StandIns.await(() -> list(storys, R.id.app_story_list_view2).getAdapter() != null);
		ListView rows = list(storys, R.id.app_story_list_view2);
		assertEquals(1, rows.getAdapter().getCount());
		// The click passes a row view built directly from the adapter, because the list has laid
		// out no rows.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// The story screen receives 120 in the value extra, the story's current value; after the
		// donate test's donation of 5 it is 125.
		assertEquals("120", started(storys, UiStory.class).getStringExtra("value"));
		config.findViewById(R.id.user_config_activity).performClick();
		UiActivities activities = next(config, UiActivities.class);
		StandIns.await(() -> list(activities, R.id.app_story_list_view2).getAdapter() != null);
		ListView acts = list(activities, R.id.app_story_list_view2);
		acts.performItemClick(acts.getAdapter().getView(0, null, acts), 0, 0);
		// The first activity row opens UiActivity with storyId 2.
		assertEquals("2", started(activities, UiActivity.class).getStringExtra("storyId"));
		config.findViewById(R.id.button_dollar).performClick();
		// The dollar button opens the ad page; started checks that the recorded intent resolves to
		// UiHtml5Show.
		started(config, UiHtml5Show.class);
	}

	@Test
	public void profileAndActivityLaunchedAgainShowTheNewOne() {
		// The controller is kept so that newIntent can deliver a second intent to the same
		// instance.
		ActivityController<UiConfig> config = Robolectric.buildActivity(UiConfig.class,
				new Intent().putExtra("customer", "1")).setup();
		// the profile's views are shown once its first reply is in
		StandIns.await(() -> text(config.get(), R.id.tpl_list_info_text_name) != null
				&& "teacher".equals(text(config.get(), R.id.tpl_list_info_text_name).getText().toString()));
		// A second intent for customer 2 must replace the profile shown, which the name turning to
		// student confirms.
		config.newIntent(new Intent().putExtra("customer", "2"));
		StandIns.await(() -> "student".equals(text(config.get(), R.id.tpl_list_info_text_name).getText().toString()));

		ActivityController<UiActivity> activity = Robolectric.buildActivity(UiActivity.class,
				new Intent().putExtra("storyId", "2")).setup();
		StandIns.await(() -> "周末植树".equals(text(activity.get(), R.id.main_top_title).getText().toString()));
		// The same holds for an activity: the title for story 1 replaces the title for story 2.
		activity.newIntent(new Intent().putExtra("storyId", "1"));
		StandIns.await(() -> "给山区孩子买书".equals(text(activity.get(), R.id.main_top_title).getText().toString()));
	}

	@Test
	public void storyShowsArticlesAndDonations() {
		UiStory story = story("1", 2);
		// The pager is on page 2, and the wait is on the donation list's adapter being set.
		StandIns.await(() -> list(story, R.id.app_story_list_member).getAdapter() != null);
		assertEquals("给山区孩子买书", text(story, R.id.main_top_title).getText().toString());
		ListView articles = list(story, R.id.app_story_list_view2);
		assertEquals(1, articles.getAdapter().getCount());
		// uploaded at 14:00
		assertEquals("05月02日14:00", ((TextView) articles.getAdapter().getView(0, null, articles)
				.findViewById(R.id.app_article_comment)).getText().toString());
		ListView donations = list(story, R.id.app_story_list_member);
		assertEquals(1, donations.getAdapter().getCount());
		// Tapping a donor's name opens that donor's profile, with the customer id as a string
		// extra.
		donations.getAdapter().getView(0, null, donations).findViewById(R.id.app_donate_author).performClick();
		assertEquals("2", started(story, UiConfig.class).getStringExtra("customer"));
	}

	@Test
	public void donate() throws Exception {
		StandIns.login("teacher", "teach123");
		UiStory story = story("1", 2);
		story.findViewById(R.id.main_button_send).performClick();
		UiEditDonate donate = next(story, UiEditDonate.class);
		donate.findViewById(R.id.main_button_send).performClick();
		// With no amount chosen, the form refuses at once without a request, so the toast can be
		// read without waiting.
		assertEquals("请先选择捐赠的果粒数", ShadowToast.getTextOfLatestToast());
		donate.findViewById(R.id.donate_addfive).performClick();
		donate.findViewById(R.id.main_button_send).performClick();
		awaitToast("恭喜!你已经成功捐赠 5果粒");
		// The story goes from 120 to 125, and customer row 0 ends at 15, so it had 20 before; the
		// donate table grows from one row to two.
		assertEquals("125", StandIns.rows("story").get(0).get("currentValue"));
		assertEquals("15", StandIns.rows("customer").get(0).get("remainBonus"));
		assertEquals(2, StandIns.rows("donate").size());
	}

	@Test
	public void guestIsSentToLoginToDonate() {
		UiStory story = story("1", 2);
		story.findViewById(R.id.main_button_send).performClick();
		// A guest's send opens the login screen instead of the donation form.
		started(story, UiLogin.class);
	}

	@Test
	public void postArticle() throws Exception {
		StandIns.login("teacher", "teach123");
		UiStory story = story("1", 1);
		story.findViewById(R.id.main_button_send).performClick();
		UiEditArticle article = next(story, UiEditArticle.class);
		article.findViewById(R.id.main_button_send).performClick();
		// Empty text is refused on the spot, with a toast and no request sent.
		assertEquals("为了别人更好了解，必须要有文字说明", ShadowToast.getTextOfLatestToast());
		((EditText) article.findViewById(R.id.app_write_text)).setText("第二批图书到了");
		article.findViewById(R.id.main_button_send).performClick();
		awaitToast("发布成功");
		// Row 1: the new article follows the one article the story already had.
		assertEquals("第二批图书到了", StandIns.rows("article").get(1).get("content"));
	}

	@Test
	public void postArticleWithImage() throws Exception {
		StandIns.login("teacher", "teach123");
		UiStory story = story("1", 1);
		story.findViewById(R.id.main_button_send).performClick();
		UiEditArticle article = next(story, UiEditArticle.class);
		pickImage(article, "pick.png");
		((EditText) article.findViewById(R.id.app_write_text)).setText("新书的照片");
		article.findViewById(R.id.main_button_send).performClick();
		// The post is done once the article screen records its next start.
		StandIns.await(() -> shadowOf(article).getNextStartedActivity() != null);
		String image = StandIns.rows("article").get(1).get("image");
		// The stored image path is /upload/ followed by the file's key in the API server's file
		// store, so removing the prefix must find the uploaded file.
		assertTrue(StandIns.api.store.files.containsKey(image.substring("/upload/".length())));
	}

	@Test
	public void postArticleAfterAWrongPickGoesWithoutImage() throws Exception {
		StandIns.login("teacher", "teach123");
		UiEditArticle article = Robolectric.buildActivity(UiEditArticle.class,
				new Intent().putExtra("story", "1")).setup().get();
		pickImage(article, "pick.png");
		// Both files hold the same PNG bytes, so the rejection rests on the .gif name alone. The
		// test expects the earlier good pick to be dropped as well, so the post goes without an
		// image.
		pickImage(article, "pick.gif");
		assertEquals("选择图片文件不正确", ShadowToast.getTextOfLatestToast());
		((EditText) article.findViewById(R.id.app_write_text)).setText("新书到了");
		article.findViewById(R.id.main_button_send).performClick();
		awaitToast("发布成功");
		// An empty image field marks an article without a picture.
		assertEquals("", StandIns.rows("article").get(1).get("image"));
	}

	/** The gallery's answer: a picked image file, its path in the media store's DATA column. */
	private static void pickImage(UiEditArticle article, String name) throws Exception {
		// Writes an actual 40x30 PNG into the cache directory, so the path the cursor gives points
		// to a readable image.
		File file = new File(article.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Uri picked = Uri.parse("content://gallery/images/" + name);
		// The cursor answers a query on the picked Uri with one row whose DATA column holds the
		// file's path, as the media store would.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(List.of(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] {{file.getPath()}});
		shadowOf(article.getContentResolver()).setCursor(picked, cursor);
		// Gives the external storage directory free blocks in ShadowStatFs, so storage shows room
		// while the picked image is handled.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		article.findViewById(R.id.button_select_image).performClick();
		// Hands the picker's result back to the activity that started it, with RESULT_OK and the
		// picked Uri as data.
		shadowOf(article).receiveResult(shadowOf(article).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
	}

	@Test
	public void joinActivity() throws Exception {
		StandIns.login("admin", "admin123");
		Intent intent = new Intent().putExtra("storyId", "2");
		UiActivity first = Robolectric.buildActivity(UiActivity.class, intent).setup().get();
		// Both screens are built before anyone joins. The first one joins, and the second then
		// tries again and is told the user is already a member.
		UiActivity second = Robolectric.buildActivity(UiActivity.class, intent).setup().get();
		StandIns.await(() -> text(second, R.id.app_story_author).length() > 0);
		first.findViewById(R.id.app_story_btn_vote).performClick();
		awaitToast("谢谢你加入本活动!");
		// After joining, the vote button is disabled so the same screen cannot send the join
		// twice.
		assertFalse(first.findViewById(R.id.app_story_btn_vote).isEnabled());
		// Story 2 now has two members: the one it had before, and admin.
		assertEquals(2, StandIns.rows("member").stream().filter(m -> m.get("storyId").equals("2")).count());
		second.findViewById(R.id.app_story_btn_vote).performClick();
		awaitToast("你已经是会员了!");
	}

	@Test
	public void memberRowRecycledForAMemberWithoutCachedFaceShowsNoOtherFace() throws Exception {
		String newcomer = StandIns.add("customer", "name", "newcomer", "longName", "新人");
		// The newcomer joins activity 2 and, as the test below expects, comes first in the member
		// grid.
		StandIns.add("member", "storyId", "2", "customerId", newcomer);
		UiActivity act = Robolectric.buildActivity(UiActivity.class, new Intent().putExtra("storyId", "2")).setup().get();
		// the student's face is in the cache, as another screen leaves it
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// downloadImage stores the student's face in the cache and returns true on success.
		assertTrue(ImageLoader.downloadImage(act, System.getProperty("gongyiguo.api") + "/upload/face2.png"));
		((ViewPager) act.findViewById(R.id.viewpager)).setCurrentItem(2);
		StandIns.await(() -> act.findViewById(R.id.app_member_grid) != null
				&& ((GridView) act.findViewById(R.id.app_member_grid)).getAdapter() != null);
		GridView grid = act.findViewById(R.id.app_member_grid);
		View row = grid.getAdapter().getView(1, null, grid); // the student, the newcomer being first
		ImageView face = row.findViewById(R.id.app_donate_face);
		Drawable studentFace = face.getDrawable();
		// Binds position 0 into the student's row view. The newcomer has no cached face, so the
		// image view must not keep the student's drawable.
		grid.getAdapter().getView(0, row, grid);
		assertNotSame(studentFace, face.getDrawable());
	}

	/** The ad page, once its first ad is loaded, and the page logging that the ad has finished. */
	private static UiHtml5Show watchAd(Intent intent) {
		UiHtml5Show show = Robolectric.buildActivity(UiHtml5Show.class, intent).setup().get();
		WebView web = show.findViewById(R.id.webview);
		StandIns.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		// A console line with the marker that the ad's script logs when the ad ends; UiHtml5Show
		// reacts to it by claiming the points.
		shadowOf(web).getWebChromeClient().onConsoleMessage(
				new ConsoleMessage("ad adfinished", shadowOf(web).getLastLoadedUrl(), 1, ConsoleMessage.MessageLevel.LOG));
		return show;
	}

	@Test
	public void adEarnsPoints() throws Exception {
		StandIns.login("student", "study123");
		watchAd(null);
		awaitToast("恭喜你，你获得了5果粒公益基金");
		// Customer row 1 is the student, whose balance goes from 0 to 5; the guest test shows that
		// the balance starts at 0.
		assertEquals("5", StandIns.rows("customer").get(1).get("remainBonus"));
	}

	@Test
	public void adOpenedFromItsNoticeEarnsPoints() throws Exception {
		StandIns.login("student", "study123");
		// A notice of type 0 pointing at ad 1, in lang 1, which the home screen's first tab lists
		// by its title.
		StandIns.add("notice", "lang", "1", "title", "看广告", "type", "0", "adId", "1", "author", "1");
		MainActivity main = HomeTest.main();
		HomeTest.tab(main, 0, "看广告");
		HomeTest.click(main, "看广告");
		// Clicking the notice starts the ad page, and that recorded intent is used to build it.
		watchAd(shadowOf(main).getNextStartedActivity());
		awaitToast("恭喜你，你获得了5果粒公益基金");
		assertEquals("5", StandIns.rows("customer").get(1).get("remainBonus"));
	}

	@Test
	public void adPageMarkersAndAlerts() throws Exception {
		StandIns.login("student", "study123");
		UiHtml5Show show = Robolectric.buildActivity(UiHtml5Show.class).setup().get();
		WebView web = show.findViewById(R.id.webview);
		StandIns.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		WebChromeClient page = shadowOf(web).getWebChromeClient();
		String url = shadowOf(web).getLastLoadedUrl();
		// an alert the page raises is answered, so its script goes on
		JsResult alert = new JsResult(r -> { });
		page.onJsAlert(web, url, "欢迎", alert);
		assertTrue(alert.getResult());
		// markers at the start of the line: back is held while the ad plays, the points come at its end
		page.onConsoleMessage(new ConsoleMessage("adstart", url, 1, ConsoleMessage.MessageLevel.LOG));
		show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(show.isFinishing());
		page.onConsoleMessage(new ConsoleMessage("adfinished", url, 1, ConsoleMessage.MessageLevel.LOG));
		awaitToast("恭喜你，你获得了5果粒公益基金");
	}

	@Test
	public void adListKeepsItsAdWhenComeBackTo() throws Exception {
		// A second ad is added, so there are two ads the list could hold when it is fetched again.
		StandIns.add("adShow", "url", "/upload/ad2.html", "value", "5");
		ActivityController<UiHtml5Show> shown = Robolectric.buildActivity(UiHtml5Show.class).setup();
		UiHtml5Show show = shown.get();
		WebView web = show.findViewById(R.id.webview);
		StandIns.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		String first = shadowOf(web).getLastLoadedUrl();
		// Reads the private adList field; the wait below ends once a refetch has put a different
		// list object there.
		Object fetched = ReflectionHelpers.getField(show, "adList");
		// the phone button opens the dialer; back from it, the list is fetched again
		show.findViewById(R.id.adshow_button_phone).performClick();
		// Walks the lifecycle of leaving for the dialer and coming back: pause, stop, restart,
		// start, resume.
		shown.pause().stop().restart().start().resume();
		StandIns.await(() -> ReflectionHelpers.getField(show, "adList") != fetched);
		// After the refetch, the web view must still show the ad it loaded first.
		assertEquals(first, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void guestEarnsNoPoints() throws Exception {
		UiHtml5Show show = watchAd(null);
		awaitToast("注册之后才能获得公益积分");
		// A guest who watches to the end gets the register toast, and the button stays visible.
		assertEquals(View.VISIBLE, show.findViewById(R.id.html5show_button).getVisibility());
		// No points reach customer row 1, whose balance stays at 0.
		assertEquals("0", StandIns.rows("customer").get(1).get("remainBonus"));
	}
}
