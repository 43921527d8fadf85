// Stand-in for the app's chat socket (service/ConnectionTask, PongTask, PingTask,
// util/ChatServiceHelper), written from the app's callers, not from the real service. One JSON
// object per line (UTF-8); "<BR>" in a received line is read as a newline; newlines inside sent
// values go out JSON-escaped, so a sent line never holds a raw newline.
// Received:
//   {"action":"pong"}                                   -> {"action":"ping"}
//   {"action":"ppong"}                                  (PingTask's probe) counted in pings
//   {"action":"login","device":d,"user_name":n,"password":p}
//       -> {"action":"login","code":"10000","message":"","result":{"User":{"id","longName","faceUrl"}}}
//          or code "10001" without result when name/password do not match
//   {"action":"inituser"}                               -> {"action":"inituser","code":"10000"|"10001",...} as login
//   {"action":"enter","room_id":r}
//       -> to the sender {"action":"enter","code":"10000","message":"","result":{"User":[...],
//          "RoomStatus":{"state","notice"}}} (RoomStatus only once a state or notice was set);
//          to the others in r {"action":"user_enter","code":"10000","message":"","result":{"User":{...}}}
//   {"action":"exit","room_id":r}                       -> others in r get "user_exit" shaped as user_enter
//   {"action":"set_room_state","room_id":r,"state":s}   -> everyone in r {"action":"set_room_state","code":"10000","message":"","content":s}
//   {"action":"set_room_notice","room_id":r,"notice":t} -> everyone in r {"action":"set_room_notice",...,"content":t}
// Sent by the server: {"action":"add_record","code":"10000","message":"","result":{"Record":{...}}} to a
// study's room (not to the author) when ApiServer stores a record, and {"action":"notice","message":m} to
// every connection when ApiServer opens a study's notice. Anonymous connections may enter rooms but
// are left out of user lists. Rooms are study ids.
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ChatServer {

	Store store = new Store();
	int apiPort;
	public volatile int pings;
	private final ServerSocket server;
	private final Set<Conn> conns = new HashSet<>();
	private final Map<String, String[]> roomStatus = new HashMap<>();

	public ChatServer(int port) throws IOException {
		server = new ServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress());
	}

	public void start() {
		Thread t = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Conn c = new Conn(server.accept());
					synchronized (this) {
						conns.add(c);
					}
					Thread reader = new Thread(c::run, "chat-conn");
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "chat-accept");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public synchronized void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		for (Conn c : new ArrayList<>(conns))
			c.close();
	}

	synchronized void addRecord(String roomId, Map<String, String> record) {
		for (Conn c : conns)
			if (c.rooms.contains(roomId) && (c.user == null || !c.user.get("id").equals(record.get("author"))))
				c.send(reply("add_record", "10000", null, "Record", record));
	}

	synchronized void notice(String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("action", "notice");
		m.put("message", message);
		for (Conn c : conns)
			c.send(m);
	}

	private static Map<String, Object> reply(String action, String code, String content, String model, Object value) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("action", action);
		m.put("code", code);
		m.put("message", "");
		if (content != null)
			m.put("content", content);
		if (model != null) {
			Map<String, Object> result = new LinkedHashMap<>();
			result.put(model, value);
			m.put("result", result);
		}
		return m;
	}

	private static Map<String, String> user(Map<String, String> c) {
		return Store.map("id", c.get("id"), "longName", c.get("longName"), "faceUrl", c.get("faceUrl"));
	}

	private void handle(Conn c, Map<String, Object> msg) {
		String action = String.valueOf(msg.get("action")), room = (String) msg.get("room_id");
		if (action.equals("login"))
			synchronized (store) {
				c.user = store.login((String) msg.get("user_name"), (String) msg.get("password"));
			}
		synchronized (this) {
			act(c, action, room, msg);
		}
	}

	private void act(Conn c, String action, String room, Map<String, Object> msg) {
		switch (action) {
		case "pong":
			c.send(Store.map("action", "ping"));
			break;
		case "ppong":
			pings++;
			break;
		case "login":
		case "inituser":
			c.send(c.user == null ? reply(action, "10001", null, null, null) : reply(action, "10000", null, "User", user(c.user)));
			break;
		case "enter":
			c.rooms.add(room);
			Map<String, Map<String, String>> users = new LinkedHashMap<>();
			for (Conn o : conns)
				if (o.user != null && o.rooms.contains(room))
					users.put(o.user.get("id"), user(o.user));
			Map<String, Object> m = reply("enter", "10000", null, "User", new ArrayList<>(users.values()));
			String[] status = roomStatus.get(room);
			if (status != null)
				((Map<String, Object>) m.get("result")).put("RoomStatus", Store.map("state", status[0], "notice", status[1]));
			c.send(m);
			if (c.user != null)
				toRoom(room, c, reply("user_enter", "10000", null, "User", user(c.user)));
			break;
		case "exit":
			leave(c, room);
			break;
		case "set_room_state":
		case "set_room_notice":
			String value = String.valueOf(msg.get(action.equals("set_room_state") ? "state" : "notice"));
			String[] s = roomStatus.computeIfAbsent(room, k -> new String[] {"", ""});
			s[action.equals("set_room_state") ? 0 : 1] = value;
			toRoom(room, null, reply(action, "10000", value, null, null));
			break;
		}
	}

	private synchronized void leave(Conn c, String room) {
		if (c.rooms.remove(room) && c.user != null)
			toRoom(room, c, reply("user_exit", "10000", null, "User", user(c.user)));
	}

	private void toRoom(String room, Conn except, Map<String, Object> m) {
		for (Conn o : conns)
			if (o != except && o.rooms.contains(room))
				o.send(m);
	}

	private class Conn {
		final Socket socket;
		final OutputStream out;
		final String base;
		final Set<String> rooms = new HashSet<>();
		volatile Map<String, String> user;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			out = socket.getOutputStream();
			InetAddress local = socket.getLocalAddress();
			String host = local instanceof Inet6Address ? "[" + local.getHostAddress() + "]" : local.getHostAddress();
			base = apiPort > 0 ? "http://" + host + ":" + apiPort : "";
		}

		void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					try {
						if (line.trim().startsWith("{"))
							handle(this, (Map<String, Object>) Store.parse(line.replace("<BR>", "\n")));
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
			}
			close();
		}

		synchronized void send(Map<String, ?> m) {
			try {
				out.write((Store.json(m, base) + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
			}
		}

		void close() {
			synchronized (ChatServer.this) {
				for (String room : new ArrayList<>(rooms))
					leave(this, room);
				conns.remove(this);
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
