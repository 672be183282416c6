/*
 * Stand-in for the lending platform's web server, used by the tests and runnable alone
 * (java com.veldazo.server.LendingServer [port]). Written from what the app sends and reads: it
 * keeps users, loans, tenders, the money log, bonuses, notices and the info lists in memory, seeds
 * a little of each, and computes every reply from that state. SMS codes are printed on the
 * console and kept on this object (lastCode). Plain JDK only: JSON is written by the small
 * helper at the end of this file.
 */
package com.veldazo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

public class LendingServer {

	public static final String SEED_PHONE = "13800138000";
	public static final String SEED_PASSWORD = "abc123456";
	public static final String SEED_TRADE_PASSWORD = "147258";
	/** Rows a page for every paged list (loans, notices, money log, tenders, experience money). */
	public static final int PAGE_SIZE = 3;
	public static final String OPEN = "立即投标", FULL = "已满标";
	/** What a new user gets: the 新手注册红包 and experience money (体验金). */
	public static final double WELCOME_BONUS = 20, WELCOME_EXPERIENCE = 5000;

	static final long DAY = 86_400_000L;
	static final int RECHARGE = 1, WITHDRAW = 2;

	static final class User {
		int id;
		String phone, pwd, tradePwd = "", realName = "", idCard = "", bankNo = "", bankName = "", inviter = "";
		double usable, frozen, dueIn, interest, exper;
		final List<Bonus> bonuses = new ArrayList<>();
		final List<Entry> log = new ArrayList<>(), experLog = new ArrayList<>();
	}

	static final class Bonus {
		int id;
		double money;
		long expires;
		String type, desc;
		boolean used;
	}

	/** A money log line (kind RECHARGE, WITHDRAW or 0) or an experience money line. */
	static final class Entry {
		long time;
		double money, after;
		String type;
		int kind;
	}

	static final class Loan {
		int id, term;
		boolean days;
		String title, use, repay, about;
		double apr, total, lowest, most;
		long expires;
		final List<Tender> tenders = new ArrayList<>();
	}

	static final class Tender {
		User user;
		Loan loan;
		double amount, real, interest;
		long time;
	}

	static final class Article {
		int id;
		String kind, title, content;
		long time;
	}

	private final Map<String, User> byPhone = new LinkedHashMap<>();
	private final Map<Integer, User> byId = new HashMap<>();
	private final Map<String, User> sessions = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final List<Loan> loans = new ArrayList<>();
	private final List<Article> articles = new ArrayList<>();
	private final List<String> banks = new ArrayList<>();
	private final List<String[]> banners = new ArrayList<>();
	private final Map<String, BufferedImage> images = new LinkedHashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextUser = 10001, nextLoan = 1, nextBonus = 1, nextArticle = 1;
	private HttpServer server;

	public LendingServer() {
		long now = System.currentTimeMillis();
		banks.addAll(List.of("中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行"));
		Loan exp = loan("新手体验标第1期", "体验标", 12, 7, true, 100000, 100, 10000, "到期还本付息", now + 20 * DAY,
				"新手专享，可用体验金投资，收益归投资人所有。");
		Loan full = loan("渝融宝YR20240215", "渝融宝", 11, 6, false, 10000, 100, 10000, "按月付息，到期还本", now + 10 * DAY,
				"借款人以重庆主城区房产抵押，用于企业短期周转。");
		Loan y1 = loan("渝融宝YR20240301", "渝融宝", 10.5, 3, false, 200000, 100, 50000, "按月付息，到期还本", now + 15 * DAY,
				"借款人以商铺抵押，用于采购原材料。");
		loan("车贷宝CD20240302", "车贷宝", 12.5, 12, false, 500000, 1000, 50000, "等额本息", now + 25 * DAY,
				"借款人以自有车辆质押，车辆已入库监管。");
		loan("渝融宝YR20240305", "渝融宝", 9.8, 1, false, 50000, 50, 20000, "到期还本付息", now + 12 * DAY,
				"借款人以住宅抵押，用于装修周转。");
		loan("车贷宝CD20240308", "车贷宝", 13, 9, false, 300000, 500, 30000, "等额本息", now + 28 * DAY,
				"借款人以营运货车质押，用于购置配件。");
		Loan y4 = loan("渝融宝YR20240310", "渝融宝", 10, 3, false, 150000, 100, 50000, "按月付息，到期还本", now + 30 * DAY,
				"借款人以厂房抵押，用于支付货款。");

		User seed = addUser(SEED_PHONE, SEED_PASSWORD, now - 60 * DAY);
		seed.tradePwd = SEED_TRADE_PASSWORD;
		seed.realName = "张伟";
		seed.idCard = "500101199001011234";
		seed.bankName = banks.get(0);
		seed.bankNo = "6222021001122334455";
		User other = addUser("13900139000", "pass778899", now - 50 * DAY);
		other.realName = "李娜";
		other.idCard = "500102198805052345";
		other.bankName = banks.get(4);
		other.bankNo = "6225881234567890";
		recharge(seed, 50000, now - 40 * DAY);
		recharge(other, 30000, now - 39 * DAY);
		seedTender(seed, full, 6000, String.valueOf(seed.bonuses.get(0).id), now - 35 * DAY);
		seedTender(other, full, 4000, "", now - 34 * DAY);
		seedTender(seed, y1, 5000, "", now - 5 * DAY);
		seedTender(other, y1, 3000, "", now - 4 * DAY);
		seedTender(other, y4, 2000, "", now - 3 * DAY);
		seedTender(seed, exp, 2000, "", now - 2 * DAY);
		withdraw(seed, 1000, now - DAY);
		bonus(seed, 50, "投资红包", "投资返利红包，投资时抵扣现金", now + 60 * DAY);

		article("notice", "平台系统升级公告", "平台将于本周六凌晨2:00至4:00进行系统升级，期间暂停充值和提现服务。", now - 20 * DAY);
		article("notice", "关于调整提现到账时间的通知", "自下月起，工作日16:00前申请的提现当日到账，其余次一工作日到账。", now - 14 * DAY);
		Article newcomer = article("notice", "新手体验标上线", "新用户注册即送" + (int) WELCOME_EXPERIENCE + "元体验金和"
				+ (int) WELCOME_BONUS + "元新手注册红包，可投资新手体验标。", now - 9 * DAY);
		Article latest = article("notice", "渝融宝新一期发布", "渝融宝YR20240310已发布，年化收益10%，期限3个月，欢迎投资。", now - 3 * DAY);
		article("notice", "春节期间客服安排", "春节期间客服热线每日9:00至18:00照常服务。", now - DAY);
		// The help screen asks for its articles by these ids.
		article("help", "充值教程", "完成实名认证并绑定银行卡后，在个人中心点击“充值”，输入金额并确认即可。", now - 40 * DAY).id = 384;
		article("help", "提现教程", "在个人中心点击“提现”，输入不超过可用余额的金额并确认，资金将转入已绑定的银行卡。", now - 40 * DAY).id = 386;
		article("help", "常见问题", "忘记登录密码可在登录页找回；交易密码可在安全中心通过短信验证码和身份证号重设。", now - 40 * DAY).id = 287;
		article("product", "体验标", "新手专享，使用注册赠送的体验金投资，收益可提现。", now - 45 * DAY);
		article("product", "渝融宝", "以重庆地区房产抵押为保障的借款项目，期限1至6个月。", now - 45 * DAY);
		article("product", "车贷宝", "以车辆质押为保障的借款项目，车辆入库监管。", now - 45 * DAY);
		article("safe", "本息保障", "所有借款项目均有足值抵押或质押，逾期由风险准备金先行垫付本息。", now - 45 * DAY);
		article("safe", "资金托管", "投资人资金由第三方支付机构托管，平台不触碰用户资金。", now - 45 * DAY);
		article("safe", "风控体系", "借款项目经过实地调查、资产评估和三级审核后方可发布。", now - 45 * DAY);

		images.put("/img/banner1.png", image(0xff8804));
		images.put("/img/banner2.png", image(0x2f6fd6));
		banners.add(new String[] {"新手体验标", "/img/banner1.png", "/api/notice_detail.html?id=" + newcomer.id});
		banners.add(new String[] {"渝融宝新一期", "/img/banner2.png", "/api/notice_detail.html?id=" + latest.id});
	}

	// ---- the operations, shared by the seed and the requests ----

	private Loan loan(String title, String use, double apr, int term, boolean days, double total, double lowest,
			double most, String repay, long expires, String about) {
		Loan l = new Loan();
		l.id = nextLoan++;
		l.title = title;
		l.use = use;
		l.apr = apr;
		l.term = term;
		l.days = days;
		l.total = total;
		l.lowest = lowest;
		l.most = most;
		l.repay = repay;
		l.expires = expires;
		l.about = about;
		loans.add(l);
		return l;
	}

	private User addUser(String phone, String pwd, long t) {
		User u = new User();
		u.id = nextUser++;
		u.phone = phone;
		u.pwd = pwd;
		byPhone.put(phone, u);
		byId.put(u.id, u);
		bonus(u, WELCOME_BONUS, "新手注册红包", "注册即送，投资时抵扣现金", t + 30 * DAY);
		u.exper = WELCOME_EXPERIENCE;
		u.experLog.add(entry("注册赠送体验金", WELCOME_EXPERIENCE, u.exper, 0, t));
		return u;
	}

	private void bonus(User u, double money, String type, String desc, long expires) {
		Bonus b = new Bonus();
		b.id = nextBonus++;
		b.money = money;
		b.type = type;
		b.desc = desc;
		b.expires = expires;
		u.bonuses.add(b);
	}

	private Article article(String kind, String title, String content, long t) {
		Article a = new Article();
		a.id = nextArticle++;
		a.kind = kind;
		a.title = title;
		a.content = content;
		a.time = t;
		articles.add(a);
		return a;
	}

	private static Entry entry(String type, double money, double after, int kind, long t) {
		Entry e = new Entry();
		e.type = type;
		e.money = r2(money);
		e.after = r2(after);
		e.kind = kind;
		e.time = t;
		return e;
	}

	private void log(User u, String type, double money, int kind, long t) {
		u.log.add(entry(type, money, u.usable, kind, t));
	}

	private void recharge(User u, double money, long t) {
		u.usable = r2(u.usable + money);
		log(u, "充值", money, RECHARGE, t);
	}

	private void withdraw(User u, double money, long t) {
		u.usable = r2(u.usable - money);
		log(u, "提现", money, WITHDRAW, t);
	}

	private void seedTender(User u, Loan l, double amount, String bonusIds, long t) {
		String refused = tender(u, l, amount, bonusIds, t);
		if (refused != null) {
			throw new IllegalStateException(refused);
		}
	}

	/**
	 * Checks and records a tender: the chosen bonuses and, on a 体验标, the experience money pay
	 * first, the usable balance the rest; the amount less the experience money is frozen until the
	 * loan is full, when every tender's money and the interest on its whole amount move into
	 * due-in. Returns null, or why the tender is refused.
	 */
	private String tender(User u, Loan l, double amount, String bonusIds, long t) {
		double rest = remaining(l);
		if (rest <= 0) {
			return "该项目已满标";
		}
		if (t > l.expires) {
			return "该项目已过期";
		}
		if (!money(amount)) {
			return "投资金额有误";
		}
		if (amount > rest) {
			return "投资金额不能超过剩余可投金额" + fmt(rest) + "元";
		}
		if (amount < l.lowest && amount != rest) {
			return "投资金额不能低于最低投标金额" + fmt(l.lowest) + "元";
		}
		if (amount > l.most) {
			return "投资金额不能超过最高投标金额" + fmt(l.most) + "元";
		}
		List<Bonus> chosen = new ArrayList<>();
		double bonus = 0;
		for (String s : (bonusIds == null ? "" : bonusIds).split(",")) {
			if (s.isBlank()) {
				continue;
			}
			Bonus b = u.bonuses.stream().filter(x -> s.trim().equals(String.valueOf(x.id))).findFirst().orElse(null);
			if (b == null || b.used || b.expires < t) {
				return "所选红包不可用";
			}
			if (!chosen.contains(b)) {
				chosen.add(b);
				bonus += b.money;
			}
		}
		if (bonus >= amount) {
			return "红包金额须小于投资金额";
		}
		double exper = "体验标".equals(l.use) ? Math.min(u.exper, amount - bonus) : 0;
		double cash = r2(amount - bonus - exper);
		if (cash > u.usable) {
			return "可用余额不足，请先充值";
		}
		for (Bonus b : chosen) {
			b.used = true;
		}
		if (exper > 0) {
			u.exper = r2(u.exper - exper);
			u.experLog.add(entry("投资" + l.title, -exper, u.exper, 0, t));
		}
		Tender td = new Tender();
		td.user = u;
		td.loan = l;
		td.amount = amount;
		td.real = r2(amount - exper);
		td.interest = r2(amount * l.apr / 100 * (l.days ? l.term / 365.0 : l.term / 12.0));
		td.time = t;
		l.tenders.add(td);
		u.usable = r2(u.usable - cash);
		u.frozen = r2(u.frozen + td.real);
		if (cash > 0) {
			log(u, "投标冻结", cash, 0, t);
		}
		if (remaining(l) <= 0) {
			for (Tender x : l.tenders) {
				x.user.frozen = r2(x.user.frozen - x.real);
				x.user.dueIn = r2(x.user.dueIn + x.real + x.interest);
				x.user.interest = r2(x.user.interest + x.interest);
				log(x.user, "满标放款，转入待收", x.real + x.interest, 0, t);
			}
		}
		return null;
	}

	private static double remaining(Loan l) {
		return r2(l.total - l.tenders.stream().mapToDouble(x -> x.amount).sum());
	}

	private static String status(Loan l) {
		return remaining(l) > 0 ? OPEN : FULL;
	}

	/** Progress in percent. */
	private static double scales(Loan l) {
		return (l.total - remaining(l)) * 100 / l.total;
	}

	private static String timeLimit(Loan l) {
		return l.term + (l.days ? "天" : "个月");
	}

	private static double total(User u) {
		return r2(u.usable + u.frozen + u.dueIn);
	}

	private static List<Bonus> unused(User u) {
		long now = System.currentTimeMillis();
		return filter(u.bonuses, b -> !b.used && b.expires >= now);
	}

	private String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	/** Null when the code is the one last sent to the phone, else why not. */
	private String checkCode(String phone, String code) {
		String sent = codes.get(phone);
		if (sent == null) {
			return "请先获取验证码";
		}
		return sent.equals(code) ? null : "验证码错误";
	}

	// ---- HTTP ----

	/** Starts serving on the port (0 for a free one) and returns the bound port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = new LendingServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Lending server stand-in on http://"
				+ InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
	}

	/** A request: its path (repeated slashes collapsed), query and form fields merged, session ids. */
	static final class Req {
		String method, path, base;
		final Map<String, String> p = new HashMap<>();
		final List<String> sids = new ArrayList<>();

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			String s = ex.getRequestURI().toString();
			if (s.matches("(?i)https?://.*")) {
				int i = s.indexOf('/', s.indexOf("://") + 3);
				s = i < 0 ? "/" : s.substring(i);
			}
			s = s.replaceFirst("#.*", "");
			int cut = s.indexOf('?');
			path = decode(cut < 0 ? s : s.substring(0, cut)).replaceAll("/+", "/");
			fields(cut < 0 ? "" : s.substring(cut + 1));
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if ("POST".equals(method) && (type == null || type.contains("x-www-form-urlencoded"))) {
				fields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host
					: ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort());
			for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
				for (String part : c.split(";")) {
					if (part.trim().startsWith("JSESSIONID=")) {
						sids.add(part.trim().substring(11));
					}
				}
			}
			if (p.containsKey("jsessionId")) {
				sids.add(p.get("jsessionId"));
			}
		}

		private void fields(String s) {
			for (String kv : s.split("&")) {
				int eq = kv.indexOf('=');
				if (!kv.isEmpty()) {
					p.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
				}
			}
		}

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int num(String k, int dflt) {
			try {
				return Integer.parseInt(get(k));
			} catch (NumberFormatException e) {
				return dflt;
			}
		}

		double amount(String k) {
			try {
				return Double.parseDouble(get(k));
			} catch (NumberFormatException e) {
				return Double.NaN;
			}
		}

		static String decode(String s) {
			try {
				return URLDecoder.decode(s, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}
	}

	/** A reply: JSON, an HTML page, an image or a redirect. */
	static final class Res {
		int status = 200;
		String type = "application/json; charset=UTF-8", location, cookie;
		byte[] body;
	}

	private void handle(HttpExchange ex) throws IOException {
		Res res;
		try {
			Req r = new Req(ex);
			synchronized (this) {
				res = route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = json(obj("code", 500, "msg", "服务器内部错误"));
			res.status = 500;
		}
		if (res.location != null) {
			ex.getResponseHeaders().set("Location", res.location);
		}
		if (res.cookie != null) {
			ex.getResponseHeaders().add("Set-Cookie", res.cookie);
		}
		ex.getResponseHeaders().set("Content-Type", res.type);
		ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(res.body);
		}
	}

	private Res route(Req r) {
		User u = who(r);
		switch (r.path) {
			case "/api/login.html":
				return login(r);
			case "/api/GetVerificationCode.html":
				return getCode(r);
			case "/api/VerificationCode.html": {
				String why = checkCode(r.get("Phone"), r.get("VerificationCode"));
				return why != null ? fail(1, why) : ok("验证码正确");
			}
			case "/api/register.html":
				return r.p.containsKey("ID") ? registerId(r, u) : register(r, u);
			case "/api/getBorrowList.html": {
				int type = r.num("type", 0), status = r.num("status", -1); // status 1: only loans still open
				List<Loan> list = filter(newestFirst(),
						l -> (type <= 0 || useType(l) == type) && (status != 1 || remaining(l) > 0));
				return paged(r, list, "dataList", l -> obj("borrowId", String.valueOf(l.id), "baseTitle", l.title,
						"account", plain(l.total), "lowestAccount", plain(l.lowest), "baseApr", plain(l.apr),
						"timeLimit", timeLimit(l),
						"scales", String.format(Locale.ROOT, "%.2f", scales(l)), "borrowStatus", status(l),
						"borrowUse", l.use));
			}
			case "/api/appInput.html": {
				Loan l = findLoan(r.get("borrowId"));
				List<Raw> rows = new ArrayList<>();
				if (l != null) {
					rows.add(obj("borrowId", l.id, "baseTitle", l.title, "remainingAccount", remaining(l),
							"totalAmount", l.total, "scales", String.format(Locale.ROOT, "%.2f", scales(l)),
							"baseApr", l.apr, "timeLimit", timeLimit(l), "repayStyle", l.repay,
							"tenderCount", l.tenders.size(), "expiryTime", date(l.expires, "yyyy-MM-dd"),
							"borrowStatus", status(l), "lowestAccount", plain(l.lowest), "mostAccount", plain(l.most),
							"borrowUse", l.use));
				}
				return json(obj("code", l == null ? 1 : 0, "msg", l == null ? "项目不存在" : "成功", "appInput", arr(rows)));
			}
			case "/api/getIndexList.html": {
				List<Loan> open = filter(newestFirst(), l -> remaining(l) > 0);
				List<Raw> rows = new ArrayList<>();
				for (Loan l : open.isEmpty() ? newestFirst() : open) {
					rows.add(obj("id", String.valueOf(l.id), "borrowUse", l.use, "title", l.title, "apr", l.apr,
							"scales", scales(l) / 100, "datalimit", timeLimit(l), "lowestAccount", plain(l.lowest),
							"borrowStatus", status(l)));
				}
				return json(obj("code", 0, "msg", "成功", "dataList", arr(rows)));
			}
			case "/api/borrowDetail.html": {
				Loan l = findLoan(r.get("borrowId"));
				return l == null ? fail(1, "项目不存在")
						: json(obj("code", 0, "msg", "成功", "url", r.base + "/borrow/detail.html?id=" + l.id));
			}
			case "/borrow/detail.html":
				return loanPage(findLoan(r.get("id")));
			case "/api/tenderLog.html": {
				Loan l = findLoan(r.get("borrowid"));
				List<Raw> rows = new ArrayList<>();
				for (Tender t : l == null ? List.<Tender>of() : newest(l.tenders, x -> x.time)) {
					rows.add(obj("tUserName", mask(t.user.phone), "tCreateTime", date(t.time, "yyyy-MM-dd HH:mm:ss"),
							"tAccount", String.format(Locale.ROOT, "%.2f", t.amount)));
				}
				return json(obj("code", l == null ? 1 : 0, "msg", l == null ? "项目不存在" : "成功", "dataList", arr(rows)));
			}
			case "/api/account.html":
				return u == null ? fail(-1, "请先登录") : json(obj("code", 0, "msg", "成功", "account", arr(List.of(
						obj("totalMoney", total(u), "dueinMoney", u.dueIn, "usableMoney", u.usable,
								"freezeMoney", u.frozen, "accountInvestInterestTotal", u.interest)))));
			case "/api/center.html": {
				if (u == null) {
					return fail(-1, "请先登录");
				}
				List<Object> kv = new ArrayList<>(List.of("phone", u.phone));
				if (!u.realName.isEmpty()) {
					kv.addAll(List.of("realname", u.realName));
				}
				if (!u.bankNo.isEmpty()) {
					kv.addAll(List.of("account", u.bankNo, "bankName", u.bankName));
				}
				return json(obj("code", 0, "msg", "成功", "dalist", arr(List.of(obj(kv.toArray())))));
			}
			case "/api/exit.html": {
				r.sids.forEach(sessions::remove);
				Res res = json(obj("code", 0, "msg", "已退出登录", "redirect", r.base + "/tologin.html"));
				res.cookie = "JSESSIONID=; Path=/; Max-Age=0";
				return res;
			}
			case "/api/moneyLog.html": {
				if (u == null) {
					return fail(-1, "请先登录");
				}
				int kind = r.num("accountType", 0);
				return paged(r, filter(newest(u.log, e -> e.time), e -> kind == 0 || e.kind == kind), "dataList",
						e -> obj("dealTime", String.valueOf(e.time / 1000), "operateMoney", e.money,
								"totalMoney", e.after, "type", e.type));
			}
			case "/api/usehongbao.html": {
				if (u == null) {
					return fail(-1, "请先登录");
				}
				List<Bonus> list = "1".equals(r.get("status")) ? filter(u.bonuses, b -> b.used) : unused(u);
				List<Raw> rows = new ArrayList<>();
				for (Bonus b : list) {
					rows.add(obj("hongbaoId", String.valueOf(b.id), "hongbaoMoney", plain(b.money),
							"expiredtime", String.valueOf(b.expires / 1000), "type", b.type, "desc", b.desc));
				}
				return json(obj("code", 0, "msg", "成功", "dataList", arr(rows)));
			}
			case "/api/myTenderLog.html":
			case "/api/sucessBorrow.html": {
				if (u == null) {
					return fail(-1, "请先登录");
				}
				boolean onlyFull = r.path.equals("/api/sucessBorrow.html");
				List<Tender> mine = new ArrayList<>();
				loans.forEach(l -> l.tenders.stream()
						.filter(t -> t.user == u && (!onlyFull || remaining(l) <= 0)).forEach(mine::add));
				return paged(r, newest(mine, t -> t.time), "dataList", t -> obj("borrowName", t.loan.title,
						"addtime", String.valueOf(t.time / 1000), "money", t.amount, "apr", plain(t.loan.apr)));
			}
			case "/api/notice.html":
				return paged(r, newest(filter(articles, a -> a.kind.equals("notice")), a -> a.time), "data",
						a -> obj("id", String.valueOf(a.id), "title", a.title, "addtime", date(a.time, "yyyy-MM-dd"),
								"content", a.content));
			case "/api/notice_detail.html": {
				Article a = articles.stream().filter(x -> r.get("id").equals(String.valueOf(x.id))).findFirst().orElse(null);
				return a == null ? notFound() : page(a.title, "<p class='t'>" + date(a.time, "yyyy-MM-dd") + "</p><p>"
						+ esc(a.content) + "</p>");
			}
			case "/api/errorCharge.html":
				return u == null ? fail(-1, "请先登录")
						: u.realName.isEmpty() ? fail(-2, "您还未完成实名认证，是否现在去认证？")
						: u.bankNo.isEmpty() ? fail(-3, "您还未绑定银行卡，是否现在去绑定？") : ok("账户可以充值");
			case "/myhome/withdraw.html":
				return u == null ? fail(-1, "请先登录") : u.bankNo.isEmpty() ? fail(-1, "请先绑定银行卡")
						: json(obj("code", 0, "msg", "成功", "freeCash", u.usable));
			case "/myhome/setTrust.html":
				return realNamePage(r, u);
			case "/myhome/bind.html":
				return bind(r, u);
			case "/api/getBannerConfig.html": {
				List<Raw> rows = new ArrayList<>();
				for (String[] b : banners) {
					rows.add(obj("title", b[0], "image", b[1], "link", r.base + b[2]));
				}
				BufferedImage first = images.values().iterator().next();
				return json(obj("code", 0, "msg", "成功", "width", first.getWidth(), "height", first.getHeight(),
						"banners", arr(rows)));
			}
			case "/borrow/tender.html": {
				if (u == null) {
					return page("投标失败", "<p>请先登录</p>");
				}
				Loan l = findLoan(r.get("id"));
				String why = l == null ? "项目不存在"
						: tender(u, l, r.amount("tendermoney"), r.get("available"), System.currentTimeMillis());
				return why != null ? page("投标失败", "<p>" + esc(why) + "</p>")
						: redirect(r.base + "/borrow/tender_return.html?app=app");
			}
			case "/trust/charge.html": {
				double m = r.amount("money");
				String why = u == null ? "请先登录" : u.realName.isEmpty() ? "请先完成实名认证"
						: u.bankNo.isEmpty() ? "请先绑定银行卡" : !money(m) ? "充值金额有误" : null;
				if (why != null) {
					return page("充值失败", "<p>" + why + "</p>");
				}
				recharge(u, m, System.currentTimeMillis());
				return redirect(r.base + "/myhome/index.html?app=app");
			}
			case "/trust/withdraw_post.html": {
				double m = r.amount("tmoney");
				String why = u == null ? "请先登录" : u.bankNo.isEmpty() ? "请先绑定银行卡"
						: !money(m) ? "提现金额有误" : m > u.usable ? "可用余额不足" : null;
				if (why != null) {
					return page("提现失败", "<p>" + why + "</p>");
				}
				withdraw(u, m, System.currentTimeMillis());
				return redirect(r.base + "/tologin.html");
			}
			case "/borrow/tender_return.html":
				return page("投标结果", "<p>投标已完成</p>");
			case "/myhome/index.html":
				return page("我的账户", u == null ? "<p>操作已完成</p>"
						: "<p>可用余额：" + fmt(u.usable) + "元</p><p>账户总额：" + fmt(total(u)) + "元</p>");
			case "/tologin.html":
				return page("登录", "<p>操作已完成，请返回应用</p>");
			default:
				if (images.containsKey(r.path)) {
					Res res = new Res();
					res.type = "image/png";
					res.body = png(images.get(r.path));
					return res;
				}
				return notFound();
		}
	}

	private Res login(Req r) {
		User u = byPhone.get(r.get("useraccount"));
		if (r.get("useraccount").isEmpty() || r.get("password").isEmpty()) {
			return fail(1, "请输入用户名和密码");
		}
		if (u == null || !u.pwd.equals(r.p.get("password"))) {
			return fail(1, "用户名或密码不正确");
		}
		return loggedIn(u, "登录成功");
	}

	/** Answers like a login: a new session (also set as the JSESSIONID cookie) and user[0]. */
	private Res loggedIn(User u, String msg) {
		String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
		sessions.put(sid, u);
		Res res = json(obj("code", 0, "msg", msg, "jsessionid", sid, "user", arr(List.of(obj(
				"userId", String.valueOf(u.id), "userName", u.realName, "userRealname", u.phone,
				"userpassportnum", u.idCard, "isAutoTou", "0", "total", total(u), "useMoney", u.usable,
				"hongbaoCount", unused(u).size(), "accountInvestInterestTotal", u.interest,
				"realStatus", u.realName.isEmpty() ? "0" : "1")))));
		res.cookie = "JSESSIONID=" + sid + "; Path=/; HttpOnly";
		return res;
	}

	private Res getCode(Req r) {
		String phone = r.get("Phone"), type = r.get("type");
		if (!phone.matches("1\\d{10}")) {
			return fail(1, "手机号格式不正确");
		}
		if (type.equals("1") && byPhone.containsKey(phone)) {
			return fail(1, "该手机号已注册");
		}
		if (type.equals("2") && !byPhone.containsKey(phone)) {
			return fail(1, "该手机号未注册");
		}
		sendCode(phone);
		return ok("验证码已发送");
	}

	/** register.html without ID: register, reset either password, or change the login password. */
	private Res register(Req r, User session) {
		String phone = r.get("Phone"), pwd = r.p.getOrDefault("Pwd", ""), type = r.get("Type");
		boolean withCode = r.p.containsKey("VerificationCode");
		if (!withCode && type.isEmpty() && !r.p.containsKey("Tj")) {
			// SetPassWord: the logged-in user's new login password
			if (session == null) {
				return fail(6, "请先登录");
			}
			if (!phone.isEmpty() && !phone.equals(session.phone)) {
				return fail(1, "手机号与登录账号不一致");
			}
			if (pwd.length() < 6) {
				return fail(1, "密码不能少于6个字符");
			}
			session.pwd = pwd;
			return ok("登录密码修改成功");
		}
		boolean creating = type.equals("1") || r.p.containsKey("Tj");
		if (!phone.matches("1\\d{10}")) {
			return fail(1, "手机号格式不正确");
		}
		String why = checkCode(phone, r.get("VerificationCode"));
		if (why != null) {
			return fail(1, why);
		}
		if (creating == byPhone.containsKey(phone)) {
			return fail(1, creating ? "该手机号已注册" : "该手机号未注册");
		}
		if (pwd.length() < 6) {
			return fail(1, "密码不能少于6个字符");
		}
		codes.remove(phone);
		User u;
		if (creating) {
			u = addUser(phone, pwd, System.currentTimeMillis());
			u.inviter = r.get("inviteid").isEmpty() ? r.get("Tj") : r.get("inviteid");
		} else {
			u = byPhone.get(phone);
			if (type.equals("2")) {
				u.pwd = pwd;
			} else {
				u.tradePwd = pwd;
			}
		}
		return loggedIn(u, creating ? "注册成功" : type.equals("2") ? "登录密码已重置" : "交易密码已重置");
	}

	/** register.html?ID=...: the lists, real name, trade password and experience money. */
	private Res registerId(Req r, User u) {
		String id = r.get("ID");
		switch (id) {
			case "BankList": {
				List<Raw> rows = new ArrayList<>();
				banks.forEach(b -> rows.add(obj("bName", b)));
				return json(obj("code", 0, "msg", "成功", "dataList", arr(rows)));
			}
			case "ProductInfo":
			case "GetSafe":
			case "GetHelper": {
				String kind = id.equals("ProductInfo") ? "product" : id.equals("GetSafe") ? "safe" : "help";
				List<Raw> rows = new ArrayList<>();
				for (Article a : filter(articles, a -> a.kind.equals(kind))) {
					rows.add(obj("id", String.valueOf(a.id), "title", a.title,
							"url", r.base + "/api/notice_detail.html?id=" + a.id));
				}
				return json(obj("code", 0, "msg", "成功", "data", arr(rows)));
			}
			case "RealName": {
				String name = r.get("RealName"), card = r.get("ICard").toUpperCase(Locale.ROOT);
				String why = u == null ? "请先登录" : !u.realName.isEmpty() ? "您已完成实名认证"
						: name.isEmpty() || name.length() > 20 ? "请输入真实姓名"
						: !card.matches("\\d{17}[\\dX]") ? "身份证号码格式不正确"
						: byPhone.values().stream().anyMatch(x -> x.idCard.equals(card)) ? "该身份证号已被使用" : null;
				if (why != null) {
					return fail(u == null ? 6 : 1, why);
				}
				u.realName = name;
				u.idCard = card;
				return ok("实名认证成功");
			}
			case "TranPwdModify": {
				if (u == null) {
					return fail(6, "请先登录");
				}
				String why = checkCode(u.phone, r.get("VerificationCode"));
				String pwd = r.p.getOrDefault("NewPwd", "");
				if (why == null) {
					why = u.idCard.isEmpty() ? "请先完成实名认证"
							: !u.idCard.equalsIgnoreCase(r.get("ICard")) ? "身份证号码与实名信息不符"
							: pwd.length() < 6 ? "交易密码不能少于6个字符" : null;
				}
				if (why != null) {
					return fail(1, why);
				}
				codes.remove(u.phone);
				u.tradePwd = pwd;
				return ok("交易密码设置成功");
			}
			case "ExperFlow":
				// The experience-money screen takes its list in pages of 100.
				return u == null ? fail(6, "请先登录") : paged(r, newest(u.experLog, e -> e.time), 100, "dataList",
						e -> obj("eName", e.type, "eValue", e.money, "eTime", date(e.time, "yyyy-MM-dd HH:mm")));
			default:
				return fail(1, "不支持的请求：" + id);
		}
	}

	/** POST: where the real name is entered (a page); GET: that page, a form for ID=RealName. */
	private Res realNamePage(Req r, User u) {
		if (r.method.equals("POST")) {
			return u == null ? fail(-1, "请先登录") : !u.realName.isEmpty() ? fail(-1, "您已完成实名认证")
					: json(obj("code", 0, "msg", "成功", "url", r.base + "/myhome/setTrust.html?tokenid=" + u.id));
		}
		return page("实名认证", "<form action='/api/register.html'><input type='hidden' name='ID' value='RealName'>"
				+ "<input type='hidden' name='tokenid' value='" + esc(r.get("tokenid")) + "'>"
				+ "<p>真实姓名 <input name='RealName'></p><p>身份证号 <input name='ICard'></p>"
				+ "<p><button>提交</button></p></form>");
	}

	/** POST: where the card is entered; GET with BankNo: binds it; GET alone: the form page. */
	private Res bind(Req r, User u) {
		if (r.p.containsKey("BankNo")) {
			String no = r.get("BankNo").replace(" ", ""), bank = r.get("BankName");
			String why = u == null ? "请先登录" : u.realName.isEmpty() ? "请先完成实名认证"
					: !no.matches("\\d{12,19}") ? "银行卡号格式不正确" : !banks.contains(bank) ? "请选择开户银行" : null;
			if (why != null) {
				return fail(-1, why);
			}
			u.bankNo = no;
			u.bankName = bank;
			return ok("银行卡绑定成功");
		}
		if (r.method.equals("POST")) {
			return u == null ? fail(-1, "请先登录") : u.realName.isEmpty() ? fail(-1, "请先完成实名认证")
					: !u.bankNo.isEmpty() ? fail(-1, "您已绑定银行卡")
					: json(obj("code", 0, "msg", "成功", "url", r.base + "/myhome/bind.html?tokenid=" + u.id));
		}
		StringBuilder options = new StringBuilder();
		banks.forEach(b -> options.append("<option>").append(esc(b)).append("</option>"));
		return page("银行卡绑定", "<form action='/myhome/bind.html'>"
				+ "<input type='hidden' name='tokenid' value='" + esc(r.get("tokenid")) + "'>"
				+ "<p>开户银行 <select name='BankName'>" + options + "</select></p>"
				+ "<p>银行卡号 <input name='BankNo'></p><p><button>绑定</button></p></form>");
	}

	private Res loanPage(Loan l) {
		if (l == null) {
			return notFound();
		}
		return page(l.title, "<table>"
				+ row("类型", l.use) + row("年化收益", plain(l.apr) + "%") + row("期限", timeLimit(l))
				+ row("借款金额", fmt(l.total) + "元") + row("剩余可投", fmt(remaining(l)) + "元")
				+ row("进度", String.format(Locale.ROOT, "%.2f%%", scales(l))) + row("投标人次", "" + l.tenders.size())
				+ row("投标范围", fmt(l.lowest) + "～" + fmt(l.most) + "元") + row("还款方式", l.repay)
				+ row("截止日期", date(l.expires, "yyyy-MM-dd")) + row("状态", status(l)) + "</table><p>"
				+ esc(l.about) + "</p>");
	}

	/** The session's user, else the one named by userId, tokenid or userLoginName. */
	private User who(Req r) {
		for (String sid : r.sids) {
			if (sessions.containsKey(sid)) {
				return sessions.get(sid);
			}
		}
		for (String k : new String[] {"userId", "tokenid"}) {
			User u = byId.get(r.num(k, -1));
			if (u != null) {
				return u;
			}
		}
		return byPhone.get(r.get("userLoginName"));
	}

	private Loan findLoan(String id) {
		return loans.stream().filter(l -> id.equals(String.valueOf(l.id))).findFirst().orElse(null);
	}

	/** getBorrowList's type: 1 体验标, 2 渝融宝, 3 车贷宝 (0 or none: all). */
	private static int useType(Loan l) {
		return List.of("体验标", "渝融宝", "车贷宝").indexOf(l.use) + 1;
	}

	private List<Loan> newestFirst() {
		return newest(loans, l -> (long) l.id);
	}

	private static <T> List<T> newest(List<T> list, Function<T, Long> time) {
		List<T> copy = new ArrayList<>(list);
		Collections.reverse(copy); // so that, at equal times, the later one comes first
		copy.sort(Comparator.comparing(time).reversed());
		return copy;
	}

	private static <T> List<T> filter(List<T> list, Predicate<T> keep) {
		List<T> out = new ArrayList<>();
		list.stream().filter(keep).forEach(out::add);
		return out;
	}

	/** One page of the list (currentPage, PAGE_SIZE rows) with code, currentPage and totalPage. */
	private static <T> Res paged(Req r, List<T> all, String key, Function<T, Raw> row) {
		return paged(r, all, PAGE_SIZE, key, row);
	}

	private static <T> Res paged(Req r, List<T> all, int size, String key, Function<T, Raw> row) {
		int cur = Math.max(1, r.num("currentPage", 1));
		int pages = Math.max(1, (all.size() + size - 1) / size);
		List<Raw> rows = new ArrayList<>();
		for (int i = (cur - 1) * size; i < Math.min(all.size(), cur * size); i++) {
			rows.add(row.apply(all.get(i)));
		}
		return json(obj("code", 0, "msg", "成功", "currentPage", cur, "totalPage", pages, key, arr(rows)));
	}

	// ---- replies ----

	private static Res json(Raw body) {
		Res res = new Res();
		res.body = body.s.getBytes(StandardCharsets.UTF_8);
		return res;
	}

	private static Res ok(String msg) {
		return json(obj("code", 0, "msg", msg));
	}

	private static Res fail(int code, String msg) {
		return json(obj("code", code, "msg", msg));
	}

	private static Res notFound() {
		Res res = json(obj("code", 404, "msg", "页面不存在"));
		res.status = 404;
		return res;
	}

	private static Res redirect(String url) {
		Res res = new Res();
		res.status = 302;
		res.location = url;
		res.type = "text/html; charset=UTF-8";
		res.body = new byte[0];
		return res;
	}

	private static Res page(String title, String body) {
		Res res = new Res();
		res.type = "text/html; charset=UTF-8";
		res.body = ("<!DOCTYPE html><html><head><meta charset='UTF-8'><meta name='viewport' "
				+ "content='width=device-width'><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
				+ "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
		return res;
	}

	private static String row(String k, String v) {
		return "<tr><td>" + esc(k) + "</td><td>" + esc(v) + "</td></tr>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;")
				.replace("\"", "&quot;");
	}

	private static BufferedImage image(int rgb) {
		BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 32; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		return img;
	}

	private static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---- small helpers ----

	private static double r2(double d) {
		return Math.round(d * 100) / 100.0;
	}

	/** A positive amount with at most two decimals. */
	private static boolean money(double d) {
		return d > 0 && d < 1e9 && Math.abs(r2(d) - d) < 1e-9;
	}

	private static String fmt(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	/** A number as plain text without trailing zeros: 100.0 as "100", 10.5 as "10.5". */
	private static String plain(double d) {
		return BigDecimal.valueOf(d).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static String date(long t, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(t));
	}

	private static String mask(String phone) {
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	// ---- for tests: the state behind the replies ----

	private User user(String phone) {
		User u = byPhone.get(phone);
		if (u == null) {
			throw new IllegalArgumentException("no user " + phone);
		}
		return u;
	}

	/** The SMS code last sent to the phone (null if none is pending). */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public synchronized boolean hasUser(String phone) {
		return byPhone.containsKey(phone);
	}

	public synchronized String userId(String phone) {
		return String.valueOf(user(phone).id);
	}

	/** The usable balance. */
	public synchronized double balance(String phone) {
		return user(phone).usable;
	}

	public synchronized double frozen(String phone) {
		return user(phone).frozen;
	}

	public synchronized double dueIn(String phone) {
		return user(phone).dueIn;
	}

	public synchronized double interestTotal(String phone) {
		return user(phone).interest;
	}

	public synchronized double experience(String phone) {
		return user(phone).exper;
	}

	public synchronized int unusedBonuses(String phone) {
		return unused(user(phone)).size();
	}

	public synchronized int moneyLogSize(String phone) {
		return user(phone).log.size();
	}

	public synchronized boolean passwordIs(String phone, String pwd) {
		return user(phone).pwd.equals(pwd);
	}

	public synchronized boolean tradePasswordIs(String phone, String pwd) {
		return user(phone).tradePwd.equals(pwd);
	}

	public synchronized String realName(String phone) {
		return user(phone).realName;
	}

	public synchronized String bankCard(String phone) {
		return user(phone).bankNo;
	}

	/** Loan ids in list order (newest first). */
	public synchronized List<Integer> loanIds() {
		List<Integer> ids = new ArrayList<>();
		newestFirst().forEach(l -> ids.add(l.id));
		return ids;
	}

	public synchronized String loanUse(int id) {
		return findLoan(String.valueOf(id)).use;
	}

	public synchronized double remaining(int id) {
		return remaining(findLoan(String.valueOf(id)));
	}

	public synchronized int tenderCount(int id) {
		return findLoan(String.valueOf(id)).tenders.size();
	}

	// ---- JSON output ----

	/** Already rendered JSON. */
	static final class Raw {
		final String s;

		Raw(String s) {
			this.s = s;
		}
	}

	/** An object from key, value pairs; values are strings, numbers, booleans, null or Raw. */
	static Raw obj(Object... kv) {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : ",");
			value(b, kv[i]);
			value(b.append(':'), kv[i + 1]);
		}
		return new Raw(b.append('}').toString());
	}

	static Raw arr(List<?> items) {
		StringBuilder b = new StringBuilder("[");
		for (int i = 0; i < items.size(); i++) {
			value(b.append(i == 0 ? "" : ","), items.get(i));
		}
		return new Raw(b.append(']').toString());
	}

	private static void value(StringBuilder b, Object v) {
		if (v == null || v instanceof Boolean || v instanceof Integer || v instanceof Long) {
			b.append(v);
		} else if (v instanceof Raw) {
			b.append(((Raw) v).s);
		} else if (v instanceof Number) {
			b.append(plain(((Number) v).doubleValue()));
		} else {
			b.append('"');
			for (char c : v.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		}
	}
}
