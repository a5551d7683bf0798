/*
 * Stand-in for the app's backend server (the one at ConfigUtil.WEB_URL), which is not to be had.
 * A small working replacement on the JDK's HTTP server, read off the app's callers: user_api.do,
 * help_me_api.do and comment_api.do (one method per formAction), the reply page, the invitation
 * page and uploaded pictures. Data is kept in memory as JSONObjects; the help-centre questions come from
 * questions.json beside it; the SMS code is printed on the console instead of being sent.
 * Start: java backend.Backend [port] (default 8080), or Backend.start(0) from a test.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend implements HttpHandler {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final BigDecimal HALF = new BigDecimal("0.5"); // one coupon
	private static final int SIGN_SCORE = 5; // score for a daily sign-in
	private static final String[] USER_EDITABLE = { "password", "nick", "sex", "mobile", "audiTorname" };
	private static final String[] HELP_FIELDS = { "content", "address", "lat", "lon", "remark3", "startTime", "endTime" };

	private record Code(String code, long until) {}

	private final HttpServer server;
	private final Map<String, List<JSONObject>> tables = new HashMap<>();
	private final Map<String, Code> codes = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Random random = new Random();
	private long ids;

	private Backend(HttpServer server) throws IOException, JSONException {
		this.server = server;
		try (InputStream s = Backend.class.getResourceAsStream("/questions.json")) {
			if (s == null)
				throw new IOException("questions.json is not on the class path");
			JSONArray a = new JSONArray(new String(s.readAllBytes(), UTF_8));
			for (int i = 0; i < a.length(); i++)
				t("questions").add(a.getJSONObject(i));
		}
	}

	/** Starts on 127.0.0.1 at the port (0 = a free one). */
	public static Backend start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		Backend b;
		try {
			b = new Backend(server);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		server.createContext("/", b);
		server.start();
		return b;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(b.url());
	}

	// ---- inspection (the server's own records, live) ----

	/** The stored user, or null. */
	public synchronized JSONObject user(String id) {
		return byId("users", id);
	}

	/** The phone's live SMS code, or null when none or expired. */
	public synchronized String codeFor(String phone) {
		Code c = codes.get(phone);
		return c == null || c.until < System.currentTimeMillis() ? null : c.code;
	}

	/** The records of a table: users, helpMes, helpUsers, takeBacks, coupons, signs, withdraws,
	 * moneyLogs, des, services, comments, faqs, questions. */
	public synchronized List<JSONObject> table(String name) {
		return new ArrayList<>(t(name));
	}

	// ---- HTTP ----

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String action = q.getOrDefault("formAction", "");
			if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8))) {
				String name = path.substring(8);
				send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", uploads.get(name));
			} else if (path.equals("/com/qrcode.jsp")) {
				send(ex, 200, "text/html; charset=utf-8", qrcode(q.getOrDefault("id", "")).getBytes(UTF_8));
			} else if (path.equals("/help_me_api.do") && action.equals("getUserService")) {
				send(ex, 200, "text/html; charset=utf-8", replies(q.getOrDefault("helpId", "")).getBytes(UTF_8));
			} else {
				String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
				JSONObject in = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
				Object out = dispatch(path + "?" + action, in);
				if (out == this)
					send(ex, 404, "text/plain; charset=utf-8", ("no such action: " + path + "?" + action).getBytes(UTF_8));
				else
					send(ex, 200, "application/json; charset=utf-8", String.valueOf(out).getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
		}
	}

	/** The answer: a JSONObject, a JSONArray, null (answered as "null"), or this for an unknown action. */
	private Object dispatch(String key, JSONObject in) throws JSONException {
		switch (key) {
		case "/user_api.do?getCheckCode": return getCheckCode(in);
		case "/user_api.do?checkCode": return checkCode(in);
		case "/user_api.do?register": return register(in);
		case "/user_api.do?checkLogin": return checkLogin(in);
		case "/user_api.do?getUser": return user(in.optString("id"));
		case "/user_api.do?update": return update(in);
		case "/user_api.do?getUserDiscount": return getUserDiscount(in);
		case "/user_api.do?getCouponsList": return getCouponsList(in);
		case "/user_api.do?updateDes": return updateDes(in);
		case "/user_api.do?signIn": return signIn(in);
		case "/user_api.do?getSignIn": return getSignIn(in);
		case "/user_api.do?getSignRanking": return getSignRanking(in);
		case "/user_api.do?withdraw": return withdraw(in);
		case "/user_api.do?getMoneyLog": return getMoneyLog(in);
		case "/user_api.do?uploadHead": return uploadHead(in);
		case "/user_api.do?getVersion": return getVersion();
		case "/help_me_api.do?save": return save(in);
		case "/help_me_api.do?getHelpMe": return getHelpMe(in);
		case "/help_me_api.do?delHelpMe": return delHelpMe(in);
		case "/help_me_api.do?helpUser": return helpUser(in);
		case "/help_me_api.do?getHelpUser": return getHelpUser(in);
		case "/help_me_api.do?updateHelpUser": return updateHelpUser(in);
		case "/help_me_api.do?pay": return pay(in);
		case "/help_me_api.do?getQuestionList": return list("questions", "columnId", in.optString("columnId"), false);
		case "/help_me_api.do?addUserService": return addUserService(in);
		case "/comment_api.do?add": return addComment(in);
		case "/comment_api.do?getCommentList": return list("comments", "userId", in.optString("userId"), true);
		case "/comment_api.do?addFaq": return add("faqs", take(in, new JSONObject(), "faqInfo", "createBy").put("createTime", now()));
		default: return this;
		}
	}

	// ---- user_api.do ----

	private Object getCheckCode(JSONObject in) throws JSONException {
		String phone = in.optString("phone");
		JSONObject u = find("users", "userName", phone);
		boolean forget = "1".equals(in.optString("forgetFlag"));
		// registering needs a new phone, resetting the password a known one
		if (forget ? u == null : u != null)
			return new JSONObject().put("id", "-1");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, new Code(code, System.currentTimeMillis() + 10 * 60 * 1000));
		System.out.println("[backend] SMS to " + phone + ": 验证码 " + code);
		JSONObject out = new JSONObject().put("phone", phone);
		return forget ? out.put("createBy", u.getString("id")) : out;
	}

	private Object checkCode(JSONObject in) throws JSONException {
		String phone = in.optString("phone");
		if (!in.optString("id").equals(codeFor(phone)))
			return new JSONObject().put("id", "-1").put("phone", phone);
		return new JSONObject().put("id", "1").put("phone", phone);
	}

	private Object register(JSONObject in) throws JSONException {
		String name = in.optString("userName");
		if (name.isEmpty() || find("users", "userName", name) != null)
			return new JSONObject();
		JSONObject u = take(in, new JSONObject(), "userName", "mobile", "nick", "audiTorname", "password");
		for (String k : new String[] { "remark", "photoUrl", "sex", "mobileFlag", "s4" })
			u.put(k, "");
		for (String k : new String[] { "money", "freezeMoney", "score", "qiuzhiCount", "zhurenCount", "fanhuiCount" })
			u.put(k, "0");
		u.put("regTime", now()).put("userType", "1").put("audiTorid", inviteCode());
		add("users", u);
		String end = LocalDateTime.now().plusDays(30).format(TIME);
		for (int i = 0; i < 3; i++)
			add("coupons", new JSONObject().put("userId", u.get("id")).put("couponsEnd", end).put("status", "1"));
		return u;
	}

	private Object checkLogin(JSONObject in) throws JSONException {
		JSONObject u = find("users", "userName", in.optString("userName"));
		if (u == null || !u.optString("password").equals(in.optString("password")))
			return new JSONObject();
		return u.put("s4", in.optString("s4"));
	}

	private Object update(JSONObject in) throws JSONException {
		JSONObject u = user(in.optString("id"));
		if (u == null)
			return null;
		if ("chongzhi".equals(in.optString("s10"))) { // recharge paid through the pay SDK
			BigDecimal cash = money(in.optString("s2"));
			addMoney(u, "money", cash);
			log(u, "recharge", cash, "充值");
			return u;
		}
		String code = in.optString("audiTorname");
		if (!code.isEmpty() && !code.equals(u.optString("audiTorname")) && find("users", "audiTorid", code) == null)
			return copy(u).put("s10", "-1"); // no such invitation code
		// only what the screens edit; money, score and counts are the server's
		return take(in, u, USER_EDITABLE);
	}

	private Object getUserDiscount(JSONObject in) throws JSONException {
		JSONObject u = user(in.optString("id"));
		return u == null ? null : copy(u).put("remark", String.valueOf(coupons(u.getString("id")).size()));
	}

	private Object getCouponsList(JSONObject in) {
		return new JSONArray(coupons(in.optString("id")));
	}

	private Object updateDes(JSONObject in) throws JSONException {
		String uid = in.optString("userid");
		JSONObject u = user(uid);
		if (u == null)
			return null;
		JSONObject d = find("des", "userid", uid);
		if (d == null)
			d = add("des", new JSONObject().put("userid", uid));
		boolean came = false;
		for (String k : new String[] { "realname", "idcard", "open1", "open2" }) {
			if (!in.optString(k).isEmpty()) {
				d.put(k, in.getString(k));
				came = true;
			}
		}
		if (!came)
			return d;
		u.put("mobileFlag", "0"); // under review
		return copy(d).put("s7", "提交成功，等待审核");
	}

	private Object signIn(JSONObject in) throws JSONException {
		JSONObject u = user(in.optString("id"));
		if (u == null)
			return null;
		if (signDays(u.getString("id")).contains(today()))
			return copy(u).put("s10", "今天已经签到过了");
		add("signs", new JSONObject().put("userId", u.get("id")).put("timeLog", today()));
		u.put("score", String.valueOf(num(u.optString("score")) + SIGN_SCORE));
		return copy(u).put("s10", "签到成功，积分+" + SIGN_SCORE);
	}

	private Object getSignIn(JSONObject in) throws JSONException {
		return list("signs", "userId", in.optString("userId"), false);
	}

	private Object getSignRanking(JSONObject in) throws JSONException {
		String id = in.optString("userId");
		int mine = streak(id), rank = 1;
		for (JSONObject u : t("users"))
			if (streak(u.getString("id")) > mine)
				rank++;
		return new JSONObject().put("userId", id).put("continuityCount", String.valueOf(mine)).put("rank", rank);
	}

	private Object withdraw(JSONObject in) throws JSONException {
		JSONObject u = user(in.optString("createBy"));
		BigDecimal cash = money(in.optString("cash"));
		if (u == null || cash.signum() <= 0 || cash.compareTo(money(u.optString("money"))) > 0)
			return new JSONObject();
		freeze(u, cash); // held until paid out
		JSONObject w = take(in, new JSONObject(), "bank", "bankCode", "phone", "createBy", "status");
		add("withdraws", w.put("cash", plain(cash)).put("createTime", now()));
		log(u, "withdraw", cash.negate(), "提现");
		return w;
	}

	private Object getMoneyLog(JSONObject in) throws JSONException {
		return list("moneyLogs", "userId", in.optString("id"), true);
	}

	private Object uploadHead(JSONObject in) throws JSONException {
		JSONObject u = user(in.optString("id"));
		if (u == null)
			return null;
		byte[] img = Base64.getMimeDecoder().decode(in.optString("s3"));
		boolean png = img.length > 3 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
		String name = "head" + u.getString("id") + "_" + (++ids) + (png ? ".png" : ".jpg");
		uploads.put(name, img);
		return u.put("photoUrl", url() + "/upload/" + name);
	}

	private Object getVersion() throws JSONException {
		return new JSONObject().put("versionName", System.getProperty("backend.version", "1.0"))
				.put("url", System.getProperty("backend.download", url() + "/download"));
	}

	// ---- help_me_api.do ----

	private Object save(JSONObject in) throws JSONException {
		BigDecimal cash = money(in.optString("cash"));
		if (in.optString("id").isEmpty()) {
			JSONObject u = user(in.optString("createBy"));
			if (u == null)
				return new JSONObject();
			JSONObject h = take(in, new JSONObject(), HELP_FIELDS).put("helpMeType", in.optString("helpMeType"));
			h.put("cash", plain(cash)).put("createBy", u.get("id")).put("createTime", or(in, "createTime", now()))
					.put("status", "1").put("title", "");
			if ("1".equals(h.getString("helpMeType")) && !freeze(u, cash))
				return new JSONObject().put("remark1", "-1");
			mobileFrom(in, u);
			return decorate(add("helpMes", h));
		}
		JSONObject h = byId("helpMes", in.optString("id"));
		if (h == null || !h.getString("createBy").equals(in.optString("createBy")) || !"1".equals(h.getString("status")))
			return new JSONObject();
		if (!in.optString("cash").isEmpty()) {
			if ("1".equals(h.getString("helpMeType")) && !freeze(user(h.getString("createBy")), cash.subtract(money(h.getString("cash")))))
				return new JSONObject().put("remark1", "-1");
			h.put("cash", plain(cash));
		}
		take(in, h, HELP_FIELDS);
		mobileFrom(in, user(h.getString("createBy")));
		return decorate(h);
	}

	private Object getHelpMe(JSONObject in) throws JSONException {
		if (!in.optString("id").isEmpty()) {
			JSONObject h = byId("helpMes", in.optString("id"));
			return h == null ? null : decorate(h);
		}
		String type = in.optString("helpMeType"), status = in.optString("status"), by = in.optString("createBy");
		String content = in.optString("content"), address = in.optString("address");
		boolean mine = "all".equals(in.optString("remark4")), current = "true".equals(in.optString("remark1"));
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject h : t("helpMes")) {
			if (!type.isEmpty() && !type.equals(h.getString("helpMeType")) || !status.isEmpty() && !status.equals(h.getString("status")))
				continue;
			if (!by.isEmpty() && !by.equals(h.getString("createBy")) && !(mine && by.equals(h.getString("title"))))
				continue;
			if (current && past(h))
				continue;
			if ((!content.isEmpty() || !address.isEmpty()) && !(contains(h, "content", content) || contains(h, "address", address)))
				continue;
			found.add(h);
		}
		// newest first, by createTime or by startTime when that one is sent as "sort"
		String key = "sort".equals(in.optString("startTime")) ? "startTime" : "createTime";
		found.sort(Comparator.comparing((JSONObject h) -> h.optString(key)).thenComparing(h -> Long.parseLong(h.optString("id"))));
		Collections.reverse(found);
		// page N skips N pages of 10; none or "0" is the first page
		JSONArray out = new JSONArray();
		for (int i = Math.max(num(in.optString("page")), 0) * 10, n = 0; i < found.size() && n < 10; i++, n++)
			out.put(decorate(found.get(i)));
		return out;
	}

	private Object delHelpMe(JSONObject in) throws JSONException {
		JSONObject h = byId("helpMes", in.optString("id"));
		if (h == null)
			return null;
		boolean frozen = "1".equals(h.getString("helpMeType")) ? !"0".equals(h.getString("status")) : "9".equals(h.getString("status"));
		if (frozen)
			freeze(payer(h), money(h.getString("cash")).negate());
		t("helpMes").remove(h);
		return decorate(h);
	}

	private Object helpUser(JSONObject in) throws JSONException {
		JSONObject h = byId("helpMes", in.optString("helpId"));
		String who = in.optString("createBy");
		JSONObject u = user(who);
		if (h == null || u == null)
			return refuse("任务不存在");
		if (!"1".equals(h.getString("status")) || past(h))
			return refuse("任务已不能申请");
		if (who.equals(h.getString("createBy")))
			return refuse("不能申请自己发布的任务");
		for (JSONObject x : t("helpUsers"))
			if (x.getString("helpId").equals(h.getString("id")) && x.getString("createBy").equals(who))
				return refuse("您已经申请过了");
		if ("2".equals(h.getString("helpMeType")) && money(u.optString("money")).compareTo(money(h.getString("cash"))) < 0)
			return refuse("账户余额不足");
		JSONObject a = new JSONObject().put("helpId", h.get("id")).put("createBy", who)
				.put("createTime", or(in, "createTime", now())).put("phone", in.optString("phone"));
		return add("helpUsers", a);
	}

	private Object getHelpUser(JSONObject in) throws JSONException {
		JSONObject h = byId("helpMes", in.optString("helpId"));
		JSONObject author = h == null ? null : user(h.getString("createBy"));
		JSONArray out = new JSONArray();
		for (JSONObject x : t("helpUsers")) {
			if (!x.getString("helpId").equals(in.optString("helpId")))
				continue;
			JSONObject o = copy(x), u = user(x.getString("createBy"));
			if (u != null)
				o.put("userNick", nick(u)).put("photoUrl", u.optString("photoUrl")).put("userScore", u.optString("score"));
			if (author != null)
				o.put("jsUserNick", nick(author)).put("jsPhotoUrl", author.optString("photoUrl")).put("userId", author.optString("mobile"));
			out.put(o);
		}
		return out;
	}

	private Object updateHelpUser(JSONObject in) throws JSONException {
		if ("J".equals(in.optString("remark1"))) { // the author accepts an application
			JSONObject x = byId("helpUsers", in.optString("id"));
			JSONObject h = x == null ? null : byId("helpMes", x.getString("helpId"));
			if (h == null || !"1".equals(h.getString("status")) || !in.optString("upBy").equals(h.getString("createBy")))
				return new JSONObject().put("id", "-2");
			if ("2".equals(h.getString("helpMeType")) && !freeze(user(x.getString("createBy")), money(h.getString("cash"))))
				return new JSONObject().put("id", "-2");
			h.put("status", "9").put("title", x.getString("createBy"));
			return x.put("upBy", in.optString("upBy")).put("upTime", or(in, "upTime", now()));
		}
		// take-back by the one taking part ("S") or the author ("F")
		JSONObject h = byId("helpMes", in.optString("helpId"));
		String who = in.optString("createBy");
		if (h == null || !"9".equals(h.getString("status")) || !who.equals(h.getString("createBy")) && !who.equals(h.getString("title")))
			return new JSONObject().put("id", "-2");
		int today = 0;
		for (JSONObject b : t("takeBacks"))
			if (b.getString("createBy").equals(who) && b.getString("createTime").startsWith(today()))
				today++;
		if (today >= 3)
			return new JSONObject().put("id", "-1");
		if ("2".equals(h.getString("helpMeType"))) // an offer's price was frozen from the one taking part
			freeze(payer(h), money(h.getString("cash")).negate());
		h.put("status", "1").put("title", "");
		count(user(who), "fanhuiCount");
		return add("takeBacks", new JSONObject().put("helpId", h.get("id")).put("createBy", who)
				.put("remark1", in.optString("remark1")).put("createTime", now()));
	}

	private Object pay(JSONObject in) throws JSONException {
		JSONObject h = byId("helpMes", in.optString("id"));
		if (h == null)
			return null;
		if (!"9".equals(h.getString("status")))
			return decorate(h).put("remark1", "-1");
		boolean request = "1".equals(h.getString("helpMeType"));
		JSONObject payer = payer(h), payee = user(h.getString(request ? "title" : "createBy"));
		BigDecimal price = money(h.getString("cash"));
		List<JSONObject> usable = coupons(payer.getString("id"));
		int n = Math.min(Math.min(num(in.optString("discount")), 3), usable.size());
		n = Math.max(0, Math.min(n, price.divide(HALF, 0, RoundingMode.DOWN).intValue()));
		BigDecimal paid = price.subtract(HALF.multiply(BigDecimal.valueOf(n)));
		for (int i = 0; i < n; i++)
			usable.get(i).put("status", "0");
		freeze(payer, price.negate());
		addMoney(payer, "money", paid.negate());
		addMoney(payee, "money", paid);
		h.put("status", "0");
		count(payer, "qiuzhiCount");
		count(payee, "zhurenCount");
		log(payer, "pay", paid.negate(), "支付辛苦费");
		log(payee, "paid", paid, "收到辛苦费");
		return decorate(h);
	}

	private Object addUserService(JSONObject in) throws JSONException {
		return add("services", take(in, new JSONObject(), "servicename", "createBy", "categoryid").put("createTime", now()));
	}

	// ---- comment_api.do ----

	private Object addComment(JSONObject in) throws JSONException {
		JSONObject c = take(in, new JSONObject().put("stars", "0"), "commentId", "commentTitle", "commentInfo", "stars", "createBy", "userId");
		add("comments", c.put("createTime", now()));
		JSONObject u = user(c.optString("userId"));
		if (u != null)
			u.put("score", String.valueOf(num(u.optString("score")) + num(c.optString("stars"))));
		return c;
	}

	// ---- pages ----

	private String replies(String helpId) throws JSONException {
		StringBuilder b = new StringBuilder();
		for (JSONObject s : t("services")) {
			if (!s.getString("categoryid").equals(helpId))
				continue;
			JSONObject u = user(s.optString("createBy"));
			b.append("<div class=\"reply\"><b>").append(esc(u == null ? "匿名" : nick(u))).append("</b> <small>")
					.append(esc(s.getString("createTime"))).append("</small><p>").append(esc(s.optString("servicename"))).append("</p></div>\n");
		}
		return page("回复", b.length() == 0 ? "<p>暂无回复</p>" : b.toString());
	}

	private String qrcode(String id) {
		JSONObject u = user(id);
		String download = System.getProperty("backend.download", url() + "/download");
		return page("邀请", "<h3>5i帮 · 邻里互助</h3>\n<p>身边的人帮你，你也帮身边的人。</p>\n"
				+ (u == null ? "" : "<p>我的邀请码：<b>" + esc(u.optString("audiTorid")) + "</b>，注册时填写。</p>\n")
				+ "<p><a href=\"" + esc(download) + "\">下载 5i帮</a></p>");
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ title + "</title></head><body>\n" + body + "\n</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- helpers ----

	private List<JSONObject> t(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	private JSONObject add(String table, JSONObject o) throws JSONException {
		t(table).add(o.put("id", String.valueOf(++ids)));
		return o;
	}

	private JSONObject find(String table, String key, String value) {
		if (value == null || value.isEmpty())
			return null;
		for (JSONObject o : t(table))
			if (value.equals(o.optString(key)))
				return o;
		return null;
	}

	private JSONObject byId(String table, String id) {
		return find(table, "id", id);
	}

	/** The records whose key is value, oldest first or newest first. */
	private JSONArray list(String table, String key, String value, boolean newestFirst) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : t(table))
			if (value.equals(o.optString(key)))
				out.add(o);
		if (newestFirst)
			Collections.reverse(out);
		return new JSONArray(out);
	}

	/** Copies the keys sent (and not empty) from in to to. */
	private static JSONObject take(JSONObject in, JSONObject to, String... keys) throws JSONException {
		for (String k : keys)
			if (!in.optString(k).isEmpty())
				to.put(k, in.getString(k));
		return to;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static String or(JSONObject in, String key, String fallback) {
		return in.optString(key).isEmpty() ? fallback : in.optString(key);
	}

	private static JSONObject refuse(String why) throws JSONException {
		return new JSONObject().put("remark1", why);
	}

	/** A HelpMe as answered: with its author's figures and the application and reply counts. */
	private JSONObject decorate(JSONObject h) throws JSONException {
		JSONObject o = copy(h), a = user(h.getString("createBy"));
		if (a != null)
			o.put("userNick", nick(a)).put("photoUrl", a.optString("photoUrl")).put("userScore", a.optString("score"))
					.put("mobileFlag", a.optString("mobileFlag")).put("userQiuzhuCount", a.optString("qiuzhiCount"))
					.put("userZhurenCount", a.optString("zhurenCount"));
		int applied = list("helpUsers", "helpId", h.getString("id"), false).length();
		int replies = list("services", "categoryid", h.getString("id"), false).length();
		return o.put("userId", String.valueOf(applied)).put("remark2", String.valueOf(replies))
				.put("userRedFlag", applied > 0 ? "1" : "0").put("replyRedFlag", replies > 0 ? "1" : "0");
	}

	/** Who pays and has the price frozen: a request's author, an offer's participant. */
	private JSONObject payer(JSONObject h) throws JSONException {
		return user(h.getString("1".equals(h.getString("helpMeType")) ? "createBy" : "title"));
	}

	private static boolean past(JSONObject h) {
		String end = h.optString("endTime");
		return !end.isEmpty() && end.compareTo(now()) < 0;
	}

	private static boolean contains(JSONObject h, String key, String text) {
		return !text.isEmpty() && h.optString(key).contains(text);
	}

	private static String nick(JSONObject u) {
		return u.optString("nick").isEmpty() ? u.optString("userName") : u.optString("nick");
	}

	/** A phone typed on the save dialog (sent as userNick) becomes the author's mobile. */
	private static void mobileFrom(JSONObject in, JSONObject u) throws JSONException {
		if (u != null && in.optString("userNick").matches("1\\d{10}"))
			u.put("mobile", in.getString("userNick"));
	}

	/** Moves amount from money to freezeMoney (a negative amount releases); false when money is short. */
	private static boolean freeze(JSONObject u, BigDecimal amount) throws JSONException {
		if (u == null || money(u.optString("money")).compareTo(amount) < 0)
			return false;
		addMoney(u, "money", amount.negate());
		addMoney(u, "freezeMoney", amount);
		return true;
	}

	private static void addMoney(JSONObject u, String key, BigDecimal amount) throws JSONException {
		u.put(key, plain(money(u.optString(key)).add(amount)));
	}

	private static void count(JSONObject u, String key) throws JSONException {
		u.put(key, String.valueOf(num(u.optString(key)) + 1));
	}

	private void log(JSONObject u, String type, BigDecimal cash, String remark) throws JSONException {
		add("moneyLogs", new JSONObject().put("userId", u.get("id")).put("type", type).put("cash", plain(cash))
				.put("remark", remark).put("createTime", now()));
	}

	/** The user's coupons still good, soonest to end first. */
	private List<JSONObject> coupons(String userId) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : t("coupons"))
			if (userId.equals(c.optString("userId")) && "1".equals(c.optString("status")) && c.optString("couponsEnd").compareTo(now()) > 0)
				out.add(c);
		out.sort(Comparator.comparing(c -> c.optString("couponsEnd")));
		return out;
	}

	private Set<String> signDays(String userId) {
		Set<String> days = new HashSet<>();
		for (JSONObject s : t("signs"))
			if (userId.equals(s.optString("userId")))
				days.add(s.optString("timeLog"));
		return days;
	}

	/** Days signed in a row up to today (or up to yesterday while today is still open). */
	private int streak(String userId) {
		Set<String> days = signDays(userId);
		LocalDate d = LocalDate.now();
		if (!days.contains(d.toString()))
			d = d.minusDays(1);
		int n = 0;
		for (; days.contains(d.toString()); d = d.minusDays(1))
			n++;
		return n;
	}

	private String inviteCode() {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code;
		do {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 4; i++)
				b.append(chars.charAt(random.nextInt(chars.length())));
			code = b.toString();
		} while (find("users", "audiTorid", code) != null);
		return code;
	}

	private static BigDecimal money(String s) {
		try {
			return s == null || s.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/** Money as a plain decimal string: "12.5", "10", "0". */
	private static String plain(BigDecimal m) {
		return m.signum() == 0 ? "0" : m.stripTrailingZeros().toPlainString();
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static String today() {
		return LocalDate.now().toString();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
			}
		return q;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
