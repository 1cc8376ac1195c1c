package standin;

import standin.Api.Out;
import standin.StandInServer.Req;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static standin.Api.fail;
import static standin.Api.fields;
import static standin.Api.num;
import static standin.Api.str;
import static standin.Routes.list;
import static standin.Routes.map;

/** Friends and groups, chat, uploads, sharing and the util calls. */
final class SocialRoutes {

	private SocialRoutes() {
	}

	static Map<String, Object> friendRow(Api a, String owner, String friend) {
		for (Map<String, Object> f : a.db.where("friend", "userId", owner)) {
			if (friend.equals(str(f.get("friendUserId")))) {
				return f;
			}
		}
		return null;
	}

	static Map<String, Object> friendView(Api a, Map<String, Object> f) {
		Map<String, Object> u = a.db.get("user", str(f.get("friendUserId")));
		Map<String, Object> v = u == null ? new LinkedHashMap<>() : a.userView(u);
		v.put("id", str(f.get("friendUserId")));
		v.put("friendId", str(f.get("friendUserId")));
		v.put("phone", u == null ? str(f.get("phone")) : u.get("phone"));
		v.put("remark", str(f.get("remark")));
		v.put("name", str(f.get("remark")).isEmpty() ? v.getOrDefault("nickName", f.get("contactName")) : f.get("remark"));
		v.put("status", f.get("status"));
		return v;
	}

	static Map<String, Object> group(Api a, Req r, String id) {
		Map<String, Object> g = a.rec("chatgroup", id);
		if (!list(g, "members").contains(a.me(r).get("id"))) {
			throw fail("你不在这个群里");
		}
		return g;
	}

	static String groupName(Api a, Req r, Map<String, Object> g) {
		if (!"private".equals(g.get("kind"))) {
			return str(g.get("name"));
		}
		for (Object m : list(g, "members")) {
			if (!m.equals(r.uid())) {
				Map<String, Object> f = friendRow(a, r.uid(), str(m));
				Map<String, Object> u = a.db.get(str(m));
				return f != null && !str(f.get("remark")).isEmpty() ? str(f.get("remark")) : u == null ? "" : str(u.get("nickName"));
			}
		}
		return "";
	}

	static void contacts(Api a) {
		a.on("group/getFriendList", r -> {
			Out o = new Out().msg("");
			for (Map<String, Object> f : a.db.where("friend", "userId", str(a.me(r).get("id")))) {
				o.items.add(friendView(a, f));
			}
			return o;
		});
		a.on("group/addFriend", r -> {
			Map<String, Object> me = a.me(r);
			Map<String, Object> other = r.has("friendUserId") ? a.rec("user", r.s("friendUserId")) : a.userByPhone(r.s("phone"));
			String key = other != null ? str(other.get("id")) : "phone:" + r.s("phone");
			if (other == null) {
				Api.checkPhone(r.s("phone"));
			}
			if (other == me) {
				throw fail("不能添加自己为好友");
			}
			Map<String, Object> f = friendRow(a, str(me.get("id")), key);
			if (f != null) {
				throw fail((int) num(f.get("status")) == 1 ? "你们已经是好友了" : "已发出邀请，等待对方验证");
			}
			if (other == null) {
				// not registered yet: an invitation that waits for the number to join
				a.db.insert("friend", map("userId", me.get("id"), "friendUserId", key, "phone", r.s("phone"),
						"contactName", r.s("nickName"), "remark", r.s("nickName"), "status", 2));
				return new Out().msg("已发送邀请，等待对方验证").put("status", 2);
			}
			a.db.insert("friend", map("userId", me.get("id"), "friendUserId", other.get("id"), "remark", "", "status", 1));
			if (friendRow(a, str(other.get("id")), str(me.get("id"))) == null) {
				a.db.insert("friend", map("userId", other.get("id"), "friendUserId", me.get("id"), "remark", "", "status", 1));
			}
			return new Out().msg("添加好友成功").put("status", 1).put("isFriend", true);
		});
		a.on("group/getFriendInfo", r -> {
			Map<String, Object> u = a.rec("user", r.s("id"));
			Map<String, Object> f = friendRow(a, str(a.me(r).get("id")), r.s("id"));
			Out o = new Out();
			o.detail = f != null ? friendView(a, f) : a.userView(u);
			o.put("id", u.get("id"));
			o.put("friendId", u.get("id"));
			o.put("isFriend", f != null && (int) num(f.get("status")) == 1);
			o.put("isAdd", list(a.me(r), "relativeGroup").contains(u.get("id")));
			return o;
		});
		a.on("group/updateFriendInfo", r -> {
			Map<String, Object> f = friendRow(a, str(a.me(r).get("id")), r.s("id"));
			if (f == null) {
				throw fail("对方还不是你的好友");
			}
			f.put("remark", r.s("remark"));
			Out o = new Out().msg("修改成功");
			o.detail = friendView(a, f);
			return o;
		});
		// the family circle: friends picked into one's relatives group
		a.on("group/changeRelativeGroupStatus", r -> {
			Map<String, Object> me = a.me(r);
			if (friendRow(a, str(me.get("id")), r.s("id")) == null) {
				throw fail("对方还不是你的好友");
			}
			List<Object> rel = list(me, "relativeGroup");
			rel.remove(r.s("id"));
			if (Api.bool(r.s("isAdd"))) {
				rel.add(r.s("id"));
			}
			return new Out().msg("设置成功").put("isAdd", rel.contains(r.s("id")));
		});
		Api.Handler relatives = r -> {
			Out o = new Out().msg("");
			for (Object id : list(a.me(r), "relativeGroup")) {
				Map<String, Object> u = a.db.get(str(id));
				if (u != null) {
					Map<String, Object> v = a.userView(u);
					v.put("id", u.get("id"));
					v.put("phone", u.get("phone"));
					o.items.add(v);
				}
			}
			return o;
		};
		a.on("group/getRelative", relatives);
		a.on("group/getFamilyList", relatives);
		a.on("group/addFamily", r -> {
			Map<String, Object> me = a.me(r);
			Map<String, Object> g = a.db.get("chatgroup", str(me.get("familyGroupId")));
			if (g == null) {
				g = a.db.insert("chatgroup", map("name", str(me.get("nickName")) + "的亲友圈", "ownerId", me.get("id"),
						"type", true, "kind", "family", "members", new ArrayList<>(List.of(me.get("id")))));
				me.put("familyGroupId", g.get("id"));
			}
			for (Object id : list(me, "relativeGroup")) {
				if (!list(g, "members").contains(id)) {
					list(g, "members").add(id);
				}
			}
			return new Out().put("id", g.get("id")).put("name", g.get("name"));
		});
		a.on("group/createGroup", r -> {
			Map<String, Object> me = a.me(r);
			List<String> ids = StandInServer.csv(r.s("groupUserId"));
			if (ids.isEmpty()) {
				throw fail("未选择好友~");
			}
			List<Object> members = new ArrayList<>(List.of(me.get("id")));
			StringBuilder name = new StringBuilder(str(me.get("nickName")));
			for (String id : ids) {
				Map<String, Object> u = a.rec("user", id);
				if (!members.contains(u.get("id"))) {
					members.add(u.get("id"));
					name.append("、").append(str(u.get("nickName")));
				}
			}
			Map<String, Object> g = a.db.insert("chatgroup", map("name", name.toString(), "ownerId", me.get("id"), "type", true,
					"kind", "group", "members", members, "nickNames", new LinkedHashMap<>()));
			return new Out().msg("群聊已创建").put("id", g.get("id")).put("name", g.get("name"));
		});
		a.on("group/getMyGroupList", r -> {
			Out o = new Out().msg("");
			for (Map<String, Object> g : a.select("chatgroup", r)) {
				if (!"private".equals(g.get("kind")) && list(g, "members").contains(a.me(r).get("id"))) {
					o.items.add(map("id", g.get("id"), "name", g.get("name"), "nickName", list(g, "members").size() + "人",
							"type", g.get("type"), "headImgUrl", ""));
				}
			}
			return o;
		});
		a.on("group/getGroupUserList", r -> {
			Map<String, Object> g = group(a, r, r.s("id"));
			Out o = new Out();
			for (Object id : list(g, "members")) {
				Map<String, Object> u = a.db.get(str(id));
				if (u != null) {
					Map<String, Object> v = a.userView(u);
					Object nick = ((Map<?, ?>) g.computeIfAbsent("nickNames", k -> new LinkedHashMap<>())).get(str(id));
					if (nick != null) {
						v.put("nickName", nick);
					}
					v.put("ID", u.get("id"));
					o.items.add(v);
				}
			}
			o.put("groupId", g.get("id")).put("groupName", g.get("name")).put("name", g.get("name"))
					.put("type", g.get("type")).put("flag", r.uid().equals(str(g.get("ownerId"))));
			return o;
		});
		a.on("group/addUser", r -> {
			Map<String, Object> g = group(a, r, r.s("id"));
			List<String> ids = StandInServer.csv(r.s("groupUserId"));
			if (ids.isEmpty()) {
				throw fail("未选择好友~");
			}
			for (String id : ids) {
				Map<String, Object> u = a.rec("user", id);
				if (!list(g, "members").contains(u.get("id"))) {
					list(g, "members").add(u.get("id"));
				}
			}
			return new Out().msg("已添加");
		});
		a.on("group/deleteUser", r -> {
			Map<String, Object> g = group(a, r, r.s("id"));
			if (!r.uid().equals(str(g.get("ownerId")))) {
				throw fail("只有群主可以删除成员");
			}
			for (String id : StandInServer.csv(r.s("groupUserId"))) {
				if (id.equals(r.uid())) {
					throw fail("不能删除自己");
				}
				if (list(g, "members").size() <= 2) {
					throw fail("群成员不能少于两人");
				}
				list(g, "members").remove(id);
			}
			return new Out().msg("已删除");
		});
		a.on("group/updateGroup", r -> {
			Map<String, Object> g = group(a, r, r.s("id"));
			if (!Api.bool(g.get("type"))) {
				throw fail("该群不能修改名称");
			}
			if (r.s("name").isEmpty()) {
				throw fail("请输入群名称");
			}
			g.put("name", r.s("name"));
			return new Out().msg("修改成功").put("name", g.get("name"));
		});
		a.on("group/updateGroupUser", r -> {
			Map<String, Object> g = group(a, r, r.s("id"));
			((Map<String, Object>) g.computeIfAbsent("nickNames", k -> new LinkedHashMap<>())).put(r.uid(), r.s("nickName"));
			return new Out().msg("修改成功").put("nickName", r.s("nickName"));
		});
	}

	// ---- chat ----

	/** The conversation a chat call names: groupId, or the private one with chatUserId (made on first use). */
	static Map<String, Object> conversation(Api a, Req r) {
		if (r.has("groupId")) {
			return group(a, r, r.s("groupId"));
		}
		Map<String, Object> other = a.rec("user", r.s("chatUserId"));
		for (Map<String, Object> g : a.db.where("chatgroup", "kind", "private")) {
			if (list(g, "members").contains(r.uid()) && list(g, "members").contains(other.get("id"))) {
				return g;
			}
		}
		a.me(r);
		return a.db.insert("chatgroup", map("kind", "private", "type", false, "name", "",
				"members", new ArrayList<>(List.of(r.uid(), other.get("id")))));
	}

	static List<Map<String, Object>> messages(Api a, Map<String, Object> g, Req r) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : a.db.where("msg", "groupId", str(g.get("id")))) {
			if (!r.has("seeUserId") || r.s("seeUserId").equals(str(m.get("sendUserId")))) {
				out.add(m);
			}
		}
		return out;
	}

	static Out newer(Api a, Req r, Map<String, Object> g) {
		Out o = new Out();
		long last = (long) num(r.s("lastId"));
		String lastId = r.s("lastId");
		for (Map<String, Object> m : messages(a, g, r)) {
			if (num(m.get("id")) > last) {
				o.items.add(m);
				lastId = str(m.get("id"));
			}
		}
		return o.put("lastId", lastId).put("groupName", groupName(a, r, g)).put("userGroupId", g.get("id"));
	}

	static Map<String, Object> send(Api a, Req r, Map<String, Object> g, String content, String imgUrls) {
		Map<String, Object> me = a.me(r);
		int type = r.i("contentType", 1);
		if (content.isEmpty() && imgUrls.isEmpty()) {
			throw fail("消息内容不能为空");
		}
		Map<String, Object> m = a.userView(me);
		m.put("sendUserId", me.get("id"));
		m.put("groupId", g.get("id"));
		m.put("type", type);
		m.put("content", Api.local(content));
		m.put("seconds", r.s("seconds"));
		m.put("createDateStr", Api.now());
		Api.pics(m, imgUrls);
		return a.db.insert("msg", m);
	}

	static void sns(Api a) {
		a.on("sns/sendMsg", r -> {
			Map<String, Object> g = group(a, r, r.s("groupId"));
			send(a, r, g, r.s("content"), r.s("imgUrls"));
			return newer(a, r, g).msg("发送成功");
		});
		a.on("sns/getNewMsg", r -> newer(a, r, group(a, r, r.s("groupId"))));
		a.on("sns/getMsgList", r -> {
			Map<String, Object> g = conversation(a, r);
			List<Map<String, Object>> all = messages(a, g, r);
			int size = r.i("pagesize", 20);
			long first = r.has("firstId") ? (long) num(r.s("firstId")) : Long.MAX_VALUE;
			List<Map<String, Object>> older = new ArrayList<>();
			for (Map<String, Object> m : all) {
				if (num(m.get("id")) < first) {
					older.add(m);
				}
			}
			List<Map<String, Object>> pageRows = older.subList(Math.max(0, older.size() - size), older.size());
			Out o = new Out();
			o.items.addAll(pageRows);
			o.put("firstId", older.size() > pageRows.size() && !pageRows.isEmpty() ? str(pageRows.get(0).get("id")) : "");
			o.put("lastId", all.isEmpty() ? "" : str(all.get(all.size() - 1).get("id")));
			o.put("groupName", groupName(a, r, g));
			o.put("userGroupId", g.get("id"));
			o.put("flag", !"private".equals(g.get("kind")));
			return o;
		});
		a.on("sns/getMsgHome", r -> {
			a.me(r);
			Out o = new Out().msg("");
			int want = r.i("groupType", 0);
			for (Map<String, Object> g : a.select("chatgroup", r)) {
				if (!list(g, "members").contains(r.uid())) {
					continue;
				}
				int type = "private".equals(g.get("kind")) ? 2 : 1;
				List<Map<String, Object>> ms = a.db.where("msg", "groupId", str(g.get("id")));
				if ((want != 0 && want != type) || ms.isEmpty() && type == 2) {
					continue;
				}
				Map<String, Object> last = ms.isEmpty() ? null : ms.get(ms.size() - 1);
				Map<String, Object> item = map("id", g.get("id"), "groupId", g.get("id"), "groupType", type,
						"name", groupName(a, r, g), "headImgUrl", last == null ? "" : last.get("headImgUrl"),
						"content", last == null ? "" : contentText(last), "createDateStr", last == null ? "" : last.get("createDateStr"));
				o.items.add(item);
			}
			return o.put("type", want);
		});
		a.on("sns/sendMsgToUser", r -> {
			Map<String, Object> me = a.me(r);
			List<String> ids = StandInServer.csv(r.s("ids"));
			if (ids.isEmpty()) {
				throw fail("未选择好友~");
			}
			for (String id : ids) {
				Req one = new Req(r.path, r.base);
				one.p.putAll(r.p);
				one.p.put("chatUserId", id);
				one.user = me;
				send(a, one, conversation(a, one), r.s("content"), r.s("imgUrls"));
			}
			Map<String, Object> mass = a.stamp(fields(r, "imgUrls"), me);
			Api.pics(mass, r.s("imgUrls"));
			mass.put("sendUserNum", ids.size());
			mass.put("isMass", true);
			a.db.insert("mass", mass);
			Out o = new Out().msg("发送成功");
			o.detail = new LinkedHashMap<>(mass);
			return o;
		});
		// SendMultiPhotoView asks with its chat's group id whether it may send to picked members one by one.
		a.on("sns/getMass", r -> new Out().put("isMass", !"private".equals(group(a, r, r.s("id")).get("kind"))));
		a.on("sns/getChatGroupsMsg", r -> {
			Map<String, Object> c = ClassCircleRoutes.myClass(a, r);
			Out o = new Out().msg("");
			for (Map<String, Object> m : ClassCircleRoutes.members(a, c)) {
				if (m == r.user) {
					continue;
				}
				Map<String, Object> v = a.userView(m);
				v.put("id", m.get("id"));
				int count = 0;
				for (Map<String, Object> g : a.db.where("chatgroup", "kind", "private")) {
					if (list(g, "members").contains(r.uid()) && list(g, "members").contains(m.get("id"))) {
						count = a.db.where("msg", "groupId", str(g.get("id"))).size();
					}
				}
				v.put("count", count);
				o.items.add(v);
			}
			return o;
		});
	}

	static String contentText(Map<String, Object> m) {
		int type = (int) num(m.get("type"));
		return type == 3 ? "[视频]" : type == 4 ? "[语音]" : !list(m, "pic").isEmpty() && str(m.get("content")).isEmpty() ? "[图片]" : str(m.get("content"));
	}

	// ---- uploads ----

	static Out image(String url) {
		return new Out().msg("上传成功").put("imgUrl", url).put("url", url).put("thumbnailUrl", url).put("thumImgUrl", url);
	}

	static void upload(Api a) {
		a.on("upload/getImageUrl", r -> {
			a.me(r);
			return image(a.store(a.file(r, "image")));
		});
		a.on("upload/replaceImageUrl", r -> {
			a.me(r);
			String url = a.store(a.file(r, "image"));
			a.dropFile(r.s("url"));
			return image(url);
		});
		a.on("upload/delImageUrl", r -> {
			a.me(r);
			a.dropFile(r.s("url"));
			return new Out().msg("删除成功");
		});
		a.on("upload/addImage", r -> {
			Map<String, Object> u = a.me(r);
			String url = a.store(a.file(r, "image"));
			Map<String, Object> img = a.db.insert("image", map("userId", u.get("id"), "relatedId", r.s("relatedId"),
					"type", r.s("type"), "imgUrl", url));
			Map<String, Object> rec = a.db.get(r.s("relatedId"));
			if (rec != null) {
				list(rec, "pic").add(map("id", img.get("id"), "imgUrl", url, "url", url, "thumImgUrl", url));
			}
			return image(url).put("id", img.get("id"));
		});
		a.on("upload/replaceImage", r -> {
			Map<String, Object> img = a.editable(r, "image", r.s("id"));
			String url = a.store(a.file(r, "image"));
			a.dropFile(str(img.get("imgUrl")));
			img.put("imgUrl", url);
			Map<String, Object> rec = a.db.get(str(img.get("relatedId")));
			if (rec != null) {
				for (Object p : list(rec, "pic")) {
					if (str(img.get("id")).equals(str(((Map<?, ?>) p).get("id")))) {
						((Map<String, Object>) p).put("imgUrl", url);
						((Map<String, Object>) p).put("url", url);
						((Map<String, Object>) p).put("thumImgUrl", url);
					}
				}
			}
			return image(url).put("id", img.get("id"));
		});
		a.on("upload/delImage", r -> {
			// a photo posted with its record (imgUrls) has its URL for id: it goes from that record's photos
			Predicate<Object> it = p -> Api.local(r.s("id")).equals(str(((Map<?, ?>) p).get("id")));
			if (a.db.get("image", r.s("id")) == null) {
				for (Map<String, Object> rec : a.db.byId.values()) {
					if (rec.get("pic") instanceof List && list(rec, "pic").stream().anyMatch(it)) {
						a.editable(r, a.db.tableOf.get(str(rec.get("id"))), str(rec.get("id")));
						list(rec, "pic").removeIf(it);
						a.dropFile(Api.local(r.s("id")));
						return new Out().msg("删除成功");
					}
				}
			}
			Map<String, Object> img = a.editable(r, "image", r.s("id"));
			a.dropFile(str(img.get("imgUrl")));
			Map<String, Object> rec = a.db.get(str(img.get("relatedId")));
			if (rec != null) {
				list(rec, "pic").removeIf(p -> str(img.get("id")).equals(str(((Map<?, ?>) p).get("id"))));
			}
			a.db.remove(r.s("id"));
			return new Out().msg("删除成功");
		});
	}

	// ---- share and util ----

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void misc(Api a) {
		a.on("share/sendAppToFriend", r -> {
			Out o = new Out();
			o.detail.putAll(a.db.rows("share").get(0));
			return o;
		});
		a.on("share/inviteUser", r -> {
			Map<String, Object> u = a.me(r);
			String text = str(a.db.rows("share").get(0).get("shareContent")) + " 邀请码：" + u.get("id");
			return new Out().put("shareContent", text).put("phone", u.get("phone")).put("type", r.s("type"));
		});
		Api.Handler version = r -> {
			if (!md5(md5(r.s("data")) + "DATACHECK_APP_ID_PLACEHOLDER").equals(r.s("datacheck"))) {
				throw fail("数据校验失败");
			}
			a.db.insert("active", map("data", r.s("data"), "time", Api.now()));
			return new Out().put("appVersion", new LinkedHashMap<>(a.db.rows("appVersion").get(0)));
		};
		a.on("util/checkVersion", version);
		// the start's trace (AppOpenTrace) posts udid, os, partner and version as they are
		a.on("util/trackActive", r -> {
			Map<String, Object> trace = fields(r);
			trace.put("time", Api.now());
			a.db.insert("active", trace);
			return new Out().put("appVersion", new LinkedHashMap<>(a.db.rows("appVersion").get(0)));
		});
		a.on("util/addRegTarget", r -> {
			if (r.s("regId").isEmpty()) {
				throw fail("regId 不能为空");
			}
			Map<String, Object> t = a.db.first("regtarget", "regId", r.s("regId"));
			if (t == null) {
				t = a.db.insert("regtarget", map("regId", r.s("regId")));
			}
			t.put("userId", r.uid());
			t.put("clientType", r.s("clientType"));
			return new Out();
		});
		a.on("util/getNoDisturbTime", r -> a.page(r, a.select("nodisturb", r, "userId=" + a.me(r).get("id"))));
		a.on("util/newNoDisturbTime", r -> {
			Map<String, Object> u = a.me(r);
			if (r.s("startTime").isEmpty() || r.s("endTime").isEmpty()) {
				throw fail("请选择开始和结束时间");
			}
			Map<String, Object> t = a.db.insert("nodisturb", map("userId", u.get("id"), "startTime", r.s("startTime"),
					"endTime", r.s("endTime"), "effect", 1));
			Out o = new Out().msg("添加成功");
			o.detail = new LinkedHashMap<>(t);
			return o;
		});
		// The list's on/off switch posts the times empty: an empty time is left as it is.
		a.on("util/setNoDisturbTime", r -> {
			r.p.entrySet().removeIf(e -> (e.getKey().equals("startTime") || e.getKey().equals("endTime")) && e.getValue().trim().isEmpty());
			Map<String, Object> rec = a.editable(r, "nodisturb", r.s("id"));
			rec.putAll(Api.fields(r, "id"));
			Out o = new Out().msg("修改成功");
			o.detail = a.view(rec, r);
			return o;
		});
		a.delete("util/delNoDisturbTime", "nodisturb");
	}
}
