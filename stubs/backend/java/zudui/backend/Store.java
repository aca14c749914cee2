// Stand-in for the app's lost backend (its UserService and ActivityService SOAP services): a small
// working replacement. This class holds the data in memory and does the work of every operation.
package zudui.backend;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** In-memory users, activities, board messages, comments, files and notices. */
public class Store {

	static final String BOARD = "s_messageboard";  // chat account that sends comment reminders
	static final int HOME_PAGE = 10, FRIENDS_PAGE = 20, FINISHED_PAGE = 9, COMMENTS_PAGE = 20, BOARD_PAGE = 20;

	// Entities: field names are the JSON keys the app's Gson entity classes read.
	static class User {
		int id; String uid, uname = "", upicUrl = ""; int sex = 1; String city = ""; int score;
		String devtoken = ""; double longitude, latitude; String friendIds = ",", bgimage = "", showImages = ",";
		String devVerInfo = "", shopName = ""; int userType;
	}

	static class Activity {
		int id; String name = "", shopName = "", address = ""; int startTime; String shoptel = "";
		int preNumber, activityType; String introduce = ""; double longitude, latitude;
		String createUserUid = "", telJoinUserId = ",", joinUserId = ",", city = "", customPicUrl = "";
		int duration; String photos = ",", telphone = "", payInfo = "";
	}

	static class LeaveMessage {
		int id; String uid, uname, upicurl, content; int date; double longitude, latitude; String city;
		int commentNum; String picUrl, photos;
	}

	static class Comment {
		String uid, content; int date;
		Comment(String uid, String content) { this.uid = uid; this.content = content; this.date = now(); }
	}

	static class Game { int id; String name, icon; }

	static class Shop { String name; Shop(String name) { this.name = name; } }

	/** Contents of seed.json. */
	static class Seed { String version = "1.0", feature = ""; List<Game> games = new ArrayList<>(); List<String> shops = new ArrayList<>(); }

	private final Gson gson = new Gson();
	private final Random random = new Random();
	final String base;
	final Seed seed;
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> passwords = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<Integer, Activity> activities = new LinkedHashMap<>();
	final Map<Integer, LeaveMessage> messages = new LinkedHashMap<>();
	final Map<Integer, List<Comment>> activityComments = new HashMap<>(), messageComments = new HashMap<>();
	final Map<Integer, List<Object>> payedInfos = new HashMap<>();  // nothing in this version adds records
	final Map<String, List<String>> reminders = new HashMap<>(), pushes = new HashMap<>();
	private int userSeq, activitySeq, messageSeq, fileSeq;

	Store(String base, Seed seed) {
		this.base = base;
		this.seed = seed;
		User board = newUser(BOARD);
		board.uname = "留言板";
	}

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/** Request properties of one call; absent and null properties read as "" or 0. */
	static class Props {
		final Map<String, String> map;
		Props(Map<String, String> map) { this.map = map; }
		String s(String name) { String v = map.get(name); return v == null ? "" : v; }
		int i(String name) { try { return Integer.parseInt(s(name).trim()); } catch (NumberFormatException e) { return 0; } }
		double d(String name) { try { return Double.parseDouble(s(name).trim()); } catch (NumberFormatException e) { return 0; } }
	}

	/**
	 * Runs one operation and returns the reply text. Work that must happen outside the store's lock
	 * (chat accounts and messages) is added to {@code after}.
	 */
	String call(String op, Props p, List<Runnable> after) {
		switch (op) {
		// ---- users
		case "userLogin": return userLogin(p, after);
		case "updateUserName": return update(p.s("uid"), u -> u.uname = p.s("newUname"));
		case "queryUser": { User u = users.get(p.s("uid")); return u == null ? "no user" : json(u); }
		case "updateUserLocation": return update(p.s("uid"), u -> {
				u.longitude = p.d("longitude"); u.latitude = p.d("latitude");
				if (!p.s("dev_ver_info").isEmpty()) u.devVerInfo = p.s("dev_ver_info"); });
		case "updateUserDeviceToken": return update(p.s("uid"), u -> {
				u.devtoken = p.s("token");
				if (!p.s("dev_ver_info").isEmpty()) u.devVerInfo = p.s("dev_ver_info"); });
		case "uploadFile": {
			String url = saveImage(p.s("picdata"));
			if (url == null) return "error";
			update(p.s("uid"), u -> u.upicUrl = url);
			return "ok_" + url;
		}
		case "uploadUserShowimages": {
			User u = users.get(p.s("uid"));
			String url = saveImage(p.s("picdata"));
			if (u == null || url == null) return "error";
			u.showImages += url + ",";
			return "ok_" + url;
		}
		case "deleteUserShowimages": return update(p.s("uid"), u -> u.showImages = without(u.showImages, p.s("showimages")));
		case "uploadQQSharePic": { String url = saveImage(p.s("picdata")); return url == null ? "error" : url; }
		// ---- phone accounts
		case "sendSMSCodeToTelRegister": {
			if (p.s("telNumber").trim().isEmpty()) return "error_tel";
			int code;
			do { code = 1000 + random.nextInt(9000); } while (code == 1112);  // 1112 is the client's failure code
			smsCodes.put(p.s("telNumber"), "" + code);
			System.out.println("SMS to " + p.s("telNumber") + ": 组队验证码 " + code);  // the text message it stands for
			return "" + code;
		}
		case "addTelPhoneUser": return addTelPhoneUser(p, after);
		case "telUserlogin": {
			String pw = passwords.get(p.s("uid"));
			return pw == null ? "error_nouser" : pw.equals(p.s("password")) ? "ok" : "error_password";
		}
		case "updateUserPassWord": {
			String tel = p.s("telNumber");
			if (!p.s("code").equals(smsCodes.get(tel))) return "error_code";
			if (!passwords.containsKey("tp_" + tel)) return "error_nouser";
			smsCodes.remove(tel);
			passwords.put("tp_" + tel, p.s("password"));
			return "ok";
		}
		// ---- friends (one-way: the client keeps only its own friendIds and shows a follow/unfollow button)
		case "addFriend": return update(p.s("uid"), u -> {
				String id = p.s("friendid").replace(",", "");
				if (!id.isEmpty() && !split(u.friendIds).contains(id)) u.friendIds += id + ","; });
		case "deleteUserFriend": return update(p.s("uid"), u -> u.friendIds = without(u.friendIds, p.s("fuid")));
		case "queryUserFriendOrderyBylocation": {
			Set<String> ids = quotedIds(p.s("friendsList"));
			return usersNear(p, users.values().stream().filter(u -> ids.contains(u.uid)));
		}
		case "queryUserExceptFriendOrderByLocation": {
			Set<String> ids = quotedIds(p.s("friendsList"));
			return usersNear(p, users.values().stream()
					.filter(u -> !ids.contains(u.uid) && !u.uid.equals(p.s("uid")) && !u.uid.equals(BOARD)));
		}
		// ---- activities
		case "createActivityWithPhotos": return createActivity(p);
		case "queryMyNewestCreateActivity": {
			Activity newest = null;
			for (Activity a : activities.values())
				if (a.createUserUid.equals(p.s("uid"))) newest = a;
			return newest == null ? "error" : json(newest);
		}
		case "queryActivityByID": { Activity a = activities.get(p.i("id")); return a == null ? "error" : json(a); }
		case "queryActivityOrderByLocation": return activitiesNear(p, false, null);
		case "queryActivityOrderByLocationAndHadPastActivity": return activitiesNear(p, true, null);
		case "queryActivityByCity": return activitiesNear(p, true, p.s("cityname"));
		case "queryActivityWillAction":
			return json(mine(p.s("uid")).filter(a -> a.startTime > now())
					.sorted(Comparator.comparingInt(a -> a.startTime)).collect(Collectors.toList()));
		case "queryActivityActionIng":
			return json(mine(p.s("uid")).filter(a -> a.startTime <= now() && now() < end(a))
					.sorted(Comparator.comparingInt(a -> a.startTime)).collect(Collectors.toList()));
		case "queryActivityHasAction":
			return json(mine(p.s("uid")).filter(a -> end(a) <= now())
					.sorted(Comparator.comparingInt((Activity a) -> a.startTime).reversed())
					.skip(Math.max(0, p.i("startTag"))).limit(FINISHED_PAGE).collect(Collectors.toList()));
		case "queryUserHasRightToJoin": return rightToJoin(p.s("uid"), p.i("startTime"), p.i("activityId"));
		case "approveJoinActivity":
		case "approveJoinActivityWithTel": {
			Activity a = activities.get(p.i("activity_id"));
			String uid = p.s("user_id");
			if (a == null || uid.isEmpty()) return "error";
			if (split(a.telJoinUserId).contains(uid)) return "has approve";
			setJoined(a, a.telJoinUserId + uid + ",");
			return "ok";
		}
		case "deleteParticipant": {
			Activity a = activities.get(p.i("activityId"));
			if (a == null || !a.createUserUid.equals(p.s("createUserUid"))) return "error";
			List<String> joined = split(a.telJoinUserId);
			if (!joined.remove(p.s("participantId"))) return "error";
			setJoined(a, commaList(joined));
			return "ok";
		}
		case "getPayedInfo": return json(payedInfos.getOrDefault(p.i("activityId"), new ArrayList<>()));
		case "deleteActivityByID": return activities.remove(p.i("activityId")) == null ? "error" : "ok";
		case "updateActivityAllInfoAndLocation": {
			Activity a = activities.get(p.i("activityId"));
			if (a == null) return "error";
			a.name = p.s("ActivityName"); a.shopName = p.s("shopname"); a.telphone = p.s("telphone");
			a.introduce = p.s("introduce"); a.address = p.s("address"); a.preNumber = p.i("pre_number");
			a.longitude = p.d("longitude"); a.latitude = p.d("latitude"); a.startTime = p.i("starttime");
			return "ok";
		}
		case "updateActivityCustomPic": {
			Activity a = activities.get(p.i("activityId"));
			String url = saveImage(p.s("picdata"));
			if (a == null || url == null) return "error";
			a.customPicUrl = url;
			return "ok";
		}
		case "addActivityPhoto": {
			Activity a = activities.get(p.i("aid"));
			String url = saveImage(p.s("picdata"));
			if (a == null || url == null) return "error";
			a.photos += url + ",";
			return url;
		}
		case "deleteActivityPhoto": {
			Activity a = activities.get(p.i("aid"));
			if (a == null) return "error";
			a.photos = without(a.photos, p.s("picurl"));
			return "ok";
		}
		// ---- comments and the message board (newest first)
		case "queryActivityCommentOrderByDate":
			return dated(page(activityComments.get(p.i("activityid")), p.i("startTag"), COMMENTS_PAGE));
		case "uploadActivityComment": {
			if (!activities.containsKey(p.i("activityid"))) return "error";
			activityComments.computeIfAbsent(p.i("activityid"), k -> new ArrayList<>()).add(0, new Comment(p.s("uid"), p.s("content")));
			return "ok";
		}
		case "queryMessageOrderByDate": {
			List<LeaveMessage> all = new ArrayList<>(messages.values());
			Collections.reverse(all);
			return dated(page(all, p.i("startTag"), BOARD_PAGE));
		}
		case "queryMessageById": {
			LeaveMessage m = messages.get(p.i("messageId"));
			return dated(m == null ? new ArrayList<>() : Arrays.asList(m));
		}
		case "queryCommentOrderByDate":
			return dated(page(messageComments.get(p.i("messageid")), p.i("startTag"), COMMENTS_PAGE));
		case "uploadComment": {
			LeaveMessage m = messages.get(p.i("messageid"));
			if (m == null) return "error";
			messageComments.computeIfAbsent(m.id, k -> new ArrayList<>()).add(0, new Comment(p.s("uid"), p.s("content")));
			m.commentNum++;
			return "ok";
		}
		case "uploadMessageWithPhotos": {
			User u = users.get(p.s("uid"));
			if (u == null) return "error";
			LeaveMessage m = new LeaveMessage();
			m.id = ++messageSeq; m.uid = u.uid; m.uname = u.uname; m.upicurl = u.upicUrl; m.content = p.s("content");
			m.date = now(); m.longitude = p.d("longitude"); m.latitude = p.d("latitude"); m.city = p.s("city");
			List<String> photos = savePhotos(p);
			m.picUrl = photos.isEmpty() ? "" : photos.get(0);
			m.photos = commaList(photos);
			messages.put(m.id, m);
			return "ok";
		}
		// ---- reminders and push notices: kept per receiver; reminders also go out as chat messages
		case "sendCommentRemind": {
			String to = p.s("toUid"), tag = p.s("messageTag");
			reminders.computeIfAbsent(to, k -> new ArrayList<>()).add(tag);
			after.add(() -> ChatAccounts.sendFromBoard(to, tag));
			return "ok";
		}
		case "pushMessagetToOneUser":
			if (p.s("token").isEmpty()) return "error";
			pushes.computeIfAbsent(p.s("token"), k -> new ArrayList<>()).add(p.s("message"));
			return "ok";
		// ---- server data
		case "getCurrentTime": return "" + now();
		case "queryGame": {
			List<Game> games = new ArrayList<>();
			for (Game g : seed.games) {
				Game out = new Game();
				out.id = g.id; out.name = g.name; out.icon = base + "/files/" + new File(g.icon).getName();
				games.add(out);
			}
			return json(games);
		}
		case "queryShop": return json(seed.shops.stream().map(Shop::new).collect(Collectors.toList()));
		case "getAndroidNewVersion": return seed.version;
		case "getNewAndroidDownLoadUrlAndFeature":
			return System.getProperty("zudui.download", base + "/download/zudui.apk") + "|" + seed.feature;
		default: return null;
		}
	}

	// ---- users

	private User newUser(String uid) {
		User u = new User();
		u.id = ++userSeq;
		u.uid = uid;
		users.put(uid, u);
		return u;
	}

	/** Creates the user on first login (and its chat account); later logins keep the stored name and picture. */
	private String userLogin(Props p, List<Runnable> after) {
		String uid = p.s("uid");
		if (uid.isEmpty()) return "error";
		User u = users.get(uid);
		if (u == null) {
			u = newUser(uid);
			u.sex = sex(p.s("sex"));
			after.add(() -> ChatAccounts.create(uid));
		}
		if (u.uname.isEmpty()) u.uname = p.s("uname");
		if (u.upicUrl.isEmpty()) u.upicUrl = p.s("upicurl");
		if (!p.s("dev_ver_info").isEmpty()) u.devVerInfo = p.s("dev_ver_info");
		return json(u);
	}

	private static int sex(String s) {
		return s.equals("2") || s.equalsIgnoreCase("f") || s.equals("女") ? 2 : 1;
	}

	private String addTelPhoneUser(Props p, List<Runnable> after) {
		String tel = p.s("telNumber"), uid = "tp_" + tel;
		if (!p.s("code").equals(smsCodes.get(tel))) return "error_code";
		if (users.containsKey(uid)) return "error_userexit";
		smsCodes.remove(tel);
		User u = newUser(uid);
		u.uname = p.s("uname");
		u.sex = p.i("sex") == 2 ? 2 : 1;
		u.devVerInfo = p.s("dev_ver_info");
		String url = saveImage(p.s("picdata"));
		u.upicUrl = url == null ? "" : url;
		passwords.put(uid, p.s("password"));
		after.add(() -> ChatAccounts.create(uid));
		return "ok";
	}

	private String update(String uid, Consumer<User> change) {
		User u = users.get(uid);
		if (u == null) return "error";
		change.accept(u);
		return "ok";
	}

	/** "'a','b'" -> {a, b} */
	private static Set<String> quotedIds(String list) {
		Set<String> ids = new HashSet<>();
		for (String id : list.split(",")) {
			id = id.replace("'", "").trim();
			if (!id.isEmpty()) ids.add(id);
		}
		return ids;
	}

	private String usersNear(Props p, Stream<User> found) {
		double lon = p.d("longitude"), lat = p.d("latitude");
		return json(found.sorted(Comparator.comparingDouble((User u) -> distance(lat, lon, u.latitude, u.longitude)).thenComparingInt(u -> u.id))
				.skip(Math.max(0, p.i("startTag"))).limit(FRIENDS_PAGE).collect(Collectors.toList()));
	}

	// ---- activities

	private String createActivity(Props p) {
		Activity a = new Activity();
		a.id = ++activitySeq;
		a.name = p.s("name"); a.shopName = p.s("shopname"); a.address = p.s("address"); a.startTime = p.i("starttime");
		a.shoptel = p.s("shoptel"); a.preNumber = p.i("pre_number"); a.activityType = p.i("activity_type");
		a.introduce = p.s("introduce"); a.longitude = p.d("longitude"); a.latitude = p.d("latitude");
		a.createUserUid = p.s("create_user_uid"); a.telphone = p.s("telphone"); a.duration = p.i("duration"); a.city = p.s("city");
		String pic = saveImage(p.s("picdata"));
		a.customPicUrl = pic == null ? "" : pic;
		List<String> photos = split(p.s("createUserPhotos"));  // kept URLs of an activity published again
		photos.addAll(savePhotos(p));
		a.photos = commaList(photos);
		activities.put(a.id, a);
		return "ok";
	}

	private static int end(Activity a) {
		return a.startTime + a.duration;
	}

	private static void setJoined(Activity a, String joined) {
		a.telJoinUserId = joined;
		a.joinUserId = joined;
	}

	/** Activities the user created or joined. */
	private Stream<Activity> mine(String uid) {
		return activities.values().stream().filter(a -> a.createUserUid.equals(uid) || split(a.telJoinUserId).contains(uid));
	}

	/** Nearest first, skipping the ids already shown ("hasid" = "3,7,9"), a page at a time. */
	private String activitiesNear(Props p, boolean withPast, String city) {
		Set<String> shown = new HashSet<>(split(p.s("hasid")));
		double lon = p.d("longitude"), lat = p.d("latitude");
		int now = now();
		return dated(activities.values().stream()
				.filter(a -> !shown.contains("" + a.id) && (withPast || end(a) > now))
				.filter(a -> city == null || !a.city.isEmpty() && (a.city.contains(city) || city.contains(a.city)))
				.sorted(Comparator.comparingDouble((Activity a) -> distance(lat, lon, a.latitude, a.longitude)).thenComparingInt(a -> a.id))
				.limit(HOME_PAGE).collect(Collectors.toList()));
	}

	/**
	 * "activity expire" once the activity (or, for activityId 0, the new start time) has begun,
	 * "activity full" when the sponsor plus the joined reach preNumber, "no" when the time overlaps
	 * another activity the user created or joined, else "ok".
	 */
	private String rightToJoin(String uid, int startTime, int activityId) {
		Activity target = activities.get(activityId);
		if (activityId != 0 && target == null) return "error";
		int start = target == null ? startTime : target.startTime;
		int end = start + Math.max(1, target == null ? 0 : target.duration);
		if (start <= now()) return "activity expire";
		if (target != null && 1 + split(target.telJoinUserId).size() >= target.preNumber) return "activity full";
		boolean conflict = mine(uid).anyMatch(o -> o.id != activityId && o.startTime < end && start < o.startTime + Math.max(1, o.duration));
		return conflict ? "no" : "ok";
	}

	// ---- files

	/** Stores a Base64 picture and returns its absolute URL, or null when there is none. */
	String saveImage(String base64) {
		if (base64 == null || base64.trim().isEmpty()) return null;
		byte[] data;
		try {
			data = Base64.getMimeDecoder().decode(base64.trim());
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (data.length == 0) return null;
		String ext = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? ".png"
				: data.length > 3 && data[0] == 'G' && data[1] == 'I' ? ".gif" : ".jpg";
		String name = "p" + (++fileSeq) + ext;
		files.put(name, data);
		return base + "/files/" + name;
	}

	/** pdata1..pdata8, the new photos of an activity or board message. */
	private List<String> savePhotos(Props p) {
		List<String> urls = new ArrayList<>();
		for (int i = 1; i <= 8; i++) {
			String url = saveImage(p.s("pdata" + i));
			if (url != null) urls.add(url);
		}
		return urls;
	}

	// ---- helpers

	/** ",a,b," or "a,b" -> [a, b] */
	static List<String> split(String list) {
		List<String> out = new ArrayList<>();
		for (String s : list.split(","))
			if (!s.trim().isEmpty()) out.add(s.trim());
		return out;
	}

	/** [a, b] -> ",a,b," and [] -> "," */
	static String commaList(Collection<String> items) {
		return items.isEmpty() ? "," : "," + String.join(",", items) + ",";
	}

	private static String without(String list, String item) {
		List<String> items = split(list);
		items.remove(item);
		return commaList(items);
	}

	private static <T> List<T> page(List<T> list, int from, int size) {
		if (list == null || from < 0 || from >= list.size()) return new ArrayList<>();
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}

	/** Kilometres between two points (haversine). */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 12742 * Math.asin(Math.sqrt(h));
	}

	/** JSON text; "; }" would end the client's cut early (WebServiceUtil.catchJson), so it is escaped. */
	String json(Object o) {
		return gson.toJson(o).replace("; }", ";\\u0020}");
	}

	/** The list form the client's catchJsonContainsDate reads: [{"date":NNNNNNNNNN},{...},...] */
	String dated(List<?> items) {
		String list = json(items);
		return "[{\"date\":" + now() + "}" + (items.isEmpty() ? "" : "," + list.substring(1, list.length() - 1)) + "]";
	}
}
