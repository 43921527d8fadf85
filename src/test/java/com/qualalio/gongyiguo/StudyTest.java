package com.qualalio.gongyiguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalio.gongyiguo.dao.RecordTimeDao;
import com.qualalio.gongyiguo.model.Notice;
import com.qualalio.gongyiguo.model.Record;
import com.qualalio.gongyiguo.service.DemoMessageReceiver;
import com.qualalio.gongyiguo.service.MessageHandleService;
import com.qualalio.gongyiguo.ui.UiEditStudy;
import com.qualalio.gongyiguo.ui.UiStudy;
import com.qualalio.gongyiguo.ui.UiUser;
import com.qualalio.gongyiguo.util.ApiClient;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.gongyiguo.util.BitmapFileStore;
import com.qualalio.gongyiguo.util.TimeUtil;
import com.qualalio.qianyan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // room for every row of the record list
public class StudyTest {

	/** What the media player was given to play, in order (the shadow plays each for a second). */
	private final List<DataSource> played = new ArrayList<DataSource>();

	/**
	 * Written as the practice's audio file. Only its length and the byte-for-byte round trip
	 * through upload and download matter, and the contents stay all zero.
	 */
	private static final byte[] AUDIO = new byte[300];
	/**
	 * Created lazily by awaitRoom and left null in tests that never use the live room, so tearDown
	 * destroys it only when it exists.
	 */
	private ServiceController<MessageHandleService> chat;

	@Before
	public void setUp() throws Exception {
		// start also clears the Customer singleton, so every test begins as a guest unless it logs
		// in itself.
		StandIns.start();
		// Called whenever the player is handed a data source. MediaInfo(1000, 0) gives a 1000 ms
		// duration with no preparation delay, which lets records play one after another within a
		// few await steps.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
	}

	@After
	public void tearDown() {
		// Only tests that called awaitRoom have a service to destroy.
		if (chat != null) {
			chat.destroy();
		}
		StandIns.stop();
	}

	private UiStudy open(String studyId) {
		// setup() takes the activity through create, start and resume. Its server requests finish
		// on other threads, so callers still wait for the list.
		return Robolectric.buildActivity(UiStudy.class, new Intent().putExtra("studyId", studyId)).setup().get();
	}

	private static ListView records(UiStudy ui) {
		return (ListView) ui.findViewById(R.id.record_list);
	}

	/** Presses start and puts a practice where the app records it: the recorder shadow writes nothing. */
	private static Record practise(UiStudy ui, View start) throws Exception {
		// The count is taken before the click, so the await below waits for the new row rather
		// than for any row.
		int before = records(ui).getCount();
		start.performClick();
		StandIns.await(() -> records(ui).getCount() > before);
		// New records go to the top of the list, so position 0 is the practice just started.
		Record practice = (Record) records(ui).getItemAtPosition(0);
		// The recorder shadow leaves no file, so AUDIO is written at the cache path the app
		// derives from the file name. Without it the upload would have nothing to send and
		// download() nothing to compare.
		Files.write(Paths.get(BitmapFileStore.getCachePath(practice.getFileName())), AUDIO);
		return practice;
	}

	private static List<Record> serverRecords(String studyId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("studyId", studyId);
		try {
			// Checked exceptions become AssertionError, so this can be called inside await
			// conditions, which as BooleanSupplier cannot throw.
			return ApiHelper.parse(new ApiClient("/record/refresh").post(params)).getModelList("Record");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in as the login screen does with "remember" ticked, so the chat service logs in too. */
	private static void remember(String name, String pass) throws Exception {
		StandIns.login(name, pass);
		// Mode 0 is MODE_PRIVATE. commit() writes synchronously, so the keys are in place before
		// the screen starts the chat service.
		RuntimeEnvironment.getApplication().getSharedPreferences("gongyiguo", 0).edit()
				.putString("username", name).putString("password", pass).commit();
	}

	/** Runs the chat service as Android would: created once, then handed each intent the app starts it with. */
	private void awaitRoom(BooleanSupplier condition) {
		if (chat == null) {
			chat = Robolectric.buildService(MessageHandleService.class).create();
		}
		StandIns.await(() -> {
			// Each poll first delivers every intent the app started a service with since the last
			// poll, in order, through startCommand with flags and start id 0. Only then is the
			// condition checked.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				chat.withIntent(i).startCommand(0, 0);
			}
			return condition.getAsBoolean();
		});
	}

	private static String lastNotice() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lang", "1");
		try {
			// Takes the first notice of the list that /notice/refresh returns for lang 1 as the
			// latest one.
			return ((Notice) ApiHelper.parse(new ApiClient("/notice/refresh").post(params)).getModelList("Notice").get(0)).getMessage();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A pass-through "record" message from the push service to the given topic: record 9 of the study by the author. */
	private static void push(String topic, String studyId, String author) {
		String record = "{\"id\":\"9\",\"studyId\":\"" + studyId + "\",\"author\":\"" + author + "\",\"name\":\"王老师\",\"time\":\"3\",\"fileName\":\"rec1.amr\","
				+ "\"url\":\"" + System.getProperty("gongyiguo.api") + "/upload/rec1.amr\",\"level\":\"3\",\"member\":\"21\","
				+ "\"reply\":\"0\",\"agree\":\"0\",\"top\":\"0\",\"uptime\":\"2024-05-03 10:00:00\"}";
		// An explicit broadcast straight to DemoMessageReceiver, with type "message" and the
		// record wrapped in the API's code/message/result envelope. idle() runs the receiver and
		// anything it posts to the main looper before returning.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent().setClass(RuntimeEnvironment.getApplication(), DemoMessageReceiver.class)
				.putExtra("type", "message").putExtra("topic", topic)
				.putExtra("content", "{\"code\":\"10000\",\"message\":\"record\",\"result\":{\"Record\":" + record + "}}"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an item of the screen's options menu (failing if the menu lacks it). */
	private static void choose(UiStudy ui, int id) {
		// The menu must already exist, which the activity's setup() ensures.
		ui.onOptionsItemSelected(shadowOf(ui).getOptionsMenu().findItem(id));
	}

	private static View row(UiStudy ui, int position) {
		// getChildAt counts visible children, not adapter positions, so this waits until layout
		// has settled and the row exists. Child and position agree only while the list is
		// unscrolled and every row fits on screen.
		StandIns.await(() -> !records(ui).isLayoutRequested() && records(ui).getChildCount() > position);
		return records(ui).getChildAt(position);
	}

	private static byte[] download(String name) throws Exception {
		return new URL(System.getProperty("gongyiguo.api") + "/upload/" + name).openStream().readAllBytes();
	}

	private static DataSource upload(String name) {
		return DataSource.toDataSource(System.getProperty("gongyiguo.api") + "/upload/" + name);
	}

	@Test
	public void opensStudyWithItsRecords() {
		UiStudy ui = open("1");
		StandIns.await(() -> records(ui).getCount() == 2);
		assertEquals("第一课 自我介绍", ((TextView) ui.findViewById(R.id.study_title)).getText().toString());
	}

	@Test
	public void reopenedStudyListsEachRecordOnce() throws Exception {
		UiStudy first = open("1");
		StandIns.await(() -> records(first).getCount() == 2);
		// The record is created on the server after the first screen has loaded. The second screen
		// waits for any change from 2 and then requires exactly 3, so a list holding earlier rows
		// twice fails.
		HomeTest.post("/record/create", "studyid", "1", "author", "1", "filename", "later.amr", "time", "3");
		UiStudy again = open("1");
		StandIns.await(() -> records(again).getCount() != 2);
		assertEquals(3, records(again).getCount());
		assertEquals("later.amr", ((Record) records(again).getItemAtPosition(0)).getFileName());
	}

	@Test
	public void playsRecordsInTurn() {
		UiStudy ui = open("1");
		// Both records of study 1 play in turn, in list order, without any click.
		StandIns.await(() -> played.size() == 2);
		assertEquals(List.of(upload("rec1.amr"), upload("rec2.amr")), played);
	}

	@Test
	public void recordsAndUploadsPracticeAndCountsTodaysTime() throws Exception {
		// The student's customer id is "2", which the training-time lookup below uses.
		StandIns.login("student", "study123");
		UiStudy ui = open("3");
		Record practice = practise(ui, ui.findViewById(R.id.button_record));
		assertEquals("开始录音！", ShadowToast.getTextOfLatestToast());
		// Sleeping past a second makes the stop click below end a practice that lasts at least one
		// second.
		Thread.sleep(1100); // the app times a practice by the wall clock
		ui.findViewById(R.id.button_record).performClick();
		assertTrue(Integer.parseInt(practice.getTime()) >= 1);
		row(ui, 0).findViewById(R.id.record_upload).performClick();
		StandIns.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("今天总训练时间"));
		// The upload adds the practice's seconds to today's training time for customer "2" in the
		// local record_time table.
		assertEquals(practice.getTime(), new RecordTimeDao(ui, "record_time").getRecordTime("2", TimeUtil.currentDate()).getTime());
		assertArrayEquals(AUDIO, download(practice.getFileName()));
		// the push of the upload comes back while nothing plays: the practice, at the top, plays at once
		played.clear();
		push("study_3", "3", "2");
		assertEquals(List.of(DataSource.toDataSource(BitmapFileStore.getCachePath(practice.getFileName()))), played);
	}

	@Test
	public void repliesToRecord() throws Exception {
		StandIns.login("teacher", "teach123");
		UiStudy ui = open("1");
		StandIns.await(() -> records(ui).getCount() == 2);
		// The row's reply button starts a practice aimed at that row's author, whose name then
		// shows on the new row.
		Record reply = practise(ui, row(ui, 0).findViewById(R.id.record_reply));
		ui.findViewById(R.id.button_record).performClick();
		assertEquals("@小明", ((TextView) row(ui, 0).findViewById(R.id.record_to_user)).getText().toString());
		row(ui, 0).findViewById(R.id.record_upload).performClick();
		// The upload finishes on another thread, so the server is polled until the third record
		// appears. The newest record is at index 0.
		StandIns.await(() -> serverRecords("1").size() == 3);
		Record sent = serverRecords("1").get(0);
		assertEquals(reply.getFileName(), sent.getFileName());
		assertEquals("2", sent.getReply());
		assertEquals("小明", sent.getReplyName());
	}

	@Test
	public void likesRecord() throws Exception {
		StandIns.login("teacher", "teach123");
		UiStudy ui = open("1");
		StandIns.await(() -> records(ui).getCount() == 2);
		// As teacher, row 0 is another author's record, so the like succeeds and the row's counter
		// text ends in " 1".
		row(ui, 0).findViewById(R.id.record_agree).performClick();
		StandIns.await(() -> "点赞成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((TextView) row(ui, 0).findViewById(R.id.record_agree)).getText().toString().endsWith(" 1"));
	}

	@Test
	public void ownAndRepeatedLikesAreRefused() throws Exception {
		StandIns.login("student", "study123");
		UiStudy ui = open("1");
		StandIns.await(() -> records(ui).getCount() == 2);
		row(ui, 0).findViewById(R.id.record_agree).performClick();
		StandIns.await(() -> "好像不可以赞美自己哦，羞羞...".equals(ShadowToast.getTextOfLatestToast()));
		row(ui, 1).findViewById(R.id.record_agree).performClick();
		StandIns.await(() -> "重复点赞是无效的，很可惜...".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void recommendsRecordByLongPress() throws Exception {
		StandIns.login("teacher", "teach123");
		UiStudy ui = open("1");
		StandIns.await(() -> records(ui).getCount() == 2);
		// The long-press listener is called directly with position 0 and id 2. Checking that the
		// success toast is still the latest shows no error toast followed it.
		records(ui).getOnItemLongClickListener().onItemLongClick(records(ui), row(ui, 0), 0, 2);
		StandIns.await(() -> ShadowToast.showedToast("推荐成功!"));
		assertEquals("推荐成功!", ShadowToast.getTextOfLatestToast()); // no error toast after it
		StandIns.await(() -> row(ui, 0).findViewById(R.id.record_user_top).getVisibility() == View.VISIBLE);
	}

	@Test
	public void sharesPlayingRecord() {
		UiStudy ui = open("1");
		// Share is clicked only after playback has started and the row's share view has become
		// visible.
		StandIns.await(() -> played.size() == 1);
		View share = row(ui, 1).findViewById(R.id.record_share);
		StandIns.await(() -> share.getVisibility() == View.VISIBLE);
		share.performClick();
		StandIns.await(() -> shadowOf(ui).peekNextStartedActivity() != null);
		// The share goes out as an ACTION_CHOOSER wrapping the real send intent under
		// EXTRA_INTENT. The check is on the text of that wrapped intent.
		Intent chooser = shadowOf(ui).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.endsWith("record?id=1"));
	}

	@Test
	public void liveRoomShowsEnteringUserAndNewRecord() throws Exception {
		remember("student", "study123");
		UiStudy ui = open("1");
		GridView faces = (GridView) ui.findViewById(R.id.facelist);
		// Before anyone else joins, the face grid holds only the logged-in user.
		awaitRoom(() -> records(ui).getCount() == 2 && faces.getCount() == 1); // the user itself
		// A raw socket speaks the chat server's line protocol, one JSON object per line. The
		// writer autoflushes, so each println reaches the server at once.
		Socket other = new Socket("127.0.0.1", StandIns.chat.getPort());
		PrintWriter out = new PrintWriter(new OutputStreamWriter(other.getOutputStream(), "UTF-8"), true);
		out.println("{\"action\":\"login\",\"device\":\"t\",\"user_name\":\"teacher\",\"password\":\"teach123\"}");
		out.println("{\"action\":\"enter\",\"room_id\":\"1\"}");
		awaitRoom(() -> faces.getCount() == 2);
		// A record created on the server reaches the open room through the chat server without the
		// screen reloading.
		HomeTest.post("/record/create", "studyid", "1", "author", "1", "filename", "live.amr", "time", "3");
		awaitRoom(() -> records(ui).getCount() == 3);
		assertEquals("王老师", ((Record) records(ui).getItemAtPosition(0)).getName());
		other.close();
	}

	@Test
	public void authorOpensRoomAndNoticeGoesOut() throws Exception {
		remember("teacher", "teach123");
		UiStudy ui = open("1");
		awaitRoom(() -> ((GridView) ui.findViewById(R.id.facelist)).getCount() == 1);
		// As the study's author, the state button opens the room. Its label switches to the
		// fa_coffee glyph, a notice is created on the server, and the screen's notice line
		// changes.
		ui.findViewById(R.id.button_state).performClick();
		awaitRoom(() -> ui.getString(R.string.fa_coffee).equals(((TextView) ui.findViewById(R.id.button_state)).getText().toString()));
		awaitRoom(() -> "王老师的课堂开放了：第一课 自我介绍".equals(lastNotice()));
		awaitRoom(() -> ((TextView) ui.findViewById(R.id.study_notice)).getText().toString().endsWith("已经开放，快来在线练习吧！"));
	}

	@Test
	public void pushedRecordReachesOpenRoom() {
		UiStudy ui = open("1");
		StandIns.await(() -> records(ui).getCount() == 2);
		// A record pushed on the study's own topic reaches the open screen and goes to the top.
		push("study_1", "1", "1");
		StandIns.await(() -> records(ui).getCount() == 3);
		assertEquals("9", ((Record) records(ui).getItemAtPosition(0)).getId());
	}

	@Test
	public void favouredStudyHearsItsPushes() {
		UiStudy ui = open("1");
		StandIns.await(() -> records(ui).getCount() == 2);
		// Before the study is favoured, a push on its title topic changes nothing, even after
		// idle() has run it. After action_favor, the same push adds the record.
		push("title_1", "1", "1");
		assertEquals(2, records(ui).getCount());
		choose(ui, R.id.action_favor);
		push("title_1", "1", "1");
		StandIns.await(() -> records(ui).getCount() == 3);
	}

	@Test
	public void authorEditsStudy() throws Exception {
		StandIns.login("teacher", "teach123");
		UiStudy ui = open("1");
		StandIns.await(() -> records(ui).getCount() == 2);
		// The edit intent carries the study's id and title to the editor.
		choose(ui, R.id.action_edit);
		Intent edit = shadowOf(ui).getNextStartedActivity();
		assertEquals(UiEditStudy.class.getName(), edit.getComponent().getClassName());
		assertEquals("1", edit.getStringExtra("studyId"));
		assertEquals("第一课 自我介绍", edit.getStringExtra("studyTitle"));
	}

	@Test
	public void authorDeletesStudy() throws Exception {
		StandIns.login("teacher", "teach123");
		UiStudy ui = open("1");
		StandIns.await(() -> records(ui).getCount() == 2);
		choose(ui, R.id.action_delete);
		// Once the screen finishes, the server answers code 10009 for the deleted study.
		StandIns.await(ui::isFinishing);
		assertEquals("成功删除", ShadowToast.getTextOfLatestToast());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("studyId", "1");
		assertEquals("10009", ApiHelper.parse(new ApiClient("/study/view").post(params)).getCode());
	}

	@Test
	public void roomMenuOpensOwnUserPage() throws Exception {
		StandIns.login("teacher", "teach123");
		UiStudy ui = open("1");
		choose(ui, R.id.action_settings);
		Intent page = shadowOf(ui).getNextStartedActivity();
		assertEquals(UiUser.class.getName(), page.getComponent().getClassName());
		// Building the page from the started intent proves it opens, and the user page has five
		// tabs.
		UiUser user = Robolectric.buildActivity(UiUser.class, page).setup().get();
		assertEquals(5, user.getSupportActionBar().getTabCount());
	}

	@Test
	public void helpMenuOpensHelpPage() {
		UiStudy ui = open("1");
		choose(ui, R.id.action_help);
		Intent help = shadowOf(ui).getNextStartedActivity();
		// The help item opens another UiStudy, whose title turns into the help title once it has
		// loaded.
		UiStudy page = Robolectric.buildActivity(UiStudy.class, help).setup().get();
		TextView title = (TextView) page.findViewById(R.id.study_title);
		StandIns.await(() -> "课堂帮助".equals(title.getText().toString()));
	}

	@Test
	public void memberWithoutRightsCannotRecommendOrEdit() throws Exception {
		StandIns.login("student", "study123");
		UiStudy ui = open("1");
		StandIns.await(() -> records(ui).getCount() == 2);
		// Without rights there is no long-press listener, and the menu keeps help but lacks edit
		// and delete.
		assertNull(records(ui).getOnItemLongClickListener());
		Menu menu = shadowOf(ui).getOptionsMenu();
		assertNotNull(menu.findItem(R.id.action_help));
		assertNull(menu.findItem(R.id.action_edit));
		assertNull(menu.findItem(R.id.action_delete));
	}

	@Test
	public void guestMayNotRecord() {
		// Study 1000 is opened as a guest. The record click is refused at once with a toast, and
		// nothing is added to the list.
		UiStudy ui = open("1000");
		ui.findViewById(R.id.button_record).performClick();
		assertEquals("需要注册才能录音！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, records(ui).getCount());
	}

	@Test
	public void unknownStudyIsReported() {
		// The server has no study 99, so the screen reports it with a toast.
		open("99");
		StandIns.await(() -> "文章不存在，请退出！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
