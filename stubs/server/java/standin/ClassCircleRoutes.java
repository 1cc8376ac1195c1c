/*
 * Registers the class-circle and courseware handlers on an Api. Many handlers start with myClass,
 * which refuses a caller not found among members: users of the class with a non-empty roleId, plus
 * parents linked to its students through relative rows. Handlers that publish or manage go on to
 * teacherOf or Api.editable. Progress and permissions are kept as lists fetched by Routes.list
 * from the class, notice, task and courseware records (authorized, readers, accepted, done,
 * downloads). Views copy a record, drop those lists and add counts worked out from them, such as
 * noReadCount, which is the class's parents minus readers. Listings come from Api.select in
 * reversed row order and are cut into pages by Api.page.
 */
package standin;

import standin.Api.Out;
import standin.StandInServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.Api.fail;
import static standin.Api.fields;
import static standin.Api.num;
import static standin.Api.str;
import static standin.Routes.list;
import static standin.Routes.map;

/** The class circle (the classgroup calls): posts, members, notices, tasks and activities. */
final class ClassCircleRoutes {

	private ClassCircleRoutes() {
	}

	/** The class of a call: the posted classId, else the user's. The user must belong to it. */
	static Map<String, Object> myClass(Api a, Req r) {
		Map<String, Object> u = a.me(r);
		String classId = r.has("classId") ? r.s("classId") : str(u.get("classId"));
		Map<String, Object> c = a.rec("class", classId);
		if (!members(a, c).contains(u)) {
			throw fail("你不是这个班级的成员");
		}
		return c;
	}

	/** Teachers of the class and parents of its students. */
	static List<Map<String, Object>> members(Api a, Map<String, Object> c) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> t : a.db.where("user", "classId", str(c.get("id")))) {
			if (!str(t.get("roleId")).isEmpty()) {
				out.add(t);
			}
		}
		for (Map<String, Object> s : a.db.where("student", "classId", str(c.get("id")))) {
			for (Map<String, Object> rel : a.db.where("relative", "studentId", str(s.get("id")))) {
				Map<String, Object> p = a.db.get(str(rel.get("userId")));
				if (p != null && !out.contains(p)) {
					out.add(p);
				}
			}
		}
		return out;
	}

	static List<Map<String, Object>> parents(Api a, Map<String, Object> c) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : members(a, c)) {
			if (str(m.get("roleId")).isEmpty()) {
				out.add(m);
			}
		}
		return out;
	}

	static Map<String, Object> teacherOf(Api a, Req r, Map<String, Object> c) {
		Map<String, Object> u = a.me(r);
		// a parent the teacher has authorized (saveAuthorize) manages the class too
		if (manager(c, u)) {
			return u;
		}
		if (str(u.get("roleId")).isEmpty() || !str(u.get("schoolId")).equals(str(c.get("schoolId")))) {
			throw fail("只有本班老师可以操作");
		}
		return u;
	}

	/** The parents' manage flag: authorized by the class teacher. */
	static boolean manager(Map<String, Object> c, Map<String, Object> u) {
		return list(c, "authorized").contains(u.get("id"));
	}

	static void classgroup(Api a) {
		// class posts (the class circle) and homework handed in as posts
		Api.Handler post = r -> {
			Map<String, Object> c = myClass(a, r);
			if (r.s("content").isEmpty() && r.s("urls").isEmpty() && r.s("videoUrl").isEmpty()) {
				throw fail("请输入内容");
			}
			Map<String, Object> rec = a.stamp(fields(r, "urls"), a.me(r));
			Api.pics(rec, r.s("urls"));
			rec.put("classId", c.get("id"));
			rec.put("schoolId", c.get("schoolId"));
			rec.put("userType", str(a.me(r).get("roleId")).isEmpty() ? 2 : 1);
			a.db.insert("classmsg", rec);
			if (r.has("taskId")) {
				Map<String, Object> task = a.rec("task", r.s("taskId"));
				String sid = r.has("studentId") ? r.s("studentId") : str(a.me(r).get("studentId"));
				if (!list(task, "done").contains(sid)) {
					list(task, "done").add(sid);
				}
				rec.put("relatedId", task.get("id"));
			}
			Out o = new Out().msg("发布成功");
			o.detail = a.view(rec, r);
			return o;
		};
		a.on("classgroup/saveClassMsg", post);
		a.on("classgroup/saveTaskMsg", post);
		a.on("classgroup/getClassMsgList", r -> {
			Map<String, Object> c = myClass(a, r);
			List<Map<String, Object>> rows = a.select("classmsg", r, "classId=" + c.get("id"));
			// homework handed in shows only when posted with the sync flag (同步到班级圈)
			rows.removeIf(m -> !str(m.get("taskId")).isEmpty() && !str(m.get("flag")).equals("1"));
			return a.page(r, rows);
		});
		a.on("classgroup/getClassMsgInfo", r -> a.detail(r, a.rec("classmsg", r.s("id"))));
		a.delete("classgroup/deleteClassMsg", "classmsg");
		a.on("classgroup/getNewClassMsgList", r -> Routes.newMessages(a, r, "classmsg"));
		a.on("classgroup/getMyClassMsgList", r -> {
			List<Map<String, Object>> posts = a.select("classmsg", r, "userId=" + r.s("uId"), "classId");
			Out page = a.page(r, posts);
			Out o = new Out();
			Map<String, Object> day = null;
			for (Object p : page.items) {
				String d = dayLabel(str(((Map<?, ?>) p).get("createDateStr")));
				if (day == null || !d.equals(day.get("createDateStr"))) {
					day = map("createDateStr", d, "clist", new ArrayList<>());
					o.items.add(day);
				}
				list(day, "clist").add(p);
			}
			Map<String, Object> u = a.db.get("user", r.s("uId"));
			if (u != null) {
				o.detail.putAll(a.userView(u));
			}
			return o;
		});
		a.on("classgroup/getClassFriend", r -> {
			Map<String, Object> c = myClass(a, r);
			Out o = new Out().msg("");
			for (Map<String, Object> m : members(a, c)) {
				if (m != r.user) {
					Map<String, Object> v = a.userView(m);
					v.put("friendUserId", m.get("id"));
					v.put("imgUrl", v.get("headImgUrl"));
					o.items.add(v);
				}
			}
			return o;
		});
		a.on("classgroup/getHomePageUnreadCount", r -> {
			Map<String, Object> c = myClass(a, r);
			int notices = 0;
			for (Map<String, Object> n : a.select("notice", r, "classId=" + c.get("id"))) {
				notices += list(n, "readers").contains(r.uid()) ? 0 : 1;
			}
			return new Out().put("noticeCount", notices)
					.put("msgCount", a.select("newmsg", r, "ownerId=" + r.uid(), "table=classmsg").size());
		});
		a.on("classgroup/getAuthorizeForOrg", r -> {
			Map<String, Object> c = myClass(a, r);
			Out o = new Out();
			for (Map<String, Object> p : parents(a, c)) {
				Map<String, Object> v = a.userView(p);
				v.put("isChecked", list(c, "authorized").contains(p.get("id")));
				o.items.add(v);
			}
			return o;
		});
		a.on("classgroup/saveAuthorize", r -> {
			Map<String, Object> c = myClass(a, r);
			teacherOf(a, r, c);
			c.put("authorized", new ArrayList<Object>(StandInServer.csv(r.s("userList"))));
			return new Out().msg("保存成功");
		});

		// notices
		a.on("classgroup/publishNotice", r -> {
			Map<String, Object> c = myClass(a, r);
			Map<String, Object> u = teacherOf(a, r, c);
			if (r.s("content").isEmpty()) {
				throw fail("请输入通知内容");
			}
			Map<String, Object> n = a.stamp(map("classId", c.get("id"), "schoolId", c.get("schoolId"), "content", r.s("content"),
					"readers", new ArrayList<>()), u);
			a.db.insert("notice", n);
			Out o = new Out().msg("发布成功");
			o.detail = noticeView(a, r, n);
			return o;
		});
		a.on("classgroup/getNoticeList", r -> {
			Map<String, Object> c = myClass(a, r);
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> n : a.select("notice", r, "classId=" + c.get("id"))) {
				rows.add(noticeView(a, r, n));
			}
			return a.page(r, rows);
		});
		a.on("classgroup/getNoticeListForParents", r -> {
			Map<String, Object> c = myClass(a, r);
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> n : a.select("notice", r, "classId=" + c.get("id"))) {
				rows.add(noticeView(a, r, n));
			}
			return a.page(r, rows).put("noticeFlag", manager(c, a.me(r)));
		});
		a.on("classgroup/getNoticeInfo", r -> {
			Map<String, Object> n = a.rec("notice", r.s("id"));
			if (!list(n, "readers").contains(r.uid()) && r.user != null) {
				list(n, "readers").add(r.uid());
			}
			Out o = new Out();
			o.detail = noticeView(a, r, n);
			return o;
		});
		a.on("classgroup/getNoticeReadList", r -> {
			Map<String, Object> n = a.rec("notice", r.s("id"));
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> p : parents(a, a.rec("class", str(n.get("classId"))))) {
				boolean read = list(n, "readers").contains(p.get("id"));
				if (read == (r.i("isRead", 1) == 1)) {
					rows.add(a.userView(p));
				}
			}
			return a.page(r, rows);
		});
		a.on("classgroup/remindNotice", r -> {
			Map<String, Object> n = a.rec("notice", r.s("id"));
			teacherOf(a, r, a.rec("class", str(n.get("classId"))));
			n.put("remindDate", Api.now());
			return new Out().msg("已提醒未读的家长");
		});
		a.on("classgroup/republishNotice", r -> {
			Map<String, Object> n = a.editable(r, "notice", r.s("id"));
			n.put("readers", new ArrayList<>());
			n.put("postTime", Api.now());
			a.db.rows("notice").remove(n);
			a.db.rows("notice").add(n);
			return new Out().msg("已重新发布");
		});
		a.update("classgroup/updateNotice", "notice");
		a.delete("classgroup/deleteNotice", "notice");

		// tasks (homework): done by the students' parents
		a.on("classgroup/saveTask", r -> {
			Map<String, Object> c = myClass(a, r);
			Map<String, Object> u = teacherOf(a, r, c);
			if (r.s("name").isEmpty()) {
				throw fail("请输入任务名称");
			}
			Map<String, Object> t = a.stamp(fields(r), u);
			t.put("classId", c.get("id"));
			t.put("schoolId", c.get("schoolId"));
			t.put("type", r.i("type", 1));
			// the parent's task screen reads the text as taskContent and the courseware by its title
			t.put("taskContent", r.s("content"));
			t.put("coursewareTitle", r.s("coursewareId").isEmpty() ? "" : a.rec("courseware", r.s("coursewareId")).get("title"));
			t.put("done", new ArrayList<>());
			a.db.insert("task", t);
			Out o = new Out().msg("发布成功");
			o.detail = taskView(a, r, t);
			return o;
		});
		a.on("classgroup/getTaskListForManager", r -> {
			Map<String, Object> c = myClass(a, r);
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> t : a.select("task", r, "classId=" + c.get("id"))) {
				rows.add(taskView(a, r, t));
			}
			return a.page(r, rows);
		});
		a.on("classgroup/getTaskListForParents", r -> {
			Map<String, Object> c = myClass(a, r);
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> t : a.select("task", r, "classId=" + c.get("id"))) {
				rows.add(taskView(a, r, t));
			}
			return a.page(r, rows).put("taskFlag", manager(c, a.me(r)));
		});
		a.on("classgroup/getTaskInfo", r -> {
			Map<String, Object> t = a.rec("task", r.s("id"));
			Out o = new Out();
			o.detail = taskView(a, r, t);
			String sid = r.user == null ? "" : str(r.user.get("studentId"));
			for (Map<String, Object> m : a.select("classmsg", r, "taskId=" + t.get("id"))) {
				o.items.add(a.view(m, r));
				// a parent whose child has handed it in sees that hand-in (content, type, pic, videoUrl) over the task
				if (!sid.isEmpty() && sid.equals(str(m.get("studentId")))) {
					o.detail.putAll(a.view(m, r));
				}
			}
			return o;
		});
		a.on("classgroup/updateTaskStatus", r -> {
			Map<String, Object> t = a.rec("task", r.s("id"));
			String sid = str(a.me(r).get("studentId"));
			if (sid.isEmpty()) {
				throw fail("没有绑定孩子");
			}
			// the child's next step: published (1) -> accepted (2) -> handed in (3), as the app shows it
			if (!list(t, "accepted").contains(sid)) {
				list(t, "accepted").add(sid);
				return new Out().msg("已接受").put("status", 2);
			}
			if (!list(t, "done").contains(sid)) {
				list(t, "done").add(sid);
			}
			return new Out().msg("已完成").put("status", 3);
		});
		a.on("classgroup/getTaskListDone", r -> doneList(a, r, true));
		a.on("classgroup/getTaskListUndone", r -> doneList(a, r, false));
		a.on("classgroup/repushTask", r -> {
			Map<String, Object> t = a.editable(r, "task", r.s("id"));
			t.put("postTime", Api.now());
			return new Out().msg("已提醒未完成的家长");
		});
		a.delete("classgroup/deleteTask", "task");
		a.on("classgroup/getTaskSender", r -> {
			Map<String, Object> c = myClass(a, r);
			Out o = new Out();
			for (Map<String, Object> m : members(a, c)) {
				if (!str(m.get("roleId")).isEmpty()) {
					Map<String, Object> v = a.userView(m);
					v.put("id", m.get("id"));
					o.items.add(v);
				}
			}
			return o;
		});

		// class activities (type 2) and news (type 1), kept with the school ones
		a.on("classgroup/saveClassGroupActivity", r -> {
			Map<String, Object> c = myClass(a, r);
			Map<String, Object> u = teacherOf(a, r, c);
			if (r.s("title").isEmpty()) {
				throw fail("请输入标题");
			}
			Map<String, Object> rec = a.stamp(fields(r, "imgUrls"), u);
			Api.pics(rec, r.s("imgUrls"));
			rec.put("classId", c.get("id"));
			rec.put("schoolId", c.get("schoolId"));
			rec.put("joins", new ArrayList<>());
			rec.put("rank", r.i("rank", 0));
			a.db.insert("activity", rec);
			Out o = new Out().msg("发布成功");
			o.detail = a.view(rec, r);
			return o;
		});
		a.update("classgroup/updateClassGroupActivity", "activity");
		a.on("classgroup/getActivityListForManager", r -> {
			Map<String, Object> c = myClass(a, r);
			return a.page(r, ranked(a.select("activity", r, "classId=" + c.get("id"), "type")));
		});
		a.on("classgroup/getActivityListForParents", r -> {
			Map<String, Object> c = myClass(a, r);
			List<Map<String, Object>> rows = Routes.activities(a, r, ranked(a.select("activity", r, "classId=" + c.get("id"), "type")));
			Out o = a.page(r, rows);
			List<Object> top = new ArrayList<>();
			for (Map<String, Object> x : rows) {
				if ((int) num(x.get("rank")) > 0 || num(x.get("top")) == 1) {
					top.add(x);
				}
			}
			o.put("activityList", top);
			o.put(r.s("type").equals("1") ? "newsFlag" : "activityFlag", manager(c, a.me(r)) ? 1 : 0);
			return o;
		});
		a.on("classgroup/getClassActivityInfo", r -> {
			Out o = Routes.activityInfo(a, r, a.rec("activity", r.s("id")));
			o.put("mIsEdit", a.mayEdit(a.me(r), a.rec("activity", r.s("id"))));
			return o;
		});
		a.on("classgroup/updateRank", r -> {
			Map<String, Object> act = a.editable(r, "activity", r.s("id"));
			// a toggle, as the manage list reads it: pinned is rank 1
			int rank = num(act.get("rank")) == 1 ? 0 : 1;
			act.put("rank", rank);
			return new Out().msg(rank == 1 ? "已置顶" : "已取消置顶").put("rank", rank);
		});
		a.on("classgroup/deleteClassActivity", r -> {
			a.editable(r, "activity", r.s("id"));
			a.db.remove(r.s("id"));
			return new Out().msg("删除成功");
		});
		// coursewares (the teachers' lesson library)
		a.on("courseware/getCoursewareHomePage", r -> {
			Out o = new Out();
			o.put("famousList", new ArrayList<Object>(a.select("courseware", r, "famous=1")));
			o.items.addAll(a.select("courseware", r));
			return o;
		});
		a.on("courseware/getCoursewareList", r -> a.page(r, a.select("courseware", r, "type", "rangeId")));
		a.on("courseware/getCoursewareFamousList", r -> a.page(r, a.select("courseware", r, "famous=1")));
		a.on("courseware/getCoursewareRankList", r -> {
			List<Map<String, Object>> rows = a.select("courseware", r);
			rows.sort((x, y) -> (int) (num(y.get("downloadCount")) - num(x.get("downloadCount"))));
			return a.page(r, rows);
		});
		a.on("courseware/getMyCoursewareList", r -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> cw : a.select("courseware", r)) {
				if (list(cw, "downloads").contains(a.me(r).get("id"))) {
					rows.add(cw);
				}
			}
			return a.page(r, rows);
		});
		a.on("courseware/getCoursewareInfo", r -> {
			Map<String, Object> cw = a.rec("courseware", r.s("id"));
			Out o = a.detail(r, cw);
			// items: the courseware's teaching plan rows
			o.items = list(cw, "plan");
			o.put("coursewareId", cw.get("id"));
			return o;
		});
		a.on("courseware/downloadCourseware", r -> {
			Map<String, Object> cw = a.rec("courseware", r.s("id"));
			Map<String, Object> u = a.me(r);
			if (!list(cw, "downloads").contains(u.get("id"))) {
				list(cw, "downloads").add(u.get("id"));
				cw.put("downloadCount", list(cw, "downloads").size());
			}
			return new Out().msg("已加入我的课件").put("fileUrl", str(cw.get("fileUrl")));
		});
	}

	static String dayLabel(String dateTime) {
		if (dateTime.length() < 10) {
			return dateTime;
		}
		String d = dateTime.substring(0, 10);
		if (d.equals(Api.today())) {
			return "今天";
		}
		String yesterday = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
		if (d.equals(yesterday)) {
			return "昨天";
		}
		return Integer.parseInt(d.substring(5, 7)) + "月" + Integer.parseInt(d.substring(8, 10)) + "日";
	}

	static List<Map<String, Object>> ranked(List<Map<String, Object>> rows) {
		rows.sort((x, y) -> (int) (num(y.get("rank")) - num(x.get("rank"))));
		return rows;
	}

	static Map<String, Object> noticeView(Api a, Req r, Map<String, Object> n) {
		Map<String, Object> v = new LinkedHashMap<>(n);
		v.remove("readers");
		int parents = parents(a, a.rec("class", str(n.get("classId")))).size();
		int read = list(n, "readers").size();
		v.put("isRead", list(n, "readers").contains(r.uid()));
		v.put("readCount", read);
		v.put("noReadCount", Math.max(0, parents - read));
		return v;
	}

	/** status for the caller's child: 1 done, 0 not yet; counts for teachers. */
	static Map<String, Object> taskView(Api a, Req r, Map<String, Object> t) {
		Map<String, Object> v = new LinkedHashMap<>(t);
		v.remove("done");
		v.remove("accepted");
		int students = a.db.where("student", "classId", str(t.get("classId"))).size();
		int done = list(t, "done").size();
		String sid = r.user == null ? "" : str(r.user.get("studentId"));
		v.put("status", list(t, "done").contains(sid) ? 3 : list(t, "accepted").contains(sid) ? 2 : 1);
		v.put("doneCount", done);
		v.put("undoneCount", Math.max(0, students - done));
		v.put("doneRate", students == 0 ? "0" : String.valueOf(done * 100 / students));
		return v;
	}

	static Out doneList(Api a, Req r, boolean done) {
		Map<String, Object> t = a.rec("task", r.s("id"));
		Out o = new Out().msg("");
		o.detail = taskView(a, r, t);
		for (Map<String, Object> s : a.db.where("student", "classId", str(t.get("classId")))) {
			if (list(t, "done").contains(s.get("id")) == done) {
				Map<String, Object> v = map("id", s.get("id"), "studentId", s.get("id"), "nickName", s.get("realName"),
						"headImgUrl", str(s.get("headImgUrl")));
				if (done) {
					for (Map<String, Object> m : a.select("classmsg", r, "taskId=" + t.get("id"))) {
						if (str(s.get("id")).equals(str(m.get("studentId")))) {
							v.putAll(a.view(m, r));
							v.put("nickName", s.get("realName"));
						}
					}
				}
				o.items.add(v);
			}
		}
		return o;
	}
}
