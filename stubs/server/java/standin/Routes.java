package standin;

import standin.Api.Out;
import standin.StandInServer.Req;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Api.bool;
import static standin.Api.fail;
import static standin.Api.fields;
import static standin.Api.num;
import static standin.Api.str;

/** Every path the app posts to, by module. */
final class Routes {

	private Routes() {
	}

	static void register(Api a) {
		user(a);
		content(a);
		dict(a);
		home(a);
		course(a);
		insurance(a);
		kindergarten(a);
		ClassCircleRoutes.classgroup(a);
		SocialRoutes.contacts(a);
		SocialRoutes.sns(a);
		SocialRoutes.upload(a);
		SocialRoutes.misc(a);
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Map<String, Object> rec, String key) {
		return (List<Object>) rec.computeIfAbsent(key, k -> new ArrayList<>());
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	// ---- user: accounts, profile, feedback wall ----

	static void user(Api a) {
		a.on("user/sendRegisterCode", r -> {
			Api.checkPhone(r.s("phone"));
			Map<String, Object> u = a.userByPhone(r.s("phone"));
			if (u != null && !str(u.get("password")).isEmpty()) {
				throw fail("该手机号已注册，请直接登录");
			}
			a.newCode(r.s("phone"));
			return new Out().msg("验证码已发送");
		});
		a.on("user/sendCode", r -> {
			Api.checkPhone(r.s("phone"));
			if (a.userByPhone(r.s("phone")) == null) {
				throw fail("该手机号尚未注册");
			}
			a.newCode(r.s("phone"));
			return new Out().msg("验证码已发送");
		});
		Api.Handler register = r -> {
			String phone = r.s("phone");
			Api.checkPhone(phone);
			if (r.s("password").isEmpty()) {
				throw fail("请输入密码");
			}
			Map<String, Object> u = a.userByPhone(phone);
			if (u != null && !str(u.get("password")).isEmpty()) {
				throw fail("该手机号已注册，请直接登录");
			}
			a.checkCode(phone, r.s("code"));
			a.takeVerified(phone);
			if (u == null) {
				u = a.db.insert("user", map("phone", phone, "nickName", "用户" + phone.substring(7), "realName", "",
						"headImgUrl", "", "roleId", ""));
			}
			u.put("password", r.s("password"));
			Out o = new Out().msg("注册成功");
			o.detail = a.session(u);
			return o;
		};
		a.on("user/registerAccountForHome", register);
		a.on("user/RegisterAccountForHome", register);
		a.on("user/validateCode", r -> {
			String phone = r.s("phone");
			a.checkCode(phone, r.s("code"));
			Map<String, Object> u = a.userByPhone(phone);
			if (u == null) {
				u = a.db.insert("user", map("phone", phone, "nickName", "用户" + phone.substring(7), "realName", "",
						"headImgUrl", "", "roleId", ""));
			}
			u.put("userToken", a.token());
			Out o = new Out().msg("验证成功");
			o.detail = a.session(u);
			return o;
		});
		a.on("user/savePassword", r -> {
			Map<String, Object> u = a.me(r);
			if (!r.s("phone").equals(u.get("phone"))) {
				throw fail("手机号与账号不符");
			}
			if (r.s("password").isEmpty()) {
				throw fail("请输入密码");
			}
			u.put("password", r.s("password"));
			Out o = new Out().msg("密码设置成功");
			o.detail = a.session(u);
			return o;
		});
		a.on("user/resetPassword", r -> {
			Map<String, Object> u = a.userByPhone(r.s("phone"));
			if (u == null) {
				throw fail("该手机号尚未注册");
			}
			if (r.user != null ? r.user != u : !a.takeVerified(r.s("phone"))) {
				throw fail("请先验证手机号");
			}
			if (r.s("password").isEmpty()) {
				throw fail("请输入新密码");
			}
			u.put("password", r.s("password"));
			Out o = new Out().msg("密码重置成功");
			o.detail = a.session(u);
			return o;
		});
		a.on("user/changePasswordForHome", r -> {
			Map<String, Object> u = a.userByPhone(r.s("phone"));
			if (u == null) {
				throw fail("该手机号尚未注册");
			}
			if (r.s("password").isEmpty()) {
				throw fail("请输入新密码");
			}
			a.checkCode(r.s("phone"), r.s("code"));
			a.takeVerified(r.s("phone"));
			u.put("password", r.s("password"));
			return new Out().msg("密码修改成功");
		});
		a.on("user/changePassword", r -> {
			Map<String, Object> u = a.me(r);
			if (!r.s("oldPassword").equals(u.get("password"))) {
				throw fail("原密码错误");
			}
			if (r.s("password").isEmpty()) {
				throw fail("请输入你的新密码");
			}
			u.put("password", r.s("password"));
			return new Out().msg("密码修改成功");
		});
		a.on("user/login", r -> {
			Map<String, Object> u = a.userByPhone(r.s("phone"));
			if (u == null || str(u.get("password")).isEmpty()) {
				throw fail("该手机号尚未注册");
			}
			if (!r.s("password").equals(u.get("password"))) {
				throw fail("密码错误");
			}
			Out o = new Out().msg("登录成功");
			o.detail = a.session(u);
			return o;
		});
		a.on("user/logout", r -> {
			a.me(r).remove("userToken");
			return new Out().msg("已退出登录");
		});
		a.on("user/getValidateImg", r -> {
			String verify = a.newCaptcha();
			return new Out().put("verify", verify)
					.put("code", Base64.getEncoder().encodeToString(Captcha.png(a.captchaText(verify))));
		});
		a.on("user/validateImgCode", r -> {
			if (a.userByPhone(r.s("phone")) == null) {
				throw fail("该手机号尚未注册");
			}
			a.checkCaptcha(r.s("verify"), r.s("code"), r.s("phone"));
			return new Out().msg("验证成功");
		});
		a.on("user/getUserInfo", r -> {
			Map<String, Object> u = a.me(r);
			Out o = new Out();
			o.detail = a.session(u);
			o.detail.remove("userToken");
			o.detail.remove("$self");
			for (String k : new String[] {"sex", "birthdayStr", "address", "signature"}) {
				o.put(k, str(u.get(k)));
			}
			return o;
		});
		Api.Handler updateUser = r -> {
			Map<String, Object> u = a.me(r);
			Map<String, Object> f = fields(r, "id", "phone", "password", "roleId", "image");
			u.putAll(f);
			if (r.files.containsKey("image")) {
				u.put("headImgUrl", a.store(a.file(r, "image")));
			}
			Out o = new Out().msg("保存成功");
			o.detail = a.userView(u);
			return o;
		};
		a.on("user/updateUserInfo", updateUser);
		a.on("user/modifyUserInfo", updateUser);
		a.on("user/registerUserInfo", r -> {
			// the organisation's registration form, kept with the account it names
			Map<String, Object> u = a.me(r);
			u.put("userInfo", fields(r));
			u.put("userInfoStatus", 1);
			return new Out().msg("提交成功，请等待审核");
		});
		a.on("user/accessUserInfo", r -> new Out().put("access", a.me(r).get("userInfoStatus") == null));
		a.on("user/getUserInfoStatus", r -> new Out().put("status", str(a.me(r).getOrDefault("userInfoStatus", "0"))));
		a.on("user/saveUserIdentityInfo", r -> {
			Map<String, Object> u = a.me(r);
			Map<String, Object> info = fields(r, "image", "organImg", "busImg");
			for (String f : new String[] {"image", "organImg", "busImg"}) {
				if (r.files.containsKey(f)) {
					info.put(f, a.store(r.files.get(f)));
				}
			}
			info.put("status", 1);
			((Map<String, Object>) u.computeIfAbsent("identity", k -> new LinkedHashMap<>())).put(r.s("verifyType"), info);
			u.put("identityStatus", 1);
			return new Out().msg("提交成功，请等待审核");
		});
		a.on("user/getUserIdentityInfo", r -> {
			Object ids = a.me(r).get("identity");
			Out o = new Out();
			if (ids instanceof Map && ((Map<?, ?>) ids).get(r.s("verifyType")) instanceof Map) {
				o.detail = new LinkedHashMap<>((Map<String, Object>) ((Map<?, ?>) ids).get(r.s("verifyType")));
			}
			return o;
		});
		a.on("user/getUserIdentityStatus", r -> new Out().put("status", str(a.me(r).getOrDefault("identityStatus", "0"))));
		a.on("user/saveOrganAdInfo", r -> {
			Map<String, Object> u = a.me(r);
			u.put("organAd", fields(r));
			return new Out().msg("保存成功");
		});
		a.on("user/getOrganAdInfo", r -> {
			Out o = new Out();
			Object ad = a.me(r).get("organAd");
			if (ad instanceof Map) {
				o.detail = new LinkedHashMap<>((Map<String, Object>) ad);
			}
			o.items.addAll(a.select("userimage", r, "userId=" + r.uid()));
			return o;
		});
		a.on("user/addImage", r -> {
			Map<String, Object> img = a.db.insert("userimage", map("userId", a.me(r).get("id"), "imgUrl", a.store(a.file(r, "image"))));
			Out o = new Out().msg("上传成功");
			o.detail = new LinkedHashMap<>(img);
			return o;
		});
		a.on("user/replaceImage", r -> {
			Map<String, Object> img = a.editable(r, "userimage", r.s("id"));
			a.dropFile(str(img.get("imgUrl")));
			img.put("imgUrl", a.store(a.file(r, "image")));
			Out o = new Out().msg("替换成功");
			o.detail = new LinkedHashMap<>(img);
			return o;
		});
		a.on("user/delImage", r -> {
			Map<String, Object> img = a.editable(r, "userimage", r.s("id"));
			a.dropFile(str(img.get("imgUrl")));
			a.db.remove(r.s("id"));
			return new Out().msg("删除成功");
		});

		// the feedback wall: posts with photos or a video, praised and commented like class posts
		a.on("user/addFeedback", r -> {
			if (r.s("content").isEmpty() && r.s("urls").isEmpty() && r.s("videoUrl").isEmpty()) {
				throw fail("请输入反馈内容");
			}
			Map<String, Object> rec = a.stamp(fields(r, "urls"), r.user);
			Api.pics(rec, r.s("urls"));
			rec.put("schoolId", r.user == null ? "" : str(r.user.get("schoolId")));
			rec.put("userType", r.user == null ? "" : str(r.user.get("roleId")));
			a.db.insert("feedback", rec);
			Out o = new Out().msg("提交成功，感谢你的反馈");
			o.detail = a.view(rec, r);
			return o;
		});
		a.on("user/getFeedbackList", r -> {
			// detailinfo carries the caller's unread praise/comment notices as the list's header line
			Out o = a.page(r, a.select("feedback", r));
			List<Map<String, Object>> unread = r.uid().isEmpty() ? new ArrayList<>()
					: a.select("newmsg", r, "ownerId=" + r.uid(), "table=feedback");
			if (!unread.isEmpty()) {
				o.put("content", unread.size() + "条新消息").put("headImgUrl", unread.get(0).get("headImgUrl"));
			}
			return o;
		});
		a.on("user/getMyFeedbackList", r -> a.page(r, a.select("feedback", r, "userId=" + a.me(r).get("id"))));
		a.on("user/getFeedbackInfo", r -> {
			Out o = a.detail(r, a.rec("feedback", r.s("id")));
			o.items.clear();
			return o;
		});
		a.delete("user/deleteFeedback", "feedback");
		a.on("user/getNewFeedbackPushList", r -> newMessages(a, r, "feedback"));
	}

	/** The unread praise/comment notices on the caller's posts of a table; reading them clears them. */
	static Out newMessages(Api a, Req r, String table) {
		List<Map<String, Object>> rows = a.select("newmsg", r, "ownerId=" + a.me(r).get("id"), "table=" + table);
		Out o = a.page(r, rows);
		for (Map<String, Object> n : rows) {
			a.db.remove(str(n.get("id")));
		}
		return o;
	}

	// ---- posts with praise and comments: square, recipes, school news and activities, growth log ----

	static void content(Api a) {
		a.on("square/saveSquare", r -> {
			Map<String, Object> rec = a.stamp(fields(r, "imgUrls"), a.me(r));
			Api.pics(rec, r.s("imgUrls"));
			a.db.insert("square", rec);
			// what the share sheet sends for a post: its page, author, text and first picture
			rec.put("shareUrl", "http://www.app-home.example/square/" + rec.get("id"));
			rec.put("shareSubject", str(rec.get("nickName")) + "在广场的分享");
			rec.put("shareContent", str(rec.get("messageContent")));
			rec.put("shareIconUrl", rec.get("coverPicture"));
			Out o = new Out().msg("发布成功");
			o.detail = a.view(rec, r);
			return o;
		});
		a.list("square/getSquareList", "square");
		a.on("square/getSquareByUser", r -> {
			Map<String, Object> u = a.db.get("user", r.s("id"));
			Out o = a.page(r, a.select("square", r, "userId=" + r.s("id")));
			if (u != null) {
				o.detail.putAll(a.userView(u));
			}
			return o;
		});
		a.info("square/getSquareMsg", "square");
		a.on("square/clickPraise", r -> a.praise(r, a.rec("square", r.s("id")), true));
		a.on("square/saveSquareComment", r -> a.comment(r, a.rec("square", r.s("id")), r.s("content")));

		a.on("recipe/saveRecipeMsg", r -> {
			Map<String, Object> u = a.me(r);
			if (str(u.get("roleId")).isEmpty()) {
				throw fail("只有老师可以发布食谱");
			}
			Map<String, Object> rec = a.stamp(fields(r, "imgUrls"), u);
			Api.pics(rec, r.s("imgUrls"));
			rec.put("schoolId", u.get("schoolId"));
			a.db.insert("recipe", rec);
			Out o = new Out().msg("发布成功");
			o.detail = a.view(rec, r);
			return o;
		});
		a.list("recipe/getRecipeList", "recipe", "schoolId");
		a.on("recipe/getRecipeMsgById", r -> {
			Out o = a.detail(r, a.rec("recipe", r.s("id")));
			o.put("recipeId", r.s("id"));
			return o;
		});

		// praise/comment name their record by relatedId; ids are unique across tables
		a.on("praise/addPraise", r -> a.praise(r, related(a, r), true));
		a.on("praise/cancelPraise", r -> a.praise(r, related(a, r), false));
		a.on("praise/getPraiseFlag", r -> a.detail(r, related(a, r)).put("flag", a.view(related(a, r), r).get("praiseStatus")));
		a.on("comment/addComment", r -> {
			Map<String, Object> rec = related(a, r);
			Out o = a.comment(r, rec, r.s("content"));
			if (r.has("star1")) {
				rec.put("star", (r.i("star1", 0) + r.i("star2", 0) + r.i("star3", 0)) / 3);
			}
			return o;
		});
		a.on("comment/getCommentList", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Object c : list(related(a, r), "comments")) {
				rows.add(0, (Map<String, Object>) c);
			}
			return a.page(r, rows);
		});
		a.on("comment/deleteComment", r -> {
			Object[] found = a.findComment(r.s("id"));
			if (found == null) {
				throw fail("评论不存在或已被删除");
			}
			Map<String, Object> rec = (Map<String, Object>) found[0];
			Map<String, Object> c = (Map<String, Object>) found[1];
			Map<String, Object> u = a.me(r);
			if (!str(c.get("userId")).equals(str(u.get("id"))) && !a.mayEdit(u, rec)) {
				throw fail("只能删除自己的评论");
			}
			list(rec, "comments").remove(c);
			return new Out().msg("删除成功").put("commentCount", list(rec, "comments").size());
		});

		// school news (type 1) and activities (type 2), and the class ones of the class circle
		a.on("activity/saveActivity", r -> {
			Map<String, Object> u = staff(a, r);
			Map<String, Object> rec = a.stamp(fields(r, "imgUrls"), u);
			Api.pics(rec, r.s("imgUrls"));
			rec.put("schoolId", u.get("schoolId"));
			rec.put("status", 1);
			rec.put("joins", new ArrayList<>());
			a.db.insert("activity", rec);
			Out o = new Out().msg("发布成功");
			o.detail = a.view(rec, r);
			return o;
		});
		a.on("activity/getActivityList", r -> a.page(r, activities(a, r, a.select("activity", r, "type", "schoolId", "classId="))));
		a.on("activity/getMyActivityList", r -> {
			List<Map<String, Object>> mine = new ArrayList<>();
			for (Map<String, Object> act : a.select("activity", r)) {
				if (list(act, "joins").contains(a.me(r).get("id"))) {
					mine.add(act);
				}
			}
			return a.page(r, activities(a, r, mine));
		});
		a.on("activity/getActivcityInfo", r -> activityInfo(a, r, a.rec("activity", r.s("id"))));
		a.on("activity/joinActivity", r -> {
			Map<String, Object> act = a.rec("activity", r.s("id"));
			Map<String, Object> u = a.me(r);
			List<Object> joins = list(act, "joins");
			if (joins.contains(u.get("id"))) {
				throw fail("你已经报名了");
			}
			if (!str(act.get("enrollEndDateStr")).isEmpty() && str(act.get("enrollEndDateStr")).compareTo(Api.now()) < 0) {
				throw fail("报名已截止");
			}
			if (num(act.get("headCount")) > 0 && joins.size() >= num(act.get("headCount"))) {
				throw fail("报名人数已满");
			}
			joins.add(u.get("id"));
			return new Out().msg("报名成功").put("status", 2);
		});
		a.delete("activity/deleteActivity", "activity");
		a.on("activity/getClassList", r -> {
			Map<String, Object> u = staff(a, r);
			return a.page(r, a.select("class", r, "schoolId=" + u.get("schoolId")));
		});

		a.on("growth/sendGrowthRecord", r -> {
			Map<String, Object> u = a.me(r);
			List<String> ids = StandInServer.csv(r.s("studentIds"));
			if (ids.isEmpty()) {
				throw fail("请选择宝宝");
			}
			Out o = new Out().msg("发布成功");
			for (String sid : ids) {
				Map<String, Object> s = a.rec("student", sid);
				Map<String, Object> rec = a.stamp(fields(r, "studentIds", "imgUrls"), u);
				Api.pics(rec, r.s("imgUrls"));
				rec.put("studentId", sid);
				rec.put("studentName", s.get("realName"));
				rec.put("recordDateStr", Api.today());
				a.db.insert("growth", rec);
				o.items.add(a.view(rec, r));
			}
			return o;
		});
		a.on("growth/getGrowthList", r -> {
			a.me(r);
			return a.page(r, a.select("growth", r, "studentId", "type"));
		});
		a.on("growth/deleteGrowthRecord", r -> {
			a.editable(r, "growth", r.s("id"));
			a.db.remove(r.s("id"));
			return new Out().msg("删除成功");
		});
		a.on("growth/getRelStudentIList", r -> {
			Map<String, Object> u = a.me(r);
			List<Map<String, Object>> kids = str(u.get("roleId")).isEmpty() ? a.children(u)
					: a.select("student", r, "classId=" + u.get("classId"));
			Out o = new Out();
			for (Map<String, Object> s : kids) {
				o.items.add(map("id", s.get("id"), "studentId", s.get("id"), "realName", s.get("realName"),
						"name", s.get("realName"), "headImgUrl", str(s.get("headImgUrl"))));
			}
			return o;
		});
	}

	static Map<String, Object> related(Api a, Req r) {
		Map<String, Object> rec = a.db.get(r.s("relatedId"));
		if (rec == null) {
			throw fail("内容不存在或已被删除");
		}
		return rec;
	}

	/** Only staff of a school (a role) may publish for it. */
	static Map<String, Object> staff(Api a, Req r) {
		Map<String, Object> u = a.me(r);
		if (str(u.get("roleId")).isEmpty()) {
			throw fail("只有老师可以发布");
		}
		return u;
	}

	static List<Map<String, Object>> activities(Api a, Req r, List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> act : rows) {
			Map<String, Object> v = new LinkedHashMap<>(act);
			v.put("status", joinStatus(a, r, act));
			out.add(v);
		}
		return out;
	}

	/** 1 may join, 2 joined, 3 enrolment closed. */
	static int joinStatus(Api a, Req r, Map<String, Object> act) {
		if (r.user != null && list(act, "joins").contains(r.user.get("id"))) {
			return 2;
		}
		String end = str(act.get("enrollEndDateStr"));
		return !end.isEmpty() && end.compareTo(Api.now()) < 0 ? 3 : 1;
	}

	static Out activityInfo(Api a, Req r, Map<String, Object> act) {
		act.put("visitCount", (int) num(act.get("visitCount")) + 1);
		Out o = a.detail(r, act);
		o.put("status", joinStatus(a, r, act));
		o.put("joinCount", list(act, "joins").size());
		share(o, "activity", act.get("title"), act.get("messageContent"), act.get("imgUrl"));
		return o;
	}

	/**
	 * What the share sheet sends for a course, news item or activity, added to its detail answer:
	 * its page, title, text and picture (a square post keeps its own from saveSquare).
	 */
	static void share(Out o, String page, Object subject, Object content, Object icon) {
		o.put("shareUrl", "http://www.app-home.example/" + page + "/" + o.detail.get("id"));
		o.put("shareSubject", str(subject));
		o.put("shareContent", str(content));
		o.put("shareIconUrl", str(icon));
	}

	// ---- dictionaries ----

	static void dict(Api a) {
		a.on("dict/getDict", r -> dictItems(a, r.s("type")));
		a.on("dict/getDataWithLevel", r -> dictItems(a, "level" + r.s("type")));
		a.on("dict/getBusinessList", r -> dictItems(a, "business"));
		a.on("dict/getCategoryList", r -> {
			// no id, or "0" (the top level, as the course filter asks), gives the whole tree
			if (!r.has("id") || r.s("id").equals("0")) {
				return dictItems(a, "category");
			}
			for (Map<String, Object> c : a.db.dicts.get("category")) {
				if (r.s("id").equals(str(c.get("id")))) {
					Out o = new Out();
					o.items.addAll(list(c, "list"));
					return o;
				}
			}
			throw fail("分类不存在");
		});
		a.on("dict/getRegionList", r -> {
			Out o = new Out();
			for (Map<String, Object> reg : a.db.dicts.get("region")) {
				if (str(reg.get("level")).equals(r.s("level")) && (r.s("id").isEmpty() || r.s("id").equals(str(reg.get("superId"))))) {
					o.items.add(reg);
				}
			}
			return o;
		});
		a.on("dict/getUserIdentity", r -> dictItems(a, "identity"));
		a.on("dict/getAssociateDict", r -> {
			Out o = new Out();
			List<Map<String, Object>> rows = a.select("place", r, "type");
			rows.sort((x, y) -> Double.compare(dist(r, x), dist(r, y)));
			for (Map<String, Object> p : rows) {
				if (str(p.get("value")).contains(r.s("key")) || str(p.get("address")).contains(r.s("key"))) {
					o.items.add(p);
				}
			}
			return o;
		});
		a.on("dict/saveDataAddress", r -> {
			a.me(r);
			if (r.s("name").isEmpty()) {
				throw fail("请输入名称");
			}
			Map<String, Object> p = a.db.insert("place", map("type", r.s("addressType"), "value", r.s("name"),
					"address", r.s("address"), "lng", r.s("lng"), "lat", r.s("lat")));
			Out o = new Out().msg("添加成功");
			o.detail = new LinkedHashMap<>(p);
			return o;
		});
		a.on("dict/getProviderName", r -> {
			Out o = new Out();
			for (Map<String, Object> p : a.db.rows("provider")) {
				if (str(p.get("providerName")).contains(r.s("key"))) {
					o.items.add(map("id", p.get("id"), "value", p.get("providerName")));
				}
			}
			return o;
		});
		a.on("dict/convertCommunity", r -> {
			Map<String, Object> best = null;
			for (Map<String, Object> p : a.select("place", r, "type=1")) {
				if (best == null || dist(r, p) < dist(r, best)) {
					best = p;
				}
			}
			if (best == null) {
				throw fail("附近没有小区");
			}
			Out o = new Out();
			o.detail = new LinkedHashMap<>(best);
			return o;
		});
	}

	static Out dictItems(Api a, String type) {
		List<Map<String, Object>> items = a.db.dicts.get(type);
		if (items == null) {
			throw fail("没有这个字典");
		}
		Out o = new Out();
		o.items.addAll(items);
		return o;
	}

	/**
	 * The map service's reverse geocoder for location=lat,lng: the address of the nearest known place,
	 * with the city and district of the region dictionary it names.
	 */
	static Map<String, Object> geocode(Api a, Req r) {
		String[] at = (r.s("location") + ",").split(",", -1);
		r.p.put("lat", at[0]);
		r.p.put("lng", at[1]);
		synchronized (a) {
			Map<String, Object> best = null;
			for (Map<String, Object> p : a.db.rows("place")) {
				if (best == null || dist(r, p) < dist(r, best)) {
					best = p;
				}
			}
			String address = best == null ? "" : str(best.get("address"));
			Map<String, Object> parts = map("city", "", "district", "");
			for (Map<String, Object> reg : a.db.dicts.get("region")) {
				if (address.contains(str(reg.get("value")))) {
					parts.put(str(reg.get("level")).equals("1") ? "city" : "district", reg.get("value"));
				}
			}
			return map("status", best == null ? 1 : 0, "result", map("formatted_address", address, "addressComponent", parts));
		}
	}

	/** Distance (degrees of latitude, enough for ordering) from the posted lng/lat to a record's; a degree of longitude is cos(lat) of one. */
	static double dist(Req r, Map<String, Object> rec) {
		double dx = (num(rec.get("lng")) - num(r.s("lng"))) * Math.cos(Math.toRadians(num(r.s("lat"))));
		double dy = num(rec.get("lat")) - num(r.s("lat"));
		return Math.sqrt(dx * dx + dy * dy);
	}

	// ---- home pages ----

	static void home(Api a) {
		a.on("home/getBusiness", r -> {
			Map<String, Object> best = null;
			for (Map<String, Object> region : a.db.dicts.get("business")) {
				for (Object o : list(region, "list")) {
					Map<String, Object> b = (Map<String, Object>) o;
					if (best == null || dist(r, b) < dist(r, best)) {
						best = b;
					}
				}
			}
			return new Out().put("businessId", best == null ? "" : best.get("id"))
					.put("businessName", best == null ? "" : best.get("value"));
		});
		Api.Handler home = r -> {
			Out o = new Out();
			o.put("detailAds", new ArrayList<>(a.db.rows("ad")));
			o.put("categories", new ArrayList<>(a.db.dicts.get("category")));
			for (Map<String, Object> rec : a.db.rows("recommend")) {
				o.items.add(rec);
			}
			return o;
		};
		a.on("home/getHomePageByLocation", home);
		a.on("home/getHomePage", home);
		a.on("home/getParentHomePage", r -> {
			Map<String, Object> u = a.me(r);
			Map<String, Object> school = a.rec("school", r.has("schoolId") ? r.s("schoolId") : str(u.get("schoolId")));
			Out o = new Out();
			o.detail.putAll(school);
			List<Map<String, Object>> acts = activities(a, r, a.select("activity", r, "schoolId=" + school.get("id"), "type=2", "classId="));
			o.put("activityList", acts.subList(0, Math.min(5, acts.size())));
			for (Map<String, Object> n : activities(a, r, a.select("activity", r, "schoolId=" + school.get("id"), "classId="))) {
				o.items.add(a.view(n, r));
			}
			return o;
		});
		a.on("home/getChildrenList", r -> {
			Map<String, Object> u = a.me(r);
			Out o = new Out().msg("");
			for (Map<String, Object> s : a.children(u)) {
				Map<String, Object> school = a.db.get(str(s.get("schoolId")));
				o.items.add(map("studentId", s.get("id"), "studentName", s.get("realName"), "schoolId", s.get("schoolId"),
						"schoolName", school == null ? "" : school.get("name"), "classId", s.get("classId"),
						"relativeFlag", a.isMainParent(u, s)));
			}
			return o;
		});
	}

	// ---- courses and orders ----

	static void course(Api a) {
		a.on("course/getCourseList", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> c : a.db.rows("course")) {
				if (r.has("businessId") && !r.s("businessId").equals(str(c.get("businessId")))) {
					continue;
				}
				if (r.has("categoryId") && !r.s("categoryId").equals(str(c.get("categoryId")))
						&& !r.s("categoryId").equals(str(c.get("parentCategoryId")))) {
					continue;
				}
				rows.add(courseView(a, c));
			}
			String sort = r.s("filterId");
			if (sort.equals("2")) {
				rows.sort((x, y) -> Double.compare(num(x.get("price")), num(y.get("price"))));
			} else if (sort.equals("3")) {
				rows.sort((x, y) -> Double.compare(dist(r, x), dist(r, y)));
			} else if (sort.equals("4")) {
				rows.sort((x, y) -> list(y, "praises").size() - list(x, "praises").size());
			}
			Out o = a.page(r, rows);
			o.put("flag", rows.isEmpty());
			if (rows.isEmpty()) {
				o.msg("附近暂时没有符合条件的课程");
			}
			return o;
		});
		a.on("course/getCourseInfo", r -> {
			Map<String, Object> c = a.rec("course", r.s("id"));
			Out o = a.detail(r, courseView(a, c));
			List<Object> others = new ArrayList<>();
			for (Map<String, Object> x : a.db.where("course", "providerId", str(c.get("providerId")))) {
				if (x != c) {
					others.add(map("id", x.get("id"), "name", x.get("title"), "title", x.get("title")));
				}
			}
			o.put("otherCourse", others);
			share(o, "course", c.get("title"), c.get("courseDesc"), c.get("imgUrl"));
			return o;
		});
		a.on("course/clickCoursePraise", r -> a.praise(r, a.rec("course", r.s("id")), true));
		a.on("course/saveCourseComment", r -> {
			Map<String, Object> c = a.rec("course", r.s("id"));
			int rate = r.i("rate", 5);
			if (rate < 1 || rate > 5) {
				throw fail("评分应在1到5之间");
			}
			Out o = a.comment(r, c, r.s("content"));
			((Map<String, Object>) list(c, "comments").get(list(c, "comments").size() - 1)).put("rate", rate);
			return o;
		});
		a.on("course/getProviderInfo", r -> {
			Map<String, Object> p = a.rec("provider", r.s("id"));
			Out o = new Out();
			o.detail.putAll(p);
			o.put("providerId", p.get("id"));
			for (Map<String, Object> c : a.db.where("course", "providerId", str(p.get("id")))) {
				o.items.add(courseView(a, c));
			}
			return o;
		});
		a.on("course/buyCourse", r -> {
			Map<String, Object> u = a.me(r);
			Map<String, Object> c = a.rec("course", r.s("id"));
			if (!bool(c.get("flag")) || num(c.get("price")) <= 0) {
				throw fail("该课程暂不支持在线购买");
			}
			return new Out().put("id", c.get("id")).put("courseId", c.get("id")).put("title", c.get("title"))
					.put("price", c.get("price")).put("priceStr", money(num(c.get("price")))).put("quantity", 1)
					.put("totalPriceStr", money(num(c.get("price")))).put("userNickName", str(u.get("nickName")))
					.put("userPhone", str(u.get("phone")));
		});
		a.on("order/saveOrder", r -> {
			Map<String, Object> u = a.me(r);
			Map<String, Object> c = a.rec("course", r.s("id"));
			int q = r.i("quantity", 0);
			if (!bool(c.get("flag")) || num(c.get("price")) <= 0) {
				throw fail("该课程暂不支持在线购买");
			}
			if (q < 1 || q > 99) {
				throw fail("购买数量应在1到99之间");
			}
			for (String k : new String[] {"userNickName", "userPhone", "userRemark"}) {
				if (r.s(k).isEmpty()) {
					throw fail("请填写完整的订单信息");
				}
			}
			Map<String, Object> p = a.db.get(str(c.get("providerId")));
			Map<String, Object> order = map("userId", u.get("id"), "courseId", c.get("id"), "title", c.get("title"),
					"classHour", str(c.get("classHour")), "coursePhone", p == null ? "" : str(p.get("phone")),
					"price", c.get("price"), "priceStr", money(num(c.get("price"))), "quantity", q,
					"totalPrice", num(c.get("price")) * q, "totalPriceStr", money(num(c.get("price")) * q),
					"userNickName", r.s("userNickName"), "userPhone", r.s("userPhone"), "userRemark", r.s("userRemark"),
					"orderTime", map("1", Api.now()), "orderTypeStr", "课程订单");
			a.db.insert("order", order);
			order.put("orderCode", "KW" + order.get("id"));
			setOrderStatus(order, 4);
			Out o = new Out().msg("下单成功");
			o.detail = new LinkedHashMap<>(order);
			return o;
		});
		a.on("order/getOrderList", r -> {
			List<Map<String, Object>> rows = a.select("order", r, "userId=" + a.me(r).get("id"));
			rows.removeIf(o -> r.has("id") && !r.s("id").equals(str(o.get("courseId"))));
			return a.page(r, rows);
		});
		a.on("order/getOrderInfo", r -> {
			Map<String, Object> order = a.editable(r, "order", r.s("id"));
			Out o = new Out();
			o.detail = new LinkedHashMap<>(order);
			return o;
		});
		a.on("order/updateOrderStatus", r -> {
			Map<String, Object> order = a.editable(r, "order", r.s("id"));
			int to = r.i("orderStatus", 0);
			// the buyer may only cancel (3) an order that waits for payment (4)
			if (to != 3 || (int) num(order.get("orderStatus")) != 4) {
				throw fail("订单当前状态不能进行此操作");
			}
			setOrderStatus(order, to);
			// orderTime: "1" placed, "2" confirmed, "3" cancelled
			((Map<String, Object>) order.get("orderTime")).put("3", Api.now());
			order.put("orgRemark", r.s("orgRemark"));
			Out o = new Out().msg("订单已取消");
			o.detail = new LinkedHashMap<>(order);
			return o;
		});
		a.on("order/payForOrder", r -> {
			Map<String, Object> order = a.editable(r, "order", r.s("id"));
			if ((int) num(order.get("orderStatus")) != 4) {
				throw fail("订单当前状态不能支付");
			}
			// a payment request for the wallet app; no payment ever arrives here, so the order stays unpaid
			String nonce = a.token().substring(0, 16);
			// sign here is only the nonce again, while in WeChat Pay it is a signature over the
			// other fields made with the merchant's key.
			return new Out().put("orderId", order.get("id")).put("appid", "stand-in").put("partnerid", "stand-in")
					.put("prepayid", "prepay" + order.get("id")).put("package", "Sign=WXPay").put("noncestr", nonce)
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", nonce);
		});
	}

	static Map<String, Object> courseView(Api a, Map<String, Object> c) {
		Map<String, Object> v = c;
		Map<String, Object> p = a.db.get(str(c.get("providerId")));
		if (p != null) {
			c.put("providerName", p.get("providerName"));
			c.putIfAbsent("phone", p.get("phone"));
			c.putIfAbsent("address", p.get("address"));
		}
		c.put("priceStr", money(num(c.get("price"))));
		c.putIfAbsent("praises", new ArrayList<>());
		c.putIfAbsent("comments", new ArrayList<>());
		return v;
	}

	static String money(double d) {
		return String.format("￥%.2f", d);
	}

	static void setOrderStatus(Map<String, Object> order, int s) {
		order.put("orderStatus", s);
		order.put("orderStatusStr", s == 1 ? "已付款" : s == 2 ? "已完成" : s == 3 ? "已取消" : "待付款");
	}

	// ---- insurance: the free product, the holder and insured, policies ----

	static void insurance(Api a) {
		a.on("insurance/getInsurance", r -> {
			Map<String, Object> u = a.me(r);
			Map<String, Object> product = a.db.rows("insurance").get(0);
			Out o = new Out();
			o.detail.putAll(product);
			Object draft = u.get("insuranceDraft");
			if (draft instanceof Map) {
				o.detail.putAll((Map<String, Object>) draft);
			}
			o.put("id", product.get("id"));
			return o;
		});
		Api.Handler saveDraft = r -> {
			Map<String, Object> u = a.me(r);
			String path = r.path;
			String[] need = path.endsWith("savePolicyHolder")
					? new String[] {"holderName", "holderSex", "holderBirthdayStr", "holderCertiId", "holderIdNo", "holderPhone", "holderAddress"}
					: new String[] {"insuredName", "insuredSex", "insuredBirthdayStr", "insuredCertiId", "insuredIdNo", "relationshipId"};
			for (String k : need) {
				if (r.s(k).isEmpty()) {
					throw fail("请填写完整的信息");
				}
			}
			Map<String, Object> draft = (Map<String, Object>) u.computeIfAbsent("insuranceDraft", k -> new LinkedHashMap<>());
			draft.putAll(fields(r, "id"));
			if (path.endsWith("saveInsured")) {
				Map<String, Object> old = null;
				for (Map<String, Object> x : a.db.where("insured", "userId", str(u.get("id")))) {
					if (r.s("insuredIdNo").equals(x.get("insuredIdNo"))) {
						old = x;
					}
				}
				Map<String, Object> ins = fields(r, "id");
				ins.put("userId", u.get("id"));
				ins.put("policyId", r.s("id"));
				if (old == null) {
					a.db.insert("insured", ins);
				} else {
					old.putAll(ins);
				}
			}
			Out o = new Out().msg("保存成功");
			o.detail = new LinkedHashMap<>(draft);
			return o;
		};
		a.on("insurance/savePolicyHolder", saveDraft);
		a.on("insurance/saveInsured", saveDraft);
		a.on("insurance/getInsuredList", r -> a.page(r, a.select("insured", r, "userId=" + a.me(r).get("id"))));
		a.on("insurance/obtainInsurance", r -> {
			Map<String, Object> u = a.me(r);
			Map<String, Object> product = a.rec("insurance", r.s("id"));
			Map<String, Object> draft = (Map<String, Object>) u.getOrDefault("insuranceDraft", new LinkedHashMap<>());
			if (r.s("holderName").isEmpty() || r.s("insuredName").isEmpty()) {
				throw fail("请填写投保人和被保险人信息");
			}
			if (!r.s("inviteCode").matches("\\d+")) {
				throw fail("请输入正确的邀请码");
			}
			// one free policy per insured person: the same id number, or the same name for this user
			String idNo = str(draft.get("insuredIdNo"));
			for (Map<String, Object> p : a.db.where("policy", "productId", str(product.get("id")))) {
				boolean same = idNo.isEmpty() ? str(p.get("userId")).equals(str(u.get("id"))) && r.s("insuredName").equals(p.get("insuredName"))
						: idNo.equals(p.get("insuredIdNo"));
				if (same) {
					throw fail("该被保险人已领取过此保险");
				}
			}
			Map<String, Object> policy = new LinkedHashMap<>(draft);
			policy.putAll(fields(r, "id"));
			policy.put("userId", u.get("id"));
			policy.put("productId", product.get("id"));
			policy.put("companyName", product.get("companyName"));
			policy.put("claimUrl", product.get("claimUrl"));
			policy.put("policyUrl", product.get("policyUrl"));
			policy.put("inApp", product.get("inApp"));
			policy.put("date", Api.today());
			// policyStatus is the code the list row colours by ("2" green: in force); status is the text it shows
			policy.put("policyStatus", "2");
			policy.put("status", "已生效");
			a.db.insert("policy", policy);
			policy.put("policyNo", "P" + Api.today().replace("-", "") + policy.get("id"));
			Out o = new Out().msg("领取成功");
			o.detail = new LinkedHashMap<>(policy);
			return o;
		});
		Api.Handler policies = r -> {
			Out o = a.page(r, a.select("policy", r, "userId=" + a.me(r).get("id")));
			// no message: with no policies the app shows this content (a message would replace it)
			o.msg("");
			o.put("content", a.db.rows("insurance").get(0).get("content"));
			return o;
		};
		a.on("insurance/getInsuranceList", policies);
		a.on("insurance/getPolicyList", policies);
		a.on("insurance/getPolicyInfo", r -> {
			Out o = new Out();
			o.detail = new LinkedHashMap<>(a.editable(r, "policy", r.s("id")));
			return o;
		});
	}

	// ---- kindergarten: leave, medicine, student file, family, my children, video, points ----

	static void kindergarten(Api a) {
		a.on("leave/getTeacherList", r -> {
			Map<String, Object> u = a.me(r);
			Map<String, Object> s = r.has("studentId") ? a.db.get("student", r.s("studentId")) : null;
			String classId = s != null ? str(s.get("classId")) : str(u.get("classId"));
			Out o = new Out();
			for (Map<String, Object> t : a.db.where("user", "classId", classId)) {
				if (!str(t.get("roleId")).isEmpty()) {
					Map<String, Object> v = a.userView(t);
					v.put("id", t.get("id"));
					v.put("name", t.get("realName"));
					v.put("roleName", str(t.get("roleName")));
					o.items.add(v);
				}
			}
			return o;
		});
		a.on("leave/requestForLeave", r -> {
			Map<String, Object> u = a.me(r);
			Map<String, Object> s = a.rec("student", r.s("studentId"));
			if (!a.children(u).contains(s)) {
				throw fail("只能为自己的孩子请假");
			}
			Map<String, Object> rec = leaveFields(a, r, fields(r));
			rec.putAll(a.userView(u));
			rec.put("childName", s.get("realName"));
			rec.put("classId", s.get("classId"));
			rec.put("schoolId", s.get("schoolId"));
			rec.put("createDateStr", Api.now());
			setLeaveStatus(rec, 1);
			a.db.insert("leave", rec);
			Out o = new Out().msg("请假申请已提交");
			o.detail = new LinkedHashMap<>(rec);
			return o;
		});
		a.on("leave/modifyLeaveInfo", r -> {
			Map<String, Object> rec = a.editable(r, "leave", r.s("id"));
			if ((int) num(rec.get("status")) != 1) {
				throw fail("老师已处理，不能再修改");
			}
			rec.putAll(leaveFields(a, r, fields(r, "id", "studentId", "schoolId", "classId")));
			Out o = new Out().msg("修改成功");
			o.detail = new LinkedHashMap<>(rec);
			return o;
		});
		a.on("leave/getLeaveList", r -> {
			a.me(r);
			return a.page(r, a.select("leave", r, "studentId"));
		});
		a.on("leave/getLeaveListForOrg", r -> {
			Map<String, Object> u = staff(a, r);
			String classId = r.has("classId") ? r.s("classId") : str(u.get("classId"));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> l : a.select("leave", r, "classId=" + classId)) {
				// operType 1: waiting for approval; otherwise all
				if (r.i("operType", 0) != 1 || (int) num(l.get("status")) == 1) {
					rows.add(l);
				}
			}
			return a.page(r, rows);
		});
		a.on("leave/getLeaveInfo", r -> {
			Map<String, Object> rec = a.rec("leave", r.s("id"));
			Out o = new Out();
			o.detail = new LinkedHashMap<>(rec);
			return o;
		});
		a.on("leave/approvalLeave", r -> {
			Map<String, Object> u = staff(a, r);
			int to = r.i("status", 0);
			if (to != 2 && to != 3) {
				throw fail("审批状态不正确");
			}
			for (String id : StandInServer.csv(r.s("ids"))) {
				Map<String, Object> l = a.rec("leave", id);
				if (!str(u.get("schoolId")).equals(str(l.get("schoolId")))) {
					throw fail("没有权限审批");
				}
				setLeaveStatus(l, to);
				l.put("reply", to == 2 ? "已批准" : "未批准");
			}
			return new Out().msg("审批成功");
		});

		a.on("mornexamina/saveMedRecordByHealth", r -> {
			Map<String, Object> u = a.me(r);
			Map<String, Object> s = a.rec("student", r.s("studentId"));
			if (r.s("medicineName").isEmpty()) {
				throw fail("请输入药品名称");
			}
			Map<String, Object> rec = a.stamp(fields(r, "imgUrls"), u);
			Api.pics(rec, r.s("imgUrls"));
			rec.put("schoolId", s.get("schoolId"));
			rec.put("medicineDateStr", "");
			a.db.insert("medicine", rec);
			Out o = new Out().msg("添加成功");
			o.detail = a.view(rec, r);
			return o;
		});
		Api.Handler medicines = r -> {
			a.me(r);
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> m : a.select("medicine", r, "studentId")) {
				String d = str(m.get("medicineDateStr"));
				if (d.isEmpty() || d.startsWith(Api.today())) {
					rows.add(m);
				}
			}
			return a.page(r, rows);
		};
		a.on("mornexamina/getParentMedicineList", medicines);
		a.on("mornexamina/getMedicineList", medicines);
		a.on("mornexamina/confirmMedicineList", r -> {
			List<String> ids = StandInServer.csv(r.s("mIds"));
			if (ids.isEmpty()) {
				throw fail("请先添加药品");
			}
			for (String id : ids) {
				a.editable(r, "medicine", id).put("medicineDateStr", r.has("medicineDateStr") ? r.s("medicineDateStr") : Api.today());
			}
			return new Out().msg("已提交给老师");
		});
		a.delete("mornexamina/deleteMedicineRecord", "medicine");

		a.on("studentinfo/getChildInfo", r -> {
			Map<String, Object> u = a.me(r);
			Map<String, Object> s = a.rec("student", r.has("id") ? r.s("id") : str(u.get("studentId")));
			Map<String, Object> c = a.db.get(str(s.get("classId")));
			Out o = new Out();
			o.detail.putAll(s);
			o.put("className", c == null ? "" : c.get("name"));
			for (Map<String, Object> t : a.db.where("user", "classId", str(s.get("classId")))) {
				if (!str(t.get("roleId")).isEmpty()) {
					o.items.add(map("realName", t.get("realName"), "roleName", str(t.get("roleName")), "phone", t.get("phone")));
				}
			}
			return o;
		});
		a.on("studentinfo/getStudentInfo", r -> {
			a.me(r);
			Out o = new Out();
			o.detail.putAll(a.rec("student", r.s("id")));
			o.put("studentId", r.s("id"));
			return o;
		});
		a.on("studentinfo/updateStudentInfo", r -> {
			Map<String, Object> u = a.me(r);
			String id = r.has("studentId") ? r.s("studentId") : r.s("id");
			Map<String, Object> s = a.rec("student", id);
			if (!a.children(u).contains(s) && !a.mayEdit(u, s)) {
				throw fail("没有权限修改");
			}
			s.putAll(fields(r, "id", "studentId", "schoolId", "classId", "stepType"));
			Out o = new Out().msg("保存成功");
			o.detail = new LinkedHashMap<>(s);
			return o;
		});
		a.on("studentinfo/getClassListByGrade", r -> a.page(r, a.select("class", r, "gradeId", "schoolId")));

		a.on("family/getFamilyList", r -> {
			Map<String, Object> u = a.me(r);
			String sid = r.has("studentId") ? r.s("studentId") : str(u.get("studentId"));
			Out o = new Out().msg("");
			for (Map<String, Object> rel : a.db.where("relative", "studentId", sid)) {
				Map<String, Object> x = a.db.get("user", str(rel.get("userId")));
				if (x != null) {
					Map<String, Object> v = a.userView(x);
					v.put("nickName", str(rel.get("nickName")).isEmpty() ? x.get("nickName") : rel.get("nickName"));
					v.put("phone", x.get("phone"));
					v.put("relativeFlag", rel.get("relativeFlag"));
					o.items.add(v);
				}
			}
			return o;
		});
		a.on("family/addFamily", r -> {
			Map<String, Object> u = a.me(r);
			Map<String, Object> s = a.rec("student", r.has("studentId") ? r.s("studentId") : str(u.get("studentId")));
			if (!a.isMainParent(u, s)) {
				throw fail("只有主要家长可以添加家庭成员");
			}
			Api.checkPhone(r.s("phone"));
			if (r.s("nickName").isEmpty()) {
				throw fail("请输入称呼");
			}
			Map<String, Object> x = a.userByPhone(r.s("phone"));
			if (x == null) {
				x = a.db.insert("user", map("phone", r.s("phone"), "nickName", r.s("nickName"), "realName", "", "headImgUrl", "", "roleId", ""));
			}
			for (Map<String, Object> rel : a.db.where("relative", "studentId", str(s.get("id")))) {
				if (str(rel.get("userId")).equals(str(x.get("id")))) {
					throw fail("该家庭成员已添加");
				}
			}
			a.db.insert("relative", map("userId", x.get("id"), "studentId", s.get("id"), "nickName", r.s("nickName"),
					"relativeFlag", r.i("flag", 0) == 1));
			// the app shares these details for the WeChat invite, as it shares the app
			Out o = new Out().msg("添加成功");
			o.detail.putAll(a.db.rows("share").get(0));
			return o;
		});

		// my children (outside a kindergarten) and the schools or agencies they go to
		Api.Handler saveChild = r -> {
			Map<String, Object> u = a.me(r);
			Map<String, Object> c = r.has("id") ? a.editable(r, "children", r.s("id")) : null;
			Map<String, Object> f = fields(r, "id", "image");
			if (c == null) {
				if (str(f.get("nickName")).isEmpty() && str(f.get("realName")).isEmpty()) {
					throw fail("请输入宝宝的名字");
				}
				c = a.db.insert("children", f);
				c.put("userId", u.get("id"));
			} else {
				c.putAll(f);
			}
			if (r.files.containsKey("image")) {
				c.put("headImgUrl", a.store(a.file(r, "image")));
			}
			String birth = str(c.get("birthdayStr"));
			if (birth.matches("\\d{4}-.*")) {
				c.put("age", String.valueOf(Math.max(0, Integer.parseInt(Api.today().substring(0, 4)) - Integer.parseInt(birth.substring(0, 4)))));
			}
			Out o = new Out().msg("保存成功");
			o.detail = new LinkedHashMap<>(c);
			o.put("childId", c.get("id"));
			return o;
		};
		a.on("children/createChildren", saveChild);
		a.on("children/updateChildrenInfo", saveChild);
		a.on("children/getChildrenList", r -> {
			Out o = a.page(r, a.select("children", r, "userId=" + a.me(r).get("id")));
			for (Object item : o.items) {
				Map<String, Object> c = (Map<String, Object>) item;
				for (Map<String, Object> org : a.db.where("childorgan", "childrenId", str(c.get("id")))) {
					c.put(str(org.get("type")).equals("2") ? "schoolName" : "providerName", org.get("name"));
				}
			}
			return o;
		});
		a.on("children/getChildrenInfo", r -> {
			Out o = new Out();
			o.detail = new LinkedHashMap<>(a.editable(r, "children", r.s("id")));
			// the form shows the picked interests and the relationship by name, from their dictionaries
			List<Object> interest = new ArrayList<>();
			for (Map<String, Object> d : a.db.dicts.get("7")) {
				if (StandInServer.csv(str(o.detail.get("interestId"))).contains(str(d.get("id")))) {
					interest.add(d);
				}
			}
			o.detail.put("interest", interest);
			for (Map<String, Object> d : a.db.dicts.get("3")) {
				if (str(d.get("id")).equals(str(o.detail.get("relationshipId")))) {
					o.detail.put("relationshipValue", d.get("value"));
				}
			}
			o.put("childId", r.s("id"));
			return o;
		});
		a.on("children/updateChildOrgan", r -> {
			Map<String, Object> child = a.editable(r, "children", r.s("childrenId"));
			if (r.s("name").isEmpty()) {
				throw fail("请输入名称");
			}
			Map<String, Object> org = r.has("id") ? a.rec("childorgan", r.s("id")) : a.db.insert("childorgan", new LinkedHashMap<>());
			org.putAll(fields(r, "id"));
			org.put("childId", child.get("id"));
			org.put("userId", child.get("userId"));
			Out o = new Out().msg("保存成功");
			o.detail = new LinkedHashMap<>(org);
			return o;
		});
		a.on("children/getChildOrganList", r -> {
			a.editable(r, "children", r.s("childrenId"));
			return a.page(r, a.select("childorgan", r, "childrenId", "type"));
		});

		a.list("video/getVideoList", "video", "schoolId", "kind=1");
		a.list("video/getLssVideoList", "video", "schoolId", "kind=2");
		Api.Handler video = r -> {
			Map<String, Object> v = a.rec("video", r.s("id"));
			v.put("visitCount", (int) num(v.get("visitCount")) + 1);
			return a.detail(r, v);
		};
		a.on("video/getVideoinfo", video);
		a.on("video/getLssVideoinfo", video);

		a.on("point/getTotalPoint", r -> new Out().put("totalPoint", (int) num(a.me(r).get("point"))));
		a.on("point/gainOrReducePoint", r -> {
			Map<String, Object> u = a.me(r);
			Map<String, Object> rule = null;
			for (Map<String, Object> x : a.db.dicts.get("point")) {
				if (r.s("type").equals(str(x.get("id")))) {
					rule = x;
				}
			}
			if (rule == null) {
				throw fail("积分类型不正确");
			}
			int score = (int) num(rule.get("score"));
			int total = (int) num(u.get("point")) + score;
			if (total < 0) {
				throw fail("积分不足");
			}
			u.put("point", total);
			a.db.insert("point", map("userId", u.get("id"), "objectId", r.s("type"), "score", score,
					"typeName", rule.get("value"), "createDateStr", Api.now()));
			return new Out().msg(score >= 0 ? "获得" + score + "积分" : "消耗" + (-score) + "积分").put("totalPoint", total);
		});
		a.on("point/getPointDetail", r -> {
			// id names whose history is shown (mine, or a friend's from their profile)
			String owner = r.has("id") ? r.s("id") : str(a.me(r).get("id"));
			return a.page(r, a.select("point", r, "userId=" + owner));
		});
	}

	static Map<String, Object> leaveFields(Api a, Req r, Map<String, Object> f) {
		if (r.s("startDateStr").isEmpty() || r.s("endDateStr").isEmpty() || r.s("endDateStr").compareTo(r.s("startDateStr")) < 0) {
			throw fail("请假时间不正确");
		}
		if (r.s("reasonId").isEmpty() || r.s("teacherId").isEmpty()) {
			throw fail("请选择老师和请假原因");
		}
		for (Map<String, Object> reason : a.db.dicts.get("level2")) {
			if (r.s("reasonId").equals(str(reason.get("id")))) {
				String typeStr = str(reason.get("value"));
				f.put("reasonStr", typeStr);
				for (Object sub : list(reason, "list")) {
					if (r.s("content").equals(str(((Map<?, ?>) sub).get("id")))) {
						typeStr += " " + ((Map<?, ?>) sub).get("value");
					}
				}
				f.put("typeStr", typeStr);
			}
		}
		Map<String, Object> t = a.db.get("user", r.s("teacherId"));
		f.put("teacherName", t == null ? "" : t.get("realName"));
		return f;
	}

	static void setLeaveStatus(Map<String, Object> l, int s) {
		l.put("status", s);
		l.put("statusStr", s == 1 ? "待审核" : s == 2 ? "已批准" : s == 3 ? "未批准" : "已撤销");
	}
}
