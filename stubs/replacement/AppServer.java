/*
 * Stand-in for the app's own REST server, which is not available: a small HTTP server on 127.0.0.1
 * with its state in memory (lost on stop). Tests and the start command point
 * server.Communicator.ServiceURL at getBaseUrl(). The SMS gateway is not rebuilt: verification codes
 * are written to this server's log (and getVerificationCode gives the last one sent to a number).
 *
 * Every request needs the Basic credentials common.Rest sends, else 401. Answers are JSON with status
 * 200: a list of users, a list of history items, "S:..." (a message) or "E:..." (a refusal).
 * Dates are written as "dd-MMM-yyyy HH:mm:ss" (Locale.ENGLISH), the app's DATE_THREE_FORMAT.
 *
 * IsLive: true when the user shares location and LocationUpdatedAt is within the last 60 seconds.
 *
 * Routes: POST <base>/<Name>, base = /FMC/api/FMC; any other path or method gives 404.
 *   SendVerificationMessage {Mobile}                      -> "S:Verification code sent to <Mobile>"
 *   VerifyVerificationCode  {Mobile, Code}                -> "INVALID" | "LOGIN" | "SIGNUP"
 *   RegisterUser  {Country, CountryCode, Mobile, FirstName, LastName, Email, ProfilePicture} -> [user] | "E:"
 *   UpdateProfile {Mobile, FirstName, LastName, Email, ProfilePicture, IsLocationSharingOn}  -> [user] | "E:"
 *   LoginUser     {Mobile}                                -> [user] | "E:"
 *   GetSearchResult {Mobile, OtherMobileCountry, OtherMobileCountryCode, OtherMobile} -> [user] | []
 *       (records a HISTORY item for the searcher and, if OtherMobile has a user, a locked STALKER item for it)
 *   UpdateLocation {Mobile, Latitude, Longitude}          -> "S:" | "E:"
 *   GetUserLocationUpdates {Mobile, OtherMobile}          -> [user] | []
 *   GetHistory {Mobile, MaxHistoryID, MaxStalkerID, MaxUnlockStalkerID} -> [items]
 *   AddPaymentLog {Mobile, SearchItemID, TransactionID}   -> "S:" | "E:" (adds an UNLOCK item)
 *   UpdateRefferal {DeviceSerial, SearchItemID}           -> "S:"
 */
package replacement;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import common.Rest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppServer {

	private static final String BASE_PATH = "/FMC/api/FMC";
	private static final long LIVE_MS = 60 * 1000;
	private static final Logger LOG = Logger.getLogger("AppServer");

	// Same fields as server.User
	static class UserData {
		public int ID;
		public String FirstName;
		public String LastName;
		public String Email;
		public String Mobile;
		public String ProfilePicture;
		public double Latitude;
		public double Longitude;
		public String Location;
		public String LocationUpdatedAt;
		public boolean IsLocationSharingOn;
		public String Country;
		public String CountryCode;
		public boolean IsLive;
		transient long LocationTime;
	}

	// Same fields as server.HistoryItem (without _View), plus the number it belongs to
	static class ItemData {
		public long ID;
		public String FirstName;
		public String LastName;
		public String From;
		public String To;
		public String Type;
		public String ProfilePicture;
		public String At;
		public boolean IsLocked;
		public long SearchItemID;
		public String Country;
		public String CountryCode;
		transient String Owner;
	}

	static class PaymentData {
		String Mobile;
		long SearchItemID;
		String TransactionID;
		String At;
	}

	static class RefferalData {
		String DeviceSerial;
		long SearchItemID;
		String At;
	}

	private final int port;
	private HttpServer http;
	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
	private final String expectedAuth = "Basic " + Base64.getEncoder().encodeToString(
			(Rest.AUTH_USER + ":" + Rest.AUTH_PASS).getBytes(StandardCharsets.UTF_8));

	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, UserData> users = new HashMap<>();
	private final List<ItemData> items = new ArrayList<>();
	private final List<PaymentData> payments = new ArrayList<>();
	private final List<RefferalData> refferals = new ArrayList<>();
	private int lastUserID = 0;
	private long lastItemID = 0;
	private long lastSearchItemID = 0;

	public AppServer(int port) {
		this.port = port;
	}

	public synchronized void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::Handle);
		http.start();
		LOG.info("AppServer listening on " + getBaseUrl());
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
	}

	public synchronized String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + BASE_PATH;
	}

	/** The last code sent to the number, or null. */
	public synchronized String getVerificationCode(String mobile) {
		return codes.get(mobile);
	}

	private void Handle(HttpExchange ex) throws IOException {
		try {
			String body = ReadBody(ex.getRequestBody());
			if (!expectedAuth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				Send(ex, 401, "\"Unauthorized\"");
				return;
			}
			String path = ex.getRequestURI().getPath();
			if (!"POST".equals(ex.getRequestMethod()) || !path.startsWith(BASE_PATH + "/")) {
				Send(ex, 404, "\"Not found\"");
				return;
			}
			JsonElement parsed = body.isEmpty() ? null : JsonParser.parseString(body);
			JsonObject req = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
			Object answer = Route(path.substring(BASE_PATH.length() + 1), req);
			if (answer == null) {
				Send(ex, 404, "\"Not found\"");
			} else {
				Send(ex, 200, gson.toJson(answer));
			}
		} catch (RuntimeException e) {
			LOG.log(Level.WARNING, "AppServer: bad request " + ex.getRequestURI(), e);
			Send(ex, 500, "\"Server error\"");
		} finally {
			ex.close();
		}
	}

	private synchronized Object Route(String name, JsonObject req) {
		switch (name) {
			case "SendVerificationMessage": return SendVerificationMessage(req);
			case "VerifyVerificationCode": return VerifyVerificationCode(req);
			case "RegisterUser": return RegisterUser(req);
			case "UpdateProfile": return UpdateProfile(req);
			case "LoginUser": return LoginUser(req);
			case "GetSearchResult": return GetSearchResult(req);
			case "UpdateLocation": return UpdateLocation(req);
			case "GetUserLocationUpdates": return GetUserLocationUpdates(req);
			case "GetHistory": return GetHistory(req);
			case "AddPaymentLog": return AddPaymentLog(req);
			case "UpdateRefferal": return UpdateRefferal(req);
			default: return null;
		}
	}

	private Object SendVerificationMessage(JsonObject req) {
		String mobile = Str(req, "Mobile");
		String code = String.format(Locale.ENGLISH, "%03d", random.nextInt(1000));
		codes.put(mobile, code);
		LOG.info("SMS to " + mobile + ": verification code " + code);
		return "S:Verification code sent to " + mobile;
	}

	private Object VerifyVerificationCode(JsonObject req) {
		String mobile = Str(req, "Mobile");
		String code = codes.get(mobile);
		if (code == null || !code.equals(Str(req, "Code"))) return "INVALID";
		return users.containsKey(mobile) ? "LOGIN" : "SIGNUP";
	}

	private Object RegisterUser(JsonObject req) {
		String mobile = Str(req, "Mobile");
		if (users.containsKey(mobile)) return "E:This number is already registered";
		UserData u = new UserData();
		u.ID = ++lastUserID;
		u.Mobile = mobile;
		u.Country = Str(req, "Country");
		u.CountryCode = Str(req, "CountryCode");
		u.FirstName = Str(req, "FirstName");
		u.LastName = Str(req, "LastName");
		u.Email = Str(req, "Email");
		u.ProfilePicture = Str(req, "ProfilePicture");
		users.put(mobile, u);
		return Users(u);
	}

	private Object UpdateProfile(JsonObject req) {
		UserData u = users.get(Str(req, "Mobile"));
		if (u == null) return "E:User not found";
		u.FirstName = Str(req, "FirstName");
		u.LastName = Str(req, "LastName");
		u.Email = Str(req, "Email");
		u.ProfilePicture = Str(req, "ProfilePicture");
		u.IsLocationSharingOn = req.has("IsLocationSharingOn") && req.get("IsLocationSharingOn").getAsBoolean();
		return Users(u);
	}

	private Object LoginUser(JsonObject req) {
		UserData u = users.get(Str(req, "Mobile"));
		if (u == null) return "E:User not found";
		return Users(u);
	}

	private Object GetSearchResult(JsonObject req) {
		String mobile = Str(req, "Mobile");
		String other = Str(req, "OtherMobile");
		UserData found = users.get(other);
		long searchItemID = ++lastSearchItemID;
		String at = dateFormat.format(new Date());

		ItemData h = new ItemData();
		h.ID = ++lastItemID;
		h.Type = "HISTORY";
		h.Owner = mobile;
		h.From = mobile;
		h.To = other;
		h.Country = Str(req, "OtherMobileCountry");
		h.CountryCode = Str(req, "OtherMobileCountryCode");
		h.At = at;
		h.SearchItemID = searchItemID;
		if (found != null) {
			h.FirstName = found.FirstName;
			h.LastName = found.LastName;
			h.ProfilePicture = found.ProfilePicture;
		}
		items.add(h);

		if (found == null) return Users();

		// The searched user learns of the search, but not who searched while it is locked
		ItemData s = new ItemData();
		s.ID = ++lastItemID;
		s.Type = "STALKER";
		s.Owner = found.Mobile;
		s.To = found.Mobile;
		s.At = at;
		s.IsLocked = true;
		s.SearchItemID = searchItemID;
		items.add(s);
		return Users(found);
	}

	private Object UpdateLocation(JsonObject req) {
		UserData u = users.get(Str(req, "Mobile"));
		if (u == null) return "E:User not found";
		u.Latitude = Double.parseDouble(Str(req, "Latitude"));
		u.Longitude = Double.parseDouble(Str(req, "Longitude"));
		u.LocationTime = System.currentTimeMillis();
		u.LocationUpdatedAt = dateFormat.format(new Date(u.LocationTime));
		return "S:Location updated";
	}

	private Object GetUserLocationUpdates(JsonObject req) {
		UserData u = users.get(Str(req, "OtherMobile"));
		return u == null ? Users() : Users(u);
	}

	private Object GetHistory(JsonObject req) {
		String mobile = Str(req, "Mobile");
		long maxHistory = req.get("MaxHistoryID").getAsLong();
		long maxStalker = req.get("MaxStalkerID").getAsLong();
		long maxUnlock = req.get("MaxUnlockStalkerID").getAsLong();
		List<ItemData> result = new ArrayList<>();
		for (ItemData i : items) {
			if (!i.Owner.equals(mobile)) continue;
			long max = "HISTORY".equals(i.Type) ? maxHistory : "STALKER".equals(i.Type) ? maxStalker : maxUnlock;
			if (i.ID > max) result.add(i);
		}
		return result;
	}

	private Object AddPaymentLog(JsonObject req) {
		String mobile = Str(req, "Mobile");
		long searchItemID = req.get("SearchItemID").getAsLong();
		ItemData stalker = null;
		for (ItemData i : items) {
			if ("STALKER".equals(i.Type) && i.Owner.equals(mobile) && i.SearchItemID == searchItemID) stalker = i;
		}
		if (stalker == null) return "E:Search item not found";

		PaymentData p = new PaymentData();
		p.Mobile = mobile;
		p.SearchItemID = searchItemID;
		p.TransactionID = Str(req, "TransactionID");
		p.At = dateFormat.format(new Date());
		payments.add(p);

		// The searcher is the owner of the HISTORY item of the same search
		String searcher = null;
		for (ItemData i : items) {
			if ("HISTORY".equals(i.Type) && i.SearchItemID == searchItemID) searcher = i.From;
		}
		UserData su = users.get(searcher);

		ItemData u = new ItemData();
		u.ID = ++lastItemID;
		u.Type = "UNLOCK";
		u.Owner = mobile;
		u.From = searcher;
		u.To = mobile;
		u.At = stalker.At;
		u.SearchItemID = searchItemID;
		if (su != null) {
			u.FirstName = su.FirstName;
			u.LastName = su.LastName;
			u.ProfilePicture = su.ProfilePicture;
			u.Country = su.Country;
			u.CountryCode = su.CountryCode;
		}
		items.add(u);
		LOG.info("Payment " + p.TransactionID + " by " + mobile + " unlocked search " + searchItemID);
		return "S:Payment recorded";
	}

	private Object UpdateRefferal(JsonObject req) {
		RefferalData r = new RefferalData();
		r.DeviceSerial = Str(req, "DeviceSerial");
		r.SearchItemID = req.get("SearchItemID").getAsLong();
		r.At = dateFormat.format(new Date());
		refferals.add(r);
		return "S:Refferal recorded";
	}

	/** The users as a list, IsLive worked out now. */
	private List<UserData> Users(UserData... list) {
		List<UserData> result = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (UserData u : list) {
			u.IsLive = u.IsLocationSharingOn && u.LocationTime > 0 && now - u.LocationTime <= LIVE_MS;
			result.add(u);
		}
		return result;
	}

	/** A field as a string, null when missing (Gson leaves out null map values). */
	private static String Str(JsonObject req, String name) {
		JsonElement e = req.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String ReadBody(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void Send(HttpExchange ex, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
