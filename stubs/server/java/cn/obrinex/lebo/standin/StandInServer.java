/*
 * Stand-in for the app's two HTTP servers: the CMS (http://203.0.113.10:8081/nn_cms/...) and the
 * client server (http://203.0.113.10/clt/...). It is not the real service. The JVM proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort) sends the app's requests here, so each request line holds
 * an absolute URL; only its path and query are read. The answers come from stubs/server/data.json
 * and from an in-memory state (users, favourites, history, scores, subscriptions) that reset() restores.
 * It also serves the media: HLS playlists, download files (with Range) and placeholder PNG images.
 * It never connects anywhere itself.
 */
package cn.obrinex.lebo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInServer implements HttpHandler {
	static final String H = "http://203.0.113.10", CLT = H + "/clt/clt/", PG = H + "/clt/pages/clt/v1/",
			CMS = H + ":8081/nn_cms/nn_cms_view/xjcbc/", JSON = "application/json; charset=utf-8";
	static final int PAGE = 6, FILE_SIZE = 300 * 1024;
	static final long SLOT = 2 * 3600 * 1000L;
	private static StandInServer running;

	private HttpServer http;
	private ExecutorService pool;
	private boolean remote;
	private final JSONObject data;
	private final Map<String, JSONObject> videos = new LinkedHashMap<String, JSONObject>(),
			stations = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> cats = new LinkedHashMap<String, String>();
	private final Map<String, JSONArray> shows = new HashMap<String, JSONArray>();
	private final Map<Integer, byte[]> pngs = new HashMap<Integer, byte[]>();
	// in-memory state
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> favs = new HashMap<String, List<JSONObject>>();
	private final Map<String, LinkedHashMap<String, JSONObject>> history = new HashMap<String, LinkedHashMap<String, JSONObject>>();
	private final Set<String> scores = new HashSet<String>(), orders = new HashSet<String>();
	private int nextId;

	StandInServer() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8));
		for (JSONObject c : list(data.getJSONArray("categories"))) cats.put(c.getString("id"), c.getString("name"));
		for (JSONObject v : list(data.getJSONArray("videos"))) videos.put(v.getString("id"), v);
		for (JSONObject t : list(data.getJSONArray("stationTypes"))) shows.put(t.getString("type"), t.getJSONArray("shows"));
		for (JSONObject s : list(data.getJSONArray("stations"))) stations.put(s.getString("id"), s);
		resetState();
	}

	/** Starts the stand-in once per JVM on 127.0.0.1:http.proxyPort (default 18080); later calls return it. */
	public static synchronized StandInServer start() {
		if (running != null) return running;
		try {
			StandInServer s = new StandInServer();
			try {
				s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port()), 50);
			} catch (BindException e) {
				// Another copy of this class (another Robolectric sandbox's class loader) serves the port.
				s.remote = true;
			}
			if (s.http != null) {
				s.http.createContext("/", s);
				s.pool = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stand-in-server");
					t.setDaemon(true);
					return t;
				});
				s.http.setExecutor(s.pool);
				s.http.start();
			}
			return running = s;
		} catch (Exception e) {
			throw new RuntimeException("stand-in server: " + e, e);
		}
	}

	/** Restores the in-memory state to the data file's initial state. */
	public static synchronized void reset() {
		start();
		if (!running.remote) {
			running.resetState();
			return;
		}
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + "/standin/reset").openConnection(Proxy.NO_PROXY);
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized void stop() {
		if (running != null && running.http != null) {
			running.http.stop(0);
			running.pool.shutdownNow();
		}
		running = null;
	}

	static int port() {
		return Integer.parseInt(System.getProperty("http.proxyPort", "18080"));
	}

	static File dataFile() {
		File f = new File("stubs/server/data.json");
		if (f.isFile()) return f;
		try {
			File d = new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; d != null; d = d.getParentFile())
				if (new File(d, "stubs/server/data.json").isFile()) return new File(d, "stubs/server/data.json");
		} catch (Exception e) {
			// no class location: keep the working-directory path
		}
		return f;
	}

	synchronized void resetState() {
		users.clear();
		favs.clear();
		history.clear();
		scores.clear();
		orders.clear();
		nextId = 1;
		try {
			for (JSONObject u : list(data.getJSONArray("users"))) users.put(u.getString("loginName"), new JSONObject(u.toString()));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			URI u = ex.getRequestURI();
			String path = u.getPath() == null ? "/" : u.getPath(), name = path.substring(path.lastIndexOf('/') + 1);
			if (Boolean.getBoolean("standin.verbose")) System.err.println("stand-in: " + ex.getRequestMethod() + " " + u);
			Map<String, String> q = query(u.getRawQuery());
			if (path.equals("/standin/reset")) {
				resetState();
				send(ex, 200, JSON, "{\"resultCode\":\"1\"}".getBytes(StandardCharsets.UTF_8));
			} else if (name.endsWith(".png") || name.endsWith(".jpg") || path.startsWith("/images/")) {
				send(ex, 200, "image/png", png(name));
			} else if (path.startsWith("/media/")) {
				media(ex, path, name);
			} else {
				Object body;
				synchronized (this) {
					body = answer(name, q);
				}
				if (body == null) body = o("error", "unknown call", "path", path);
				send(ex, body instanceof JSONObject && ((JSONObject) body).has("error") ? 404 : 200, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, JSON, o("error", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head && body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null) return m;
		for (String p : raw.split("&")) {
			if (p.isEmpty()) continue;
			int e = p.indexOf('=');
			String k = dec(e < 0 ? p : p.substring(0, e));
			if (!m.containsKey(k)) m.put(k, e < 0 ? "" : dec(p.substring(e + 1)));
		}
		return m;
	}

	static String dec(String s) {
		// raw UTF-8 bytes in the request line reach us as ISO-8859-1 characters
		boolean latin = false;
		for (char ch : s.toCharArray()) {
			if (ch > 0xff) return s;
			if (ch >= 0x80) latin = true;
		}
		if (latin) s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			return s;
		}
	}

	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return j;
	}

	static JSONArray a(Object... items) {
		return new JSONArray(Arrays.asList(items));
	}

	static List<JSONObject> list(JSONArray arr) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; arr != null && i < arr.length(); i++) l.add(arr.optJSONObject(i));
		return l;
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static String fmt(String pattern, long t) {
		return new SimpleDateFormat(pattern).format(new Date(t));
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	// ---- the calls ----

	Object answer(String call, Map<String, String> q) throws Exception {
		String user = nz(q.get("loginName"));
		JSONObject u = users.get(user);
		switch (call) {
		case "login.msp":
			if (u != null && u.getString("psw").equals(q.get("psw"))) return o("resultCode", "1", "resultMsg", u.getJSONObject("profile"));
			return o("resultCode", "0", "resultMsg", "用户名或密码错误");
		case "logout.msp":
			return u != null ? o("resultCode", "1", "resultMsg", "注销成功") : o("resultCode", "0", "resultMsg", "用户不存在");
		case "register.msp": {
			String psw = nz(q.get("psw"));
			if (user.trim().isEmpty() || psw.isEmpty()) return o("resultCode", "0", "resultMsg", "用户名和密码不能为空");
			if (u != null) return o("resultCode", "0", "resultMsg", "该用户名已被注册");
			JSONObject p = o("userId", "" + (20000 + nextId++), "name", user, "pic", "");
			for (String k : new String[] { "sname", "sex", "area", "profession", "birthday", "blood", "constellation", "mobile", "mail", "perDesc" })
				p.put(k, "");
			users.put(user, o("loginName", user, "psw", psw, "profile", p));
			return o("resultCode", "1", "resultMsg", "注册成功");
		}
		case "userSave.msp": {
			if (u == null) return o("resultCode", "0", "resultMsg", "用户不存在");
			String[] keys = { "mail", "mail", "mobil", "mobile", "area", "area", "birthday", "birthday", "perDesc", "perDesc", "blood", "blood",
					"sex", "sex", "sname", "sname", "profession", "profession" };
			for (int i = 0; i < keys.length; i += 2)
				if (q.containsKey(keys[i])) u.getJSONObject("profile").put(keys[i + 1], q.get(keys[i]));
			return o("resultCode", "1", "resultMsg", "保存成功");
		}
		case "modifyPwd.msp": {
			String np = nz(q.get("newPassword"));
			if (u == null || !u.getString("psw").equals(q.get("password"))) return o("resultCode", "0", "resultMsg", "原密码错误");
			if (np.isEmpty()) return o("resultCode", "0", "resultMsg", "新密码不能为空");
			if (!np.equals(q.get("confirmPassword"))) return o("resultCode", "0", "resultMsg", "两次输入的新密码不一致");
			u.put("psw", np);
			return o("resultCode", "1", "resultMsg", "密码修改成功");
		}
		case "update.msp": {
			JSONObject up = data.getJSONObject("update");
			String ver = nz(q.get("version"));
			int flag = ver.isEmpty() || !older(ver, up.getString("version")) ? 0 : older(ver, up.getString("advise")) ? 2 : 1;
			return o("flag", flag, "version", up.getString("version"), "downloadUrl", up.getString("downloadUrl"), "desc", up.getString("desc"));
		}
		case "index.jsp":
			return home();
		case "contentList.jsp":
			return contentList(q);
		case "content.jsp": {
			JSONObject v = vid(q.get("c"));
			return v == null ? null : detail(v);
		}
		case "play.msp":
			return play(q, u);
		case "livings.jsp": {
			JSONArray arr = new JSONArray();
			for (JSONObject s : stations.values())
				if (s.getString("type").equals(q.get("stationType"))) {
					long now = System.currentTimeMillis();
					arr.put(o("stationName", s.getString("name"), "image", logo(s), "livingContId", s.getString("id"), "nodeId", node(s),
							"livingUrl", liveUrl(s), "channelUrl", PG + "epg.jsp?s=" + s.getString("id"),
							"livingName", show(s, now), "willLivingName", show(s, now + SLOT)));
				}
			return o("stationList", arr);
		}
		case "epg.jsp":
			return stations.containsKey(q.get("s")) ? epg(stations.get(q.get("s"))) : null;
		case "livePlay.msp":
			return livePlay(q, u);
		case "keywords.jsp": {
			JSONArray arr = new JSONArray();
			for (int i = 0; i < data.getJSONArray("keywords").length(); i++) arr.put(o("keyword", data.getJSONArray("keywords").getString(i)));
			return o("keywords", arr);
		}
		case "search.msp": {
			JSONArray arr = new JSONArray();
			for (JSONObject v : videos.values())
				for (String k : nz(q.get("k")).trim().split("\\s*[,，]\\s*"))
					if (!k.isEmpty() && v.getString("name").contains(k)) {
						arr.put(o("contentName", v.getString("name"), "imgUrl", poster(v), "contentId", v.getString("id"), "type", v.getString("cat"),
								"contentUrl", contUrl(v), "category_id", v.getString("cat"), "director", v.getString("director"), "actor", v.getString("actor")));
						break;
					}
			// PAGE results a page, currentPage counting from 0
			int page = num(nz(q.get("currentPage")), 0);
			JSONArray part = new JSONArray();
			for (int i = Math.max(0, page) * PAGE; i < arr.length() && i < (page + 1) * PAGE; i++) part.put(arr.get(i));
			return o("searchResult", part, "totalPage", "" + ((arr.length() + PAGE - 1) / PAGE));
		}
		case "score.msp": {
			if (u == null || vid(q.get("objectId")) == null) return o("state", 2);
			return o("state", scores.add(user + "/" + vid(q.get("objectId")).getString("id")) ? 0 : 1);
		}
		case "addFavorite.msp": {
			JSONObject v = vid(q.get("c"));
			if (u == null || v == null) return o("resultCode", 0);
			List<JSONObject> l = favs.get(user);
			if (l == null) favs.put(user, l = new ArrayList<JSONObject>());
			for (JSONObject f : l)
				if (f.getString("contentId").equals(v.getString("id"))) return o("resultCode", 2, "resultMsg", "已收藏");
			String id = "" + nextId++;
			l.add(o("favoritesid", id, "contentId", v.getString("id"), "createTime", fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()),
					"name", v.getString("name"), "delUrl", CLT + "delFavorite.msp?favoritesId=" + id, "playUrl", playUrl(v, 0), "image", poster(v),
					"nodeId", v.getString("cat")));
			return o("resultCode", 1);
		}
		case "getFavoriteList.msp": {
			List<JSONObject> l = favs.containsKey(user) ? favs.get(user) : Collections.<JSONObject> emptyList();
			return o("nodeId", l.isEmpty() ? "" : l.get(0).getString("nodeId"), "dataList", a(o("favoritesList", new JSONArray(l))));
		}
		case "delFavorite.msp":
			for (List<JSONObject> l : favs.values())
				for (Iterator<JSONObject> it = l.iterator(); it.hasNext();)
					if (it.next().getString("favoritesid").equals(q.get("favoritesId"))) {
						it.remove();
						return o("resultCode", "1", "resultMsg", "删除成功");
					}
			return o("resultCode", "0", "resultMsg", "收藏不存在");
		case "playHistory.msp": {
			JSONObject v = vid(q.get("c"));
			if (u == null || v == null) return o("resultCode", "0");
			LinkedHashMap<String, JSONObject> h = history.get(user);
			if (h == null) history.put(user, h = new LinkedHashMap<String, JSONObject>());
			long now = System.currentTimeMillis();
			String id = "" + nextId++;
			h.remove(v.getString("id"));
			h.put(v.getString("id"), o("id", id, "contId", v.getString("id"), "contName", enc(v.getString("name")), "image", poster(v),
					"currTime", "" + Math.max(0, num(nz(q.get("endTime")), 0)), "totalTime", nz(q.get("totalTime")), "ts_day", fmt("yyyy-MM-dd", now),
					"updateTime", fmt("yyyy-MM-dd HH:mm:ss", now), "delUrl", CLT + "removeHistory.msp?id=" + id, "playUrl", playUrl(v, ep(q.get("c"))),
					"nodeId", v.getString("cat")));
			return o("resultCode", "1");
		}
		case "myHistory.msp": {
			List<JSONObject> l = new ArrayList<JSONObject>(history.containsKey(user) ? history.get(user).values() : Collections.<JSONObject> emptyList());
			Collections.reverse(l);
			return o("delUrl", CLT + "removeHistory.msp?isAll=1", "nodeId", l.isEmpty() ? "" : l.get(0).getString("nodeId"), "playHistorys", new JSONArray(l));
		}
		case "removeHistory.msp": {
			Map<String, JSONObject> h = history.get(user);
			if (h == null) return o("resultCode", "0");
			if ("1".equals(q.get("isAll"))) h.clear();
			else if (!h.values().removeIf(r -> r.optString("id").equals(q.get("id")))) return o("resultCode", "0");
			return o("resultCode", "1", "resultMsg", "删除成功");
		}
		case "productList.msp": {
			JSONObject p = new JSONObject(data.getJSONObject("product").toString());
			p.put("isOrder", orders.contains(user) ? "1" : "0").put("url", CLT + "serviceDel.msp?productId=" + p.getString("productId"));
			return o("dataList", a(p));
		}
		case "serviceAdd.msp":
		case "serviceDel.msp":
			if (u == null) return o("resultCode", "0", "resultMsg", "请先登录");
			if (!data.getJSONObject("product").getString("productId").equals(q.get("productId"))) return o("resultCode", "0", "resultMsg", "产品不存在");
			if (call.equals("serviceAdd.msp")) orders.add(user);
			else orders.remove(user);
			return o("resultCode", "1", "resultMsg", call.equals("serviceAdd.msp") ? "订购成功" : "退订成功");
		case "getDownloadUrl.msp": {
			JSONObject v = vid(q.get("c"));
			if (v == null) return null;
			int k = ep(q.get("c"));
			return o("address", H + "/media/file/" + v.getString("id") + "_" + k + ".mp4", "contName", v.optInt("eps") > 0 ? "" + (k + 1) : v.getString("name"));
		}
		case "addErrorLog.msp":
			return o("resultCode", "1");
		// CMS
		case "n1_a.php": {
			JSONObject r = new JSONObject();
			for (String t : new String[] { "n1_a", "n2_a", "n3_a_2", "n12_a", "n200_a", "n260_a" }) r.put(t, o("url", CMS + t + ".php"));
			return r;
		}
		case "n3_a_2.php": {
			JSONObject r = new JSONObject();
			for (String t : new String[] { "a", "b", "c", "d", "e", "g", "h" }) r.put("n3_a_" + t, o("url", CMS + "n3_a_" + t + ".php?nns_tag=" + t));
			return o("n3_a", r);
		}
		case "n260_a.php":
			return a(o("data", a(o("name", "点播", "packet_id", "vod"), o("name", "直播", "packet_id", "live"))));
		case "n12_a.php": {
			JSONObject v = vid(q.get("nns_video_id"));
			JSONArray arr = new JSONArray();
			if (v != null)
				for (int i = 0; i < 3; i++)
					arr.put(o("id", "" + (i + 1), "user", "乐播网友" + (i + 1), "content", new String[] { "《" + v.getString("name") + "》很好看", "导演" + v.getString("director") + "的作品值得一看", "期待续集" }[i],
							"time", v.getString("date") + " 1" + i + ":00:00"));
			return o("total", "" + arr.length(), "comments", arr);
		}
		case "n3_a_a.php": {
			JSONObject v = vid(q.get("nns_video_id"));
			if (v == null) return o("filetype", "web", "url", "", "quality", nz(q.get("nns_quality")));
			return o("filetype", "mp4", "url", H + "/media/file/" + v.getString("id") + "_" + num(nz(q.get("nns_video_index")), 0) + ".mp4",
					"quality", q.containsKey("nns_quality") ? q.get("nns_quality") : "STD");
		}
		default:
			return call.matches("n3_a_[b-h]\\.php") ? new JSONObject() : null;
		}
	}

	/** true when version a is lower than b (dotted numbers). */
	static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i], 0) : 0, r = i < y.length ? num(y[i], 0) : 0;
			if (p != r) return p < r;
		}
		return false;
	}

	/** A video by id, or the series of an episode id (the series id followed by two digits). */
	JSONObject vid(String c) {
		if (c == null) return null;
		if (videos.containsKey(c)) return videos.get(c);
		JSONObject v = c.length() > 2 ? videos.get(c.substring(0, c.length() - 2)) : null;
		int k = c.length() > 2 ? num(c.substring(c.length() - 2), 0) : 0;
		return v != null && k >= 1 && k <= v.optInt("eps") ? v : null;
	}

	/** The 0-based episode that c names: a series id alone is its first episode. */
	int ep(String c) {
		return videos.containsKey(c) ? 0 : num(c.substring(c.length() - 2), 1) - 1;
	}

	static String poster(JSONObject v) {
		return H + "/images/poster/" + v.optString("id") + ".jpg";
	}

	static String playUrl(JSONObject v, int i) {
		return CLT + "play.msp?c=" + v.optString("id") + "&i=" + i;
	}

	static String contUrl(JSONObject v) {
		return PG + "content.jsp?pf=content_list2&c=" + v.optString("id") + "&type=1&n=" + v.optString("cat");
	}

	JSONObject detail(JSONObject v) throws JSONException {
		String id = v.getString("id");
		JSONArray eps = new JSONArray();
		for (int k = 0; k < v.optInt("eps"); k++)
			eps.put(o("reqPlayUrl", playUrl(v, k), "index", "" + k, "nodeId", v.getString("cat"), "contId", id + String.format("%02d", k + 1),
					"image", poster(v), "name", "第" + (k + 1) + "集"));
		JSONObject r = o("contId", id, "name", v.getString("name"), "image", poster(v), "duration", "" + (v.optInt("eps") > 0 ? 1200 : 2400),
				"nodeName", cats.get(v.getString("cat")), "nodeId", v.getString("cat"), "reqPlayUrl", playUrl(v, 0), "index", "0",
				"paid", v.optBoolean("paid") ? "1" : "0", "contents", eps);
		for (String k : new String[] { "area", "actor", "desc", "director", "year", "style", "score" }) r.put(k, v.optString(k));
		return r;
	}

	JSONObject play(Map<String, String> q, JSONObject u) throws JSONException {
		JSONObject v = vid(q.get("c"));
		if (v == null) return o("permissionCode", "0062", "permissionDesc", "节目不存在", "url", "null", "qualitys", new JSONArray(), "contents", new JSONArray());
		int i = num(nz(q.get("i")), 0);
		String ql = nz(q.get("quality")).isEmpty() ? "3" : q.get("quality");
		JSONObject r = detail(v);
		r.put("qualitys", a(o("qualityName", "高清", "playUrl", playUrl(v, i) + "&quality=2"), o("qualityName", "标清", "playUrl", playUrl(v, i) + "&quality=3"),
				o("qualityName", "流畅", "playUrl", playUrl(v, i) + "&quality=4")));
		if (u == null) return r.put("permissionCode", "0061").put("permissionDesc", "请先登录");
		if (v.optBoolean("paid") && !orders.contains(u.getString("loginName")))
			return r.put("permissionCode", "0063").put("permissionDesc", "未订购，无权限观看");
		return r.put("permissionCode", "0060").put("permissionDesc", "允许观看").put("url", H + "/media/" + v.getString("id") + "_" + i + "_" + ql + ".m3u8");
	}

	// ---- live ----

	/** The station's own node (the app finds the channel playing by it). */
	static String node(JSONObject s) {
		return "90" + s.optString("id");
	}

	static String logo(JSONObject s) {
		return H + "/images/logo/" + s.optString("id") + ".png";
	}

	static String liveUrl(JSONObject s) {
		return CLT + "livePlay.msp?s=" + s.optString("id");
	}

	/** Start of the two-hour programme slot holding time t. */
	static Calendar slot(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY) / 2 * 2);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** Name of the programme on air at time t on station s. */
	String show(JSONObject s, long t) {
		Calendar c = slot(t);
		JSONArray names = shows.get(s.optString("type"));
		return names.optString((c.get(Calendar.YEAR) * 400 + c.get(Calendar.DAY_OF_YEAR) + c.get(Calendar.HOUR_OF_DAY) / 2 + s.optInt("id")) % names.length());
	}

	JSONObject home() throws JSONException {
		JSONArray banners = new JSONArray(), nodes = new JSONArray();
		for (int i = 0; i < data.getJSONArray("banners").length(); i++) {
			JSONObject v = videos.get(data.getJSONArray("banners").getString(i));
			banners.put(o("programPic", H + "/images/banner/" + v.getString("id") + ".jpg", "programID", v.getString("id"), "programType", v.getString("cat"),
					"programUrl", playUrl(v, 0), "nodeId", v.getString("cat"), "programName", v.getString("name")));
		}
		for (int n = 0; n < data.getJSONArray("homeNodes").length(); n++) {
			String cat = data.getJSONArray("homeNodes").getString(n);
			JSONArray items = new JSONArray();
			for (JSONObject v : sorted(cat, "3"))
				if (items.length() < 6)
					items.put(o("programName", v.getString("name"), "programPic", poster(v), "programID", v.getString("id"), "nodeId", cat,
							"programUrl", contUrl(v), "channelUrl", ""));
			nodes.put(o("name", cats.get(cat), "nodeId", cat, "moreUrl", PG + "contentList.jsp?nodeType=" + cat + "&type=3&page=1", "contents", items));
		}
		JSONArray live = new JSONArray();
		for (int i = 0; i < data.getJSONArray("homeLive").length(); i++) {
			JSONObject s = stations.get(data.getJSONArray("homeLive").getString(i));
			live.put(o("programName", s.getString("name"), "programPic", logo(s), "programID", s.getString("id"), "nodeId", node(s),
					"programUrl", liveUrl(s), "channelUrl", PG + "epg.jsp?s=" + s.getString("id")));
		}
		nodes.put(o("name", "直播", "nodeId", "9", "moreUrl", PG + "livings.jsp?stationType=1", "contents", live));
		return o("recommendList", banners, "nodes", nodes);
	}

	/** The videos of a category in the order of list type 3 (hot), 2 (new) or 1 (best). */
	List<JSONObject> sorted(String cat, String type) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject v : videos.values())
			if (v.optString("cat").equals(cat)) l.add(v);
		Comparator<JSONObject> c = "2".equals(type) ? Comparator.comparing((JSONObject v) -> v.optString("date"))
				: "1".equals(type) ? Comparator.comparingDouble((JSONObject v) -> v.optDouble("score", 0)) : Comparator.comparingInt((JSONObject v) -> v.optInt("plays"));
		l.sort(c.reversed());
		return l;
	}

	JSONObject contentList(Map<String, String> q) throws JSONException {
		String cat = nz(q.get("nodeType")), type = nz(q.get("type")).isEmpty() ? "3" : q.get("type");
		List<JSONObject> all = sorted(cat, type), l = new ArrayList<JSONObject>();
		String[] f = { "category", "style", "类型", "area", "area", "地区", "year", "year", "上映", "age", "age", "年龄" };
		JSONArray filters = new JSONArray();
		StringBuilder next = new StringBuilder(PG + "contentList.jsp?nodeType=" + cat + "&type=" + type);
		for (int i = 0; i < f.length; i += 3) {
			Set<String> vals = new LinkedHashSet<String>();
			vals.add("全部");
			for (JSONObject v : all) vals.add(v.optString(f[i + 1], "成人"));
			List<String> vl = new ArrayList<String>(vals);
			if (f[i].equals("year")) Collections.sort(vl.subList(1, vl.size()), Collections.reverseOrder());
			JSONArray va = new JSONArray();
			for (String s : vl) va.put(o("value", s));
			filters.put(o("filtersName", f[i + 2], "filtersValues", va));
			next.append('&').append(f[i]).append('=').append(enc(nz(q.get(f[i]))));
		}
		for (JSONObject v : all) {
			boolean ok = true;
			for (int i = 0; i < f.length; i += 3) {
				String want = nz(q.get(f[i]));
				ok &= want.isEmpty() || want.equals("全部") || want.equals(v.optString(f[i + 1], "成人"));
			}
			if (ok) l.add(v);
		}
		int page = Math.max(1, num(nz(q.get("page")), 1)), from = Math.min(l.size(), (page - 1) * PAGE), to = Math.min(l.size(), from + PAGE);
		JSONArray contents = new JSONArray();
		for (JSONObject v : l.subList(from, to))
			contents.put(o("name", v.getString("name"), "image", poster(v), "contUrl", contUrl(v), "contentType", v.getString("cat")));
		String base = PG + "contentList.jsp?nodeType=" + cat + "&type=";
		return o("contents", contents, "nextUrl", to < l.size() ? next + "&page=" + (page + 1) : "", "totalPage", "" + ((l.size() + PAGE - 1) / PAGE),
				"urls", a(o("name", "最热", "url", base + "3"), o("name", "最新", "url", base + "2"), o("name", "得分最高", "url", base + "1")), "filters", filters);
	}

	JSONObject epg(JSONObject s) throws JSONException {
		long now = System.currentTimeMillis();
		JSONArray days = new JSONArray();
		for (int d = 0; d < 8; d++) {
			Calendar c = slot(now);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.add(Calendar.DAY_OF_MONTH, d - 7);
			String day = fmt("y/M/d", c.getTimeInMillis());
			JSONArray progs = new JSONArray();
			for (int j = 0; j < 12; j++) {
				c.set(Calendar.HOUR_OF_DAY, 2 * j);
				long t = c.getTimeInMillis();
				String st = fmt("yyyyMMddHHmm", t);
				progs.put(o("nodeId", node(s), "startTime", fmt("HH:mm", t), "name", show(s, t), "contId", s.getString("id") + st,
						"reqPlayUrl", liveUrl(s) + "&st=" + st, "isLive", t + SLOT <= now ? "0" : t <= now ? "1" : "2"));
			}
			days.put(o("day", day, "contents", progs));
		}
		return o("stationName", s.getString("name"), "days", days);
	}

	JSONObject livePlay(Map<String, String> q, JSONObject u) throws Exception {
		JSONObject s = stations.get(q.get("s"));
		if (s == null) return null;
		String st = q.get("st"), base = liveUrl(s) + (st == null ? "" : "&st=" + st), ql = nz(q.get("quality")).isEmpty() ? "2" : q.get("quality");
		JSONObject r = o("reqPlayUrl", base, "stationName", s.getString("name"),
				"qualitys", a(o("qualityName", "高清", "playUrl", base + "&quality=2"), o("qualityName", "标清", "playUrl", base + "&quality=3")));
		if (u == null) return r.put("permissionCode", "0061").put("permissionDesc", "请先登录");
		if (s.optBoolean("paid") && !orders.contains(u.getString("loginName"))) return r.put("permissionCode", "0063").put("permissionDesc", "未订购，无权限观看");
		long now = System.currentTimeMillis(), start = st == null ? 0 : new SimpleDateFormat("yyyyMMddHHmm").parse(st).getTime();
		if (start > now) return r.put("permissionCode", "0064").put("permissionDesc", "节目尚未开始");
		r.put("permissionCode", "0060").put("permissionDesc", "允许观看");
		return r.put("url", st != null && start + SLOT <= now ? H + "/media/replay/" + s.getString("id") + "_" + st + ".m3u8" : H + "/media/live/" + s.getString("id") + "_" + ql + ".m3u8");
	}

	// ---- media ----

	void media(HttpExchange ex, String path, String name) throws IOException {
		String[] p = name.replaceAll("\\.[a-z0-9]+$", "").split("_");
		StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
		boolean live = path.startsWith("/media/live/");
		if (name.endsWith(".m3u8") && (live || path.startsWith("/media/replay/")) && p.length == 2 && stations.containsKey(p[0])) {
			// one-minute segments over the programme's two hours (live: the one on air, no end tag);
			// pos = minutes * 10 + seconds / 6 at the segment's end, as PlayLiveDurTool reads it
			String st = live ? fmt("yyyyMMddHHmm", slot(System.currentTimeMillis()).getTimeInMillis()) : p[1];
			b.append("#EXT-X-TARGETDURATION:60\n#EXT-X-MEDIA-SEQUENCE:0\n");
			for (int n = 1; n <= SLOT / 60000; n++) b.append("#EXTINF:60.0,\n").append(H).append("/media/seg.ts?pos=").append(n * 10).append("&stime=").append(st).append('\n');
			b.append(live ? "" : "#EXT-X-ENDLIST\n");
		} else if (name.endsWith(".m3u8") && p.length == 3 && videos.containsKey(p[0])) {
			int dur = videos.get(p[0]).optInt("eps") > 0 ? 1200 : 2400;
			b.append("#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
			for (int n = 0; n < dur / 10; n++) b.append("#EXTINF:10.0,\n").append(H).append("/media/ts/").append(name.replace(".m3u8", "_" + n + ".ts\n"));
			b.append("#EXT-X-ENDLIST\n");
		} else if (name.endsWith(".ts")) {
			// Every .ts request gets the same body of 1880 zero bytes, whatever the name or query,
			// whereas a real HLS segment carries encoded MPEG-TS audio and video, so a player
			// finds no picture or sound in it.
			send(ex, 200, "video/mp2t", new byte[188 * 10]);
			return;
		} else if (name.endsWith(".mp4") && path.startsWith("/media/file/") && videos.containsKey(p[0])) {
			file(ex, num(p[0], 0));
			return;
		} else {
			send(ex, 404, JSON, o("error", "no such media", "path", path).toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/vnd.apple.mpegurl", b.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A download file: FILE_SIZE bytes, byte i = (i * 31 + i / 251 + id) & 0xff (no two 8 KB blocks alike), honouring Range: bytes=a-b / a-. */
	static void file(HttpExchange ex, int id) throws IOException {
		long a = 0, b = FILE_SIZE - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", 2);
			a = num(r[0], 0);
			if (r.length > 1 && !r[1].trim().isEmpty()) b = Math.min(b, num(r[1], (int) b));
			if (a > b) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + FILE_SIZE);
				send(ex, 416, JSON, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + FILE_SIZE);
		}
		byte[] body = new byte[(int) (b - a + 1)];
		// Each byte is computed from its offset in the file and the video id instead of being read
		// from a stored video, so the download has the advertised size and differs from offset to
		// offset but is not an MP4 file.
		for (int i = 0; i < body.length; i++) body[i] = (byte) (((a + i) * 31 + (a + i) / 251 + id) & 0xff);
		// sent at about 100 KB/s, as over a network, so that a download runs for a few seconds
		ex.getResponseHeaders().set("Content-Type", "video/mp4");
		ex.sendResponseHeaders(range != null && range.startsWith("bytes=") ? 206 : 200, body.length);
		OutputStream os = ex.getResponseBody();
		try {
			for (int i = 0; i < body.length; i += 8192) {
				os.write(body, i, Math.min(8192, body.length - i));
				os.flush();
				Thread.sleep(80);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} finally {
			os.close();
		}
	}

	/** A solid-colour placeholder PNG, one of six colours chosen by the file name. */
	byte[] png(String name) throws IOException {
		int k = Math.abs(name.hashCode() % 6);
		synchronized (pngs) {
			if (!pngs.containsKey(k)) {
				System.setProperty("java.awt.headless", "true");
				int[] colours = { 0x3b6ea5, 0xc0504d, 0x4f9a58, 0xd9822b, 0x7e57a8, 0x2a9d9a };
				BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
				for (int y = 0; y < 160; y++)
					for (int x = 0; x < 240; x++) img.setRGB(x, y, colours[k]);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(img, "png", out);
				pngs.put(k, out.toByteArray());
			}
			return pngs.get(k);
		}
	}
}
