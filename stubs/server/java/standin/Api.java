package standin;

import standin.StandInServer.Req;
import standin.StandInServer.Upload;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The calls the app posts to, by path ("module/call"). Most go through a small generic engine
 * (create from the posted fields, list with paging and filters, read, update, delete, praise,
 * comment); the rest have their own handler below, grouped by module.
 */
final class Api {

	interface Handler {
		Out run(Req r);
	}

	/** An answer: message, detailinfo and items. */
	static final class Out {
		String message = "操作成功";
		Map<String, Object> detail = new LinkedHashMap<>();
		List<Object> items = new ArrayList<>();

		Out msg(String m) {
			message = m;
			return this;
		}

		Out put(String k, Object v) {
			detail.put(k, v);
			return this;
		}
	}

	/** A refused call: status (0, or -1 for login problems) and the message the app shows. */
	static final class Fail extends RuntimeException {
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	static Fail fail(String message) {
		return new Fail(0, message);
	}

	final Db db;
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Set<String> verifiedPhones = new HashSet<>();
	private final Map<String, String> captchas = new HashMap<>();
	volatile String lastCaptcha;
	private final SecureRandom random = new SecureRandom();

	Api(Db db) {
		this.db = db;
		Routes.register(this);
	}

	void on(String path, Handler h) {
		routes.put(path, h);
	}

	synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** Runs one call; null when the path is not one the app posts to. */
	Map<String, Object> call(Req r) {
		Handler h = routes.get(r.path);
		if (h == null) {
			return null;
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		synchronized (this) {
			try {
				if (r.has("userToken")) {
					Map<String, Object> u = db.get("user", r.s("userId"));
					if (u == null || !r.s("userToken").equals(u.get("userToken"))) {
						throw new Fail(-1, "登录已失效，请重新登录");
					}
					r.user = u;
				}
				Out o = h.run(r);
				answer.put("status", 1);
				answer.put("message", o.message);
				answer.put("detailinfo", o.detail);
				answer.put("items", o.items);
			} catch (Fail f) {
				answer.put("status", f.status);
				answer.put("message", f.getMessage());
				answer.put("detailinfo", new LinkedHashMap<>());
				answer.put("items", new ArrayList<>());
			}
			return (Map<String, Object>) external(answer, r.base);
		}
	}

	/** A deep copy for the wire, with stored "/files/..." paths turned into full URLs. */
	@SuppressWarnings("unchecked")
	private static Object external(Object v, String base) {
		if (v instanceof Map) {
			Map<String, Object> out = new LinkedHashMap<>();
			boolean self = ((Map<String, Object>) v).containsKey("$self");
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				String k = e.getKey();
				if (!k.equals("password") && !k.equals("$self") && (self || !k.equals("userToken"))) {
					out.put(k, external(e.getValue(), base));
				}
			}
			return out;
		}
		if (v instanceof List) {
			List<Object> out = new ArrayList<>();
			for (Object o : (List<Object>) v) {
				out.add(external(o, base));
			}
			return out;
		}
		if (v instanceof String && ((String) v).startsWith("/files/")) {
			return base + v;
		}
		return v;
	}

	// ---- accounts ----

	Map<String, Object> me(Req r) {
		if (r.user == null) {
			throw new Fail(-1, "请先登录");
		}
		return r.user;
	}

	String newCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("[stand-in] verification code for " + phone + ": " + code);
		return code;
	}

	void checkCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(codes.get(phone))) {
			throw fail("验证码错误");
		}
		codes.remove(phone);
		verifiedPhones.add(phone);
	}

	boolean takeVerified(String phone) {
		return verifiedPhones.remove(phone);
	}

	String newCaptcha() {
		String verify = Long.toHexString(random.nextLong());
		String text = String.format("%04d", random.nextInt(10000));
		captchas.put(verify, text);
		lastCaptcha = text;
		System.out.println("[stand-in] image code " + verify + ": " + text);
		return verify;
	}

	String captchaText(String verify) {
		return captchas.get(verify);
	}

	void checkCaptcha(String verify, String code, String phone) {
		String text = captchas.remove(verify);
		if (text == null || !text.equals(code)) {
			throw fail("图形验证码错误");
		}
		verifiedPhones.add(phone);
	}

	String token() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	static void checkPhone(String phone) {
		if (!phone.matches("1\\d{10}")) {
			throw fail("请输入正确的手机号码");
		}
	}

	Map<String, Object> userByPhone(String phone) {
		return db.first("user", "phone", phone);
	}

	/** What login, register and password calls answer: the user with token, school and child. */
	Map<String, Object> session(Map<String, Object> u) {
		if (str(u.get("userToken")).isEmpty()) {
			u.put("userToken", token());
		}
		Map<String, Object> d = userView(u);
		d.put("userToken", u.get("userToken"));
		d.put("$self", true);
		d.put("roleId", str(u.get("roleId")));
		d.put("phone", u.get("phone"));
		List<Map<String, Object>> kids = children(u);
		Map<String, Object> cur = null;
		for (Map<String, Object> k : kids) {
			if (str(k.get("id")).equals(str(u.get("studentId"))) || cur == null) {
				cur = k;
			}
		}
		Map<String, Object> school = db.get("school", cur != null ? str(cur.get("schoolId")) : str(u.get("schoolId")));
		d.put("schoolId", school == null ? "" : school.get("id"));
		d.put("schoolName", school == null ? "" : school.get("name"));
		d.put("classId", cur != null ? str(cur.get("classId")) : str(u.get("classId")));
		d.put("studentId", cur == null ? "" : cur.get("id"));
		d.put("studentName", cur == null ? "" : cur.get("realName"));
		d.put("studentCount", String.valueOf(kids.size()));
		d.put("relativeFlag", cur != null && isMainParent(u, cur));
		return d;
	}

	/** Students (kindergarten children) this user is a relative of. */
	List<Map<String, Object>> children(Map<String, Object> u) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> rel : db.where("relative", "userId", str(u.get("id")))) {
			Map<String, Object> s = db.get("student", str(rel.get("studentId")));
			if (s != null) {
				out.add(s);
			}
		}
		return out;
	}

	boolean isMainParent(Map<String, Object> u, Map<String, Object> student) {
		for (Map<String, Object> rel : db.where("relative", "studentId", str(student.get("id")))) {
			if (str(rel.get("userId")).equals(str(u.get("id")))) {
				return bool(rel.get("relativeFlag"));
			}
		}
		return false;
	}

	/** The public face of a user, as lists and details show authors and members. */
	Map<String, Object> userView(Map<String, Object> u) {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("userId", u.get("id"));
		d.put("nickName", str(u.get("nickName")));
		d.put("realName", str(u.get("realName")));
		d.put("headImgUrl", str(u.get("headImgUrl")));
		return d;
	}

	// ---- the generic engine ----

	static String str(Object o) {
		if (o == null) {
			return "";
		}
		if (o instanceof Double && ((Double) o) == Math.floor((Double) o) && !Double.isInfinite((Double) o)) {
			return String.valueOf(((Double) o).longValue());
		}
		return o.toString();
	}

	static boolean bool(Object o) {
		String s = str(o);
		return s.equals("true") || s.equals("1");
	}

	static double num(Object o) {
		try {
			return Double.parseDouble(str(o));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The record of this table with the posted id (or the given field), or a refusal. */
	Map<String, Object> rec(String table, String id) {
		Map<String, Object> r = db.get(table, id);
		if (r == null) {
			throw fail("内容不存在或已被删除");
		}
		return r;
	}

	/** The posted fields, without the credentials and the named ones. */
	static Map<String, Object> fields(Req r, String... skip) {
		Map<String, Object> m = new LinkedHashMap<>(r.p);
		m.remove("userToken");
		m.remove("userId");
		for (String k : skip) {
			m.remove(k);
		}
		return m;
	}

	/** Author, time, and empty praise/comment lists for a new record. */
	Map<String, Object> stamp(Map<String, Object> rec, Map<String, Object> user) {
		if (user != null) {
			rec.putAll(userView(user));
		}
		String now = now();
		rec.put("postTime", now);
		rec.put("createDate", now);
		rec.put("createDateStr", now);
		rec.put("praises", new ArrayList<>());
		rec.put("comments", new ArrayList<>());
		return rec;
	}

	/** Turns comma-separated image URLs into "pic" items {imgUrl, url} (and the cover picture). */
	static void pics(Map<String, Object> rec, String csv) {
		List<Object> pic = new ArrayList<>();
		for (String u : StandInServer.csv(csv)) {
			Map<String, Object> p = new LinkedHashMap<>();
			p.put("id", local(u));
			p.put("imgUrl", local(u));
			p.put("url", local(u));
			p.put("thumImgUrl", local(u));
			pic.add(p);
		}
		rec.put("pic", pic);
		rec.put("coverPicture", pic.isEmpty() ? "" : ((Map<?, ?>) pic.get(0)).get("imgUrl"));
		if (!pic.isEmpty() && str(rec.get("imgUrl")).isEmpty()) {
			rec.put("imgUrl", ((Map<?, ?>) pic.get(0)).get("imgUrl"));
		}
	}

	/** A URL this server gave out is kept as its path, so it follows the host the app asks by. */
	static String local(String url) {
		int i = url.indexOf("/files/");
		return i > 0 && url.startsWith("http") ? url.substring(i) : url;
	}

	/** A record as the viewer sees it: counts and their own praise state worked out. */
	@SuppressWarnings("unchecked")
	Map<String, Object> view(Map<String, Object> rec, Req r) {
		Map<String, Object> v = new LinkedHashMap<>(rec);
		Object praises = rec.get("praises");
		if (praises instanceof List) {
			boolean mine = false;
			for (Object p : (List<Object>) praises) {
				mine |= str(((Map<String, Object>) p).get("userId")).equals(r.uid());
			}
			v.put("praiseCount", ((List<?>) praises).size());
			v.put("praiseStatus", mine && r.user != null);
		}
		Object comments = rec.get("comments");
		if (comments instanceof List) {
			v.put("commentCount", ((List<?>) comments).size());
			boolean mine = false;
			for (Object c : (List<Object>) comments) {
				mine |= str(((Map<String, Object>) c).get("userId")).equals(r.uid());
			}
			v.put("commentStatus", mine && r.user != null);
		}
		if (v.containsKey("userId") && r.user != null) {
			v.put("deleteFlag", str(v.get("userId")).equals(r.uid()));
		}
		return v;
	}

	/** A page of rows (already filtered and ordered): pageno/pagesize from 1, or start/limit. */
	Out page(Req r, List<Map<String, Object>> rows) {
		int size = r.has("limit") ? r.i("limit", 20) : r.i("pagesize", 0);
		int from;
		if (r.has("start")) {
			from = r.i("start", 0);
		} else {
			from = (Math.max(1, r.i("pageno", 1)) - 1) * size;
		}
		int to = size <= 0 ? rows.size() : Math.min(rows.size(), from + size);
		// no message: the app shows a list's message in place of its own empty text
		Out o = new Out().msg("");
		for (int k = Math.max(0, from); k < to; k++) {
			o.items.add(view(rows.get(k), r));
		}
		o.put("total", rows.size());
		return o;
	}

	/** Rows of a table, newest first, keeping those whose fields equal the posted filters. */
	List<Map<String, Object>> select(String table, Req r, String... filters) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> row : db.rows(table)) {
			boolean ok = true;
			for (String f : filters) {
				// "k=v": the field must equal v (even an empty v); "k": the posted k, when posted
				String[] kv = f.split("=", 2);
				String want = kv.length == 2 ? kv[1] : r.s(kv[0]);
				if ((kv.length == 2 || !want.isEmpty()) && !want.equals(str(row.get(kv[0])))) {
					ok = false;
				}
			}
			if (ok) {
				out.add(row);
			}
		}
		Collections.reverse(out);
		return out;
	}

	/** detailinfo = the record, items = its comments. */
	@SuppressWarnings("unchecked")
	Out detail(Req r, Map<String, Object> rec) {
		Out o = new Out();
		o.detail = view(rec, r);
		Object comments = rec.get("comments");
		if (comments instanceof List) {
			o.items.addAll((List<Object>) comments);
		}
		return o;
	}

	/** May this user change or delete the record: its author, or staff of its school. */
	boolean mayEdit(Map<String, Object> user, Map<String, Object> rec) {
		String owner = str(rec.get("userId"));
		if (owner.isEmpty() || owner.equals(str(user.get("id")))) {
			return true;
		}
		return !str(user.get("roleId")).isEmpty() && str(user.get("schoolId")).equals(str(rec.get("schoolId")));
	}

	Map<String, Object> editable(Req r, String table, String id) {
		Map<String, Object> rec = rec(table, id);
		if (!mayEdit(me(r), rec)) {
			throw fail("没有权限操作此内容");
		}
		return rec;
	}

	void create(String path, String table, String message) {
		on(path, r -> {
			Map<String, Object> rec = stamp(fields(r), me(r));
			for (String k : new String[] {"imgUrls", "urls"}) {
				if (r.p.containsKey(k)) {
					pics(rec, r.s(k));
				}
			}
			db.insert(table, rec);
			Out o = new Out().msg(message);
			o.detail = view(rec, r);
			return o;
		});
	}

	void list(String path, String table, String... filters) {
		on(path, r -> page(r, select(table, r, filters)));
	}

	void info(String path, String table) {
		on(path, r -> detail(r, rec(table, r.s("id"))));
	}

	@SuppressWarnings("unchecked")
	void update(String path, String table) {
		on(path, r -> {
			Map<String, Object> rec = editable(r, table, r.s("id"));
			// the edit screens post only the photos added; an earlier one goes by its own delete call
			List<Object> had = new ArrayList<>((List<Object>) rec.getOrDefault("pic", new ArrayList<>()));
			rec.putAll(fields(r, "id"));
			for (String k : new String[] {"imgUrls", "urls"}) {
				if (r.p.containsKey(k)) {
					pics(rec, r.s(k));
					((List<Object>) rec.get("pic")).addAll(0, had);
				}
			}
			Out o = new Out().msg("修改成功");
			o.detail = view(rec, r);
			return o;
		});
	}

	void delete(String path, String table) {
		on(path, r -> {
			editable(r, table, r.s("id"));
			db.remove(r.s("id"));
			return new Out().msg("删除成功");
		});
	}

	// ---- praise and comment on any record ----

	@SuppressWarnings("unchecked")
	Out praise(Req r, Map<String, Object> rec, boolean add) {
		Map<String, Object> u = me(r);
		List<Object> praises = (List<Object>) rec.computeIfAbsent("praises", k -> new ArrayList<>());
		boolean had = praises.removeIf(p -> str(((Map<String, Object>) p).get("userId")).equals(str(u.get("id"))));
		if (add) {
			if (had) {
				praises.add(0, userView(u));
				throw fail("你已经赞过了");
			}
			Map<String, Object> p = userView(u);
			p.put("createDate", now());
			praises.add(p);
			notifyOwner(rec, u, "1", "赞了你");
		} else if (!had) {
			throw fail("你还没有赞过");
		}
		return new Out().msg(add ? "点赞成功" : "已取消赞").put("praiseCount", praises.size()).put("praiseStatus", add);
	}

	@SuppressWarnings("unchecked")
	Out comment(Req r, Map<String, Object> rec, String content) {
		Map<String, Object> u = me(r);
		if (content.isEmpty()) {
			throw fail("评论内容不能为空");
		}
		Map<String, Object> c = userView(u);
		c.put("id", db.nextId());
		c.put("relatedId", rec.get("id"));
		c.put("type", r.s("type"));
		c.put("content", content);
		c.put("replyUserId", r.s("replyUserId"));
		c.put("replyName", r.s("replyName"));
		String now = now();
		c.put("createDate", now);
		c.put("createDateStr", now);
		((List<Object>) rec.computeIfAbsent("comments", k -> new ArrayList<>())).add(c);
		notifyOwner(rec, u, "2", content);
		Out o = new Out().msg("评论成功");
		o.detail = new LinkedHashMap<>(c);
		o.put("commentCount", ((List<Object>) rec.get("comments")).size());
		return o;
	}

	/** The comment with this id on any record, with the record holding it. */
	@SuppressWarnings("unchecked")
	Object[] findComment(String id) {
		for (Map<String, Object> rec : db.byId.values()) {
			Object cs = rec.get("comments");
			if (cs instanceof List) {
				for (Object c : (List<Object>) cs) {
					if (id.equals(str(((Map<String, Object>) c).get("id")))) {
						return new Object[] {rec, c};
					}
				}
			}
		}
		return null;
	}

	/** Someone else praised or commented a feedback or class post: its author gets a new-message entry. */
	void notifyOwner(Map<String, Object> rec, Map<String, Object> by, String type, String content) {
		String owner = str(rec.get("userId"));
		String table = db.tableOf.get(str(rec.get("id")));
		if (owner.isEmpty() || owner.equals(str(by.get("id"))) || !("feedback".equals(table) || "classmsg".equals(table))) {
			return;
		}
		Map<String, Object> n = userView(by);
		n.put("ownerId", owner);
		n.put("table", table);
		n.put("feedBackId", rec.get("id"));
		n.put("msgId", rec.get("id"));
		n.put("classId", str(rec.get("classId")));
		n.put("type", type);
		n.put("content", content);
		n.put("createDateStr", now());
		List<?> pic = (List<?>) rec.get("pic");
		n.put("pic", pic == null ? new ArrayList<>() : pic);
		n.put("imgUrl", pic == null || pic.isEmpty() ? "" : ((Map<?, ?>) pic.get(0)).get("imgUrl"));
		db.insert("newmsg", n);
	}

	// ---- uploads ----

	/** Stores an uploaded file and gives its path under /files/. */
	String store(Upload f) {
		String ext = ".bin";
		String type = f.type == null ? "application/octet-stream" : f.type;
		if (f.fileName != null && f.fileName.lastIndexOf('.') > 0) {
			ext = f.fileName.substring(f.fileName.lastIndexOf('.')).toLowerCase();
		} else if (isPng(f.bytes)) {
			ext = ".png";
		} else if (f.bytes.length > 2 && (f.bytes[0] & 0xff) == 0xff && (f.bytes[1] & 0xff) == 0xd8) {
			ext = ".jpg";
		}
		if (ext.equals(".png")) {
			type = "image/png";
		} else if (ext.equals(".jpg") || ext.equals(".jpeg")) {
			type = "image/jpeg";
		} else if (ext.equals(".mp3")) {
			type = "audio/mpeg";
		} else if (ext.equals(".mp4")) {
			type = "video/mp4";
		}
		return "/files/" + db.putFile(ext, type, f.bytes);
	}

	private static boolean isPng(byte[] b) {
		return b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
	}

	Upload file(Req r, String name) {
		Upload f = r.files.get(name);
		if (f == null || f.bytes.length == 0) {
			throw fail("请选择要上传的文件");
		}
		return f;
	}

	void dropFile(String url) {
		String path = local(url);
		if (path.startsWith("/files/f")) {
			db.files.remove(path.substring(7));
		}
	}
}
