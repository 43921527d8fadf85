// Stand-in for the app's HTTP API (util/ApiClient, HttpClient2 uploads), written from the app's
// callers, not from the real service. Every reply is
//   {"code":"10000","message":"","result":{"Customer":{...},"Show":[...]}}
// with each value a JSON string; "/upload/<name>" values are sent as http://<Host>/upload/<name>.
// Codes: 10000 done; 10001 log in first (no valid ?sid=), also a failed login, "already a member"
// and liking one's own record; 10002 not enough coin, repeated like, already following;
// 10003 not allowed; 10009 not found or nothing more; 14001 user exists.
// Uploads (multipart) are kept under the client's file name and served by GET /upload/<name>.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

	static final String OK = "10000", LOGIN = "10001", REPEATED = "10002", REFUSED = "10003", NOT_FOUND = "10009";

	public final Store store;
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private ChatServer chat;

	public ApiServer(int port) throws IOException {
		store = new Store();
		server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
	}

	public void start() {
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Lets the chat server log in this server's users and hear of new records and notices. */
	public void attach(ChatServer chat) {
		this.chat = chat;
		chat.store = store;
		chat.apiPort = getPort();
	}

	/** Arguments: the API port, then optionally the chat port (started and attached). */
	public static void main(String[] args) throws IOException {
		ApiServer api = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		api.start();
		System.out.println("api on port " + api.getPort());
		if (args.length > 1) {
			ChatServer chat = new ChatServer(Integer.parseInt(args[1]));
			api.attach(chat);
			chat.start();
			System.out.println("chat on port " + chat.getPort());
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			byte[] out;
			String type = "application/json; charset=utf-8";
			if (path.startsWith("/upload/")) {
				String name = path.substring(8);
				synchronized (store) {
					out = store.files.get(name);
				}
				type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".html")
						? "text/html; charset=utf-8" : name.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
			} else {
				Map<String, String> p = new LinkedHashMap<>();
				form(ex.getRequestURI().getRawQuery(), p);
				String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				String file = null;
				synchronized (store) {
					if (ct.startsWith("multipart/"))
						file = multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p);
					else
						form(new String(body, StandardCharsets.UTF_8), p);
					Reply r = call(path, p, file);
					out = r == null ? null : Store.json(r.map(), "http://" + ex.getRequestHeaders().getFirst("Host"))
							.getBytes(StandardCharsets.UTF_8);
					if (path.equals("/upload_face.php") && file != null) { // the older face upload: the stored name as text
						out = file.getBytes(StandardCharsets.UTF_8);
						type = "text/plain; charset=utf-8";
					}
				}
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, out.length);
				ex.getResponseBody().write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		}
		ex.close();
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Puts text parts in p, keeps file parts under their file name; returns the last file name. */
	private String multipart(byte[] body, String boundary, Map<String, String> p) {
		String all = new String(body, StandardCharsets.ISO_8859_1), file = null;
		for (String part : all.split("(\r\n)?--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			String head = part.substring(0, split), data = part.substring(split + 4);
			String name = attribute(head, "name"), fileName = attribute(head, "filename");
			if (fileName != null) {
				file = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
				store.files.put(file, data.getBytes(StandardCharsets.ISO_8859_1));
			} else if (name != null) {
				p.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	private static String attribute(String head, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
	}

	static class Reply {
		String code = OK, message = "";
		final Map<String, Object> result = new LinkedHashMap<>();

		Reply code(String c, String m) {
			code = c;
			message = m;
			return this;
		}

		Reply put(String k, Object v) {
			result.put(k, v);
			return this;
		}

		Map<String, Object> map() {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("code", code);
			m.put("message", message);
			m.put("result", result);
			return m;
		}
	}

	private Reply call(String path, Map<String, String> p, String file) {
		Map<String, String> me = store.get("customer", store.sessions.get(p.get("sid")));
		String myId = me == null ? null : me.get("id");
		String viewer = empty(p.get("customerId")) ? myId : p.get("customerId");
		Reply r = new Reply();
		Map<String, String> row;
		List<Map<String, String>> list = new ArrayList<>();
		switch (path) {
		// account
		case "/index/login":
			row = store.login(p.get("name"), p.get("pass"));
			if (row == null)
				return r.code(LOGIN, "用户名或密码错误").put("Customer", Map.of());
			return r.put("Customer", withSid(row));
		case "/index/register":
			if (empty(p.get("name")) || empty(p.get("pass")))
				return r.code(REFUSED, "请填写手机号和密码");
			if (!store.find("customer", "name", p.get("name").toLowerCase()).isEmpty())
				return r.code("14001", "用户已存在");
			row = store.add("customer", Store.map("name", p.get("name").toLowerCase(), "phone", p.get("name"), "pass",
					p.get("pass"), "longName", p.get("longname"), "startTime", Store.now()));
			return r.put("Customer", withSid(row));
		case "/customer/count":
			return r.code(OK, String.valueOf(store.t("customer").size()));
		case "/index/update":
			return store.t("update").isEmpty() ? r : r.put("Update", store.t("update").get(0));
		case "/customer/customerView":
			row = store.get("customer", p.get("customerId"));
			if (row == null)
				return r.code(NOT_FOUND, "用户不存在");
			return r.put("Customer", customer(row, row == me)).put("RecordTime", recordTimes(row.get("id")));
		case "/customer/edit":
		case "/customer/customerEdit": {
			if (me == null)
				return r.code(LOGIN, "请先登录");
			String key = String.valueOf(p.get("key")), val = file != null ? file : p.get("val");
			if (key.equals("face")) {
				row = file == null ? store.get("image", val) : null;
				me.put("face", p.get("val"));
				me.put("faceUrl", row != null ? row.get("url") : "/upload/" + val);
			} else if (key.equals("headimage")) {
				me.put("headImage", "/upload/" + val);
			} else if (List.of("sign", "work", "city", "longname").contains(key)) {
				me.put(key.equals("longname") ? "longName" : key, val);
			} else {
				return r.code(REFUSED, "不能修改" + key);
			}
			return r.put("Customer", customer(me, true)).put("RecordTime", recordTimes(myId));
		}
		case "/customer/fansAdd":
			if (me == null)
				return r.code(LOGIN, "请先登录");
			if (store.get("customer", p.get("customerId")) == null || p.get("customerId").equals(myId)
					|| !store.find("fan", "customerId", p.get("customerId"), "fansId", myId).isEmpty())
				return r.code(REPEATED, "已经关注了");
			store.add("fan", Store.map("customerId", p.get("customerId"), "fansId", myId));
			return r;
		case "/customer/listFans":
		case "/customer/listFocus":
			boolean fans = path.endsWith("Fans");
			for (Map<String, String> f : store.find("fan", fans ? "customerId" : "fansId", p.get("customerId")))
				list.add(customer(store.get("customer", f.get(fans ? "fansId" : "customerId")), false));
			return r.put("Customer", list);
		case "/customer/listByMember": {
			List<Map<String, String>> all = new ArrayList<>();
			for (Map<String, String> c : store.t("customer"))
				if (p.get("lang") == null || p.get("lang").equals(c.get("lang")))
					all.add(customer(c, false));
			Map<String, Map<String, String>> rank = new LinkedHashMap<>();
			for (String by : new String[] {"fansCount", "coin"})
				for (Map<String, String> c : top(all, by, false))
					rank.put(c.get("id"), c);
			return r.put("Show", shows(p.get("lang"))).put("DateTimeCustomer", top(all, "dateTime", true))
					.put("WeekBonusCustomer", top(all, "weekBonus", true)).put("Customer", new ArrayList<>(rank.values()));
		}
		// subjects
		case "/subject/listByNewFree":
		case "/subject/listByOldFree":
			boolean newer = path.contains("New");
			for (Map<String, String> s : sorted("subject"))
				if (same(p.get("lang"), s.get("lang")) && (newer ? Store.num(s.get("id")) > Store.num(p.get("id"))
						: Store.num(s.get("id")) < Store.num(p.get("id"))) && list.size() < 30)
					list.add(subject(s, viewer, null));
			if (!newer)
				return list.isEmpty() ? r.code(NOT_FOUND, "没有了") : r.put("Subject", list);
			return r.put("Show", shows(p.get("lang"))).put("Subject", list);
		case "/subject/listByMember":
			for (Map<String, String> s : sorted("subject"))
				if (p.get("customerId") != null && isMember(s, p.get("customerId")))
					list.add(subject(s, viewer, p.get("customerId")));
			return r.put("Subject", list);
		case "/subject/listByLesson":
			for (Map<String, String> s : sorted("subject"))
				if (same(p.get("lang"), s.get("lang")) && s.get("lesson").equals(p.get("lesson")) && newer(s, p.get("uptime")))
					list.add(subject(s, viewer, null));
			return r.put("Subject", list);
		case "/subject/view3":
			row = store.get("subject", p.get("subjectId"));
			if (row == null || row.get("delete").equals("1"))
				return r.code(NOT_FOUND, "课程不存在");
			return r.put("Subject", subject(row, viewer, null));
		case "/subject/listMember":
			for (Map<String, String> m : store.find("subjectMember", "subjectId", p.get("subject")))
				list.add(customer(store.get("customer", m.get("customerId")), false));
			return r.put("Customer", list);
		case "/subject/create2":
		case "/subject/edit":
		case "/subject/addMember":
		case "/subject/check":
		case "/subject/delete":
			return me == null ? r.code(LOGIN, "请先登录") : subjectAction(path, p, file, me, r);
		// studies
		case "/study/listBySubject":
			for (Map<String, String> s : sorted("study"))
				if (s.get("subjectId").equals(p.get("subjectId")) && newer(s, p.get("uptime")))
					list.add(study(s));
			return r.put("Study", list);
		case "/study/listMyStudy":
		case "/study/listByStudy3":
			for (Map<String, String> s : sorted("study"))
				if (s.get("subjectId").equals("0") && (s.get("author").equals(p.get("customerId")) || s.get("target").equals(p.get("customerId"))))
					list.add(study(s));
			return r.put("Show", shows(p.get("lang"))).put("Study", list);
		case "/study/listByNewFree":
		case "/study/listByOldFree":
		case "/study/listByLesson":
		case "/study/refresh":
		case "/study/listByCustomer":
			for (Map<String, String> s : sorted("study")) {
				boolean take = path.endsWith("NewFree") ? Store.num(s.get("id")) > Store.num(p.get("id"))
						: path.endsWith("OldFree") ? Store.num(s.get("id")) < Store.num(p.get("id"))
						: path.endsWith("Lesson") ? s.get("lesson").equals(p.get("lesson")) && newer(s, p.get("uptime"))
						: path.endsWith("refresh") ? s.get("typeId").equals(p.get("typeId")) && newer(s, p.get("uptime"))
						: s.get("author").equals(p.get("customerId"));
				if (take && s.get("subjectId").equals("0") && same(p.get("lang"), s.get("lang")))
					list.add(study(s));
			}
			if (path.endsWith("NewFree"))
				return r.put("Show", shows(p.get("lang"))).put("Study", list.subList(0, Math.min(30, list.size())));
			if (path.endsWith("OldFree") && list.isEmpty())
				return r.code(NOT_FOUND, "没有了");
			return r.put("Study", path.endsWith("Customer") ? page(list, p) : list.subList(0, Math.min(30, list.size())));
		case "/study/view":
			row = store.get("study", p.get("studyId"));
			if (row == null || row.get("delete").equals("1"))
				return r.code(NOT_FOUND, "文章不存在");
			row.put("viewCount", String.valueOf(Store.num(row.get("viewCount")) + 1));
			return r.put("Study", study(row));
		case "/study/create2":
		case "/study/createChat":
		case "/study/edit":
		case "/study/delete":
			return me == null ? r.code(LOGIN, "请先登录") : studyAction(path, p, file, me, r);
		// records
		case "/record/refresh":
			for (Map<String, String> rec : store.find("record", "studyId", p.get("studyId")))
				if (newer(rec, p.get("uptime")))
					list.add(record(rec));
			list.sort(Comparator.comparing((Map<String, String> m) -> m.get("uptime")).reversed());
			return r.put("Record", list);
		case "/record/listByReply":
		case "/record/listByCustomer":
			String a = String.valueOf(p.get("author"));
			for (Map<String, String> rec : sorted("record"))
				if (newer(rec, p.get("uptime")) && (path.endsWith("Customer") ? a.equals(rec.get("author")) && rec.get("reply").equals("0")
						: a.equals(rec.get("reply")) || a.equals(rec.get("author")) && !rec.get("reply").equals("0")))
					list.add(record(rec));
			return r.put("Record", page(list, p));
		case "/record/create": {
			String author = empty(p.get("author")) ? myId : p.get("author");
			row = store.get("study", p.get("studyid"));
			if (store.get("customer", author) == null)
				return r.code(LOGIN, "请先登录");
			if (row == null)
				return r.code(NOT_FOUND, "文章不存在");
			Map<String, String> rec = record(store.add("record", Store.map("studyId", row.get("id"), "author", author,
					"time", p.get("time"), "fileName", p.get("filename"), "url", "/upload/" + (file != null ? file : p.get("filename")),
					"reply", p.get("reply"), "replyName", p.get("replyname"))));
			if (chat != null)
				chat.addRecord(row.get("id"), rec);
			return r.put("Record", rec);
		}
		case "/record/agree":
			row = store.get("record", p.get("id"));
			if (row == null)
				return r.code(NOT_FOUND, "录音不存在");
			if (viewer == null || viewer.equals(row.get("author")))
				return r.code(LOGIN, viewer == null ? "请先登录" : "不能赞自己");
			if (!store.find("agree", "recordId", row.get("id"), "customerId", viewer).isEmpty())
				return r.code(REPEATED, "已经赞过了");
			store.add("agree", Store.map("recordId", row.get("id"), "customerId", viewer));
			return r;
		case "/record/setTop": {
			row = store.get("record", p.get("studyId"));
			Map<String, String> st = row == null ? null : store.get("study", row.get("studyId")), c = store.get("customer", viewer);
			if (st == null || c == null)
				return r.code(NOT_FOUND, "录音不存在");
			if (!st.get("author").equals(viewer) && Store.num(c.get("member")) < 20)
				return r.code(REFUSED, "不能推荐");
			row.put("top", row.get("top").equals("0") ? "1" : "0");
			return r;
		}
		case "/record/read":
			return store.get("record", p.get("recordId")) == null ? r.code(NOT_FOUND, "录音不存在") : r;
		// notices and shows
		case "/notice/refresh":
			for (Map<String, String> n : sorted("notice"))
				if (same(p.get("lang"), n.get("lang")) && newer(n, p.get("uptime")))
					list.add(notice(n));
			return r.put("Show", shows(p.get("lang"))).put("Notice", list);
		case "/notify/notice2":
			for (Map<String, String> n : store.t("notice"))
				if (Store.num(n.get("id")) > Store.num(p.get("lastnotice"))) {
					row = new LinkedHashMap<>(notice(n));
					row.put("status", "127");
					return r.put("Notice", row);
				}
			return r;
		case "/notice/openStudy": {
			row = store.get("study", p.get("studyId"));
			if (row == null)
				return r.code(NOT_FOUND, "文章不存在");
			Map<String, String> author = author(row.get("author"));
			Map<String, String> n = store.add("notice", Store.map("title", row.get("title"), "message", author.get("longName")
					+ "的课堂开放了：" + row.get("title"), "type", "3", "adId", row.get("id"), "author", row.get("author"),
					"image", row.get("image"), "lang", row.get("lang"), "level", author.get("level")));
			if (chat != null)
				chat.notice(n.get("message"));
			return r;
		}
		case "/show/create":
			if (me == null)
				return r.code(LOGIN, "请先登录");
			row = store.add("show", pick(p, "position type target lang title"));
			row.put("author", myId);
			image(row, "image", file != null ? file : p.getOrDefault("image", p.get("oldimage")));
			return r.put("Show", row);
		// charity
		case "/story/storyView":
			row = store.get("story", p.get("storyId"));
			if (row == null)
				return r.code(NOT_FOUND, "活动不存在");
			row.put("viewCount", String.valueOf(Store.num(row.get("viewCount")) + 1));
			return r.put("Story", story(row, viewer));
		case "/story/storyList":
		case "/story/storyRefresh":
		case "/member/listByCustomer":
			for (Map<String, String> s : sorted("story"))
				if (s.get("typeId").equals(p.get("typeId")) && newer(s, p.get("uptime")) && (!path.startsWith("/member")
						|| s.get("customerId").equals(p.get("customerId")) || !store.find("member", "storyId", s.get("id"), "customerId", p.get("customerId")).isEmpty()))
					list.add(story(s, viewer));
			if (path.endsWith("Refresh") && list.isEmpty())
				return r.code(NOT_FOUND, "已经是最新数据");
			return r.put("Story", page(list, p));
		case "/article/listByStory":
		case "/donate/listByStory":
		case "/member/listByStory": {
			String table = path.substring(1, path.indexOf('/', 1)), model = Character.toUpperCase(table.charAt(0)) + table.substring(1);
			for (Map<String, String> m : sorted(table))
				if (m.get("storyId").equals(p.get("storyId")))
					list.add(withAuthor(m, "customerId"));
			return r.put(model, page(list, p));
		}
		case "/member/create":
			row = store.get("story", p.get("storyId"));
			if (row == null)
				return r.code(NOT_FOUND, "活动不存在");
			if (store.get("customer", viewer) == null || !store.find("member", "storyId", row.get("id"), "customerId", viewer).isEmpty())
				return r.code(LOGIN, "你已经是会员了");
			store.add("member", Store.map("storyId", row.get("id"), "customerId", viewer));
			return r;
		case "/donate/create": {
			row = store.get("story", p.get("storyId"));
			Map<String, String> c = store.get("customer", viewer);
			int value = Store.num(p.get("value"));
			if (c == null)
				return r.code(LOGIN, "请先登录");
			if (row == null)
				return r.code(NOT_FOUND, "活动不存在");
			if (value <= 0 || value > Store.num(c.get("remainBonus")))
				return r.code(REPEATED, "果粒不足");
			c.put("remainBonus", String.valueOf(Store.num(c.get("remainBonus")) - value));
			row.put("currentValue", String.valueOf(Store.num(row.get("currentValue")) + value));
			store.add("donate", Store.map("storyId", row.get("id"), "customerId", c.get("id"), "value", String.valueOf(value)));
			return r;
		}
		case "/article/create":
			row = store.get("story", p.get("story"));
			if (me == null)
				return r.code(LOGIN, "请先登录");
			if (row == null)
				return r.code(NOT_FOUND, "活动不存在");
			row = store.add("article", Store.map("storyId", row.get("id"), "customerId", myId, "title", row.get("title"), "content", p.get("content")));
			image(row, "image", p.get("image"));
			return r.put("Article", withAuthor(row, "customerId"));
		case "/input_server.php":
			return r;
		case "/adShow/list2":
			return r.put("AdShow", page(sorted("adShow"), p));
		case "/adShow/view":
			row = store.get("adShow", p.get("adShowId"));
			return row == null ? r.code(NOT_FOUND, "广告不存在") : r.put("AdShow", row);
		case "/bonus/create": {
			row = store.get("adShow", p.get("adShowId"));
			Map<String, String> c = store.get("customer", viewer);
			if (c == null)
				return r.code(LOGIN, "请先登录");
			if (row == null)
				return r.code(NOT_FOUND, "广告不存在");
			for (String f : new String[] {"totalBonus", "remainBonus", "weekBonus"})
				c.put(f, String.valueOf(Store.num(c.get(f)) + Store.num(row.get("value"))));
			return r;
		}
		case "/blog/blogList":
			for (Map<String, String> b : sorted("blog"))
				list.add(blog(b));
			return r.put("Blog", page(list, p));
		case "/blog/blogView":
			row = store.get("blog", p.get("blogId"));
			if (row == null)
				return r.code(NOT_FOUND, "博客不存在");
			return r.put("Blog", blog(row)).put("Comment", store.find("comment", "blogId", row.get("id")));
		case "/blog/blogCreate":
			if (me == null)
				return r.code(LOGIN, "请先登录");
			return r.put("Blog", blog(store.add("blog", Store.map("author", myId, "content", p.get("content")))));
		case "/comment/commentCreate":
			row = store.get("blog", p.get("blogId"));
			if (me == null)
				return r.code(LOGIN, "请先登录");
			if (row == null)
				return r.code(NOT_FOUND, "博客不存在");
			return r.put("Comment", store.add("comment", Store.map("blogId", row.get("id"), "author", myId, "content", p.get("content"))));
		case "/image/faceList":
			return r.put("Image", store.t("image"));
		default:
			return null;
		}
	}

	private Reply subjectAction(String path, Map<String, String> p, String file, Map<String, String> me, Reply r) {
		Map<String, String> s = store.get("subject", p.get("subjectId"));
		if (path.endsWith("create2")) {
			s = store.add("subject", pick(p, "level typeId lang title desc"));
			s.put("author", me.get("id"));
			s.put("owner", me.get("id"));
			s.put("beginTime", s.get("uptime"));
			image(s, "image", file != null ? file : p.get("image"));
			return r.put("Subject", subject(s, me.get("id"), null));
		}
		if (s == null || s.get("delete").equals("1"))
			return r.code(NOT_FOUND, "课程不存在");
		int member = Store.num(me.get("member"));
		switch (path) {
		case "/subject/addMember":
			if (isMember(s, me.get("id")))
				return r.code(LOGIN, "你已经是会员了");
			int cost = Store.num(s.get("level"));
			if (Store.num(me.get("coin")) < cost)
				return r.code(REPEATED, "你的言值不足");
			me.put("coin", String.valueOf(Store.num(me.get("coin")) - cost));
			store.add("subjectMember", Store.map("subjectId", s.get("id"), "customerId", me.get("id")));
			return r;
		case "/subject/check":
			if (member != 11)
				return r.code(REFUSED, "无法审核");
			s.put("lesson", s.get("lesson").equals("0") ? "1" : "0");
			break;
		default:
			if (!s.get("author").equals(me.get("id")) && !admin(member))
				return r.code(REFUSED, "不是你的课程");
			if (path.endsWith("delete")) {
				s.put("delete", "1");
			} else {
				s.putAll(pick(p, "level typeId lang title desc"));
				s.put("lesson", "0");
				image(s, "image", file != null ? file : p.get("image"));
			}
		}
		s.put("uptime", Store.now());
		return r.put("Subject", subject(s, me.get("id"), null));
	}

	private Reply studyAction(String path, Map<String, String> p, String file, Map<String, String> me, Reply r) {
		Map<String, String> s = store.get("study", p.get("studyId"));
		if (path.endsWith("create2") || path.endsWith("createChat")) {
			s = store.add("study", pick(p, "level lesson typeId subjectId lang title desc target"));
			s.put("author", me.get("id"));
			s.put("beginTime", s.get("uptime"));
		} else if (s == null || s.get("delete").equals("1")) {
			return r.code(NOT_FOUND, "文章不存在");
		} else if (!s.get("author").equals(me.get("id")) && !admin(Store.num(me.get("member")))) {
			return r.code(REFUSED, "不是你的文章");
		} else if (path.endsWith("delete")) {
			s.put("delete", "1");
		} else {
			s.putAll(pick(p, "level lesson typeId subjectId lang title desc"));
		}
		if (!path.endsWith("delete"))
			image(s, "image", file != null ? file : p.get("image"));
		s.put("uptime", Store.now());
		return path.endsWith("Chat") ? r.code(OK, s.get("id")) : r.put("Study", study(s));
	}

	private Map<String, String> withSid(Map<String, String> c) {
		Map<String, String> m = customer(c, true);
		m.put("sid", store.newSession(c.get("id")));
		return m;
	}

	private Map<String, String> customer(Map<String, String> c, boolean self) {
		Map<String, String> m = new LinkedHashMap<>(c);
		String id = c.get("id");
		if (!self)
			m.remove("pass");
		m.put("fansCount", String.valueOf(store.find("fan", "customerId", id).size()));
		m.put("blogCount", String.valueOf(store.find("blog", "author", id).size()));
		int stories = 0, acts = 0;
		for (Map<String, String> s : store.t("story"))
			if (s.get("customerId").equals(id) || !store.find("member", "storyId", s.get("id"), "customerId", id).isEmpty()) {
				if (s.get("typeId").equals("2"))
					acts++;
				else
					stories++;
			}
		m.put("storyCount", String.valueOf(stories));
		m.put("actCount", String.valueOf(acts));
		List<Map<String, String>> times = recordTimes(id);
		m.put("dateTime", !times.isEmpty() && times.get(0).get("date").equals(Store.now().substring(0, 10)) ? times.get(0).get("time") : "0");
		return m;
	}

	/** Practice seconds per day from the customer's records, newest day first, at most 15. */
	private List<Map<String, String>> recordTimes(String author) {
		Map<String, Integer> days = new TreeMap<>(Comparator.reverseOrder());
		for (Map<String, String> rec : store.find("record", "author", author))
			days.merge(rec.get("uptime").substring(0, 10), Store.num(rec.get("time")), Integer::sum);
		List<Map<String, String>> out = new ArrayList<>();
		for (Map.Entry<String, Integer> d : days.entrySet())
			if (out.size() < 15)
				out.add(Store.map("id", String.valueOf(out.size() + 1), "author", author, "date", d.getKey(), "time", String.valueOf(d.getValue())));
		return out;
	}

	private Map<String, String> subject(Map<String, String> s, String viewer, String owner) {
		Map<String, String> m = withAuthor(s, "author");
		int records = 0, studies = 0;
		for (Map<String, String> st : store.find("study", "subjectId", s.get("id")))
			if (st.get("delete").equals("0")) {
				studies++;
				records += store.find("record", "studyId", st.get("id")).size();
			}
		m.put("comment", String.valueOf(studies));
		m.put("record", String.valueOf(records));
		m.put("memberCount", String.valueOf(store.find("subjectMember", "subjectId", s.get("id")).size()));
		m.put("member", viewer != null && isMember(s, viewer) ? "1" : "0");
		m.put("owner", owner != null ? owner : s.get("author"));
		return m;
	}

	private boolean isMember(Map<String, String> subject, String customerId) {
		return subject.get("author").equals(customerId)
				|| !store.find("subjectMember", "subjectId", subject.get("id"), "customerId", customerId).isEmpty();
	}

	private Map<String, String> study(Map<String, String> s) {
		Map<String, String> m = withAuthor(s, "author");
		Map<String, String> subject = store.get("subject", s.get("subjectId"));
		m.put("member", author(s.get("author")).get("member"));
		m.put("comment", String.valueOf(store.find("record", "studyId", s.get("id")).size()));
		m.put("subTitle", subject == null ? "自由电台" : subject.get("title"));
		m.put("mainImage", s.get("image"));
		return m;
	}

	private Map<String, String> record(Map<String, String> rec) {
		Map<String, String> m = withAuthor(rec, "author"), c = author(rec.get("author"));
		Map<String, String> st = store.get("study", rec.get("studyId"));
		m.put("level", c.get("level"));
		m.put("member", c.get("member"));
		m.put("agree", String.valueOf(store.find("agree", "recordId", rec.get("id")).size()));
		m.put("title", st == null ? "" : st.get("title"));
		return m;
	}

	private Map<String, String> notice(Map<String, String> n) {
		return n.get("author").isEmpty() ? n : withAuthor(n, "author");
	}

	private Map<String, String> story(Map<String, String> s, String viewer) {
		Map<String, String> m = withAuthor(s, "customerId");
		m.put("memberCount", String.valueOf(store.find("member", "storyId", s.get("id")).size()));
		m.put("member", s.get("customerId").equals(viewer) || !store.find("member", "storyId", s.get("id"), "customerId", viewer).isEmpty() ? "1" : "0");
		return m;
	}

	private Map<String, String> blog(Map<String, String> b) {
		Map<String, String> m = withAuthor(b, "author");
		m.put("comment", String.valueOf(store.find("comment", "blogId", b.get("id")).size()));
		return m;
	}

	/** A copy with the name, long name and face of the customer the key names. */
	private Map<String, String> withAuthor(Map<String, String> row, String key) {
		Map<String, String> m = new LinkedHashMap<>(row), c = author(row.get(key));
		m.put("name", c.get("longName"));
		m.put("longName", c.get("longName"));
		m.put("face", c.get("faceUrl"));
		return m;
	}

	private Map<String, String> author(String id) {
		Map<String, String> c = store.get("customer", id);
		return c != null ? c : Store.map("longName", "", "faceUrl", "", "level", "0", "member", "0");
	}

	private List<Map<String, String>> shows(String lang) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> s : sorted("show"))
			if (same(lang, s.get("lang")))
				out.add(s);
		return out;
	}

	/** The table's rows, highest id first. */
	private List<Map<String, String>> sorted(String table) {
		List<Map<String, String>> out = new ArrayList<>(store.t(table));
		out.sort(Comparator.comparingInt((Map<String, String> m) -> Store.num(m.get("id"))).reversed());
		return out;
	}

	/** The 15 rows with the highest value of the field, leaving out zeros when skipZero. */
	private static List<Map<String, String>> top(List<Map<String, String>> rows, String field, boolean skipZero) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> m : rows)
			if (!skipZero || Store.num(m.get(field)) > 0)
				out.add(m);
		out.sort(Comparator.comparingInt((Map<String, String> m) -> Store.num(m.get(field))).reversed());
		return out.subList(0, Math.min(15, out.size()));
	}

	private static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> p) {
		int from = Math.min(rows.size(), Store.num(p.get("pageId")) * 20);
		return rows.subList(from, Math.min(rows.size(), from + 20));
	}

	private static Map<String, String> pick(Map<String, String> p, String keys) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : keys.split(" "))
			if (p.get(k) != null)
				m.put(k, p.get(k));
		return m;
	}

	private static void image(Map<String, String> row, String field, String name) {
		if (!empty(name))
			row.put(field, "/upload/" + name);
	}

	private static boolean newer(Map<String, String> row, String uptime) {
		return uptime == null || row.get("uptime").compareTo(uptime) > 0;
	}

	private static boolean same(String wanted, String value) {
		return wanted == null || wanted.equals(value);
	}

	private static boolean admin(int member) {
		return member >= 10 && member < 20 || member >= 30;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}
}
