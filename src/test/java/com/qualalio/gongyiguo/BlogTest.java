/*
 * Drives the blog screens under Robolectric with the StandIns servers running. UiBlogs lists blogs
 * or sends a guest to UiLogin, UiBlog shows a blog with its author and comments and handles follow
 * and share, UiEditText posts a comment, UiEditBlog posts a blog, and UiIndex opens blogs from its
 * rows. The helpers log in through StandIns and build each next screen from the intent the
 * previous screen recorded. ask reads back what the server holds through the app's own ApiClient
 * and ApiHelper. So several assertions check stored data, not only what a screen shows.
 */
package com.qualalio.gongyiguo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualalio.gongyiguo.model.Blog;
import com.qualalio.gongyiguo.model.Comment;
import com.qualalio.gongyiguo.service.NoticeService;
import com.qualalio.gongyiguo.ui.UiBlog;
import com.qualalio.gongyiguo.ui.UiBlogs;
import com.qualalio.gongyiguo.ui.UiEditBlog;
import com.qualalio.gongyiguo.ui.UiEditText;
import com.qualalio.gongyiguo.ui.UiIndex;
import com.qualalio.gongyiguo.ui.UiLogin;
import com.qualalio.gongyiguo.ui.UiUser;
import com.qualalio.gongyiguo.util.ApiClient;
import com.qualalio.gongyiguo.util.ApiHelper;
import com.qualalio.qianyan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/** Issue 10: the blog list, a blog with its comments, the index, writing a blog. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	@After
	public void tearDown() {
		StandIns.stop();
	}

	/** The rows the blog list shows (a divider between rows). */
	static ViewGroup blogRows(Activity blogs) {
		// Rows are children of the list view itself, so only rows that are already laid out count;
		// the wait holds until at least one of them is there.
		ViewGroup list = blogs.findViewById(R.id.app_blogs_list_view);
		StandIns.await(() -> list.getChildCount() > 0);
		return list;
	}

	static Intent next(Activity from, Class<?> page) {
		// Pops the earliest recorded start, so each call uses up one start and repeated calls walk
		// through the starts in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// The check reads the intent's component class name, so only explicit intents pass it.
		assertEquals(page.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static UiBlog openBlog(String blogId) {
		UiBlog blog = Robolectric.buildActivity(UiBlog.class, new Intent().putExtra("blogId", blogId)).setup().get();
		TextView name = blog.findViewById(R.id.app_blog_text_customer_name);
		// The author name is filled only once the blog reply arrives, so a non-empty name means
		// the screen has its data.
		StandIns.await(() -> name.getText().length() > 0);
		return blog;
	}

	/** What the stand-in now holds, asked through the app's own client. */
	static ArrayList ask(String path, String key, String value, String model) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(key, value);
		// parse reads the reply envelope, and getModelList returns the list stored under the given
		// model key, such as Comment or Blog.
		return ApiHelper.parse(new ApiClient(path).post(params)).getModelList(model);
	}

	@Test
	public void listShowsBlogsAndStartsNoticeService() throws Exception {
		// Logs in before the screen is built, so the list opens with a session instead of sending
		// the user to UiLogin.
		StandIns.login("teacher", "teach123");
		UiBlogs blogs = Robolectric.buildActivity(UiBlogs.class).setup().get();
		ViewGroup list = blogRows(blogs);
		assertEquals(3, list.getChildCount());
		assertEquals("第一次录音，有点紧张。",
				((TextView) list.getChildAt(0).findViewById(R.id.tpl_list_blog_text_content)).getText().toString());
		// getAllStartedServices keeps every start, so this passes whatever order the services were
		// started in.
		assertTrue(shadowOf(blogs.getApplication()).getAllStartedServices().stream()
				.anyMatch(i -> i.getComponent().getClassName().equals(NoticeService.class.getName())));
	}

	@Test
	public void guestIsSentToLogin() {
		UiBlogs blogs = Robolectric.buildActivity(UiBlogs.class).setup().get();
		// Without a login, the first start the list screen records must be UiLogin.
		next(blogs, UiLogin.class);
	}

	@Test
	public void blogOpensWithCommentsAndAuthor() throws Exception {
		StandIns.login("teacher", "teach123");
		UiBlogs blogs = Robolectric.buildActivity(UiBlogs.class).setup().get();
		// Clicks the third row; its blog id reaches UiBlog through the blogId extra of the
		// recorded intent.
		blogRows(blogs).getChildAt(2).performClick();
		UiBlog blog = openBlog(next(blogs, UiBlog.class).getStringExtra("blogId"));
		assertEquals("王老师", ((TextView) blog.findViewById(R.id.app_blog_text_customer_name)).getText().toString());
		assertEquals("今天大家的自我介绍都很精彩。", ((TextView) blog.findViewById(R.id.app_blog_text_content)).getText().toString());
		ViewGroup list = blog.findViewById(R.id.app_blog_list_comment);
		assertEquals(1, list.getChildCount());
		assertEquals("谢谢老师", ((TextView) list.getChildAt(0).findViewById(R.id.tpl_list_comment_content)).getText().toString());
	}

	@Test
	public void followAuthor() throws Exception {
		StandIns.login("teacher", "teach123");
		UiBlog blog = openBlog("2");
		TextView info = blog.findViewById(R.id.app_blog_text_customer_info);
		// The customer info line ends with the follower count: 0 before the follow, 1 once the
		// server accepts it.
		assertTrue(info.getText().toString().endsWith(" 0"));
		blog.findViewById(R.id.app_blog_button_follow).performClick();
		StandIns.await(() -> info.getText().toString().endsWith(" 1"));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followingTwiceFails() throws Exception {
		// Going by the test's name, the student already follows blog 1's author, so the follow
		// request is refused and the failure toast appears.
		StandIns.login("student", "study123");
		UiBlog blog = openBlog("1");
		blog.findViewById(R.id.app_blog_button_follow).performClick();
		StandIns.await(() -> "关注失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Share and comment are one path: the share button opens the comment editor (action 2002). */
	UiEditText commentEditor() throws Exception {
		StandIns.login("teacher", "teach123");
		UiBlog blog = openBlog("1");
		blog.findViewById(R.id.app_blog_button_share).performClick();
		Intent editor = next(blog, UiEditText.class);
		// 2002 is the action code that UiEditText is expected to receive when it opens as a
		// comment editor.
		assertEquals(2002, editor.getIntExtra("action", 0));
		return Robolectric.buildActivity(UiEditText.class, editor).setup().get();
	}

	@Test
	public void shareOpensCommentEditorThatPostsComment() throws Exception {
		UiEditText editor = commentEditor();
		((EditText) editor.findViewById(R.id.app_edit_text)).setText("讲得好");
		editor.findViewById(R.id.app_edit_submit).performClick();
		// The submit posts in the background, so the editor's next start appears only once the
		// reply has been handled.
		StandIns.await(() -> shadowOf(editor).peekNextStartedActivity() != null);
		// After posting, the editor opens UiUser with customer 1 as an int extra.
		assertEquals(1, next(editor, UiUser.class).getIntExtra("customer", 0));
		// Index 1: the new comment is expected to follow a comment that blog 1 already has.
		assertEquals("讲得好", ((Comment) ask("/blog/blogView", "blogId", "1", "Comment").get(1)).content);
	}

	@Test
	public void emptyCommentIsPostedAsIs() throws Exception {
		UiEditText editor = commentEditor();
		editor.findViewById(R.id.app_edit_submit).performClick();
		StandIns.await(() -> shadowOf(editor).peekNextStartedActivity() != null);
		next(editor, UiUser.class);
		// The screen does no empty-text check, so an empty body is stored as a comment with empty
		// content.
		assertEquals("", ((Comment) ask("/blog/blogView", "blogId", "1", "Comment").get(1)).content);
	}

	@Test
	public void writeBlogPostsAndCloses() throws Exception {
		StandIns.login("student", "study123");
		UiEditBlog write = Robolectric.buildActivity(UiEditBlog.class).setup().get();
		((EditText) write.findViewById(R.id.app_write_text)).setText("今天练了绕口令");
		write.findViewById(R.id.app_write_submit).performClick();
		// The editor finishes itself once the post is accepted; waiting on isFinishing means no
		// fixed delay is needed.
		StandIns.await(write::isFinishing);
		// The new post is expected first on page 0 of blogList.
		assertEquals("今天练了绕口令", ((Blog) ask("/blog/blogList", "pageId", "0", "Blog").get(0)).getContent());
	}

	@Test
	public void backGoesToIndexWhoseRowsOpenBlogs() throws Exception {
		StandIns.login("teacher", "teach123");
		UiBlogs blogs = Robolectric.buildActivity(UiBlogs.class).setup().get();
		// Only an ACTION_DOWN back key is sent, and the list screen answers it by starting
		// UiIndex.
		blogs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		UiIndex index = Robolectric.buildActivity(UiIndex.class, next(blogs, UiIndex.class)).setup().get();
		ListView list = index.findViewById(R.id.app_index_list_blog);
		StandIns.await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// The click on row 1 must open blog 1.
		shadowOf(list).performItemClick(1);
		assertEquals("1", next(index, UiBlog.class).getStringExtra("blogId"));
	}

	@Test
	public void indexRowRecycledForAnAuthorWithoutFaceShowsNoOtherFace() {
		// add returns the new row's id, which becomes the author of the blog added next.
		String newcomer = StandIns.add("customer", "name", "newcomer", "longName", "新人");
		StandIns.add("blog", "author", newcomer, "content", "大家好");
		// Gives the external storage directory free blocks in ShadowStatFs, so there is room for
		// the face images the index fetches.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		UiIndex index = Robolectric.buildActivity(UiIndex.class).setup().get();
		ListView list = index.findViewById(R.id.app_index_list_blog);
		// row 1 is the student's blog, whose face the index fetches; row 0 the newcomer's
		StandIns.await(() -> list.getChildCount() > 1
				&& ((ImageView) list.getChildAt(1).findViewById(R.id.tpl_list_blog_image_face)).getDrawable() != null);
		View row = list.getChildAt(1);
		// Binds row 0 into the view that showed row 1, as a recycling list would. The newcomer has
		// no face, so the face image must be cleared rather than keep the student's.
		list.getAdapter().getView(0, row, list);
		assertNull(((ImageView) row.findViewById(R.id.tpl_list_blog_image_face)).getDrawable());
	}
}
