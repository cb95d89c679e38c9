/*
 * Stand-in for the game center's server (游戏圈圈), which the SDK in gamecenter/ reaches as
 * api.gamehub.example through the carrier's proxy. Not that service: a plain Java SE program on this
 * machine that answers every endpoint gamecenter.GameCenterCanvas calls from a small in-memory store
 * (players, scores, friends, messages, challenges, news, settings). It checks the request signature and
 * answers application/octet-stream XML shaped as the SDK's parsers read it.
 * Run: java -cp target/classes gamecenter.server.GameCenterServer [port]   (port 8280 when none is given),
 * and start the game with -Dgamecenter.server=127.0.0.1:<port>.
 */
package gamecenter.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class GameCenterServer implements HttpHandler {
	/** The game's keys, as com.emag.open.GameCenter sets them. */
	static final String APP_KEY = "kart", SECRET = "kart-secret";
	static final String[][] CONFIG = { { "1", "允许加我为好友" }, { "2", "接收消息" } };
	static final String[][] ACHIEVEMENTS = { { "初次上榜", "上传一次成绩" }, { "广交好友", "添加一位好友" },
			{ "传递心声", "发送一条消息" }, { "擂台新秀", "发起一次挑战" } };

	static final class User {
		String uid, ub, name, phone;
		final Set<String> friends = new LinkedHashSet<>(); // the players this one added
		final Map<String, String> config = new HashMap<>();
	}

	static final class Challenge {
		String id, sponsor, target, board, content;
		final Map<String, Integer> scores = new HashMap<>();
	}

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Map<String, Integer>> boards = new TreeMap<>(); // leaderboard id -> uid -> best score
	final List<String[]> messages = new ArrayList<>(); // {msgid, from uid ("" for the system), to uid, content, date, read}
	final List<String[]> news = new ArrayList<>(); // {uid, text}
	final List<Challenge> challenges = new ArrayList<>();
	private int ids = 10000;
	private final HttpServer http;

	public GameCenterServer(int port) throws IOException {
		boards.put("1", new HashMap<>());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/cmgcenter/", this);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		GameCenterServer s = new GameCenterServer(args.length > 0 ? Integer.parseInt(args[0]) : 8280);
		// two other players, so there is someone to rank against and to add as a friend
		s.boards.get("1").put(s.register("小明", null).uid, 1200);
		s.boards.get("1").put(s.register("Lucky", null).uid, 800);
		System.out.println("game center stand-in on 127.0.0.1:" + s.port());
	}

	public synchronized void handle(HttpExchange x) throws IOException {
		Headers h = x.getRequestHeaders();
		String path = x.getRequestURI().getRawPath().substring("/cmgcenter".length());
		String raw = x.getRequestURI().getRawQuery();
		Map<String, String> q = new TreeMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		// signed: path+secret+GET+the raw pairs sorted by name, keyed with secret&
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> e : q.entrySet())
			signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		String body;
		if (!APP_KEY.equals(h.getFirst("X-OF-Key"))
				|| !sign(path + "+" + SECRET + "+GET+" + signed).equals(h.getFirst("X-OF-Signature")))
			body = status(1001, "签名错误");
		else
			try {
				body = answer(path.replaceFirst("^/op/games/\\d+", "/op/games"), q, h);
			} catch (RuntimeException e) {
				body = status(400, "请求有误");
			}
		byte[] b = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes("UTF-8");
		x.getResponseHeaders().set("Content-Type", "application/octet-stream");
		x.sendResponseHeaders(200, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private String answer(String path, Map<String, String> q, Headers h) {
		User me = users.get(h.getFirst("UID"));
		if (me != null && !me.ub.equals(h.getFirst("UB")))
			me = null;
		if (path.equals("/op/games/auto_reg")) {
			String phone = h.getFirst("x-up-calling-line-id");
			for (User u : users.values())
				if (me == null && phone != null && phone.equals(u.phone))
					me = u;
			if (me == null)
				me = register("玩家" + (ids + 1), phone);
			Integer score = boards.get("1").get(me.uid);
			return "<response><status>0</status><message>登录成功</message><user>" + el("uid", me.uid) + el("ub", me.ub)
					+ el("nickName", me.name) + el("rank", score == null ? 0 : rank(boards.get("1"), me.uid))
					+ el("score", score == null ? 0 : score) + "</user></response>";
		}
		if (me == null)
			return status(1003, "请先登录");
		User f = users.get(q.get("friendId"));
		Challenge c = null;
		for (Challenge ch : challenges)
			if (ch.id.equals(q.containsKey("challengerId") ? q.get("challengerId") : q.get("challenger_id")))
				c = ch;
		List<String> rows = new ArrayList<>();
		switch (path) {
		case "/op/games/up_nick_name":
			for (User u : users.values())
				if (u != me && u.name.equals(q.get("name")))
					return status(2, "昵称已被使用");
			me.name = q.get("name");
			return ok("昵称修改成功");
		case "/op/message/send_message":
			if (f == null)
				return status(2, "用户不存在");
			if ("0".equals(f.config.get("2")))
				return status(3, "对方不接收消息");
			messages.add(new String[] { "" + ++ids, me.uid, f.uid, q.get("message"), now(), "0" });
			return ok("消息已发送");
		case "/op/friend_requests/friend_add":
		case "/op/friend_requests/friend_accept":
			if (f == null || f == me)
				return status(2, "用户不存在");
			if ("0".equals(f.config.get("1")) && !f.friends.contains(me.uid))
				return status(3, "对方不允许加好友");
			me.friends.add(f.uid);
			news.add(new String[] { me.uid, me.name + " 加了好友 " + f.name });
			return ok("已添加好友 " + f.name);
		case "/op/friend_requests/friend_ignore":
			if (f != null)
				f.friends.remove(me.uid);
			return ok("已忽略");
		case "/op/friend_requests/friend_delete":
			me.friends.remove(q.get("friendId"));
			if (f != null)
				f.friends.remove(me.uid);
			return ok("已删除好友");
		case "/op/friend_requests/friend_list":
		case "/op/friend_requests/friend_applyList":
		case "/op/friend_requests/friend_query":
			for (User u : users.values())
				if (path.endsWith("list") ? me.friends.contains(u.uid)
						: path.endsWith("List") ? u.friends.contains(me.uid) && !me.friends.contains(u.uid)
						: u != me && (q.containsKey("name") && u.name.contains(q.get("name")) || q.containsKey("tel") && q.get("tel").equals(u.phone)))
					rows.add("<user>" + el("uid", u.uid) + el("name", u.name) + "</user>");
			return list(path.endsWith("List") ? "applyList" : "users", rows, q);
		case "/op/games/leaderboards/": {
			String board = board(q.get("leaderboard_id"));
			int score = Integer.parseInt(q.get("score"));
			boards.putIfAbsent(board, new HashMap<>());
			Integer best = boards.get(board).get(me.uid);
			if (best != null && best >= score)
				return ok("成绩已上传,最好成绩仍是" + best);
			boards.get(board).put(me.uid, score);
			news.add(new String[] { me.uid, me.name + " 在排行榜" + board + "得了" + score + "分" });
			return ok("成绩已上传,排名第" + rank(boards.get(board), me.uid));
		}
		case "/op/user/update_userCfg":
			for (String[] cfg : CONFIG)
				if (cfg[0].equals(q.get("config_id"))) {
					me.config.put(cfg[0], q.get("config_value"));
					return ok("设置已保存");
				}
			return status(2, "没有这项设置");
		case "/op/games/challenger/user_sponsor_challenge": {
			User t = users.get(q.get("by_challenger_uid"));
			if (t == null || t == me)
				return status(2, "用户不存在");
			c = new Challenge();
			c.id = "" + ++ids;
			c.sponsor = me.uid;
			c.target = t.uid;
			c.board = board(q.get("g_leaderboard_id"));
			c.content = me.name + " 挑战 " + t.name;
			challenges.add(c);
			news.add(new String[] { me.uid, c.content });
			return "<response><status>0</status><message>挑战已发起</message>" + challenge(c) + "</response>";
		}
		case "/op/games/challenger/upload_challenge_score":
			if (c == null || !c.sponsor.equals(me.uid) && !c.target.equals(me.uid))
				return status(2, "挑战不存在");
			c.scores.merge(me.uid, Integer.valueOf(q.get("challenge_score")), Math::max);
			return "<response><status>0</status><message>挑战成绩已上传</message><user>"
					+ el("challengeScore", c.scores.get(me.uid)) + el("challengeRank", rank(c.scores, me.uid)) + "</user></response>";
		case "/op/games/challenger/delete_challenger":
			if (c == null || !c.sponsor.equals(me.uid))
				return status(2, "挑战不存在");
			challenges.remove(c);
			return ok("挑战已删除");
		case "/op/games/challenger/user_challenger": {
			int won = 0, lost = 0;
			for (Challenge ch : challenges)
				if (ch.scores.containsKey(me.uid) && ch.scores.size() > 1) {
					if (rank(ch.scores, me.uid) == 1)
						won++;
					else
						lost++;
				}
			return "<userChallengerResponse><status>0</status>" + el("victoryNum", won) + el("failureNum", lost)
					+ el("ratio", (won + lost == 0 ? 0 : won * 100 / (won + lost)) + "%") + el("honorPoints", won * 10)
					+ "</userChallengerResponse>";
		}
		case "/op/games/challenger/my_challenge_list":
		case "/op/games/challenger/my_challenge_exp":
			for (Challenge ch : challenges)
				if ((ch.sponsor.equals(me.uid) || ch.target.equals(me.uid))
						&& (path.endsWith("list") || ch.scores.containsKey(me.uid)))
					rows.add(challenge(ch));
			return list("challengers", rows, q);
		case "/op/games/challenger/challenge_situation":
			if (c == null)
				return status(2, "挑战不存在");
			for (String uid : ranked(c.scores, null))
				rows.add("<challengeUser>" + el("uid", uid) + el("name", users.get(uid).name)
						+ el("challengeScore", c.scores.get(uid)) + el("challengeRank", rank(c.scores, uid)) + "</challengeUser>");
			return list("users", rows, q);
		case "/op/games/leaderboards/high_scores":
			return list("highScores", scores(board(q.get("leaderboard_id")), null), q);
		case "/op/games/leaderboards/friends_scores":
			return list("highScores", scores("1", me), q);
		case "/op/games/leaderboards/game_type_leaderboard_list":
			if (boards.size() == 1)
				return list("highScores", scores("1", null), q).replace("<response>", "<response><leaderboardResponse>")
						.replace("</response>", "</leaderboardResponse></response>");
			for (String id : boards.keySet())
				rows.add("<leaderboard leaderboardId=\"" + id + "\" parent=\"0\">" + el("title", "排行榜" + id) + el("type", 1) + "</leaderboard>");
			return "<response><gameLeaderboardListResponse><status>0</status>" + String.join("", rows)
					+ "</gameLeaderboardListResponse></response>";
		case "/op/games/leaderboards/game_levels":
			for (String id : boards.keySet())
				rows.add("<levels>" + el("title", "排行榜" + id) + el("leaderboardId", id) + "</levels>");
			return list("levelList", rows, q);
		case "/op/games/game_movement":
		case "/op/games/friend_movement":
		case "/op/games/user_movement":
			for (int i = news.size() - 1; i >= 0; i--) {
				String uid = news.get(i)[0];
				if (path.startsWith("/op/games/game") || path.startsWith("/op/games/user") && uid.equals(q.get("uid"))
						|| path.startsWith("/op/games/friend") && me.friends.contains(uid))
					rows.add("<movement>" + el("uid", uid) + el("name", users.get(uid).name) + el("message", news.get(i)[1]) + "</movement>");
			}
			return list("movements", rows, q);
		case "/op/games/user_game_list":
			if (users.containsKey(q.get("uid")))
				rows.add("<userGame>" + el("productName", "卡丁车") + el("userNum", users.size()) + "</userGame>");
			return list("gameList", rows, q);
		case "/op/games/gameStore/recommended_game_list": // the store holds no other game
			return list("gameList", rows, q);
		case "/op/games/achievements": {
			boolean[] got = achieved(me);
			for (int i = 0; i < got.length; i++)
				rows.add("<achievement>" + el("title", ACHIEVEMENTS[i][0]) + el("description", ACHIEVEMENTS[i][1])
						+ el("feint", 10) + el("isUnlocked", got[i]) + "</achievement>");
			return list("achievements", rows, q);
		}
		case "/op/games/achievement/achievement_leaderboard": {
			Map<String, Integer> counts = new HashMap<>();
			for (User u : users.values()) {
				int n = 0;
				for (boolean b : achieved(u))
					n += b ? 1 : 0;
				counts.put(u.uid, n);
			}
			for (String uid : ranked(counts, "1".equals(q.get("friend_flag")) ? me : null))
				rows.add("<user>" + el("uid", uid) + el("name", users.get(uid).name) + el("rank", rank(counts, uid))
						+ el("achievementNum", counts.get(uid)) + "</user>");
			return list("users", rows, q);
		}
		case "/op/message/receive_messages":
		case "/op/message/user_sys_msgList":
			boolean system = path.endsWith("msgList");
			for (int i = messages.size() - 1; i >= 0; i--) {
				String[] m = messages.get(i);
				if (system ? m[1].isEmpty() && m[2].equals(me.uid) && (q.containsKey("all_flag") || m[5].equals("0"))
						: m[2].equals(me.uid) || m[1].equals(me.uid))
					rows.add("<message>" + el("msgid", m[0]) + (m[1].isEmpty() ? "" : el("msgfromid", m[1]))
							+ el("msgfrom", m[1].isEmpty() ? "系统" : users.get(m[1]).name) + el("content", m[3])
							+ el("dateline", m[4]) + el("status", m[1].equals(me.uid) ? "1" : m[5]) + "</message>");
			}
			String answer = list("messages", rows, q);
			for (String[] m : messages)
				if (m[2].equals(me.uid))
					m[5] = "1";
			return answer;
		case "/op/message/delete_message":
			for (String[] m : messages)
				if (m[0].equals(q.get("msgid")) && (m[1].equals(me.uid) || m[2].equals(me.uid))) {
					messages.remove(m);
					return ok("消息已删除");
				}
			return status(2, "消息不存在");
		case "/op/user/user_cfgDetails_list":
			for (String[] cfg : CONFIG)
				rows.add("<cfgDetails>" + el("configId", cfg[0]) + el("configName", cfg[1])
						+ el("configValue", me.config.getOrDefault(cfg[0], "1")) + "</cfgDetails>");
			return list("cfgList", rows, q);
		case "/op/games/product_module_list":
			String modules = "";
			for (String m : new String[] { "leaderboard", "achievement", "challenger", "friend", "message", "stroll", "userAccount" })
				modules += el(m, true);
			return "<response><status>0</status>" + modules + "</response>";
		}
		return status(404, "没有这个接口");
	}

	/** A new player with a welcome message from the system. */
	User register(String name, String phone) {
		User u = new User();
		u.uid = "" + ++ids;
		u.ub = Long.toHexString(Double.doubleToLongBits(Math.random()));
		u.name = name;
		u.phone = phone;
		users.put(u.uid, u);
		messages.add(new String[] { "" + ++ids, "", u.uid, "欢迎来到游戏圈圈", now(), "0" });
		return u;
	}

	private boolean[] achieved(User u) {
		boolean score = false, sent = false, sponsored = false;
		for (Map<String, Integer> b : boards.values())
			score |= b.containsKey(u.uid);
		for (String[] m : messages)
			sent |= m[1].equals(u.uid);
		for (Challenge ch : challenges)
			sponsored |= ch.sponsor.equals(u.uid);
		return new boolean[] { score, !u.friends.isEmpty(), sent, sponsored };
	}

	private String board(String id) {
		return id == null || id.isEmpty() ? "1" : id;
	}

	/** uids by score, best first; only the player and the player's friends when of is given. */
	private List<String> ranked(Map<String, Integer> scores, User of) {
		List<String> uids = new ArrayList<>();
		for (String uid : scores.keySet())
			if (of == null || of.uid.equals(uid) || of.friends.contains(uid))
				uids.add(uid);
		uids.sort((a, b) -> scores.get(b) - scores.get(a));
		return uids;
	}

	private int rank(Map<String, Integer> scores, String uid) {
		return ranked(scores, null).indexOf(uid) + 1;
	}

	private List<String> scores(String board, User of) {
		List<String> rows = new ArrayList<>();
		Map<String, Integer> b = boards.getOrDefault(board, new HashMap<>());
		List<String> uids = ranked(b, of);
		for (int i = 0; i < uids.size(); i++)
			rows.add("<highScore>" + el("uid", uids.get(i)) + el("name", users.get(uids.get(i)).name) + el("rank", i + 1)
					+ el("score", b.get(uids.get(i))) + "</highScore>");
		return rows;
	}

	private String challenge(Challenge c) {
		return "<challenger>" + el("challengerId", c.id) + el("content", c.content) + el("challengerUid", c.sponsor)
				+ el("challengerType", 0) + el("leaderboardId", c.board) + "</challenger>";
	}

	/** The page asked for (pageNo, pageSize) of rows inside a container that carries the paging. */
	private static String list(String tag, List<String> rows, Map<String, String> q) {
		int size = Math.max(1, Integer.parseInt(q.getOrDefault("pageSize", "10")));
		int pages = Math.max(1, (rows.size() + size - 1) / size);
		int page = Math.min(pages, Math.max(1, Integer.parseInt(q.getOrDefault("pageNo", "1"))));
		return "<response><status>0</status><" + tag + " pagecount=\"" + pages + "\" currentPage=\"" + page + "\">"
				+ String.join("", rows.subList((page - 1) * size, Math.min(rows.size(), page * size))) + "</" + tag + "></response>";
	}

	private static String ok(String message) {
		return status(0, message);
	}

	private static String status(int status, String message) {
		return "<response><status>" + status + "</status>" + el("message", message) + "</response>";
	}

	private static String el(String tag, Object value) {
		return "<" + tag + ">" + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String sign(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((SECRET + "&").getBytes("UTF-8"), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
