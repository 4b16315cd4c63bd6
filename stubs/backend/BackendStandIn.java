/*
 * Stand-in for the fleet-tracking backend server that the app reaches under the string settings
 * mainurl, tracking_url and location_share_url (src/main/res/values/api.xml). That server drives
 * the trackers, so it cannot be had here; this small HTTP server answers every path the app calls,
 * computing each answer from the request and from its data file stubs/backend/data.json
 * (accounts, their vehicles with the route each one drives, saved places, landmarks,
 * notifications, notification settings, and two flags: update_app and social_login).
 *
 * Replies have the shapes the app's own parsers read (GetAllList, Get_login, Get_summary,
 * Get_tracking_history, Get_restartdevice, Get_stoptracking, Get_vehiclecontrol,
 * Get_ChangePassword, FragmentDetailMap, FragmentLiveTracking). Each reply is one line of JSON,
 * since several readers stop at the first empty line. A request whose auth_token does not belong
 * to a signed-in session is answered [{"is_login":0}].
 *
 * Vehicle positions are computed, not canned: each vehicle drives its route in a loop (legs at the
 * given speeds, with stops of dwell_min minutes at a point, ignition dwell_ign while stopped) on a
 * clock that starts at a fixed origin; a route of one point is a parked vehicle. Its tracker
 * reports a fix every 10 s, except while tracking is stopped. Live tracking, the list, history,
 * summary, nearest vehicle and place distances are all worked out from these fixes.
 *
 * What a request changes (password, T&C accepted, tracking stopped, immobiliser, notification
 * settings and read notifications, linked social ids, OTPs, sessions) is kept in memory while it
 * runs. What a real server would send elsewhere (the forgot-password OTP, commands to a tracker)
 * is printed to stdout.
 *
 * Start: BackendStandIn.start(port) in-process, stop() to end; or main (port 8765 by default):
 *   java -cp <classes>:gson.jar backend.BackendStandIn [port [data.json]]
 * The data file is the system property backend.data if set, else the class path resource
 * backend/data.json, else the file stubs/backend/data.json under the working directory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendStandIn {

	public static final int DEFAULT_PORT = 8765;
	/** Path prefixes of mainurl and tracking_url in api.xml. */
	static final String MAIN = "/mobile_api/";
	static final String TRACKING = "/tracking/";

	/** Fixes are reported every 10 s; summaries and tracks sample once a minute. */
	static final long FIX_MS = 10000L, SAMPLE_MS = 60000L, MIN_MS = 60000L;
	/** Origin of every route clock (1 Jan 2024 00:00 UTC). */
	static final long ORIGIN = 1704067200000L;

	private final HttpServer server;
	private final ExecutorService pool;
	private final long started = System.currentTimeMillis();
	private final SecureRandom random = new SecureRandom();

	private boolean updateApp, socialLogin;
	private final List<Account> accounts = new ArrayList<>();
	private final List<Place> landmarks = new ArrayList<>();
	private final Map<String, Share> shares = new HashMap<>();

	// ---------------------------------------------------------------- start and stop

	public static BackendStandIn start(int port) throws IOException {
		return start(port, null);
	}

	/** dataFile null takes the default data file. */
	public static BackendStandIn start(int port, String dataFile) throws IOException {
		return new BackendStandIn(port, dataFile);
	}

	private BackendStandIn(int port, String dataFile) throws IOException {
		load(readData(dataFile));
		pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			}
		});
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.setExecutor(pool);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		final BackendStandIn backend = start(port, args.length > 1 ? args[1] : null);
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port() + MAIN
				+ " and " + TRACKING + " (Ctrl-C stops it)");
		final CountDownLatch done = new CountDownLatch(1);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				backend.stop();
				done.countDown();
			}
		});
		done.await();
	}

	// ---------------------------------------------------------------- settings for tests

	/** The update_app flag: vehicle lists then ask the app to update. */
	public synchronized void setUpdateApp(boolean on) {
		updateApp = on;
	}

	/** The social_login flag: what the social status path answers ("1" or "0"). */
	public synchronized void setSocialLogin(boolean on) {
		socialLogin = on;
	}

	/** Ends the account's session, as a sign-out elsewhere would; its auth_token stops working. */
	public synchronized void expireSession(String username) {
		Account a = byUsername(username);
		if (a != null)
			a.authToken = null;
	}

	/** The last OTP sent for the account, or null. */
	public synchronized String lastOtp(String username) {
		Account a = byUsername(username);
		return a == null ? null : a.otp;
	}

	// ---------------------------------------------------------------- data

	static final class Account {
		String username, password, vcPassword, isTnC, adminUser, cid, cname, email, mobile, databaseName,
				serverIp, token, authToken, facebookId, googleId, listError, deviceId, otp;
		int changePassFlag, saveDataDays;
		boolean otpVerified;
		final List<Vehicle> vehicles = new ArrayList<>();
		final List<Place> places = new ArrayList<>();
		final List<Notice> notices = new ArrayList<>();
		final Map<String, Integer> settings = new LinkedHashMap<>();
	}

	static final class Vehicle {
		String vehicleid, vehicleno, devid, key, expiryDate, isStar, isBattery, chargeStatus, isAc, hasIgnition,
				input1Name, input1Value, input2Name, input2Value;
		int overspeedLimit;
		final List<Point> route = new ArrayList<>();
		/** Periods [from, to) with tracking stopped; the last one is open while stopped. */
		final List<long[]> gaps = new ArrayList<>();
		long[] legMs, dwellMs;
		long cycleMs;

		boolean stopped() {
			return !gaps.isEmpty() && gaps.get(gaps.size() - 1)[1] == Long.MAX_VALUE;
		}
	}

	static final class Point {
		double lat, lng, speed;
		long dwellMs;
		String dwellIgn;
	}

	static final class Place {
		String name, address;
		double lat, lng;
	}

	static final class Notice {
		String devid, type, title, message, speed, location;
		long time;
		boolean read;
	}

	static final class Share {
		Account account;
		Vehicle vehicle;
		long until;
	}

	static final class Fix {
		double lat, lng, speed, bearing;
		String ign;
		long time;
	}

	private static JsonObject readData(String dataFile) throws IOException {
		if (dataFile == null)
			dataFile = System.getProperty("backend.data");
		Reader reader;
		InputStream res = dataFile == null ? BackendStandIn.class.getResourceAsStream("/backend/data.json") : null;
		if (res != null)
			reader = new InputStreamReader(res, StandardCharsets.UTF_8);
		else
			reader = Files.newBufferedReader(new File(dataFile != null ? dataFile : "stubs/backend/data.json").toPath(),
					StandardCharsets.UTF_8);
		try {
			return JsonParser.parseReader(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
	}

	private void load(JsonObject data) {
		JsonObject settings = data.getAsJsonObject("settings");
		updateApp = "1".equals(str(settings, "update_app"));
		socialLogin = "1".equals(str(settings, "social_login"));
		for (JsonElement e : data.getAsJsonArray("landmarks"))
			landmarks.add(place(e.getAsJsonObject()));
		for (JsonElement e : data.getAsJsonArray("accounts")) {
			JsonObject o = e.getAsJsonObject();
			Account a = new Account();
			a.username = str(o, "username");
			a.password = str(o, "password");
			a.vcPassword = str(o, "vc_password");
			a.isTnC = str(o, "is_TnC");
			a.changePassFlag = o.get("changePassFlag").getAsInt();
			a.saveDataDays = o.get("saveDataDays").getAsInt();
			a.adminUser = str(o, "admin_user");
			a.cid = str(o, "cid");
			a.cname = str(o, "company_name");
			a.email = str(o, "email");
			a.mobile = str(o, "mobile");
			a.databaseName = str(o, "database_name");
			a.serverIp = str(o, "server_ip");
			a.token = str(o, "token");
			a.authToken = str(o, "auth_token").isEmpty() ? null : str(o, "auth_token");
			a.facebookId = str(o, "facebook_id");
			a.googleId = str(o, "google_id");
			a.listError = str(o, "list_error");
			for (JsonElement p : o.getAsJsonArray("places"))
				a.places.add(place(p.getAsJsonObject()));
			for (Map.Entry<String, JsonElement> s : o.getAsJsonObject("notification_settings").entrySet())
				a.settings.put(s.getKey(), s.getValue().getAsInt());
			for (JsonElement v : o.getAsJsonArray("vehicles"))
				a.vehicles.add(vehicle(v.getAsJsonObject()));
			for (JsonElement n : o.getAsJsonArray("notifications")) {
				JsonObject no = n.getAsJsonObject();
				Notice notice = new Notice();
				notice.devid = str(no, "devid");
				notice.type = str(no, "type");
				notice.title = str(no, "title");
				notice.message = str(no, "message");
				notice.speed = str(no, "speed");
				notice.location = str(no, "location");
				notice.time = started - no.get("min_ago").getAsLong() * MIN_MS;
				notice.read = no.get("read").getAsBoolean();
				a.notices.add(notice);
			}
			accounts.add(a);
		}
	}

	private static Place place(JsonObject o) {
		Place p = new Place();
		p.name = str(o, "name");
		p.address = str(o, "address");
		p.lat = o.get("lat").getAsDouble();
		p.lng = o.get("lng").getAsDouble();
		return p;
	}

	private Vehicle vehicle(JsonObject o) {
		Vehicle v = new Vehicle();
		v.vehicleid = str(o, "vehicleid");
		v.vehicleno = str(o, "vehicleno");
		v.devid = str(o, "devid");
		v.key = str(o, "key");
		v.expiryDate = str(o, "expiry_date");
		v.isStar = str(o, "is_star");
		v.isBattery = str(o, "is_battery");
		v.chargeStatus = str(o, "charge_status");
		v.isAc = str(o, "is_ac");
		v.hasIgnition = str(o, "has_ignition");
		v.overspeedLimit = o.get("overspeed_limit").getAsInt();
		v.input1Name = str(o, "digital_input1_name");
		v.input1Value = str(o, "digital_input1_value");
		v.input2Name = str(o, "digital_input2_name");
		v.input2Value = str(o, "digital_input2_value");
		for (JsonElement e : o.getAsJsonArray("route")) {
			JsonObject r = e.getAsJsonObject();
			Point p = new Point();
			p.lat = r.get("lat").getAsDouble();
			p.lng = r.get("lng").getAsDouble();
			p.speed = r.has("speed") ? r.get("speed").getAsDouble() : 0;
			p.dwellMs = r.has("dwell_min") ? r.get("dwell_min").getAsLong() * MIN_MS : 0;
			p.dwellIgn = r.has("dwell_ign") ? str(r, "dwell_ign") : "0";
			v.route.add(p);
		}
		int n = v.route.size();
		v.legMs = new long[n];
		v.dwellMs = new long[n];
		for (int i = 0; n > 1 && i < n; i++) {
			Point a = v.route.get(i), b = v.route.get((i + 1) % n);
			v.legMs[i] = Math.max(1000L, (long) (km(a.lat, a.lng, b.lat, b.lng) / Math.max(a.speed, 1) * 3600000d));
			v.dwellMs[(i + 1) % n] = b.dwellMs;
		}
		for (int i = 0; n > 1 && i < n; i++)
			v.cycleMs += v.legMs[i] + v.dwellMs[i];
		// A vehicle whose tracking is stopped in the data stopped an hour before the server started.
		if ("1".equals(str(o, "is_stop_tracking")))
			v.gaps.add(new long[]{grid(started - 3600000L), Long.MAX_VALUE});
		return v;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private Account byUsername(String username) {
		for (Account a : accounts)
			if (a.username.equalsIgnoreCase(username))
				return a;
		return null;
	}

	// ---------------------------------------------------------------- positions

	static long grid(long t) {
		return t - Math.floorMod(t, FIX_MS);
	}

	/** Where the vehicle's route puts it at time t. */
	static Fix drive(Vehicle v, long t) {
		Fix f = new Fix();
		f.time = t;
		Point first = v.route.get(0);
		if (v.cycleMs == 0) {
			f.lat = first.lat;
			f.lng = first.lng;
			f.ign = first.dwellIgn;
			return f;
		}
		long phase = Math.floorMod(t - ORIGIN, v.cycleMs);
		int n = v.route.size();
		for (int i = 0; i < n; i++) {
			Point a = v.route.get(i), b = v.route.get((i + 1) % n);
			f.bearing = bearing(a.lat, a.lng, b.lat, b.lng);
			if (phase < v.legMs[i]) {
				double k = (double) phase / v.legMs[i];
				f.lat = a.lat + (b.lat - a.lat) * k;
				f.lng = a.lng + (b.lng - a.lng) * k;
				f.speed = a.speed;
				f.ign = "1";
				return f;
			}
			phase -= v.legMs[i];
			if (phase < v.dwellMs[(i + 1) % n]) {
				f.lat = b.lat;
				f.lng = b.lng;
				f.ign = b.dwellIgn;
				return f;
			}
			phase -= v.dwellMs[(i + 1) % n];
		}
		f.lat = first.lat;
		f.lng = first.lng;
		f.ign = "1";
		return f;
	}

	/** True when the tracker reported at time t (tracking was not stopped then). */
	static boolean reported(Vehicle v, long t) {
		for (long[] g : v.gaps)
			if (t >= g[0] && t < g[1])
				return false;
		return true;
	}

	/** The vehicle's latest fix at time now. */
	static Fix latest(Vehicle v, long now) {
		long t = grid(now);
		if (v.stopped())
			t = grid(v.gaps.get(v.gaps.size() - 1)[0] - 1);
		return drive(v, t);
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	static double bearing(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
		double y = Math.sin(dl) * Math.cos(p2);
		double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	static double round2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static String coord(double d) {
		return String.format(Locale.US, "%.6f", d);
	}

	static String format(String pattern, long t, TimeZone zone) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(zone);
		return f.format(new Date(t));
	}

	static String local(String pattern, long t) {
		return format(pattern, t, TimeZone.getDefault());
	}

	/** Parses with the first pattern that fits, in the local time zone; -1 when none does. */
	static long parse(String text, String... patterns) {
		for (String p : patterns) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
				f.setLenient(false);
				return f.parse(text.trim()).getTime();
			} catch (ParseException | RuntimeException e) {
				// next pattern
			}
		}
		return -1;
	}

	static long parseDay(String text) {
		return parse(text, "dd/MM/yyyy", "d/M/yyyy", "yyyy-MM-dd");
	}

	/** The local time zone's offset from GMT, e.g. "+05:30". */
	static String gmtOffset(long t) {
		int min = TimeZone.getDefault().getOffset(t) / 60000;
		return String.format(Locale.US, "%s%02d:%02d", min < 0 ? "-" : "+", Math.abs(min) / 60, Math.abs(min) % 60);
	}

	static String hours(long ms) {
		long min = ms / MIN_MS;
		return String.format(Locale.US, "%02d:%02d", min / 60, min % 60);
	}

	static String compass(double bearing) {
		String[] names = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
		return names[(int) Math.round(bearing / 45) % 8];
	}

	// ---------------------------------------------------------------- HTTP

	static final class Reply {
		final int status;
		final String type, body;

		Reply(int status, String type, String body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	static Reply json(JsonElement e) {
		return new Reply(200, "application/json; charset=utf-8", e.toString());
	}

	static Reply html(String title, String body) {
		return new Reply(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
				+ esc(title) + "</title></head><body>" + body + "</body></html>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A JSON object of string values from key, value pairs. */
	static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2)
			o.addProperty(kv[i], kv[i + 1]);
		return o;
	}

	static JsonArray arr(JsonElement... items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items)
			a.add(e);
		return a;
	}

	/** The answer to a request whose session is not signed in. */
	static Reply notLoggedIn() {
		JsonObject o = new JsonObject();
		o.addProperty("is_login", 0);
		return json(arr(o));
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Map<String, String> params = new LinkedHashMap<>();
			decodeForm(exchange.getRequestURI().getRawQuery(), params);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			byte[] buf = new byte[4096];
			for (int r; (r = in.read(buf)) > 0; )
				body.write(buf, 0, r);
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType == null || !contentType.toLowerCase(Locale.US).contains("json"))
				decodeForm(body.toString("UTF-8"), params);
			String host = exchange.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
			synchronized (this) {
				reply = route(exchange.getRequestURI().getPath(), params, base);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = new Reply(500, "application/json; charset=utf-8", obj("error_msg", "Server error").toString());
		}
		byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static void decodeForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty())
			return;
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException e) {
				// The WebView pages are given raw dates with spaces; keep a value that is not encoded.
				into.put(k, v);
			}
		}
	}

	/** The paths; the names after MAIN are those of api.xml (signinurl, listurl, ...). */
	private Reply route(String path, Map<String, String> p, String base) {
		if (path.startsWith(TRACKING)) {
			String name = path.substring(TRACKING.length());
			if (name.equals("API_Get_vehicle_status_tracking.php"))
				return liveFixes(p, true);
			if (name.equals("API_Get_vehicle_status.php"))
				return liveFixes(p, false);
		} else if (path.startsWith(MAIN)) {
			switch (path.substring(MAIN.length())) {
				case "signin.php": return signIn(p);
				case "social_status.php": return new Reply(200, "text/plain; charset=utf-8", socialLogin ? "1" : "0");
				case "accept_tnc.php": return acceptTnC(p);
				case "vehicle_list.php": return vehicleList(p);
				case "address.php": return address(p);
				case "place_distance.php": return placeDistance(p);
				case "location_share.php": return locationShare(p, base);
				case "shared_location.php": return sharedLocation(p);
				case "vehicle_summary.php": return summary(p);
				case "tracking_history.php": return trackingHistory(p, base);
				case "kml.php": return kml(p);
				case "maptracking.php": return mapTrackingPage();
				case "mob_replaytracking.php": return replayPage(p);
				case "noti_param.html": return rulesPage();
				case "notifications.php":
				case "push_notifications.php": return notifications(p);
				case "vehicle_notifications.php": return vehicleNotifications(p);
				case "notification_settings.php": return notificationSettings(p);
				case "update_notification_settings.php": return updateNotificationSettings(p);
				case "restart_device.php": return restartDevice(p);
				case "vehicle_control.php": return vehicleControl(p);
				case "stop_tracking.php": return stopTracking(p);
				case "change_password.php": return changePassword(p);
				case "forgot_password.php": return forgotPassword(p);
				case "logout.php": return logout(p);
				case "device_id.php": return deviceId(p);
				default: break;
			}
		}
		return new Reply(404, "application/json; charset=utf-8", obj("error_msg", "Unknown API path " + path).toString());
	}

	// ---------------------------------------------------------------- sessions

	/** The account signed in with this auth_token (and, when given, this cid), else null. */
	private Account session(Map<String, String> p) {
		String token = p.get("auth_token");
		if (token == null || token.isEmpty())
			return null;
		for (Account a : accounts)
			if (token.equals(a.authToken)) {
				String cid = p.get("cid");
				return cid == null || cid.equals(a.cid) ? a : null;
			}
		return null;
	}

	private static Vehicle byDevid(Account a, String devid) {
		for (Vehicle v : a.vehicles)
			if (v.devid.equals(devid))
				return v;
		return null;
	}

	private String newToken() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private Reply signIn(Map<String, String> p) {
		Account found = null;
		String user = p.get("user_name");
		if (user != null) {
			Account a = byUsername(user);
			if (a != null && a.password.equals(p.get("password")))
				found = a;
			// A password sign-in after an unlinked social sign-in links that social id (login_from 1
			// Facebook, 2 Google).
			String socialId = p.get("access_token"), from = p.get("login_from");
			if (found != null && socialId != null && !socialId.isEmpty() && !socialId.equals("0")) {
				for (Account other : accounts) {
					if ("1".equals(from) && socialId.equals(other.facebookId))
						other.facebookId = "";
					if ("2".equals(from) && socialId.equals(other.googleId))
						other.googleId = "";
				}
				if ("1".equals(from))
					found.facebookId = socialId;
				else if ("2".equals(from))
					found.googleId = socialId;
			}
			if (found != null) {
				found.deviceId = p.get("android_id");
			}
		} else {
			// A social sign-in posts one field, named for the service, holding the social id.
			for (Map.Entry<String, String> e : p.entrySet()) {
				String k = e.getKey().toLowerCase(Locale.US), id = e.getValue();
				boolean google = k.contains("google") || k.contains("gplus"), facebook = k.contains("facebook") || k.contains("fb");
				for (Account a : accounts) {
					if (id.isEmpty())
						continue;
					if ((google || !facebook) && id.equals(a.googleId) || (facebook || !google) && id.equals(a.facebookId))
						found = a;
				}
			}
		}
		if (found == null)
			return json(arr(obj("is_login", "0")));
		if (found.authToken == null)
			found.authToken = newToken();
		JsonObject o = obj("is_login", "1", "cid", found.cid, "cusername", found.username, "cname", found.cname,
				"cemail", found.email, "cmobno", found.mobile, "database_name", found.databaseName,
				"server_ip", found.serverIp, "vc_password", found.vcPassword,
				"gmt_time", gmtOffset(System.currentTimeMillis()),
				"is_TnC", found.isTnC, "token", found.token, "auth_token", found.authToken,
				"admin_user", found.adminUser);
		o.addProperty("changePassFlag", found.changePassFlag);
		o.addProperty("saveDataDays", found.saveDataDays);
		return json(arr(o));
	}

	private Reply logout(Map<String, String> p) {
		// Logging out always succeeds; it ends the session when the token is the live one.
		Account a = session(p);
		if (a != null)
			a.authToken = null;
		return json(arr(obj("logout", "1")));
	}

	private Reply deviceId(Map<String, String> p) {
		Account a = session(p);
		if (a == null)
			return notLoggedIn();
		a.deviceId = p.get("android_id");
		return json(arr(obj("status", "1")));
	}

	private Reply acceptTnC(Map<String, String> p) {
		Account a = session(p);
		if (a == null)
			return notLoggedIn();
		a.isTnC = "1";
		return json(arr(obj("is_tnc", "1")));
	}

	private Reply changePassword(Map<String, String> p) {
		Account a = session(p);
		if (a == null)
			return notLoggedIn();
		String next = p.get("new_password");
		if (!a.cid.equals(p.get("user_id")) || !a.password.equals(p.get("existing_password")))
			return json(obj("error", "1", "msg", "Existing password is incorrect"));
		if (next == null || next.trim().isEmpty())
			return json(obj("error", "1", "msg", "New password must not be empty"));
		a.password = next;
		a.changePassFlag = 1;
		return json(obj("error", "0", "msg", "Password changed successfully"));
	}

	private Reply forgotPassword(Map<String, String> p) {
		String flag = p.get("flag");
		if ("1".equals(flag)) {
			Account a = byUsername(String.valueOf(p.get("username")));
			String email = p.get("email"), mobile = p.get("mobile");
			boolean match = a != null && (email != null || mobile != null)
					&& (email == null || email.equalsIgnoreCase(a.email)) && (mobile == null || mobile.equals(a.mobile));
			if (!match)
				return json(obj("error", "1", "msg", "Username and email or mobile number do not match"));
			a.otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
			a.otpVerified = false;
			System.out.println("[backend] OTP for " + a.username + " sent to " + (mobile != null ? a.mobile : a.email)
					+ ": " + a.otp);
			return json(obj("error", "0", "msg", "OTP sent to your registered " + (mobile != null ? "mobile number" : "email")));
		}
		if ("2".equals(flag)) {
			Account a = byUsername(String.valueOf(p.get("username")));
			if (a == null || a.otp == null || !a.otp.equals(p.get("otp")))
				return json(obj("error", "1", "msg", "Invalid OTP"));
			a.otp = null;
			a.otpVerified = true;
			return json(obj("error", "0", "msg", "OTP verified", "cid", a.cid));
		}
		if ("3".equals(flag)) {
			String next = p.get("new_password");
			for (Account a : accounts)
				if (a.cid.equals(p.get("cid")) && a.otpVerified) {
					if (next == null || next.trim().isEmpty())
						return json(obj("error", "1", "msg", "New password must not be empty"));
					a.password = next;
					a.otpVerified = false;
					return json(obj("error", "0", "msg", "Password reset successfully"));
				}
			return json(obj("error", "1", "msg", "Verify the OTP first"));
		}
		return json(obj("error", "1", "msg", "Unknown step"));
	}

	// ---------------------------------------------------------------- vehicles

	private Reply vehicleList(Map<String, String> p) {
		Account a = session(p);
		if (a == null)
			return notLoggedIn();
		if (!a.listError.isEmpty())
			return json(obj("error_msg", a.listError));
		String ids = p.get("veh_id") == null ? "0" : p.get("veh_id").trim();
		List<String> wanted = new ArrayList<>();
		for (String id : ids.split(","))
			wanted.add(id.trim());
		long now = System.currentTimeMillis();
		JsonArray list = new JsonArray();
		for (Vehicle v : a.vehicles)
			if (ids.equals("0") || wanted.contains(v.vehicleid))
				list.add(vehicleJson(a, v, now));
		return json(list);
	}

	private JsonObject vehicleJson(Account a, Vehicle v, long now) {
		Fix f = latest(v, now);
		boolean ignition = "1".equals(v.hasIgnition);
		String color = v.stopped() ? "3" : f.speed > 0 ? "1" : ignition && "1".equals(f.ign) ? "4" : "2";
		String nearest = "No other vehicle";
		double best = Double.MAX_VALUE;
		for (Vehicle o : a.vehicles) {
			if (o == v)
				continue;
			Fix of = latest(o, now);
			double d = km(f.lat, f.lng, of.lat, of.lng);
			if (d < best) {
				best = d;
				nearest = o.vehicleno + " - " + String.format(Locale.US, "%.2f", d) + " km";
			}
		}
		int badge = 0;
		for (Notice n : a.notices)
			if (!n.read && n.devid.equals(v.devid))
				badge++;
		JsonObject o = obj("vehicleid", v.vehicleid, "charge_status", v.chargeStatus, "devid", v.devid,
				"digital_input1_name", v.input1Name, "digital_input1_value", v.input1Value,
				"digital_input2_name", v.input2Name, "digital_input2_value", v.input2Value,
				"direction", String.valueOf(Math.round(f.bearing)), "expiry_date", v.expiryDate,
				"GMTTime", format("yyyy-MM-dd HH:mm:ss", f.time, TimeZone.getTimeZone("UTC")),
				"is_ignition", ignition ? f.ign : "", "is_star", v.isStar, "lat", coord(f.lat), "lng", coord(f.lng),
				"local_datetime", local("dd/MM/yyyy HH:mm:ss", f.time), "nearest_vehicle", nearest,
				"Speed", String.valueOf((int) f.speed), "vehicleno", v.vehicleno, "veh_color", color, "is_ac", v.isAc,
				"is_stop_tracking", v.stopped() ? "1" : "0", "is_battery", v.isBattery, "key", v.key,
				"update_app", updateApp ? "1" : "0");
		o.addProperty("badge", badge);
		return o;
	}

	/** The nearest landmark, e.g. "0.85 km NE of City Market, MG Road, Central District". */
	private String addressOf(double lat, double lng) {
		Place best = null;
		double dist = Double.MAX_VALUE;
		for (Place l : landmarks) {
			double d = km(lat, lng, l.lat, l.lng);
			if (d < dist) {
				dist = d;
				best = l;
			}
		}
		if (best == null)
			return "Address not available";
		if (dist < 0.05)
			return best.name + ", " + best.address;
		return String.format(Locale.US, "%.2f km ", dist) + compass(bearing(best.lat, best.lng, lat, lng)) + " of "
				+ best.name + ", " + best.address;
	}

	private Reply address(Map<String, String> p) {
		if (session(p) == null)
			return notLoggedIn();
		try {
			double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("long"));
			return json(arr(obj("address", addressOf(lat, lng))));
		} catch (RuntimeException e) {
			return json(arr(obj("address", "Address not available")));
		}
	}

	private Reply placeDistance(Map<String, String> p) {
		Account a = session(p);
		if (a == null)
			return notLoggedIn();
		JsonArray data = new JsonArray();
		try {
			double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
			for (Place place : a.places) {
				JsonObject o = obj("place_name", place.name);
				o.addProperty("dist", round2(km(lat, lng, place.lat, place.lng)));
				data.add(o);
			}
		} catch (RuntimeException e) {
			// no position, no distances
		}
		JsonObject o = new JsonObject();
		o.add("data", data);
		return json(arr(o));
	}

	private Reply liveFixes(Map<String, String> p, boolean withSession) {
		Account a = null;
		for (Account acc : accounts)
			if (acc.token.equals(p.get("token")))
				a = acc;
		if (a == null || withSession && session(p) != a)
			return notLoggedIn();
		Vehicle v = null;
		for (Vehicle veh : a.vehicles)
			if (veh.key.equals(p.get("key")))
				v = veh;
		if (v == null)
			return json(new JsonArray());
		// The first poll (flag 2) gets the last minute of fixes, later polls the newest one; newest first.
		int count = "2".equals(p.get("flag")) || !withSession ? 6 : 1;
		Fix last = latest(v, System.currentTimeMillis());
		JsonArray fixes = new JsonArray();
		for (int i = 0; i < count; i++) {
			Fix f = drive(v, last.time - i * FIX_MS);
			fixes.add(obj("NLangitude", coord(f.lat), "ELangitude", coord(f.lng), "Speed", String.valueOf((int) f.speed),
					"Devicetime", local("dd/MM/yyyy hh:mm:ss a", f.time)));
		}
		return json(fixes);
	}

	/** The fixes a vehicle reported in [from, to), one a minute. */
	static List<Fix> track(Vehicle v, long from, long to) {
		List<Fix> out = new ArrayList<>();
		for (long t = grid(from + FIX_MS - 1); t < to; t += SAMPLE_MS)
			if (reported(v, t))
				out.add(drive(v, t));
		return out;
	}

	private Reply summary(Map<String, String> p) {
		Account a = session(p);
		if (a == null)
			return notLoggedIn();
		Vehicle v = byDevid(a, p.get("devid"));
		long from = parseDay(String.valueOf(p.get("fromdate"))), to = parseDay(String.valueOf(p.get("todate")));
		if (v == null || from < 0 || to < 0)
			return json(new JsonArray());
		List<Fix> fixes = track(v, from, Math.min(endOfDay(to), System.currentTimeMillis()));
		double distance = 0;
		long moving = 0, ignitionOn = 0, idle = 0;
		int overspeed = 0;
		Fix prev = null;
		for (Fix f : fixes) {
			if (prev != null && f.time - prev.time == SAMPLE_MS) {
				distance += km(prev.lat, prev.lng, f.lat, f.lng);
				if (f.speed > v.overspeedLimit && prev.speed <= v.overspeedLimit)
					overspeed++;
			}
			if (f.speed > 0)
				moving += SAMPLE_MS;
			if ("1".equals(f.ign)) {
				ignitionOn += SAMPLE_MS;
				if (f.speed == 0)
					idle += SAMPLE_MS;
			}
			prev = f;
		}
		boolean ignition = "1".equals(v.hasIgnition);
		double average = moving == 0 ? 0 : distance / (moving / 3600000d);
		return json(arr(obj("vehicleno", v.vehicleno, "distance", String.format(Locale.US, "%.2f", distance),
				"idletime", ignition ? hours(idle) : "00:00", "ignitionon", ignition ? hours(ignitionOn) : "00:00",
				"vehicleid", v.vehicleid, "averagespeed", String.format(Locale.US, "%.2f", average),
				"overspeed", String.valueOf(overspeed), "overspeed_limit", String.valueOf(v.overspeedLimit),
				"isignition", ignition ? "1" : "0")));
	}

	static long endOfDay(long dayStart) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayStart);
		c.add(Calendar.DATE, 1);
		return c.getTimeInMillis();
	}

	private Reply trackingHistory(Map<String, String> p, String base) {
		Account a = session(p);
		if (a == null)
			return notLoggedIn();
		Vehicle v = byDevid(a, p.get("devid"));
		long from = parseDay(String.valueOf(p.get("fromdate"))), to = parseDay(String.valueOf(p.get("todate")));
		JsonArray files = new JsonArray();
		long now = System.currentTimeMillis();
		for (long day = from; v != null && from >= 0 && day <= to && day < now; day = endOfDay(day))
			if (!track(v, day, Math.min(endOfDay(day), now)).isEmpty())
				files.add(obj("kmlpath", base + MAIN + "kml.php?devid=" + v.devid + "&date=" + local("yyyy-MM-dd", day)));
		return json(files);
	}

	private Reply kml(Map<String, String> p) {
		Vehicle v = null;
		for (Account a : accounts)
			if (v == null)
				v = byDevid(a, p.get("devid"));
		long day = parse(String.valueOf(p.get("date")), "yyyy-MM-dd");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>");
		if (v != null && day >= 0) {
			sb.append("<name>").append(esc(v.vehicleno)).append(' ').append(local("dd/MM/yyyy", day))
					.append("</name><Placemark><LineString><coordinates>");
			for (Fix f : track(v, day, Math.min(endOfDay(day), System.currentTimeMillis())))
				sb.append(coord(f.lng)).append(',').append(coord(f.lat)).append(",0 ");
			sb.append("</coordinates></LineString></Placemark>");
		}
		return new Reply(200, "application/vnd.google-earth.kml+xml; charset=utf-8", sb.append("</Document></kml>").toString());
	}

	private Reply mapTrackingPage() {
		return html("Tracking history", "<pre id=\"tracks\"></pre><script>function initializeAndroid(s){"
				+ "document.getElementById('tracks').textContent=s.split(',').join('\\n');}</script>");
	}

	private Reply replayPage(Map<String, String> p) {
		Account a = session(p);
		if (a == null)
			return new Reply(200, "text/html; charset=utf-8", notLoggedIn().body);
		Vehicle v = byDevid(a, p.get("devid"));
		String[] patterns = {"yyyy-MM-dd hh:mm:ss a", "yyyy-MM-dd hh:mm a", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "dd/MM/yyyy HH:mm"};
		long from = parse(String.valueOf(p.get("fromdate")), patterns), to = parse(String.valueOf(p.get("todate")), patterns);
		StringBuilder rows = new StringBuilder();
		if (v != null && from >= 0 && to > from)
			for (Fix f : track(v, from, Math.min(to, System.currentTimeMillis())))
				rows.append(local("dd/MM/yyyy HH:mm", f.time)).append("  ").append(coord(f.lat)).append(',')
						.append(coord(f.lng)).append("  ").append((int) f.speed).append(" km/h\n");
		return html("Replay", "<h3>" + (v == null ? "Unknown vehicle" : esc(v.vehicleno)) + "</h3><pre>"
				+ (rows.length() == 0 ? "No records" : rows.toString()) + "</pre>");
	}

	private Reply rulesPage() {
		return html("Notification rules", "<h3>Notification rules</h3><ul><li>Overspeed: speed above the vehicle's"
				+ " limit.</li><li>Ignition on / off: the ignition changes.</li><li>Fence in / out: the vehicle enters"
				+ " or leaves a saved place.</li><li>Vehicle maintenance: a service falls due.</li><li>Battery, SOS and"
				+ " no transmission: always sent.</li></ul>");
	}

	private Reply locationShare(Map<String, String> p, String base) {
		Account a = session(p);
		if (a == null)
			return notLoggedIn();
		Vehicle v = byDevid(a, p.get("devid"));
		long until = parse(p.get("enddate") + " " + p.get("endtime"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
		if (v == null || until < 0)
			return json(new JsonArray());
		Share s = new Share();
		s.account = a;
		s.vehicle = v;
		s.until = until;
		String key = newToken();
		shares.put(key, s);
		return json(arr(obj("url", base + MAIN + "shared_location.php?key=" + key)));
	}

	private Reply sharedLocation(Map<String, String> p) {
		Share s = shares.get(p.get("key"));
		long now = System.currentTimeMillis();
		if (s == null || now > s.until)
			return html("Location", "<p>This location link has expired.</p>");
		Fix f = latest(s.vehicle, now);
		return html("Location", "<h3>" + esc(s.vehicle.vehicleno) + "</h3><p>" + coord(f.lat) + ", " + coord(f.lng)
				+ "</p><p>" + esc(addressOf(f.lat, f.lng)) + "</p><p>" + local("dd/MM/yyyy HH:mm:ss", f.time)
				+ ", " + (int) f.speed + " km/h</p><p>Shared until " + local("dd/MM/yyyy HH:mm", s.until) + "</p>");
	}

	// ---------------------------------------------------------------- notifications

	private Reply notifications(Map<String, String> p) {
		Account a = session(p);
		if (a == null)
			return notLoggedIn();
		String devid = p.get("devid");
		List<Notice> picked = new ArrayList<>();
		for (Notice n : a.notices)
			if (devid == null || devid.isEmpty() || n.devid.equals(devid))
				picked.add(n);
		picked.sort((x, y) -> Long.compare(y.time, x.time));
		JsonArray fresh = new JsonArray(), old = new JsonArray();
		for (Notice n : picked) {
			Vehicle v = byDevid(a, n.devid);
			JsonObject o = obj("title", n.title, "message", n.message,
					"trakertime", local("dd/MM/yyyy hh:mm:ss a", n.time), "devid", n.devid,
					"vehicleno", v == null ? "" : v.vehicleno, "type", n.type);
			(n.read ? old : fresh).add(o);
			// Listed notifications count as seen from now on.
			n.read = true;
		}
		JsonObject reply = new JsonObject();
		reply.add("new", fresh);
		reply.add("old", old);
		return json(reply);
	}

	private Reply vehicleNotifications(Map<String, String> p) {
		Account a = session(p);
		if (a == null)
			return notLoggedIn();
		JsonArray list = new JsonArray();
		for (Notice n : a.notices)
			if (n.devid.equals(p.get("devid")))
				list.add(obj("is_noti", "1", "MessageType", n.type, "Trakertime", local("dd/MM/yyyy hh:mm:ss a", n.time),
						"location", n.location, "Speed", n.speed));
		return json(list);
	}

	private Reply notificationSettings(Map<String, String> p) {
		Account a = session(p);
		if (a == null)
			return notLoggedIn();
		JsonObject o = new JsonObject();
		for (Map.Entry<String, Integer> e : a.settings.entrySet())
			o.addProperty(e.getKey(), e.getValue());
		return json(arr(o));
	}

	private Reply updateNotificationSettings(Map<String, String> p) {
		Account a = session(p);
		if (a == null)
			return notLoggedIn();
		for (Map.Entry<String, Integer> e : a.settings.entrySet()) {
			String value = p.get(e.getKey());
			if (value == null)
				continue;
			value = value.trim();
			e.setValue(value.equalsIgnoreCase("true") ? 1 : value.equalsIgnoreCase("false") ? 0 : Integer.parseInt(value));
		}
		return json(arr(obj("status", "1", "msg", "Notification settings saved")));
	}

	// ---------------------------------------------------------------- commands to trackers

	private Reply restartDevice(Map<String, String> p) {
		Account a = session(p);
		if (a == null)
			return notLoggedIn();
		Vehicle v = byDevid(a, p.get("devid"));
		if (v == null)
			return json(arr(obj("sms_sent", "0")));
		System.out.println("[backend] SMS to tracker " + v.devid + " (" + v.vehicleno + "): RESTART");
		return json(arr(obj("sms_sent", "1")));
	}

	private Reply vehicleControl(Map<String, String> p) {
		Account a = session(p);
		if (a == null)
			return notLoggedIn();
		Vehicle v = byDevid(a, p.get("devid"));
		String button = p.get("btn_pressed");
		if (v == null || !a.vcPassword.equals(p.get("vc_password")) || button == null || button.isEmpty())
			return json(arr(obj("vehicle_control", "0")));
		v.input2Value = button;
		System.out.println("[backend] Command to tracker " + v.devid + " (" + v.vehicleno + "): " + v.input2Name + " " + button);
		return json(arr(obj("vehicle_control", "1")));
	}

	/** stop "1" stops tracking, "0" starts it; the reply's stop is "1" while tracking runs, else "0". */
	private Reply stopTracking(Map<String, String> p) {
		Account a = session(p);
		if (a == null)
			return notLoggedIn();
		Vehicle v = byDevid(a, p.get("devid"));
		if (v == null)
			return json(arr(obj("stop", "")));
		String stop = p.get("stop");
		if (a.vcPassword.equals(p.get("vc_password"))) {
			long now = grid(System.currentTimeMillis());
			if ("1".equals(stop) && !v.stopped())
				v.gaps.add(new long[]{now, Long.MAX_VALUE});
			else if ("0".equals(stop) && v.stopped())
				v.gaps.get(v.gaps.size() - 1)[1] = now;
		}
		return json(arr(obj("stop", v.stopped() ? "0" : "1")));
	}
}
