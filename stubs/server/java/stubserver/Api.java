/*
 * Part of stubs/server, the in-process replacement for the app's two servers (tests and the start
 * command). This file: the Index.php API (TV library, users, app version, voice section), with
 * users, SMS codes, reservations, play history, collections and download reports kept in memory.
 * The actions, their parameters and answers are listed at the top of StubServer.java.
 */
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Serves every Index.php action from library maps built once in the constructor plus per-user maps
 * that change with each call; the four entry points (smsCode, appVersion, call, page) are
 * synchronized on the instance, so the plain maps need no other locking.
 */
final class Api {
	/** A refused call: errorCode, errorMsg and the datas that go with them. */
	private static final class Refused extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;
		final Object datas;

		Refused(String msg, Object datas) {
			// Plain refusals use errorCode 1; only the unknown-action refusal passes its own code,
			// 404.
			this(1, msg, datas);
		}

		Refused(int code, String msg, Object datas) {
			super(msg);
			this.code = code;
			this.datas = datas;
		}
	}

	private final String base;
	private final Map<String, Object> tv;
	private final Map<String, Object> voiceData;
	private final Map<String, Object> version;
	/**
	 * Video id to the record sent to the app, built once; its insertion order is the file's order,
	 * which the web list and ties among equal visit counts follow.
	 */
	private final Map<String, Map<String, Object>> videos = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> voices = new LinkedHashMap<String, Map<String, Object>>();
	/**
	 * Visit counters for both kinds share one map, keyed by a prefix and the id: video 3 counts
	 * under v3 and voice 3 under a3, so equal ids never collide.
	 */
	private final Map<String, Integer> visits = new HashMap<String, Integer>();
	private final List<Map<String, Object>> programmes;
	private final Random random = new Random();

	/**
	 * user_id to the public record; passwords live apart in the next map, so the record Login
	 * returns never carries one.
	 */
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	/**
	 * Mobile to its pending six-digit code; SendMsg replaces it and a successful Register or Reset
	 * removes it.
	 */
	private final Map<String, String> sms = new HashMap<String, String>();
	/**
	 * These per-user maps are reached only through mine, keyed first by user_id; history is
	 * insertion-ordered, so the last video played sits at the end.
	 */
	private final Map<String, Map<String, Map<String, Object>>> reserves = new HashMap<String, Map<String, Map<String, Object>>>();
	private final Map<String, Map<String, Map<String, Object>>> history = new HashMap<String, Map<String, Map<String, Object>>>();
	/**
	 * user_id to voice id to collect id; collect ids come from nextCollectId, which counts across
	 * all users and never reuses a number.
	 */
	private final Map<String, Map<String, String>> collects = new HashMap<String, Map<String, String>>();
	private final Map<String, List<String>> downloads = new HashMap<String, List<String>>();
	private int nextCollectId = 1;

	Api(StubServer server, Map<String, Object> tv, Map<String, Object> voice, Map<String, Object> app) {
		base = server.base();
		this.tv = tv;
		this.voiceData = voice;
		version = Json.map(app.get("version"));
		programmes = Json.list(tv.get("programmes"));
		// Each video becomes an answer record whose logo, play and web addresses are derived from
		// its id; only name, category, visit and download are read from the entry.
		for (Map<String, Object> v : Json.<Map<String, Object>>list(tv.get("videos"))) {
			String id = v.get("video_id").toString();
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("video_id", id);
			m.put("name", v.get("name"));
			m.put("logo", base + "/pic/video/" + id + ".png");
			m.put("video_cate_id", v.get("video_cate_id"));
			m.put("video_address", server.media("/media/video/" + id + ".mp4"));
			m.put("goto_url", base + "/web/video?video_id=" + id);
			// is_allow_download is sent as a string, 1 when the entry has no download field.
			m.put("is_allow_download", String.valueOf(v.containsKey("download") ? v.get("download") : 1));
			videos.put(id, m);
			// Each entry must carry a numeric visit, or the cast or unboxing fails and the Api is
			// never built.
			visits.put("v" + id, ((Number) v.get("visit")).intValue());
		}
		for (Map<String, Object> v : Json.<Map<String, Object>>list(voice.get("voices"))) {
			String id = v.get("voice_id").toString();
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("voice_id", id);
			m.put("voice_cate_id", v.get("cate"));
			m.put("name", v.get("name"));
			m.put("logo", base + "/pic/voice/" + id + ".png");
			m.put("voice_address", server.media("/media/voice/" + id + ".mp3"));
			m.put("comperes", v.get("comperes"));
			// describe goes out URL-encoded by encode, so spaces become plus signs; the raw text
			// stays in text for searching.
			m.put("describe", encode(v.get("describe")));
			m.put("visit_num", String.valueOf(v.get("visit")));
			m.put("time", String.valueOf(Asmx.millis(v.get("time")) / 1000));
			m.put("group", v.get("group"));
			m.put("tj", v.get("tj"));
			// text joins name, comperes and describe for voice Search to match against; voice
			// strips it, with group and tj, before any record is sent.
			m.put("text", v.get("name") + " " + v.get("comperes") + " " + v.get("describe"));
			voices.put(id, m);
			visits.put("a" + id, ((Number) v.get("visit")).intValue());
		}
		// Seed users are added in file order and so get ids 1001, 1002 and on.
		for (Map<String, Object> u : Json.<Map<String, Object>>list(app.get("users"))) {
			addUser(u.get("mobile").toString(), u.get("password").toString());
		}
	}

	/**
	 * The pending code for the phone, or null if none was sent or it was already used.
	 */
	synchronized String smsCode(String phone) {
		return sms.get(phone);
	}

	synchronized String appVersion(String newest) {
		// Replaces the newest version that Version reports and returns the one it had.
		return (String) version.put("version", newest);
	}

	/** The envelope answer of an action "p/c/a". */
	synchronized String call(String action, Map<String, String> p) {
		Map<String, Object> code = new LinkedHashMap<String, Object>();
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("code", code);
		try {
			Object datas = act(action, p);
			code.put("errorCode", 0);
			code.put("errorMsg", "成功");
			answer.put("datas", datas);
		} catch (Refused r) {
			code.put("errorCode", r.code);
			code.put("errorMsg", r.getMessage());
			answer.put("datas", r.datas);
		}
		return Json.write(answer);
	}

	private Object act(String action, Map<String, String> p) {
		// page and num default to 1 and 10 for the listing actions that page their results.
		int page = StubServer.num(p, "page", 1);
		int num = StubServer.num(p, "num", 10);
		// An absent keyword becomes empty, and both searches match nothing on an empty keyword.
		String keyword = p.containsKey("keyword") ? p.get("keyword").trim() : "";
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		List<Object> list = new ArrayList<Object>();
		if (action.equals("tv/index/Index")) {
			out.put("adv", tv.get("adv"));
			for (Map<String, Object> c : Json.<Map<String, Object>>list(tv.get("cates"))) {
				// Categories are copied so the added logo never writes into the shared tv data.
				Map<String, Object> m = new LinkedHashMap<String, Object>(c);
				m.put("logo", base + "/pic/tvcate/" + c.get("video_cate_id") + ".png");
				list.add(m);
			}
			out.put("cate", list);
			return out;
		} else if (action.equals("tv/video/Hot")) {
			// All videos, most visited first, cut to the requested page.
			return StubServer.page(byVisits(videos, "v", null), page, num);
		} else if (action.equals("tv/video/Search")) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : videos.values()) {
				// Plain case-sensitive substring match on the name.
				if (!keyword.isEmpty() && v.get("name").toString().contains(keyword)) {
					found.add(v);
				}
			}
			out.put("list", found);
			List<Map<String, Object>> love = byVisits(videos, "v", null);
			// byVisits hands back the stored video maps themselves, so removeAll drops exactly the
			// found ones; love is then up to four of the rest, e.g. six videos with two matches
			// give the four others.
			love.removeAll(found);
			out.put("love", love.subList(0, Math.min(4, love.size())));
			return out;
		} else if (action.equals("tv/video/PlayList")) {
			// Guests get an empty history; the reverse puts the latest played first, since Play
			// moves each played id to the end.
			list.addAll(mine(history, p.get("user_id")).values());
			Collections.reverse(list);
			return list;
		} else if (action.equals("tv/video/Play")) {
			// Login is required; videos is a JSON array of objects, and a missing one counts as an
			// empty array, giving 0.
			Map<String, Map<String, Object>> seen = mine(history, user(p, null));
			List<Map<String, Object>> played;
			try {
				played = Json.list(Json.parse(p.containsKey("videos") ? p.get("videos") : "[]"));
			} catch (IllegalArgumentException e) {
				throw new Refused("videos 不是 JSON 数组", null);
			}
			int n = 0;
			for (Map<String, Object> v : played) {
				// Items without video_id are skipped and not counted in the answer.
				if (v.get("video_id") == null) {
					continue;
				}
				String id = v.get("video_id").toString();
				n++;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				if (videos.containsKey(id)) {
					// A known id starts from the library record; then every non-empty field the
					// app sent, such as last_see, overrides it as a string, so an unknown id is
					// kept with only the sent fields.
					m.putAll(videos.get(id));
				}
				for (Map.Entry<String, Object> e : v.entrySet()) {
					if (e.getValue() != null && !String.valueOf(e.getValue()).isEmpty()) {
						m.put(e.getKey(), String.valueOf(e.getValue()));
					}
				}
				if (!m.containsKey("last_see")) {
					m.put("last_see", "0:00:00");
				}
				// Removing first moves an id already in the history to the end of the
				// LinkedHashMap; a bare put would leave it at its old place and PlayList would not
				// show it as latest.
				seen.remove(id);
				seen.put(id, m);
				// Only known videos gain a visit, one per item, so an id sent twice counts twice.
				if (visits.containsKey("v" + id)) {
					visits.put("v" + id, visits.get("v" + id) + 1);
				}
			}
			// The count of items handled, duplicates included.
			return n;
		} else if (action.equals("tv/video/DeletePlay")) {
			Map<String, Map<String, Object>> seen = mine(history, user(p, null));
			int n = 0;
			for (String id : ids(p.get("video_ids"))) {
				// Only ids actually present count, e.g. video_ids 3,3,9 with just 3 in the history
				// gives 1.
				n += seen.remove(id) != null ? 1 : 0;
			}
			return n;
		} else if (action.equals("tv/video/Download")) {
			String id = p.get("video_id");
			if (id == null || id.trim().isEmpty()) {
				throw new Refused("缺少视频", null);
			}
			// user refuses guests first, so the put under the raw user_id always uses the same
			// known id.
			List<String> done = downloads.get(user(p, null));
			if (done == null) {
				downloads.put(p.get("user_id"), done = new ArrayList<String>());
			}
			// Every report is appended, duplicates too, and the answer is the user's running
			// total.
			done.add(id.trim());
			return done.size();
		} else if (action.equals("tv/live/ProgramList")) {
			long when = System.currentTimeMillis() / 1000;
			// A missing date_time throws from trim and a non-number from parseLong; both are
			// caught and leave now, the current day.
			try {
				when = Long.parseLong(p.get("date_time").trim());
			} catch (RuntimeException e) {
				// no date: today
			}
			// A guest or unknown user_id sees no reservations in yue_status.
			return day(when, p.get("user_id"));
		} else if (action.equals("tv/live/Reserve")) {
			// Refusals here carry datas 0, unlike most actions, which send null.
			Map<String, Map<String, Object>> mine = mine(reserves, user(p, 0));
			Map<String, Object> prog = programme(p.get("video_live_id"));
			// A programme whose start is now or already past cannot be reserved.
			if (Long.parseLong(prog.get("start_time").toString()) <= System.currentTimeMillis() / 1000) {
				throw new Refused("节目已开始，不能预约", 0);
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("video_live_id", prog.get("video_live_id"));
			m.put("video_live_name", prog.get("name"));
			m.put("name", prog.get("name"));
			m.put("start_time", prog.get("start_time"));
			m.put("end_time", prog.get("end_time"));
			m.put("yue_status", "2");
			// Keyed by live id, so reserving the same programme again just replaces the entry and
			// still answers 1.
			mine.put(prog.get("video_live_id").toString(), m);
			return 1;
		} else if (action.equals("tv/live/ReserveList")) {
			long now = System.currentTimeMillis() / 1000;
			for (Map<String, Object> r : mine(reserves, p.get("user_id")).values()) {
				// Only reservations not yet ended are listed; ended ones stay stored but are
				// hidden.
				if (Long.parseLong(r.get("end_time").toString()) > now) {
					list.add(r);
				}
			}
			Collections.sort(list, new Comparator<Object>() {
				@Override
				public int compare(Object a, Object b) {
					// start_time is compared as text, which matches numeric order while all times
					// have the same number of digits.
					return Json.map(a).get("start_time").toString().compareTo(Json.map(b).get("start_time").toString());
				}
			});
			return list;
		} else if (action.equals("tv/user/Login")) {
			String name = p.containsKey("login_name") ? p.get("login_name").trim() : "";
			// The first user whose login_name equals the trimmed name decides; the password is
			// compared untrimmed and exactly.
			for (Map<String, Object> u : users.values()) {
				if (u.get("login_name").equals(name)) {
					if (!passwords.get(u.get("user_id").toString()).equals(p.get("password"))) {
						throw new Refused("密码错误", null);
					}
					return u;
				}
			}
			throw new Refused("用户不存在", null);
		} else if (action.equals("tv/user/Register") || action.equals("tv/user/Reset")) {
			String mobile = p.containsKey("mobile") ? p.get("mobile").trim() : "";
			String password = p.containsKey("password") ? p.get("password") : "";
			String id = userIdOf(mobile);
			// The code must equal the pending one for the trimmed mobile; it is checked before the
			// password and the account state.
			if (!sms.containsKey(mobile) || !sms.get(mobile).equals(p.get("sms_code"))) {
				throw new Refused("验证码错误", null);
			}
			if (password.isEmpty()) {
				throw new Refused("密码不能为空", null);
			}
			// Refuses Register for a known mobile and Reset for an unknown one: both sides are
			// true in the first case and both false in the second.
			if (action.equals("tv/user/Register") == (id != null)) {
				throw new Refused(id != null ? "该手机号已注册" : "该手机号未注册", null);
			}
			// The code is consumed only after every check passes, so a refused attempt can retry
			// with the same code.
			sms.remove(mobile);
			if (id != null) {
				passwords.put(id, password);
				return 1;
			}
			// Register answers with the new user's record, while Reset above answers 1.
			return addUser(mobile, password);
		} else if (action.equals("tv/user/SendMsg")) {
			String mobile = p.containsKey("mobile") ? p.get("mobile").trim() : "";
			// A mobile must be 1 followed by ten digits, eleven in all; refusals in this action
			// carry datas 2.
			if (!mobile.matches("1\\d{10}")) {
				throw new Refused("手机号码格式不正确", 2);
			}
			boolean known = userIdOf(mobile) != null;
			// send_type add is for new numbers and forget for registered ones; any other or absent
			// send_type sends a code to any valid number.
			if ("add".equals(p.get("send_type")) && known) {
				throw new Refused("该手机号已注册", 2);
			}
			if ("forget".equals(p.get("send_type")) && !known) {
				throw new Refused("该手机号未注册", 2);
			}
			// A new zero-padded code replaces any earlier one, e.g. 4821 becomes 004821.
			sms.put(mobile, String.format("%06d", random.nextInt(1000000)));
			return 1;
		} else if (action.equals("tv/app/Version")) {
			String have = p.containsKey("version") ? p.get("version").trim() : "";
			out.put("MyProperty", version.get("version"));
			out.put("goto_url", version.get("goto_url"));
			// IsForce is 1 only when the app sent a version below min_version, e.g. 1.2 against
			// 1.10: the second parts give 2 minus 10, so it is forced; sending no version never
			// forces.
			out.put("IsForce", !have.isEmpty() && compare(have, version.get("min_version").toString()) < 0 ? "1" : "0");
			return out;
		} else if (action.equals("voice/index/Index")) {
			out.put("adv", voiceData.get("adv"));
			out.put("model", voiceData.get("model"));
			for (Map<String, Object> c : Json.<Map<String, Object>>list(voiceData.get("cates"))) {
				// Copied per category so logo, cover_map and the encoded describe don't change
				// voiceData.
				Map<String, Object> m = new LinkedHashMap<String, Object>(c);
				m.put("logo", base + "/pic/vcate/" + c.get("cate_id") + ".png");
				m.put("cover_map", base + "/pic/vcover/" + c.get("cate_id") + ".png");
				m.put("describe", encode(c.get("describe")));
				list.add(m);
			}
			out.put("cate", list);
			return out;
		} else if (action.equals("voice/voice/ListByCate") || action.equals("voice/voice/Group")) {
			Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
			for (Map<String, Object> v : voices.values()) {
				// cate_id is matched as text; a missing cate_id matches nothing.
				if (v.get("voice_cate_id").toString().equals(p.get("cate_id"))) {
					list.add(voice(v, p.get("user_id")));
					Map<String, Object> g = groups.get(v.get("group").toString());
					if (g == null) {
						groups.put(v.get("group").toString(), g = new LinkedHashMap<String, Object>());
						g.put("group_name", v.get("group"));
						g.put("voice_list", new ArrayList<Object>());
					}
					// Each voice is built twice, so the flat list and its group hold separate
					// copies.
					Json.list(g.get("voice_list")).add(voice(v, p.get("user_id")));
				}
			}
			// ListByCate pages the flat list; Group returns every group unpaged, in the order its
			// first voice appears.
			return action.endsWith("ListByCate") ? StubServer.page(list, page, num) : new ArrayList<Object>(groups.values());
		} else if (action.equals("voice/voice/Search")) {
			// hot is the six most visited voices as this user sees them, or all if there are
			// fewer; it ignores the keyword and the page.
			out.put("hot", byVisits(voices, "a", p.get("user_id")).subList(0, Math.min(6, voices.size())));
			List<Object> found = new ArrayList<Object>();
			for (Map<String, Object> v : voices.values()) {
				if (!keyword.isEmpty() && v.get("text").toString().contains(keyword)) {
					found.add(voice(v, p.get("user_id")));
				}
			}
			out.put("list", StubServer.page(found, page, num));
			return out;
		} else if (action.equals("voice/voice/Newest")) {
			for (Map<String, Object> v : voices.values()) {
				// tj may be stored as a number or as text; both pass when they read 1.
				if ("1".equals(String.valueOf(v.get("tj")))) {
					list.add(voice(v, p.get("user_id")));
				}
			}
			Collections.sort(list, new Comparator<Object>() {
				@Override
				public int compare(Object a, Object b) {
					// Newest first by comparing b to a; time is compared as text, so numeric order
					// holds only while all times have equal digit counts.
					return Json.map(b).get("time").toString().compareTo(Json.map(a).get("time").toString());
				}
			});
			return StubServer.page(list, page, num);
		} else if (action.equals("voice/collect/List")) {
			for (String id : mine(collects, p.get("user_id")).keySet()) {
				// Inserting at the front reverses collection order, so the latest collected comes
				// first.
				list.add(0, voice(voices.get(id), p.get("user_id")));
			}
			return StubServer.page(list, page, num);
		} else if (action.equals("voice/collect/Collect")) {
			Map<String, String> mine = mine(collects, user(p, null));
			String id = p.get("voice_id");
			// The voice must exist even for cancel, so collects only ever hold known voice ids and
			// the voices.get calls on them find a record.
			if (!voices.containsKey(id)) {
				throw new Refused("没有这个节目", null);
			}
			if ("collect".equals(p.get("action"))) {
				// Collecting twice keeps the first collect id rather than taking a new one.
				if (!mine.containsKey(id)) {
					mine.put(id, String.valueOf(nextCollectId++));
				}
			} else if ("cancel".equals(p.get("action"))) {
				// Cancelling a voice that was not collected is not refused.
				mine.remove(id);
			} else {
				throw new Refused("未知操作", null);
			}
			return voice(voices.get(id), p.get("user_id"));
		} else if (action.equals("voice/collect/Delete")) {
			Map<String, String> mine = mine(collects, user(p, null));
			List<String> gone = ids(p.get("collect_ids"));
			List<String> voiceIds = ids(p.get("voice_ids"));
			int n = 0;
			// Iterates over a copy of the entries so removing from mine inside the loop doesn't
			// break the iteration.
			for (Map.Entry<String, String> e : new ArrayList<Map.Entry<String, String>>(mine.entrySet())) {
				// && binds tighter than ||, so collect_ids decide when given and voice_ids are
				// used only when collect_ids is empty or absent.
				if (gone.contains(e.getValue()) || gone.isEmpty() && voiceIds.contains(e.getKey())) {
					mine.remove(e.getKey());
					n++;
				}
			}
			return n;
		}
		throw new Refused(404, "没有这个接口: " + action, null);
	}

	/**
	 * A small web page: /web/video?video_id=ID plays one video, /web/list?video_cate_id=ID lists a category
	 * (the app adds parameters such as "&from_center=1" to these addresses).
	 */
	synchronized String page(String path, Map<String, String> p) {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>康源</title></head><body>");
		if (path.equals("/web/video")) {
			Map<String, Object> v = videos.get(p.get("video_id"));
			if (v == null) {
				return null;
			}
			b.append("<h3>").append(v.get("name")).append("</h3><video controls src=\"").append(v.get("video_address")).append("\"></video>");
		} else if (path.equals("/web/list")) {
			String cate = p.get("video_cate_id");
			b.append("<ul>");
			for (Map<String, Object> v : videos.values()) {
				// video_cate_id 0 lists every video; an absent one lists none.
				if ("0".equals(cate) || v.get("video_cate_id").toString().equals(cate)) {
					b.append("<li><a href=\"").append(v.get("goto_url")).append("\">").append(v.get("name")).append("</a></li>");
				}
			}
			b.append("</ul>");
		} else {
			return null;
		}
		return b.append("</body></html>").toString();
	}

	/** The programmes of the day that holds the moment when, as the user sees them. */
	private List<Object> day(long when, String userId) {
		// Rebuilds the day's schedule from programmes on each call, so live ids and statuses are
		// never stored; midnight is taken in the JVM's default time zone, which both the ymd part
		// and the start times follow.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(when * 1000);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		String ymd = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
		long midnight = c.getTimeInMillis() / 1000;
		long now = System.currentTimeMillis() / 1000;
		Map<String, Map<String, Object>> reserved = mine(reserves, userId);
		List<Object> list = new ArrayList<Object>();
		for (int k = 0; k < programmes.size(); k++) {
			Map<String, Object> prog = programmes.get(k);
			String[] hm = prog.get("at").toString().split(":");
			// at is hours:minutes after midnight and min the length, e.g. at 19:30 with min 45
			// gives start midnight plus 70200 and end 2700 seconds later.
			long start = midnight + Integer.parseInt(hm[0]) * 3600 + Integer.parseInt(hm[1]) * 60;
			long end = start + ((Number) prog.get("min")).intValue() * 60;
			// Each programme's video must be a known id, or the lookups below fail on null.
			Map<String, Object> video = videos.get(prog.get("video").toString());
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			// The live id is the day's yyyyMMdd plus the 1-based position in two digits, so the
			// third programme ends in 03.
			String id = ymd + String.format("%02d", k + 1);
			m.put("video_live_id", id);
			m.put("name", prog.get("name"));
			m.put("start_time", String.valueOf(start));
			m.put("end_time", String.valueOf(end));
			m.put("duration", String.valueOf(end - start));
			// 4 once ended, 3 while on air, 2 if this user reserved it, else 0; ended or airing
			// wins over a reservation.
			m.put("yue_status", now >= end ? "4" : now >= start ? "3" : reserved.containsKey(id) ? "2" : "0");
			m.put("live_schedule_type", prog.get("type").toString());
			m.put("video_address", video.get("video_address"));
			m.put("logo", video.get("logo"));
			// Only type 1 programmes get the web address.
			if ("1".equals(prog.get("type").toString())) {
				m.put("goto_url", video.get("goto_url"));
			}
			list.add(m);
		}
		return list;
	}

	private Map<String, Object> programme(String liveId) {
		try {
			// Needs exactly ten digits; the strict format rejects impossible days such as month
			// 13, and the catch turns that into the refusal below.
			if (liveId != null && liveId.matches("\\d{10}")) {
				SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
				f.setLenient(false);
				long when = f.parse(liveId.substring(0, 8)).getTime() / 1000;
				// The day is rebuilt as a guest, so the returned status never shows a reservation;
				// a position beyond the day's programmes finds nothing.
				for (Object o : day(when, null)) {
					if (Json.map(o).get("video_live_id").equals(liveId)) {
						return Json.map(o);
					}
				}
			}
		} catch (ParseException e) {
			// not a day: no such programme
		}
		throw new Refused("没有这个节目", 0);
	}

	private Map<String, Object> voice(Map<String, Object> v, String userId) {
		// Works on a copy so the stored voice keeps its internal group, tj and text.
		Map<String, Object> m = new LinkedHashMap<String, Object>(v);
		m.remove("group");
		m.remove("tj");
		m.remove("text");
		// A guest's mine map is empty, so guests always get is_collect 0 and an empty collect_id.
		String collectId = mine(collects, userId).get(v.get("voice_id").toString());
		m.put("is_collect", collectId != null ? "1" : "0");
		m.put("collect_id", collectId != null ? collectId : "");
		return m;
	}

	/** Items most visited first (voices as the user sees them). */
	private List<Map<String, Object>> byVisits(Map<String, Map<String, Object>> items, final String kind, String userId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Map<String, Object>> e : items.entrySet()) {
			// Voices are rebuilt per user; videos are the stored maps themselves, so callers must
			// not change them.
			list.add(kind.equals("a") ? voice(e.getValue(), userId) : e.getValue());
		}
		final String key = kind.equals("a") ? "voice_id" : "video_id";
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				// Descending by visit count; Collections.sort is stable, so ties keep insertion
				// order.
				return visits.get(kind + b.get(key)) - visits.get(kind + a.get(key));
			}
		});
		return list;
	}

	/** The known user of user_id; else the call is refused with these datas. */
	private String user(Map<String, String> p, Object datas) {
		String id = p.get("user_id");
		if (id == null || !users.containsKey(id)) {
			// Refuses a missing or unknown user_id with the datas the caller passed.
			throw new Refused("请先登录", datas);
		}
		return id;
	}

	/** The user's own store in one of the per-user maps; a guest gets an empty one that is not kept. */
	private <V> Map<String, V> mine(Map<String, Map<String, V>> all, String userId) {
		// Guests get a fresh map each call, so what is written to it is dropped and what is read
		// is empty.
		if (userId == null || !users.containsKey(userId)) {
			return new HashMap<String, V>();
		}
		Map<String, V> m = all.get(userId);
		if (m == null) {
			// A known user's store is made on first use, insertion-ordered.
			all.put(userId, m = new LinkedHashMap<String, V>());
		}
		return m;
	}

	/**
	 * Linear scan by exact mobile; null when no user has it.
	 */
	private String userIdOf(String mobile) {
		for (Map<String, Object> u : users.values()) {
			if (u.get("mobile").equals(mobile)) {
				return u.get("user_id").toString();
			}
		}
		return null;
	}

	private Map<String, Object> addUser(String mobile, String password) {
		// Ids run from 1001 by count, e.g. the third user gets 1003; users are never removed, so
		// ids stay unique.
		String id = String.valueOf(1001 + users.size());
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("user_id", id);
		u.put("login_name", mobile);
		u.put("mobile", mobile);
		u.put("head_icon", base + "/pic/head/" + id + ".png");
		users.put(id, u);
		passwords.put(id, password);
		return u;
	}

	private static List<String> ids(String commaList) {
		List<String> ids = new ArrayList<String>();
		// Splits on commas, trims each part and drops blanks, e.g. " 4, ,7" gives 4 and 7; null
		// gives an empty list.
		for (String s : (commaList == null ? "" : commaList).split(",")) {
			if (!s.trim().isEmpty()) {
				ids.add(s.trim());
			}
		}
		return ids;
	}

	private static int compare(String a, String b) {
		List<String> x = Arrays.asList(a.split("\\."));
		List<String> y = Arrays.asList(b.split("\\."));
		// Compares part by part with missing parts as 0, so 1.2 equals 1.2.0; returns the first
		// nonzero difference.
		for (int k = 0; k < Math.max(x.size(), y.size()); k++) {
			int d = (k < x.size() ? num(x.get(k)) : 0) - (k < y.size() ? num(y.get(k)) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String s) {
		try {
			// Keeps only the digits, e.g. 2b reads as 2; no digits, or too many for an int, give
			// 0.
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String encode(Object s) {
		try {
			// UTF-8 is a charset every Java runtime must support, so the IllegalStateException
			// branch is not reached.
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
