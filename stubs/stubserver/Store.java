// Stand-in for the app's server, written from the app's callers (not the real service): the
// in-memory data that ApiServer and ChatServer share, loaded from Seed, plus a small JSON reader
// and writer and the bytes served for seed images and audio.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Store {

	// Every field a model is sent with, "=value" giving its default; missing ones go out as "".
	private static final String[] FIELDS = {
		"customer", "name pass longName level=1 lang=1 email phone sign face faceUrl age=0 sex=0 city work hobby actCount=0 blogCount=0 storyCount=0 uptime member=1 startTime memberDay=0 headImage fansCount=0 totalBonus=0 remainBonus=0 weekBonus=0 dateTime=0 memberCount=0 coin=0 lesson=1 delete=0",
		"subject", "image title typeId=0 level=1 desc record=0 comment=0 author face name status=0 member=0 beginTime lang=1 lesson=0 viewCount=0 memberCount=0 online=0 owner uptime delete=0",
		"study", "image mainImage title subTitle typeId=0 level=1 desc record=0 comment=0 author face name status=0 member=0 beginTime lang=1 lesson=1 viewCount=0 subjectId=0 target=0 uptime delete=0",
		"record", "studyId author face name time=0 fileName url level=1 reply=0 replyName agree=0 title member=0 top=0 uptime",
		"notice", "title message type=0 adId=0 author name face image status=1 lang=1 level=1 uptime",
		"show", "position=0 author=1 type target=0 state=1 title image url value=0 lang=1 city=1 downTime uptime",
		"story", "typeId=1 title titleImage desc currentValue=0 targetValue=0 longName customerId viewCount=0 remainDay=0 status=0 member=0 memberCount=0 address beginTime uptime",
		"article", "storyId customerId title longName image content uptime",
		"donate", "storyId customerId longName value=0 desc uptime",
		"member", "storyId customerId longName face",
		"adShow", "url orientation=1 value=0",
		"blog", "face content comment=0 author uptime",
		"comment", "blogId author content uptime",
	};

	final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	public final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, Map<String, String>> defaults = new HashMap<>();

	public Store() {
		for (int i = 0; i < FIELDS.length; i += 2) {
			Map<String, String> d = new LinkedHashMap<>();
			d.put("id", "0");
			for (String f : FIELDS[i + 1].split(" ")) {
				int eq = f.indexOf('=');
				d.put(eq < 0 ? f : f.substring(0, eq), eq < 0 ? "" : f.substring(eq + 1));
			}
			defaults.put(FIELDS[i], d);
		}
		Map<String, Object> seed = (Map<String, Object>) parse(Seed.JSON);
		for (Map.Entry<String, Object> e : seed.entrySet()) {
			if (e.getKey().equals("files")) {
				for (Map.Entry<String, Object> f : ((Map<String, Object>) e.getValue()).entrySet())
					files.put(f.getKey(), ((String) f.getValue()).getBytes(StandardCharsets.UTF_8));
				continue;
			}
			for (Object row : (List<Object>) e.getValue()) {
				Map<String, String> m = add(e.getKey(), (Map<String, String>) row);
				for (String v : m.values())
					if (v.startsWith("/upload/") && !files.containsKey(v.substring(8)))
						files.put(v.substring(8), v.endsWith(".png") ? png(v.hashCode() | 0x404040) : silentAmr());
			}
		}
	}

	public List<Map<String, String>> t(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	/** Adds a row: defaults first, then the given non-empty values, a new id and uptime now. */
	public Map<String, String> add(String table, Map<String, String> values) {
		Map<String, String> m = new LinkedHashMap<>(defaults.getOrDefault(table, Map.of()));
		for (Map.Entry<String, String> e : values.entrySet())
			if (e.getValue() != null && e.getValue().length() > 0)
				m.put(e.getKey(), e.getValue());
		if (num(m.get("id")) == 0) {
			int max = 0;
			for (Map<String, String> r : t(table))
				max = Math.max(max, num(r.get("id")));
			m.put("id", String.valueOf(max + 1));
		}
		if ("".equals(m.get("uptime")))
			m.put("uptime", now());
		t(table).add(m);
		return m;
	}

	Map<String, String> get(String table, String id) {
		for (Map<String, String> m : t(table))
			if (m.get("id").equals(id))
				return m;
		return null;
	}

	/** Rows whose fields equal the given key/value pairs. */
	List<Map<String, String>> find(String table, String... kv) {
		List<Map<String, String>> out = new ArrayList<>();
		rows: for (Map<String, String> m : t(table)) {
			for (int i = 0; i < kv.length; i += 2)
				if (kv[i + 1] == null || !kv[i + 1].equals(m.get(kv[i])))
					continue rows;
			out.add(m);
		}
		return out;
	}

	Map<String, String> login(String name, String pass) {
		for (Map<String, String> c : t("customer"))
			if (c.get("name").equalsIgnoreCase(String.valueOf(name)) && c.get("pass").equals(pass))
				return c;
		return null;
	}

	String newSession(String customerId) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, customerId);
		return sid;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	// JSON: objects, arrays and strings; other literals come back as their text, null as null.
	static Object parse(String s) {
		int[] at = {0};
		return value(s, at);
	}

	private static Object value(String s, int[] at) {
		while (Character.isWhitespace(s.charAt(at[0])))
			at[0]++;
		char c = s.charAt(at[0]);
		if (c == '{' || c == '[') {
			Map<String, Object> obj = new LinkedHashMap<>();
			List<Object> arr = new ArrayList<>();
			at[0]++;
			while (true) {
				while (Character.isWhitespace(s.charAt(at[0])) || s.charAt(at[0]) == ',')
					at[0]++;
				if (s.charAt(at[0]) == '}' || s.charAt(at[0]) == ']') {
					at[0]++;
					return c == '{' ? obj : arr;
				}
				if (c == '[') {
					arr.add(value(s, at));
					continue;
				}
				String key = (String) value(s, at);
				while (s.charAt(at[0]) != ':')
					at[0]++;
				at[0]++;
				obj.put(key, value(s, at));
			}
		}
		StringBuilder b = new StringBuilder();
		if (c != '"') {
			while (at[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(at[0])) < 0)
				b.append(s.charAt(at[0]++));
			return b.toString().equals("null") ? null : b.toString();
		}
		for (at[0]++; (c = s.charAt(at[0]++)) != '"'; b.append(c)) {
			if (c != '\\')
				continue;
			c = s.charAt(at[0]++);
			int k = "nrtbf".indexOf(c);
			if (k >= 0)
				c = "\n\r\t\b\f".charAt(k);
			else if (c == 'u') {
				c = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
				at[0] += 4;
			}
		}
		return b.toString();
	}

	/** Writes maps, lists and strings; a string starting "/upload/" gets base put in front. */
	static String json(Object o, String base) {
		StringBuilder b = new StringBuilder();
		write(b, o, base);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o, String base) {
		if (o instanceof Map || o instanceof List) {
			boolean isMap = o instanceof Map;
			b.append(isMap ? '{' : '[');
			boolean first = true;
			for (Object e : isMap ? ((Map<?, ?>) o).entrySet() : (List<?>) o) {
				if (!first)
					b.append(',');
				first = false;
				if (isMap) {
					write(b, ((Map.Entry<?, ?>) e).getKey(), null);
					b.append(':');
					e = ((Map.Entry<?, ?>) e).getValue();
				}
				write(b, e, base);
			}
			b.append(isMap ? '}' : ']');
			return;
		}
		String s = o == null ? "" : o.toString();
		if (base != null && s.startsWith("/upload/"))
			s = base + s;
		b.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c == '\n')
				b.append("\\n");
			else if (c == '\r')
				b.append("\\r");
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		b.append('"');
	}

	/** A 16x16 PNG of one colour. */
	static byte[] png(int rgb) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
				for (int y = 0; y < 16; y++) {
					z.write(0);
					for (int x = 0; x < 16; x++)
						z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
			chunk(out, "IHDR", new byte[] {0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}

	/** An AMR-NB file of one second of "no data" frames. */
	static byte[] silentAmr() {
		byte[] b = new byte[6 + 50];
		System.arraycopy("#!AMR\n".getBytes(StandardCharsets.US_ASCII), 0, b, 0, 6);
		java.util.Arrays.fill(b, 6, b.length, (byte) 0x7C);
		return b;
	}
}
