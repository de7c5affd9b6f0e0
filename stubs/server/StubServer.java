// Stands in for the app's server (api.example:9080 and the other *.example hosts): a plain JDK HttpServer that keeps its records in memory.
package sone.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stands in for the app's server (api.example and the other *.example hosts, see stubs/hosts).
 * Run alone: java -cp gson.jar stubs/server/StubServer.java [dataDir] [port]
 * (default data dir: stubs/server/data from the working directory, else data/ beside this file;
 * default port 9080, also -Dport=...).
 *
 * It keeps its records in memory, seeded at start from the data dir: each data/<table>.json is a
 * JSON array of records (users, goods, categories, orders, cart lines, ...). Per-user records carry
 * a userId and are picked by the request's header.userid (else by the token that login handed out).
 *
 * - POST /<method>[?sign=...]  runs the method on the records: reads select by the keys the app
 *   sends and page by page.pageIndex/pageSize; writes change what later reads show.
 * - POST /pay/notify (out_trade_no=<orderNo>): a payment provider says that an order or a
 *   repayment is paid, as its notification would; the billing stand-ins call it only when a
 *   test has set them to paid.
 * - POST /upload (multipart: part "file", field "pathName") stores the file in a temp dir and
 *   answers body {path: "http://upload-host.example:9080/upload/<pathName>/<name>"}.
 * - GET /<path> serves plain files from the data dir (images, update download) and the uploads.
 * Every call's method and request body is logged to stdout, and so is each SMS code it sends.
 *
 * Success code: header.code 100. The source never writes the success value; every code it does
 * check is an error in the 1xx series (103 goods off the shelf, 118-134 order/pay/repay refusals),
 * so 100 is the success code of that series. BaseActivity.CODE_SUCCESS uses the same value.
 * Other refusals answer code 1 with their message.
 */
public class StubServer {

	public static final int CODE_SUCCESS = 100;
	static final int CODE_REFUSED = 1;
	static final int CODE_UNKNOWN = 404;

	private static final String HOST = "http://api.example:9080/";
	private static final String UPLOAD_URL = "http://upload-host.example:9080/upload/";
	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	/** A method's answer: header code and message, body and page. */
	static class Answer {
		int code = CODE_SUCCESS;
		String msg;
		JsonElement body;
		JsonObject page;

		Answer(int code, String msg, Object body) {
			this.code = code;
			this.msg = msg;
			this.body = body instanceof JsonElement ? (JsonElement) body : GSON.toJsonTree(body);
		}
	}

	/** Thrown by a method to refuse the call. */
	static class Refusal extends RuntimeException {
		final Answer answer;

		Refusal(int code, String msg, Object body) {
			super(msg);
			answer = new Answer(code, msg, body);
		}
	}

	/** One call: its body, page and the logged-in user (null before login). */
	static class Call {
		JsonObject body;
		JsonObject page;
		JsonObject user;

		String s(String key) {
			return str(body, key);
		}

		/** Whether the request's {@code key} is empty (no filter) or equals the record's {@code field}. */
		boolean is(String key, JsonObject r, String field) {
			return s(key) == null || s(key).isEmpty() || s(key).equals(str(r, field));
		}

		JsonObject me() {
			if (user == null) {
				throw new Refusal(101, "登录已失效，请重新登录", null);
			}
			return user;
		}

		String userId() {
			return str(me(), "id");
		}
	}

	interface Method {
		Object run(Call c);
	}

	private final Map<String, List<JsonObject>> mTables = new HashMap<>();
	private final Map<String, Method> mMethods = new HashMap<>();
	private final Map<String, String> mForced = new HashMap<>();
	/** SMS codes by phone + "/" + type. */
	private final Map<String, String> mCodes = new HashMap<>();
	private final Random mRandom = new Random();
	private HttpServer mHttp;

	public static void main(String[] args) throws Exception {
		Path dataDir = args.length > 0 ? Paths.get(args[0]) : defaultDataDir();
		int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("port", 9080);
		start(dataDir, port);
		System.out.println("StubServer on 127.0.0.1:" + port + ", data " + dataDir.toAbsolutePath());
	}

	private static Path defaultDataDir() throws URISyntaxException {
		Path cwd = Paths.get("stubs/server/data");
		if (Files.isDirectory(cwd)) {
			return cwd;
		}
		// run as a source file: the data dir beside it
		Path src = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		return src.getParent().resolve("data");
	}

	/** Starts the stand-in in-process on the records of {@code dataDir}; stop it with {@link #stop()}. */
	public static StubServer start(Path dataDir, int port) throws IOException {
		StubServer s = new StubServer();
		final Path data = dataDir.toAbsolutePath().normalize();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(data, "*.json")) {
			for (Path f : files) {
				List<JsonObject> records = new ArrayList<>();
				for (JsonElement e : JsonParser.parseString(Files.readString(f)).getAsJsonArray()) {
					records.add(e.getAsJsonObject());
				}
				s.mTables.put(f.getFileName().toString().replace(".json", ""), records);
			}
		}
		s.methods();
		final Path uploads = Files.createTempDirectory("sone-upload");
		s.mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.mHttp.createContext("/", ex -> {
			try {
				s.handle(ex, data, uploads);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", new byte[0]);
			} finally {
				ex.close();
			}
		});
		s.mHttp.start();
		return s;
	}

	public void stop() {
		mHttp.stop(0);
	}

	/** The records of {@code table}, to read or change as the server's own staff would. */
	public synchronized List<JsonObject> table(String table) {
		return mTables.computeIfAbsent(table, t -> new ArrayList<>());
	}

	/** The record of {@code table} whose id is {@code id}, or null. */
	public synchronized JsonObject record(String table, String id) {
		return first(table, r -> id.equals(str(r, "id")));
	}

	/** Answers {@code method} with {@code json} from now on (null: runs the method again). */
	public synchronized void force(String method, String json) {
		if (json == null) {
			mForced.remove(method);
		} else {
			mForced.put(method, json);
		}
	}

	private void handle(HttpExchange ex, Path data, Path uploads) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = path.replaceAll("^/+", "");
		byte[] body = readAll(ex.getRequestBody());
		if ("GET".equals(ex.getRequestMethod())) {
			System.out.println("GET " + path);
			Path f = data.resolve(method).normalize();
			if (!f.startsWith(data) || !Files.isRegularFile(f)) {
				f = uploads.resolve(method.replaceFirst("^upload/", "")).normalize();
			}
			if (f.startsWith(data) || f.startsWith(uploads)) {
				if (Files.isRegularFile(f)) {
					send(ex, 200, contentType(f), Files.readAllBytes(f));
					return;
				}
			}
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		if ("upload".equals(method)) {
			upload(ex, body, uploads);
			return;
		}
		String text = new String(body, StandardCharsets.UTF_8);
		System.out.println("POST " + method + " " + text);
		if ("pay/notify".equals(method)) {
			String orderNo = URLDecoder.decode(text.replaceAll(".*out_trade_no=([^&]*).*", "$1"), StandardCharsets.UTF_8);
			send(ex, 200, "text/plain", (paid(orderNo) ? "success" : "fail").getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/json; charset=UTF-8", call(method, text).getBytes(StandardCharsets.UTF_8));
	}

	private synchronized String call(String method, String request) {
		Call c = new Call();
		JsonObject req = JsonParser.parseString(request).getAsJsonObject();
		c.body = req.has("body") && req.get("body").isJsonObject() ? req.getAsJsonObject("body") : new JsonObject();
		c.page = req.has("page") && req.get("page").isJsonObject() ? req.getAsJsonObject("page") : null;
		JsonObject header = req.has("header") && req.get("header").isJsonObject() ? req.getAsJsonObject("header") : new JsonObject();
		String userId = str(header, "userid");
		String token = str(header, "token");
		c.user = first("users", u -> userId != null ? userId.equals(str(u, "id")) : token != null && token.equals(str(u, "token")));
		boolean expired = c.user != null && !"user/login".equals(method) && !str(c.user, "token").equals(token);
		if (mForced.containsKey(method)) {
			return mForced.get(method);
		}
		Answer a;
		Method m = mMethods.get(method);
		try {
			if (m == null) {
				a = new Answer(CODE_UNKNOWN, "未知方法 " + method, null);
			} else if (expired) {
				// the user has logged in elsewhere since: that login's token is the valid one
				a = new Answer(101, "登录已失效，请重新登录", null);
			} else {
				Object result = m.run(c);
				a = result instanceof Answer ? (Answer) result : new Answer(CODE_SUCCESS, "成功", result);
			}
		} catch (Refusal r) {
			a = r.answer;
		}
		JsonObject out = new JsonObject();
		JsonObject h = new JsonObject();
		h.addProperty("token", c.user == null ? null : str(c.user, "token"));
		h.addProperty("code", a.code);
		h.addProperty("msg", a.msg);
		out.add("header", h);
		out.add("page", a.page == null ? JsonNull.INSTANCE : a.page);
		out.add("body", a.body == null ? JsonNull.INSTANCE : a.body);
		return GSON.toJson(out);
	}

	// ---- the methods ----

	private void on(String method, Method m) {
		mMethods.put(method, m);
	}

	private void methods() {
		account();
		catalogue();
		content();
		shopping();
		orders();
		credit();
	}

	private void account() {
		on("user/login", c -> {
			JsonObject u = first("users", r -> c.s("phone") != null && c.s("phone").equals(str(r, "phone")));
			if (u == null || !str(u, "password").equals(c.s("password"))) {
				throw new Refusal(CODE_REFUSED, "用户名或密码错误", null);
			}
			c.user = u;
			return new Answer(CODE_SUCCESS, "登录成功", userView(u));
		});
		on("code/send", c -> {
			boolean registered = first("users", u -> str(u, "phone").equals(c.s("phone"))) != null;
			if ("3".equals(c.s("type")) && registered) {
				throw new Refusal(CODE_REFUSED, "该手机号已注册", null);
			}
			if ("1".equals(c.s("type")) && !registered) {
				throw new Refusal(CODE_REFUSED, "该手机号未注册", null);
			}
			String code = String.format("%06d", mRandom.nextInt(1000000));
			mCodes.put(c.s("phone") + "/" + c.s("type"), code);
			System.out.println("SMS to " + c.s("phone") + ": 验证码 " + code);
			return new Answer(CODE_SUCCESS, "验证码已发送", null);
		});
		on("code/check", c -> {
			checkCode(c, c.s("type"));
			return new Answer(CODE_SUCCESS, "验证码正确", null);
		});
		on("user/register", c -> {
			if (first("users", u -> str(u, "phone").equals(c.s("phone"))) != null) {
				throw new Refusal(CODE_REFUSED, "该手机号已注册", null);
			}
			JsonObject u = pick(c.body, "phone", "password", "company", "linkName", "idcardNo", "areaCode", "address",
					"idcardPath", "storePath", "licencePath");
			int id = nextId("users");
			u.addProperty("id", id);
			u.addProperty("token", "stub-token-" + id);
			u.addProperty("introduceCode", "SN" + Integer.toString(id * 7919, 36).toUpperCase());
			String[] area = areaNames(c.s("areaCode"));
			u.addProperty("areaProvince", area[0]);
			u.addProperty("areaCity", area[1]);
			u.addProperty("areaCounty", area[2]);
			for (String doc : new String[] {"idcard", "licence", "store"}) {
				u.addProperty(doc + "Status", "1");
				u.addProperty(doc + "Reason", "");
			}
			// a new shop is not audited yet: prices stay hidden
			u.addProperty("status", "0");
			u.addProperty("userAuditStatus", "0");
			u.addProperty("shopOwner", true);
			u.addProperty("payStatus", 0);
			u.addProperty("sourceCoin", 0);
			u.addProperty("thirdPartyCreditIds", "0");
			u.addProperty("thirdPartyCreditAreaFlag", "0");
			u.addProperty("thirdPartyCreditAgreement", "0");
			u.add("remindDealerIds", new JsonArray());
			table("users").add(u);
			return new Answer(CODE_SUCCESS, "注册成功", obj("id", String.valueOf(id)));
		});
		on("user/forgetpassword", c -> {
			JsonObject u = first("users", r -> str(r, "phone").equals(c.s("phone")));
			checkCode(c, "1");
			u.addProperty("password", c.s("password"));
			return new Answer(CODE_SUCCESS, "操作成功", null);
		});
		on("user/modpassword", c -> {
			if (!str(c.me(), "password").equals(c.s("oldPassword"))) {
				throw new Refusal(CODE_REFUSED, "原密码错误", null);
			}
			c.me().addProperty("password", c.s("password"));
			return new Answer(CODE_SUCCESS, "操作成功", null);
		});
		on("user/setpay", c -> setPay(c, false));
		on("user/resetpay", c -> setPay(c, true));
		on("user/audit", c -> {
			for (String doc : new String[] {"idcard", "licence", "store"}) {
				String path = c.s(doc + "Path");
				if (path != null && !path.isEmpty()) {
					c.me().addProperty(doc + "Path", path);
					c.me().addProperty(doc + "Status", "1");
					c.me().addProperty(doc + "Reason", "");
				}
			}
			return new Answer(CODE_SUCCESS, "操作成功", null);
		});
		on("user/introducecode", c -> {
			// sent right after registering, before the new user logs in
			JsonObject invitee = record("users", c.s("userId"));
			String code = c.s("introduceCode");
			if (code != null && !code.isEmpty()) {
				JsonObject inviter = first("users", u -> code.equalsIgnoreCase(str(u, "introduceCode")));
				if (inviter == null) {
					throw new Refusal(CODE_REFUSED, "推荐码不存在", null);
				}
				JsonObject coin = obj("userId", str(inviter, "id"), "type", "0", "amount", "0", "createTime", now(),
						"inviteeId", str(invitee, "id"), "inviteeName", str(invitee, "company"));
				coin.addProperty("id", String.valueOf(nextId("coins")));
				table("coins").add(coin);
			}
			return new Answer(CODE_SUCCESS, "操作成功", null);
		});
		on("user/advice", c -> new Answer(CODE_SUCCESS, c.me() == null ? null : "操作成功", null));
		on("thirdpartycredit/agreeagreement", c -> {
			c.me().addProperty("thirdPartyCreditAgreement", "1");
			return new Answer(CODE_SUCCESS, "操作成功", null);
		});
		on("thirdpartycredit/getSysdIndexPage", c -> obj("url", "http://portal.example:9080/thirdpartycredit/index.html?userId=" + c.userId()));
		on("user/deliveryaddress/query", c -> list(mine("addresses", c), this::addressView));
		on("user/deliveryaddress/add", c -> {
			JsonObject a = pick(c.body, "receiver", "phone", "areaCode", "address", "isDefault");
			a.addProperty("id", String.valueOf(nextId("addresses")));
			a.addProperty("userId", c.userId());
			table("addresses").add(a);
			oneDefault(c, a);
			return new Answer(CODE_SUCCESS, "保存成功", null);
		});
		on("user/deliveryaddress/modify", c -> {
			JsonObject a = mine(c, "addresses", c.s("addrId"));
			for (String k : new String[] {"receiver", "phone", "areaCode", "address", "isDefault"}) {
				a.add(k, c.body.get(k));
			}
			oneDefault(c, a);
			return new Answer(CODE_SUCCESS, "保存成功", null);
		});
		on("user/deliveryaddress/delete", c -> {
			table("addresses").remove(mine(c, "addresses", c.s("addrId")));
			return new Answer(CODE_SUCCESS, "删除成功", null);
		});
		on("user/sourcecoin/querylist", c -> page(c, filter(mine("coins", c), r -> in(c.body, "types", str(r, "type")))));
		on("area/queryall", c -> table("areas"));
		on("version/check", c -> first("versions", v -> str(v, "appId").equals(c.s("appId"))));
	}

	private void catalogue() {
		on("goods/query", c -> {
			JsonObject g = record("goods", c.s("goodsId"));
			if (g == null || num(g, "shelves") == 0) {
				throw new Refusal(103, "商品已下架", null);
			}
			JsonObject v = goodsDetail(c, g);
			if ("2".equals(c.s("goodsBoughtType")) && num(v, "goodsBoughtType") == 0) {
				// the activity asked for is over: the plain goods
				return new Answer(126, "活动已结束，恢复原价", v);
			}
			return v;
		});
		on("goods/querygoodslist", c -> {
			List<JsonObject> found = filter(onSale(), g -> inCategory(g, c.s("categoryId"))
					&& c.is("dealerId", g, "dealerId")
					&& in(c.body, "brandIds", str(g, "brandId")) && hasAttributes(g, c.body.get("attributes")));
			if ("1".equals(c.s("sortType"))) {
				found.sort(Comparator.comparingDouble((JsonObject g) -> num(g, "volume")).reversed());
			}
			return page(c, found, this::goodsView);
		});
		on("goods/querynamelist", c -> page(c, filter(onSale(), g -> str(g, "name").contains(c.s("name"))), this::goodsView));
		on("goods/querycategorylist", c -> {
			// the children of parentId; a home module's id (-1, -2, -3) asks for its top category itself
			String parent = c.s("parentId") == null ? "0" : c.s("parentId");
			List<JsonObject> goods = filter(onSale(), g -> c.is("dealerId", g, "dealerId") && in(c.body, "brandIds", str(g, "brandId")));
			return list(filter(table("categories"), k -> (parent.startsWith("-") ? parent.equals(str(k, "moduleId")) : parent.equals(str(k, "parentId")))
					&& goods.stream().anyMatch(g -> inCategory(g, str(k, "categoryId")))), k -> {
				JsonObject v = k.deepCopy();
				v.add("children", GSON.toJsonTree(filter(table("categories"), ch -> str(k, "categoryId").equals(str(ch, "parentId"))
						&& goods.stream().anyMatch(g -> inCategory(g, str(ch, "categoryId"))))));
				return v;
			});
		});
		on("goods/queryconditionlist", c -> page(c, filter(table("conditions"), a -> inCategory(obj("categoryId", category(c.s("categoryId"))), str(a, "categoryId")))));
		on("goods/querycouponsdiscount", c -> {
			String name = c.s("goodsName") == null ? "" : c.s("goodsName");
			List<JsonObject> found;
			String desc;
			if ("1".equals(c.s("type"))) {
				JsonObject coupon = first("coupons", k -> str(k, "couponId").equals(c.s("resourceId")));
				found = filter(onSale(), g -> couponFits(coupon, g));
				desc = "以下商品可使用" + str(coupon, "couponName");
			} else {
				JsonObject rule = record("rules", c.s("resourceId"));
				found = filter(onSale(), g -> in(rule, "goodsIds", str(g, "id")));
				desc = "以下商品参加" + str(rule, "discountDesc");
			}
			Answer a = page(c, filter(found, g -> str(g, "name").contains(name)), this::goodsView);
			a.body = obj("desc", desc, "goodss", a.body);
			return a;
		});
		on("vip/querylist", c -> page(c, filter(table("goods"), g -> g.has("vip")), g -> {
			JsonObject v = goodsView(g);
			v.addProperty("goodsId", str(g, "id"));
			v.add("originPrice", g.getAsJsonObject("vip").get("originPrice"));
			v.add("price", g.getAsJsonObject("vip").get("price"));
			v.add("ruleId", g.getAsJsonObject("vip").get("ruleId"));
			v.addProperty("unitPrice", money(price(g, 1, null) * num(g, "num")));
			return v;
		}));
		on("recommend/querygoodslist", c -> list(filter(onSale(), g -> flag(g, "recommended")), g -> {
			JsonObject v = pick(g, "name", "smallPath", "price");
			v.addProperty("goodsId", str(g, "id"));
			return v;
		}));
		on("brand/querybrandlist", c -> {
			List<JsonObject> goods = filter(onSale(), g -> inCategory(g, c.s("categoryId")) && c.is("dealerId", g, "dealerId"));
			List<JsonObject> brands = filter(table("brands"), b -> goods.stream().anyMatch(g -> str(b, "id").equals(str(g, "brandId"))));
			if ("1".equals(c.s("sortType"))) {
				// the hot brands first: by the sales of their goods
				brands.sort(Comparator.comparingDouble((JsonObject b) -> -goods.stream()
						.filter(g -> str(b, "id").equals(str(g, "brandId"))).mapToDouble(g -> num(g, "volume")).sum()));
			} else {
				brands.sort(Comparator.comparing((JsonObject b) -> str(b, "firstCharacter")));
			}
			return page(c, brands);
		});
		on("brand/querybrand", c -> record("brands", c.s("brandId")));
		on("dealer/query", c -> record("dealers", c.s("id")));
		on("dealer/querydealersbyarea", c -> {
			// the dealers of the user's city
			String city = c.s("areaCode") == null || c.s("areaCode").length() < 4 ? "" : c.s("areaCode").substring(0, 4);
			return page(c, filter(table("dealers"), d -> str(d, "areaCode").startsWith(city)));
		});
	}

	private void content() {
		on("advertising/query", c -> page(c, filter(table("adverts"), a -> str(a, "type").equals(c.s("type"))
				&& ("0".equals(c.s("type")) || str(a, "categoryId").equals(category(c.s("categoryId")))))));
		on("advertising/queryone", c -> {
			JsonObject a = record("adverts", c.s("advertisingId"));
			if (a == null) {
				throw new Refusal(CODE_REFUSED, "活动已下线", null);
			}
			return a;
		});
		on("activity/queryactivitylist", c -> page(c, filter(table("activities"), a -> c.s("dealerId") == null
				? !a.has("dealerId") : c.s("dealerId").equals(str(a, "dealerId")))));
		on("activity/queryactivitycount", c -> obj("count", filter(table("activities"), a -> !a.has("dealerId")).size()));
		on("recommend/queryactivitylist", c -> list(filter(table("activities"), a -> flag(a, "recommended")), a -> {
			JsonObject v = pick(a, "name", "imager");
			v.addProperty("activityId", str(a, "id"));
			return v;
		}));
		on("news/typequerylist", c -> table("newstypes"));
		on("news/querylist", c -> page(c, newest(filter(table("news"), n -> str(n, "typeId").equals(c.s("newsTypeId"))))));
		on("news/querynewestlist", c -> newest(table("news")).subList(0, Math.min(3, table("news").size())));
		on("knowledge/get/knowledgetypes", c -> {
			Map<String, JsonObject> types = new LinkedHashMap<>();
			for (JsonObject k : filter(table("knowledge"), k -> str(k, "brandId").equals(c.s("brandId")))) {
				types.putIfAbsent(str(k, "type"), pick(k, "type", "typeName"));
			}
			return new ArrayList<>(types.values());
		});
		on("knowledge/query", c -> filter(table("knowledge"), k -> str(k, "brandId").equals(c.s("brandId"))
				&& str(k, "type").equals(c.s("type"))));
		on("knowledge/queryone", c -> record("knowledge", c.s("knowledgeId")));
		on("knowledge/support", c -> new Answer(CODE_SUCCESS, c.me() == null ? null : "申请支持成功", null));
		on("sysmsg/query", c -> record("sysmsgs", c.s("sysMsgId")));
	}

	private void shopping() {
		on("favorite/query", c -> page(c, mine("favorites", c), f -> {
			JsonObject v = goodsView(record("goods", str(f, "goodsId")));
			v.addProperty("goodsId", str(f, "goodsId"));
			v.addProperty("goodsName", str(v, "name"));
			v.addProperty("id", str(f, "id"));
			return v;
		}));
		on("favorite/add", c -> {
			JsonObject f = favorite(c, c.s("goodsId"));
			if (f == null) {
				f = obj("id", String.valueOf(nextId("favorites")), "userId", c.userId(), "goodsId", c.s("goodsId"));
				table("favorites").add(f);
			}
			return new Answer(CODE_SUCCESS, "收藏成功", obj("favoriteId", str(f, "id")));
		});
		on("favorite/remove", c -> {
			table("favorites").removeIf(f -> c.userId().equals(str(f, "userId")) && in(c.body, "favoriteId", str(f, "id")));
			return new Answer(CODE_SUCCESS, "操作成功", null);
		});
		on("cart/count", c -> obj("count", mine("cart", c).size()));
		on("cart/query", c -> cartView(c));
		on("cart/add", c -> {
			for (JsonElement e : c.body.getAsJsonArray("goodss")) {
				JsonObject add = e.getAsJsonObject();
				JsonObject g = record("goods", str(add, "goodsId"));
				if (g == null || num(g, "shelves") == 0) {
					throw new Refusal(CODE_REFUSED, "商品已下架", null);
				}
				JsonObject line = first("cart", l -> c.userId().equals(str(l, "userId")) && sameLine(l, add));
				if (line == null) {
					line = pick(add, "goodsId", "goodsBoughtType", "activityId", "ruleId");
					line.addProperty("id", String.valueOf(nextId("cart")));
					line.addProperty("userId", c.userId());
					line.addProperty("nums", 0);
					table("cart").add(line);
				}
				// type 0 adds to the line, type 1 sets its count
				line.addProperty("nums", (int) (("1".equals(c.s("type")) ? 0 : num(line, "nums")) + num(add, "nums")));
			}
			// added from the goods of a coupon (sourceFlag 1) or of a multi-buy rule (2)
			String desc = null;
			if ("1".equals(c.s("sourceFlag"))) {
				desc = "结算时可使用" + str(first("coupons", k -> str(k, "couponId").equals(c.s("couponId"))), "couponName");
			} else if ("2".equals(c.s("sourceFlag"))) {
				String goodsId = str(c.body.getAsJsonArray("goodss").get(0).getAsJsonObject(), "goodsId");
				desc = "结算时自动享受" + str(first("rules", r -> num(r, "type") == 1 && in(r, "goodsIds", goodsId)), "discountDesc");
			}
			return new Answer(CODE_SUCCESS, "已加入购物车", obj("desc", desc));
		});
		on("cart/deletebyid", c -> {
			table("cart").removeIf(l -> c.userId().equals(str(l, "userId")) && in(c.body, "ids", str(l, "id")));
			return new Answer(CODE_SUCCESS, "删除成功", null);
		});
		on("coupon/querycouponlist", c -> page(c, mine("coupons", c), this::creditView));
		on("coupon/queryordercouponlist", c -> {
			JsonArray goods = c.body.getAsJsonArray("goodsList");
			double total = 0;
			List<JsonObject> ordered = new ArrayList<>();
			for (JsonElement e : goods) {
				JsonObject line = e.getAsJsonObject();
				JsonObject g = record("goods", str(line, "goodsId"));
				ordered.add(g);
				total += num(line, "nums") * price(g, (int) num(line, "goodsBoughtType"), str(line, "ruleId")) * num(g, "num");
			}
			double money = total;
			return page(c, filter(mine("coupons", c), k -> num(k, "status") == 0 && str(k, "dealerId").equals(c.s("dealerId"))
					&& num(k, "amount") <= money && ordered.stream().anyMatch(g -> couponFits(k, g))));
		});
	}

	private void orders() {
		on("order/savewithoutpaybytype", c -> {
			JsonObject address = mine(c, "addresses", c.s("addressId"));
			List<JsonObject> made = new ArrayList<>();
			JsonArray loans = new JsonArray();
			String payNo = null;
			for (JsonElement e : c.body.getAsJsonArray("orderConfirmList")) {
				JsonObject group = e.getAsJsonObject();
				JsonObject order = pick(group, "dealerId", "remark", "expectDeliveryTime");
				int id = nextId("orders");
				order.addProperty("id", String.valueOf(id));
				order.addProperty("userId", c.userId());
				order.addProperty("orderNo", "SN" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", id));
				payNo = payNo == null ? str(order, "orderNo") : payNo;
				order.addProperty("payNo", payNo);
				order.addProperty("status", 0);
				order.addProperty("crTime", now());
				order.addProperty("payChannel", 0);
				order.addProperty("userName", str(address, "receiver"));
				order.addProperty("userPhone", str(address, "phone"));
				JsonObject a = addressView(address);
				order.addProperty("userAddress", str(a, "province") + str(a, "city") + str(a, "county") + str(a, "address"));
				order.addProperty("invoice", 0);
				JsonArray lines = new JsonArray();
				double total = 0;
				for (JsonElement ge : group.getAsJsonArray("goods")) {
					JsonObject sent = ge.getAsJsonObject();
					JsonObject g = record("goods", str(sent, "goodsId"));
					if (g == null || num(g, "shelves") == 0) {
						throw new Refusal(118, "商品已下架", obj("commonIdList", List.of(str(sent, "goodsId"))));
					}
					int type = (int) num(sent, "goodsBoughtType");
					JsonObject line = line(g, sent);
					line.add("activityId", sent.get("activityId"));
					line.add("ruleId", sent.get("ruleId"));
					JsonObject rule = type == 2 ? record("rules", str(sent, "ruleId")) : null;
					line.addProperty("activityType", rule == null ? 0 : num(rule, "activityType"));
					line.addProperty("giftsNums", 0);
					if (rule != null && rule.has("giftsList")) {
						line.add("giftsList", rule.get("giftsList"));
						line.addProperty("giftsNums", rule.getAsJsonArray("giftsList").size());
					}
					lines.add(line);
					total += num(sent, "nums") * price(g, type, str(sent, "ruleId")) * num(g, "num");
					table("cart").removeIf(l -> c.userId().equals(str(l, "userId")) && sameLine(l, sent));
				}
				order.add("goods", lines);
				double deduction = 0;
				JsonObject coupon = first("coupons", k -> c.userId().equals(str(k, "userId"))
						&& str(k, "couponId").equals(str(group, "couponId")) && num(k, "status") == 0);
				if (coupon != null) {
					deduction = num(coupon, "deductionAmount");
					coupon.addProperty("status", 1);
					coupon.addProperty("usedTime", System.currentTimeMillis());
					order.add("couponId", group.get("couponId"));
				}
				order.addProperty("totalPrice", total);
				order.addProperty("deductionAmount", deduction);
				order.addProperty("loans", 0.0);
				order.addProperty("payMoney", total - deduction);
				made.add(order);
				table("orders").add(order);
				JsonObject credit = credit(c.userId(), str(order, "dealerId"));
				loans.add(obj("dealerId", str(order, "dealerId"), "dealerName", dealerName(order), "orderMoney", total - deduction,
						"loans", Math.min(available(credit), total - deduction)));
			}
			JsonObject sysd = c.me().has("sysdUserCredit") ? c.me().getAsJsonObject("sysdUserCredit")
					: obj("total", 0.0, "creditAble", 0.0, "lateMoney", 0.0, "creditUnable", 0.0, "repayStatus", "0");
			return new Answer(CODE_SUCCESS, "下单成功", obj("orderNo", payNo, "payMoney", made.stream().mapToDouble(o -> num(o, "payMoney")).sum(),
					"orderAndLoansList", loans, "sysdUserCredit", sysd));
		});
		on("order/pay", c -> {
			List<JsonObject> orders = filter(mine("orders", c), o -> c.s("orderNo").equals(str(o, "payNo")));
			if (orders.isEmpty()) {
				throw new Refusal(CODE_REFUSED, "订单不存在", null);
			}
			if (orders.stream().anyMatch(o -> num(o, "status") != 0)) {
				throw new Refusal(131, "订单已支付", null);
			}
			JsonArray canuse = new JsonArray();
			boolean over = false;
			for (JsonObject o : orders) {
				JsonObject use = first(c.body.getAsJsonArray("useLoansList"), u -> str(u, "dealerId").equals(str(o, "dealerId")));
				double useLoans = use == null ? 0 : num(use, "useLoans");
				double can = Math.min(available(credit(c.userId(), str(o, "dealerId"))), num(o, "totalPrice") - num(o, "deductionAmount"));
				over |= useLoans > can + 0.001;
				canuse.add(obj("dealerId", str(o, "dealerId"), "useLoans", can));
				o.addProperty("loans", useLoans);
			}
			if (over) {
				orders.forEach(o -> o.addProperty("loans", 0.0));
				throw new Refusal(123, "剩余信用额度不足，请核实!", obj("canuseList", canuse));
			}
			int channel = (int) num(c.body, "payChannel");
			double cash = 0;
			for (JsonObject o : orders) {
				o.addProperty("payMoney", num(o, "totalPrice") - num(o, "deductionAmount") - num(o, "loans"));
				o.addProperty("payChannel", channel);
				cash += num(o, "payMoney");
			}
			if (cash <= 0.001) {
				paid(c.s("orderNo"));
			}
			return billing(c.s("orderNo"), cash, channel);
		});
		on("order/querystatus", c -> {
			List<JsonObject> orders = filter(mine("orders", c), o -> c.s("orderNo").equals(str(o, "payNo")));
			return obj("status", !orders.isEmpty() && orders.stream().allMatch(o -> num(o, "status") != 0) ? "1" : "0");
		});
		on("order/querylist", c -> {
			List<JsonObject> found = filter(mine("orders", c), o -> in(c.body, "status", str(o, "status")));
			found.sort(Comparator.comparing((JsonObject o) -> str(o, "crTime")).reversed());
			return page(c, found, o -> pick(o, "id", "orderNo", "crTime", "totalPrice", "status"));
		});
		on("order/query", c -> {
			JsonObject o = first("orders", r -> c.userId().equals(str(r, "userId"))
					&& (c.s("orderId") != null ? c.s("orderId").equals(str(r, "id")) : str(r, "orderNo").equals(c.s("orderNo"))));
			if (o == null) {
				throw new Refusal(CODE_REFUSED, "订单不存在", null);
			}
			JsonObject v = o.deepCopy();
			v.addProperty("dealerName", dealerName(o));
			v.addProperty("dealerPhone", str(record("dealers", str(o, "dealerId")), "phone"));
			return v;
		});
		on("order/cancel", c -> status(c, 1, 6, "订单已发货，不能取消"));
		on("order/sure", c -> status(c, 2, 3, "订单未发货，不能确认收货"));
	}

	private void credit() {
		on("credit/queryusercreditlist", c -> page(c, filter(mine("credits", c), k -> in(c.body, "dealerIds", str(k, "dealerId"))), this::creditView));
		on("credit/creditandaccountperiodinfo", c -> creditView(credit(c.userId(), c.s("dealerId"))));
		on("credit/queryuselist", c -> {
			List<JsonObject> found = filter(mine("records", c), r -> in(c.body, "types", str(r, "type")) && in(c.body, "dealerIds", str(r, "dealerId")));
			found.sort(Comparator.comparing((JsonObject r) -> str(r, "createTime")).reversed());
			return page(c, found, r -> {
				JsonObject v = r.deepCopy();
				v.addProperty("dealerName", dealerName(r));
				return v;
			});
		});
		on("credit/creditbillslist", c -> list(filter(mine("bills", c), b -> "1".equals(c.s("type"))
				? c.is("year", b, "year") && c.is("month", b, "month")
				: in(c.body, "dealerIds", str(b, "dealerId")) && num(b, "amount") > num(b, "repayment")), this::billView));
		on("credit/creditbillinfo", c -> billView(mine(c, "bills", c.s("accountId"))));
		on("credit/creditbillsdetaillist", c -> {
			// type 0: what the bill's credit paid for, 1: its repayments
			String type = "1".equals(c.s("type")) ? "2" : "1";
			return page(c, filter(mine("records", c), r -> str(r, "accountId").equals(c.s("accountId")) && str(r, "type").equals(type)), r -> {
				JsonObject v = obj("accountId", str(r, "accountId"), "dealerId", str(r, "dealerId"), "orderNo", str(r, "orderNo"),
						"derive", str(r, "orderNo").isEmpty() ? 0 : 1, "type", (int) num(c.body, "type"), "amount", num(r, "money"));
				v.addProperty("createTime", time(str(r, "createTime")));
				return v;
			});
		});
		on("credit/creditbillsmanage", c -> {
			// a year's bills, one row a month
			Map<String, JsonObject> months = new LinkedHashMap<>();
			// no year chosen yet: every year's
			List<JsonObject> bills = filter(mine("bills", c), b -> c.is("year", b, "year"));
			bills.sort(Comparator.comparingDouble((JsonObject b) -> num(b, "year") * 12 + num(b, "month")).reversed());
			for (JsonObject b : bills) {
				JsonObject m = months.computeIfAbsent(str(b, "year") + "/" + str(b, "month"), k -> obj("id", str(b, "id"), "year", str(b, "year"),
						"month", str(b, "month"), "amount", 0.0, "repayment", 0.0));
				m.addProperty("amount", num(m, "amount") + num(b, "amount"));
				m.addProperty("repayment", num(m, "repayment") + num(b, "repayment"));
			}
			return page(c, new ArrayList<>(months.values()));
		});
		on("loansaccount/loansinfo", c -> {
			// a bill, and all the credit that the user has used (what returns/save by money repays)
			JsonObject v = billView(mine(c, "bills", c.s("loansAccountID")));
			v.addProperty("useLoans", mine("credits", c).stream().mapToDouble(k -> num(k, "loansUsed")).sum());
			return v;
		});
		on("returns/save", c -> {
			JsonArray items = new JsonArray();
			if (c.body.has("returnMoneyList")) {
				for (JsonElement e : c.body.getAsJsonArray("returnMoneyList")) {
					JsonObject item = e.getAsJsonObject();
					double used = num(credit(c.userId(), str(item, "dealerId")), "loansUsed");
					if (num(item, "money") > used + 0.001) {
						throw new Refusal(130, "还款金额超过已用金额", obj("useLoans", used));
					}
					items.add(pick(item, "dealerId", "loansAccountId", "money"));
				}
			} else {
				double used = mine("credits", c).stream().mapToDouble(k -> num(k, "loansUsed")).sum();
				if (num(c.body, "money") > used + 0.001) {
					throw new Refusal(130, "还款金额超过已用金额", obj("useLoans", used));
				}
				items.add(obj("money", num(c.body, "money")));
			}
			int id = nextId("returns");
			String orderNo = "RT" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%05d", id);
			JsonObject r = obj("id", String.valueOf(id), "userId", c.userId(), "orderNo", orderNo, "status", 0, "items", items);
			table("returns").add(r);
			double money = 0;
			for (JsonElement e : items) {
				money += num(e.getAsJsonObject(), "money");
			}
			Answer a = billing(orderNo, money, (int) num(c.body, "payChannel"));
			((JsonObject) a.body).addProperty("orderId", String.valueOf(id));
			return a;
		});
		on("returns/querystatus", c -> obj("status", str(first("returns", r -> str(r, "orderNo").equals(c.s("orderNo"))), "status")));
	}

	// ---- what the methods share ----

	private Answer setPay(Call c, boolean reset) {
		JsonObject u = c.me();
		if (reset && !(c.s("questionType").equals(str(u, "questionType")) && c.s("answer").equals(str(u, "answer")))) {
			throw new Refusal(CODE_REFUSED, "密保问题或答案不正确", null);
		}
		for (String k : new String[] {"questionType", "answer", "payPassword"}) {
			u.addProperty(k, c.s(k));
		}
		u.addProperty("payStatus", 1);
		return new Answer(CODE_SUCCESS, "操作成功", null);
	}

	private void checkCode(Call c, String type) {
		if (c.s("activeCode") == null || !c.s("activeCode").equals(mCodes.get(c.s("phone") + "/" + type))) {
			throw new Refusal(CODE_REFUSED, "验证码错误", null);
		}
	}

	private JsonObject userView(JsonObject u) {
		JsonObject v = u.deepCopy();
		for (String k : new String[] {"password", "payPassword", "answer", "sysdUserCredit"}) {
			v.remove(k);
		}
		List<JsonObject> credits = filter(table("credits"), k -> str(u, "id").equals(str(k, "userId")));
		v.addProperty("loans", credits.stream().mapToDouble(k -> num(k, "loans")).sum());
		v.addProperty("useLoans", credits.stream().mapToDouble(k -> num(k, "loansUsed")).sum());
		v.addProperty("frozenLoans", credits.stream().mapToDouble(k -> num(k, "loansFrozen")).sum());
		v.addProperty("loansFlag", credits.isEmpty() ? 0 : 1);
		return v;
	}

	private JsonObject addressView(JsonObject a) {
		JsonObject v = a.deepCopy();
		String[] names = areaNames(str(a, "areaCode"));
		v.addProperty("province", names[0]);
		v.addProperty("city", names[1]);
		v.addProperty("county", names[2]);
		return v;
	}

	/** The province, city and county names of a county's area code. */
	private String[] areaNames(String code) {
		String[] names = {"", "", ""};
		JsonArray level = GSON.toJsonTree(table("areas")).getAsJsonArray();
		for (int i = 0; i < 3 && code != null; i++) {
			int digits = 2 + 2 * i;
			JsonObject found = first(level, a -> code.startsWith(str(a, "areaCode").substring(0, digits)));
			if (found == null) {
				break;
			}
			names[i] = str(found, "areaName");
			level = found.getAsJsonArray("children");
		}
		return names;
	}

	private void oneDefault(Call c, JsonObject a) {
		if ("1".equals(str(a, "isDefault"))) {
			mine("addresses", c).forEach(o -> o.addProperty("isDefault", o == a ? "1" : "0"));
		}
	}

	private List<JsonObject> onSale() {
		return filter(table("goods"), g -> num(g, "shelves") == 1);
	}

	/** The category of an id, or of a home module's id (-1 lubricants, -2 tyres, -3 batteries). */
	private String category(String id) {
		JsonObject k = id == null ? null : first("categories", r -> id.equals(str(r, "moduleId")));
		return k == null ? id : str(k, "categoryId");
	}

	private boolean inCategory(JsonObject g, String id) {
		if (id == null || id.isEmpty() || "0".equals(id)) {
			return true;
		}
		String categoryId = category(id);
		JsonObject k = first("categories", r -> str(r, "categoryId").equals(str(g, "categoryId")));
		return categoryId.equals(str(g, "categoryId")) || k != null && categoryId.equals(str(k, "parentId"));
	}

	private boolean hasAttributes(JsonObject g, JsonElement attributes) {
		if (attributes == null || !attributes.isJsonArray()) {
			return true;
		}
		for (JsonElement e : attributes.getAsJsonArray()) {
			String enumId = str(e.getAsJsonObject(), "attrEnumId");
			if (first(g.getAsJsonArray("attributes"), a -> str(a, "attrEnumId").equals(enumId)) == null) {
				return false;
			}
		}
		return true;
	}

	private boolean couponFits(JsonObject coupon, JsonObject g) {
		return str(coupon, "dealerId").equals(str(g, "dealerId"))
				&& (flag(coupon, "allGoods") || in(coupon, "goodsIds", str(g, "id")));
	}

	/** A goods' unit price when bought as {@code type} (0 plain, 1 VIP, 2 in the activity of {@code ruleId}). */
	private double price(JsonObject g, int type, String ruleId) {
		if (type == 1 && g.has("vip")) {
			return num(g.getAsJsonObject("vip"), "price");
		}
		JsonObject rule = type == 2 && ruleId != null ? record("rules", ruleId) : null;
		return rule != null && rule.has("price") ? num(rule, "price") : num(g, "price");
	}

	/** A goods as the lists show it: bought plainly, with its dealer's names. */
	private JsonObject goodsView(JsonObject g) {
		JsonObject v = pick(g, "id", "name", "smallPath", "price", "unit", "num", "packageUnit", "packageHint", "shelves", "dealerId", "volume");
		v.addProperty("unitPrice", money(num(g, "price") * num(g, "num")));
		v.addProperty("goodsBoughtType", 0);
		v.addProperty("dealerName", dealerName(g));
		v.addProperty("dealerAbbr", str(record("dealers", str(g, "dealerId")), "abbr"));
		return v;
	}

	private JsonObject goodsDetail(Call c, JsonObject g) {
		JsonObject v = goodsView(g);
		for (String k : new String[] {"imageArr", "remark", "attributes"}) {
			v.add(k, g.get(k));
		}
		int type = c.body.has("goodsBoughtType") ? (int) num(c.body, "goodsBoughtType") : 0;
		JsonArray rules = new JsonArray();
		JsonObject rule = type == 2 && c.s("ruleId") != null ? record("rules", c.s("ruleId")) : null;
		if (type == 1 && g.has("vip")) {
			JsonObject vip = g.getAsJsonObject("vip");
			v.add("originPrice", vip.get("originPrice"));
			v.add("hint", vip.get("hint"));
			v.add("ruleId", vip.get("ruleId"));
		} else if (rule != null) {
			rules.add(rule);
			v.add("originPrice", rule.get("originPrice"));
			v.add("hint", rule.get("hint"));
			v.add("activityId", rule.get("activityId"));
			v.add("activityName", rule.get("activityName"));
			v.add("ruleId", rule.get("id"));
		} else {
			type = 0;
		}
		v.addProperty("goodsBoughtType", type);
		v.addProperty("price", price(g, type, c.s("ruleId")));
		v.addProperty("unitPrice", money(price(g, type, c.s("ruleId")) * num(g, "num")));
		filter(table("rules"), r -> num(r, "type") == 1 && in(r, "goodsIds", str(g, "id"))).forEach(rules::add);
		v.add("marketingGoodsRules", rules);
		v.addProperty("count", 1);
		v.addProperty("availableLoans", c.user == null ? 0 : available(credit(c.userId(), str(g, "dealerId"))));
		JsonObject f = c.user == null ? null : favorite(c, str(g, "id"));
		v.addProperty("favoriteId", f == null ? null : str(f, "id"));
		return v;
	}

	private JsonObject favorite(Call c, String goodsId) {
		return first("favorites", f -> c.userId().equals(str(f, "userId")) && str(f, "goodsId").equals(goodsId));
	}

	private static boolean sameLine(JsonObject line, JsonObject goods) {
		for (String k : new String[] {"goodsId", "goodsBoughtType", "activityId", "ruleId"}) {
			String a = str(line, k), b = str(goods, k);
			if (!(a == null || a.isEmpty() ? b == null || b.isEmpty() : a.equals(b))) {
				return false;
			}
		}
		return true;
	}

	/** A line of goods {@code g} as a cart or an order shows it: {@code count}'s nums of it bought as its goodsBoughtType. */
	private JsonObject line(JsonObject g, JsonObject count) {
		int type = (int) num(count, "goodsBoughtType");
		JsonObject line = pick(g, "smallPath", "unit", "num", "packageUnit", "packageHint");
		line.addProperty("goodsId", str(g, "id"));
		line.addProperty("goodsName", str(g, "name"));
		line.addProperty("price", price(g, type, str(count, "ruleId")));
		line.addProperty("unitPrice", money(price(g, type, str(count, "ruleId")) * num(g, "num")));
		line.add("nums", count.get("nums"));
		line.addProperty("goodsBoughtType", type);
		return line;
	}

	/** The cart: a group a dealer, a floor a dealer's multi-buy rule (plain lines of no rule in a floor without id). */
	private JsonArray cartView(Call c) {
		Map<String, Map<String, JsonArray>> dealers = new LinkedHashMap<>();
		for (JsonObject l : mine("cart", c)) {
			JsonObject g = record("goods", str(l, "goodsId"));
			int type = (int) num(l, "goodsBoughtType");
			JsonObject item = line(g, l);
			item.add("shelves", g.get("shelves"));
			item.addProperty("id", str(l, "id"));
			JsonObject rule = type == 2 ? record("rules", str(l, "ruleId")) : null;
			if (rule != null) {
				item.add("originPrice", rule.get("originPrice"));
				item.add("activityId", rule.get("activityId"));
				item.add("activityName", rule.get("activityName"));
				item.add("ruleId", rule.get("id"));
				item.add("hint", rule.get("hint"));
				item.add("marketingGoodsRule", rule);
			} else if (type == 1) {
				item.add("originPrice", g.getAsJsonObject("vip").get("originPrice"));
				item.add("ruleId", g.getAsJsonObject("vip").get("ruleId"));
				item.add("hint", g.getAsJsonObject("vip").get("hint"));
			}
			JsonObject floor = type == 0 ? first("rules", r -> num(r, "type") == 1 && in(r, "goodsIds", str(g, "id"))) : null;
			dealers.computeIfAbsent(str(g, "dealerId"), k -> new LinkedHashMap<>())
					.computeIfAbsent(floor == null ? "" : str(floor, "id"), k -> new JsonArray()).add(item);
		}
		JsonArray groups = new JsonArray();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Map.Entry<String, Map<String, JsonArray>> d : dealers.entrySet()) {
			JsonArray floors = new JsonArray();
			for (Map.Entry<String, JsonArray> fl : d.getValue().entrySet()) {
				JsonObject floor = new JsonObject();
				JsonObject rule = record("rules", fl.getKey());
				floor.addProperty("id", rule == null ? null : fl.getKey());
				if (rule != null) {
					floor.addProperty("beginTime", f.format(new Date((long) num(rule, "beginTime"))));
					floor.addProperty("endTime", f.format(new Date((long) num(rule, "endTime"))));
					floor.add("discountDesc", rule.get("discountDesc"));
					floor.add("marketingGoodsRuleEntrys", rule.get("marketingGoodsRuleEntrys"));
				}
				floor.add("shoppingGoodsItems", fl.getValue());
				floors.add(floor);
			}
			groups.add(obj("dealerId", d.getKey(), "dealerName", str(record("dealers", d.getKey()), "name"),
					"availableLoans", available(credit(c.userId(), d.getKey())), "floorList", floors));
		}
		return groups;
	}

	private Answer status(Call c, int from, int to, String refusal) {
		JsonObject o = mine(c, "orders", c.s("orderId"));
		if (num(o, "status") != from) {
			throw new Refusal(CODE_REFUSED, refusal, null);
		}
		o.addProperty("status", to);
		return new Answer(CODE_SUCCESS, "操作成功", null);
	}

	/** What a payment channel needs to pay {@code money} for {@code orderNo}. */
	private Answer billing(String orderNo, double money, int channel) {
		JsonObject b = obj("orderNo", orderNo, "payMoney", money, "url", HOST + "pay/bank.html?orderNo=" + orderNo);
		if (channel == 1) {
			// The provider's app-pay order string is normally signed, with sign and sign_type
			// fields. In this stub it carries neither, and partner is a fixed value.
			b.addProperty("params", "partner=\"sone\"&out_trade_no=\"" + orderNo + "\"&subject=\"Sone\"&total_fee=\"" + money(money)
					+ "\"&notify_url=\"" + HOST + "pay/notify\"");
		} else if (channel == 2) {
			// In this stub the sign is a fixed "-", and the prepay id is simply the order number.
			// WeChat Pay expects the app's pay request to carry a signature computed over the
			// other fields, and a prepay id that its own order API issued.
			b.addProperty("params", GSON.toJson(obj("appid", "sone", "partnerid", "sone", "prepayid", orderNo, "package", "Sign=WXPay",
					"noncestr", Long.toHexString(mRandom.nextLong()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "-")));
		} else if (channel == 7) {
			b.addProperty("url", "http://portal.example:9080/thirdpartycredit/pay.html");
			b.addProperty("params", "orderNo=" + orderNo + "&money=" + money(money));
		} else {
			b.addProperty("params", "");
		}
		return new Answer(CODE_SUCCESS, "成功", b);
	}

	/** A provider says that the order (or repayment) {@code orderNo} is paid: its credit is used (or given back). */
	synchronized boolean paid(String orderNo) {
		List<JsonObject> orders = filter(table("orders"), o -> orderNo.equals(str(o, "payNo")) && num(o, "status") == 0);
		for (JsonObject o : orders) {
			o.addProperty("status", 1);
			double loans = num(o, "loans");
			if (loans > 0) {
				JsonObject credit = credit(str(o, "userId"), str(o, "dealerId"));
				credit.addProperty("loansUsed", num(credit, "loansUsed") + loans);
				JsonObject bill = bill(str(o, "userId"), str(o, "dealerId"));
				bill.addProperty("amount", num(bill, "amount") + loans);
				addRecord(str(o, "userId"), str(o, "dealerId"), "1", loans, str(o, "orderNo"), str(bill, "id"));
			}
		}
		JsonObject r = first("returns", x -> orderNo.equals(str(x, "orderNo")) && num(x, "status") == 0);
		if (r != null) {
			r.addProperty("status", 1);
			String userId = str(r, "userId");
			for (JsonElement e : r.getAsJsonArray("items")) {
				JsonObject item = e.getAsJsonObject();
				double left = num(item, "money");
				// a named bill first, then the dealer's (or any dealer's) oldest bills still owed
				List<JsonObject> bills = filter(table("bills"), b -> userId.equals(str(b, "userId"))
						&& (str(item, "dealerId") == null || str(item, "dealerId").equals(str(b, "dealerId"))));
				bills.sort(Comparator.comparing((JsonObject b) -> !str(b, "id").equals(str(item, "loansAccountId")))
						.thenComparing(b -> str(b, "year") + String.format("%02d", (int) num(b, "month"))));
				for (JsonObject b : bills) {
					double pay = Math.min(left, num(b, "amount") - num(b, "repayment"));
					if (pay > 0) {
						b.addProperty("repayment", num(b, "repayment") + pay);
						left -= pay;
						JsonObject credit = credit(userId, str(b, "dealerId"));
						credit.addProperty("loansUsed", num(credit, "loansUsed") - pay);
						addRecord(userId, str(b, "dealerId"), "2", pay, "", str(b, "id"));
					}
				}
				if (left > 0.001 && str(item, "dealerId") != null) {
					JsonObject credit = credit(userId, str(item, "dealerId"));
					credit.addProperty("loansUsed", num(credit, "loansUsed") - left);
					addRecord(userId, str(item, "dealerId"), "2", left, "", "");
				}
			}
		}
		return !orders.isEmpty() || r != null;
	}

	/** Adds a credit record: type 1 credit used, 2 repaid. */
	private void addRecord(String userId, String dealerId, String type, double money, String orderNo, String accountId) {
		table("records").add(obj("id", String.valueOf(nextId("records")), "userId", userId, "type", type, "money", money,
				"orderNo", orderNo, "dealerId", dealerId, "accountId", accountId, "createTime", now()));
	}

	/** This month's bill of a user at a dealer, made when it isn't there yet. */
	private JsonObject bill(String userId, String dealerId) {
		Calendar cal = Calendar.getInstance();
		String year = String.valueOf(cal.get(Calendar.YEAR)), month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		JsonObject b = first("bills", r -> userId.equals(str(r, "userId")) && dealerId.equals(str(r, "dealerId"))
				&& year.equals(str(r, "year")) && month.equals(str(r, "month")));
		if (b == null) {
			String day = str(credit(userId, dealerId), "accountPaymentDay");
			cal.add(Calendar.MONTH, 1);
			cal.set(Calendar.DAY_OF_MONTH, day == null || day.isEmpty() || "0".equals(day) ? 1 : Integer.parseInt(day));
			b = obj("id", String.valueOf(nextId("bills")), "userId", userId, "dealerId", dealerId, "year", year, "month", month,
					"amount", 0.0, "repayment", 0.0, "repaymentTime", time(new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()) + " 00:00:00"),
					"isOverdue", 0);
			table("bills").add(b);
		}
		return b;
	}

	private JsonObject billView(JsonObject b) {
		JsonObject v = b.deepCopy();
		v.addProperty("dealerName", dealerName(b));
		return v;
	}

	private JsonObject credit(String userId, String dealerId) {
		return first("credits", k -> userId.equals(str(k, "userId")) && str(k, "dealerId").equals(dealerId));
	}

	private JsonObject creditView(JsonObject k) {
		if (k == null) {
			return null;
		}
		JsonObject v = k.deepCopy();
		v.addProperty("dealerName", dealerName(k));
		return v;
	}

	private static double available(JsonObject credit) {
		return credit == null ? 0 : num(credit, "loans") - num(credit, "loansUsed") - num(credit, "loansFrozen");
	}

	private String dealerName(JsonObject of) {
		return str(record("dealers", str(of, "dealerId")), "name");
	}

	// ---- generic helpers over JSON records ----

	/** The records of {@code table} that belong to the caller. */
	private List<JsonObject> mine(String table, Call c) {
		return filter(table(table), r -> c.userId().equals(str(r, "userId")));
	}

	/** The caller's record of {@code table} with id {@code id}; refused when there is none. */
	private JsonObject mine(Call c, String table, String id) {
		JsonObject r = first(table, x -> c.userId().equals(str(x, "userId")) && str(x, "id").equals(id));
		if (r == null) {
			throw new Refusal(CODE_REFUSED, "记录不存在", null);
		}
		return r;
	}

	private JsonObject first(String table, Predicate<JsonObject> p) {
		return table(table).stream().filter(p).findFirst().orElse(null);
	}

	private static JsonObject first(JsonArray array, Predicate<JsonObject> p) {
		for (JsonElement e : array == null ? new JsonArray() : array) {
			if (p.test(e.getAsJsonObject())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static List<JsonObject> filter(List<JsonObject> records, Predicate<JsonObject> p) {
		return records.stream().filter(p).collect(Collectors.toList());
	}

	private static List<JsonObject> newest(List<JsonObject> news) {
		List<JsonObject> sorted = new ArrayList<>(news);
		sorted.sort(Comparator.comparing((JsonObject n) -> str(n, "time")).reversed());
		return sorted;
	}

	private static JsonArray list(List<JsonObject> records, Function<JsonObject, JsonObject> view) {
		JsonArray a = new JsonArray();
		records.forEach(r -> a.add(view.apply(r)));
		return a;
	}

	private static Answer page(Call c, List<JsonObject> records) {
		return page(c, records, r -> r);
	}

	/** One page of {@code records} as the request's page asks (all when it asks none), with the page's figures. */
	private static Answer page(Call c, List<JsonObject> records, Function<JsonObject, JsonObject> view) {
		int size = c.page == null ? Math.max(records.size(), 1) : (int) num(c.page, "pageSize");
		int index = c.page == null ? 0 : (int) num(c.page, "pageIndex");
		List<JsonObject> slice = records.subList(Math.min(records.size(), index * size), Math.min(records.size(), (index + 1) * size));
		Answer a = new Answer(CODE_SUCCESS, "成功", list(slice, view));
		a.page = obj("pageSize", size, "pageIndex", index, "pageCount", (records.size() + size - 1) / size, "total", records.size());
		return a;
	}

	/** Whether the request's list {@code key} holds {@code value}; true when it sends no such list or an empty one. */
	private static boolean in(JsonObject body, String key, String value) {
		JsonElement e = body == null ? null : body.get(key);
		if (e == null || e.isJsonNull() || e.isJsonArray() && e.getAsJsonArray().isEmpty()) {
			return true;
		}
		if (!e.isJsonArray()) {
			return e.getAsString().equals(value);
		}
		for (JsonElement x : e.getAsJsonArray()) {
			if (!x.isJsonNull() && x.getAsString().equals(value)) {
				return true;
			}
		}
		return false;
	}

	private int nextId(String table) {
		int max = 0;
		for (JsonObject r : table(table)) {
			try {
				max = Math.max(max, Integer.parseInt(str(r, "id")));
			} catch (NumberFormatException | NullPointerException e) {
				// not numbered
			}
		}
		return max + 1;
	}

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static boolean flag(JsonObject o, String key) {
		return o.has(key) && o.get(key).getAsBoolean();
	}

	static double num(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
	}

	/** A new record of the given keys and values. */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		}
		return o;
	}

	/** A copy of {@code keys} of {@code o}. */
	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject v = new JsonObject();
		for (String k : keys) {
			if (o.has(k)) {
				v.add(k, o.get(k));
			}
		}
		return v;
	}

	private static String money(double m) {
		return String.format("%.2f", m);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static long time(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
		} catch (java.text.ParseException e) {
			return 0;
		}
	}

	// ---- HTTP ----

	/** Multipart upload of a registration photo (MultHttpHelper): part "file" and field "pathName". */
	private static void upload(HttpExchange ex, byte[] body, Path uploads) throws IOException {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = ct == null ? null : ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		String pathName = "file";
		String fileName = null;
		byte[] fileBytes = null;
		if (boundary != null) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length + 2; // skip CRLF after the delimiter
				int next = indexOf(body, delim, start);
				if (next < 0 || start >= body.length) {
					break;
				}
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
				String name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
				if (head.contains("filename=\"")) {
					fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
					fileBytes = content;
				} else if ("pathName".equals(name)) {
					pathName = new String(content, StandardCharsets.UTF_8).trim();
				}
				pos = next;
			}
		}
		System.out.println("POST upload pathName=" + pathName + " file=" + fileName
				+ " (" + (fileBytes == null ? 0 : fileBytes.length) + " bytes)");
		Answer a;
		if (fileBytes == null) {
			a = new Answer(CODE_REFUSED, "上传失败", null);
		} else {
			String safe = System.currentTimeMillis() + "_" + Paths.get(fileName).getFileName().toString().replaceAll("[^A-Za-z0-9._-]", "_");
			String dir = pathName.replaceAll("[^A-Za-z0-9_-]", "_");
			Path f = uploads.resolve(dir).resolve(safe);
			Files.createDirectories(f.getParent());
			Files.write(f, fileBytes);
			a = new Answer(CODE_SUCCESS, "上传成功", obj("path", UPLOAD_URL + dir + "/" + safe));
		}
		JsonObject out = obj("header", obj("token", null, "code", a.code, "msg", a.msg), "page", null, "body", a.body);
		send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
	}

	private static String contentType(Path f) {
		String n = f.getFileName().toString().toLowerCase();
		if (n.endsWith(".json")) return "application/json; charset=UTF-8";
		if (n.endsWith(".html")) return "text/html; charset=UTF-8";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}
