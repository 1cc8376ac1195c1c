/*
 * Wraps the class-circle server endpoints as static calls that keep no state between calls. Most
 * methods build a new DataItem, fill it with caller arguments plus the current session's
 * userToken, userId and usually schoolId from UserInfo, and post its URI-encoded bytes to a
 * relative endpoint path through DataCenter.doPost. The DataResult from that call is returned as
 * is. Because UserInfo is read at call time, each request carries whatever session is current when
 * the method runs. replaceImage is the one multipart upload: it builds Part objects and sends them
 * through DataCenter.doFormPost.
 */
package com.zalvoria.libsv2.api;

import android.text.TextUtils;

import com.zalvoria.libsv1.app.AppException;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv1.fs.FSManager;
import com.zalvoria.libsv1.net.http.multipart.FilePart;
import com.zalvoria.libsv1.net.http.multipart.Part;
import com.zalvoria.libsv1.net.http.multipart.StringPart;
import com.zalvoria.libsv2.user.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级圈 接口获取类
 */
public class ApiClassGroup {

	/**
	 * 家长模块 - 消息列表
	 * 
	 * @param uId
	 *            用户ID
	 * @param pageno
	 *            页号，从 0开始
	 * @param pagesize
	 *            获取条数，-1为全部
	 * @return
	 */
	public static DataResult getMyClassMsgList(String uId, String pageno, String pagesize) {
		// Page values are strings here, so the caller formats them; the first page of 20 is ("0",
		// "20"). This overload sends no classId, unlike the int overload that posts to the same
		// endpoint.
		DataItem para = new DataItem();
		// Credentials come from UserInfo rather than parameters, so callers never pass the token
		// themselves.
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("uId", uId);
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("pageno", pageno);
		para.setString("pagesize", pagesize);
		return DataCenter.doPost("classgroup/getMyClassMsgList", para.toUriBytes());
	}

	/**
	 * 获取家长留言列表
	 * 
	 * @param pageno
	 * @param pagesize
	 * @return
	 */
	public static DataResult getLeaveList(int pageno, int pagesize) {
		// The classId comes from the session's UserInfo, not from a parameter, so this lists
		// entries for the session's current class. The no-argument getLeaveList posts to a
		// different endpoint and scopes by studentId instead.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("classId", UserInfo.getClassId());
		// pageno counts from 0, so the third page of 10-item pages is (2, 10).
		para.setInt("pageno", pageno);
		para.setInt("pagesize", pagesize);

		return DataCenter.doPost("leave/getLeaveListForOrg", para.toUriBytes());
	}

	/**
	 * 班级联系人
	 * 
	 * @param classId
	 *            班级ID
	 * @return
	 */
	public static DataResult getClassFriend(String classId) {
		// The classId is the caller's, so contacts can be fetched for any class, not only the
		// session's.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("classId", classId);
		return DataCenter.doPost("classgroup/getClassFriend", para.toUriBytes());
	}

	/**
	 * 班级公告列表
	 * 
	 * @param classId
	 * @param pageno
	 * @param pagesize
	 * @return
	 */
	public static DataResult getNoticeList(String classId, int pageno, int pagesize) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("classId", classId);
		para.setInt("pageno", pageno);
		para.setInt("pagesize", pagesize);
		return DataCenter.doPost("classgroup/getNoticeList", para.toUriBytes());
	}

	/**
	 * 待家长确认的班级公告列表
	 * 
	 * @param classId
	 * @param pageno
	 * @param pagesize
	 * @return
	 */
	public static DataResult getNoticeListForParents(String classId, int pageno, int pagesize) {
		// Sends exactly the same keys as getNoticeList; only the endpoint path differs.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("classId", classId);
		para.setInt("pageno", pageno);
		para.setInt("pagesize", pagesize);
		return DataCenter.doPost("classgroup/getNoticeListForParents", para.toUriBytes());
	}

	/**
	 * The activity id goes under the generic key "id", as with the other single-record lookups.
	 */
	public static DataResult getClassActivityInfo(String id) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("id", id);
		// Only this call sends relativeFlag, and it uses setBool, so the session's flag goes out
		// as a boolean rather than text.
		para.setBool("relativeFlag", UserInfo.getRelativeFlag());
		return DataCenter.doPost("classgroup/getClassActivityInfo", para.toUriBytes());
	}

	public static DataResult getNoticeInfo(String noticeId) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("id", noticeId);
		return DataCenter.doPost("classgroup/getNoticeInfo", para.toUriBytes());
	}

	/**
	 * 获取家长班级圈
	 * 
	 * @param classId
	 * @param type
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public static DataResult getActivityListForParents(String classId, int type, int pageNo, int pageSize) {
		// studentId comes from the session, while classId, type and paging come from the caller;
		// type is sent as an int here.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setInt("type", type);
		para.setString("studentId", UserInfo.getStudentId());
		para.setString("classId", classId);
		para.setInt("pagesize", pageSize);
		para.setInt("pageno", pageNo);

		return DataCenter.doPost("classgroup/getActivityListForParents", para.toUriBytes());
	}

	/**
	 * 获取作业
	 * 
	 * @param taskId
	 * @param type
	 * @return
	 */
	public static DataResult getTaskInfo(String taskId, int type) {
		// taskId is sent under "id", and type goes as an int alongside it.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("id", taskId);
		para.setInt("type", type);

		return DataCenter.doPost("classgroup/getTaskInfo", para.toUriBytes());
	}

	/**
	 * 获取班级作业列表
	 * 
	 * @param classId
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	public static DataResult getTaskListForManager(String classId, int pageNo, int pageSize) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("classId", classId);
		para.setInt("pageno", pageNo);
		para.setInt("pagesize", pageSize);

		return DataCenter.doPost("classgroup/getTaskListForManager", para.toUriBytes());
	}

	/**
	 * 获取待家长完成孩子列表
	 * 
	 * @param taskId
	 * @return
	 */
	public static DataResult getTaskListUndone(String taskId) {
		// Sends only credentials, schoolId and the task id under "id"; getTaskListDone sends the
		// same set to its own endpoint.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("id", taskId);
		para.setString("schoolId", UserInfo.getSchoolId());

		return DataCenter.doPost("classgroup/getTaskListUndone", para.toUriBytes());
	}

	/**
	 * 获取作业接收人
	 * 
	 * @param classId
	 * @return
	 */
	public static DataResult getTaskSender(String classId) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("classId", classId);

		return DataCenter.doPost("classgroup/getTaskSender", para.toUriBytes());
	}

	/**
	 * 班级圈上榜家长
	 * type为1通知 2 为点评 3为课堂记录 4家长最佳 5老师最佳
	 * 
	 * @return
	 */
	public static DataResult getActivityListForManager(String type, String classId, int pagesize, int pageno) {
		// type is sent as text here, not as an int as in getActivityListForParents, so codes such
		// as "1" to "5" are passed as strings. The parameters take pagesize before pageno, so
		// (type, classId, 20, 0) asks for the first page of 20.
		DataItem dataItem = new DataItem();
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("type", type);
		dataItem.setString("schoolId", UserInfo.getSchoolId());
		dataItem.setString("classId", classId);
		dataItem.setInt("pagesize", pagesize);
		dataItem.setInt("pageno", pageno);
		return DataCenter.doPost("classgroup/getActivityListForManager", dataItem.toUriBytes());
	}

	/**
	 * 机构老师或校管点赞
	 * 
	 * @return
	 */
	public static DataResult updateRank(String id) {
		// The item id is sent under "id", with credentials and schoolId.
		DataItem dataItem = new DataItem();
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("id", id);
		dataItem.setString("schoolId", UserInfo.getSchoolId());
		return DataCenter.doPost("classgroup/updateRank", dataItem.toUriBytes());
	}

	/**
	 * 机构管理员或老师发布课堂记录
	 * 
	 * @return
	 */
	public static DataResult saveClassGroupActivity(DataItem data) {
		// Writes the credential fields into the caller's own DataItem rather than a new one, so
		// after the call the passed item also holds userToken, userId and schoolId. All other
		// payload keys are whatever the caller put in.
		data.setString("userToken", UserInfo.getUserToken());
		data.setString("userId", UserInfo.getUserId());
		data.setString("schoolId", UserInfo.getSchoolId());
		return DataCenter.doPost("classgroup/saveClassGroupActivity", data.toUriBytes());
	}

	/**
	 * 机构管理员或老师或家长发布课堂记录
	 * 
	 * @return
	 */
	public static DataResult updateClassGroupActivity(DataItem data) {
		// Like saveClassGroupActivity, this adds the credentials to the caller's item itself
		// before posting.
		data.setString("userToken", UserInfo.getUserToken());
		data.setString("userId", UserInfo.getUserId());
		data.setString("schoolId", UserInfo.getSchoolId());
		return DataCenter.doPost("classgroup/updateClassGroupActivity", data.toUriBytes());
	}

	/**
	 * 机构管理员或老师删除课堂记录
	 * id 课堂记录ID
	 * type 1为作业 2为课堂记录
	 * @return
	 */
	public static DataResult deleteClassActivity(String id,String type) {
		// Both id and type are sent as text; type selects the kind of record per the doc above.
		DataItem dataItem = new DataItem();
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("id", id);
		dataItem.setString("type", type);
		dataItem.setString("schoolId", UserInfo.getSchoolId());
		return DataCenter.doPost("classgroup/deleteClassActivity", dataItem.toUriBytes());
	}

	/**
	 * 家长作业列表
	 * 
	 * @param classId
	 * @param pageno
	 * @param pagesize
	 * @return
	 */
	public static DataResult getTaskListForParents(String classId, int pageno, int pagesize) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("classId", classId);
		para.setInt("pageno", pageno);
		para.setInt("pagesize", pagesize);
		return DataCenter.doPost("classgroup/getTaskListForParents", para.toUriBytes());
	}

	/**
	 * 获取相关人老师-家长消息列表
	 * 
	 * @param uId
	 *            用户ID
	 * @param pagesize
	 * @param pageno
	 * @param classId
	 *            班级ID
	 * @return
	 */
	public static DataResult getMyClassMsgList(String uId, int pagesize, int pageno, String classId) {
		// This overload takes ints, adds classId, and orders pagesize before pageno, the reverse
		// of the String overload. The first page of 20 for a class is (uId, 20, 0, classId).
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("classId", classId);
		para.setString("uId", uId);
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setInt("pagesize", pagesize);
		para.setInt("pageno", pageno);
		return DataCenter.doPost("classgroup/getMyClassMsgList", para.toUriBytes());
	}

	/**
	 * 删除作业
	 * 
	 * @param taskId
	 *            作业ID
	 * @return
	 */
	public static DataResult deleteTask(String taskId) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("id", taskId);
		para.setString("schoolId", UserInfo.getSchoolId());
		return DataCenter.doPost("classgroup/deleteTask", para.toUriBytes());
	}

	/**
	 * 发布作业
	 * 
	 * @param postData
	 *            作业内容
	 * @return
	 */
	public static DataResult saveTask(DataItem postData) {
		// Builds a new item and copies only six named fields out of postData, so any other keys
		// the caller put in postData are not sent.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("name", postData.getString("name"));
		para.setString("content", postData.getString("content"));
		para.setString("taskUserId", postData.getString("taskUserId"));
		para.setString("dueDateStr", postData.getString("dueDateStr"));
		para.setString("classId", postData.getString("classId"));
		para.setString("coursewareId", postData.getString("coursewareId"));
		return DataCenter.doPost("classgroup/saveTask", para.toUriBytes());
	}

	/**
	 * 重新发送班级公告
	 * 
	 * @param noticeId
	 * @return
	 */
	public static DataResult republishNotice(String noticeId) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("id", noticeId);
		return DataCenter.doPost("classgroup/republishNotice", para.toUriBytes());
	}

	/**
	 * 删除班级公告
	 * 
	 * @param noticeId
	 * @return
	 */
	public static DataResult deleteNotice(String noticeId) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("id", noticeId);
		return DataCenter.doPost("classgroup/deleteNotice", para.toUriBytes());
	}

	/**
	 * 发布公告
	 * 
	 * @param content
	 * @param classId
	 * @return
	 */
	public static DataResult publishNotice(String content, String classId) {
		// Both the notice text and the target class come from the caller; schoolId comes from the
		// session.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("classId", classId);
		para.setString("content", content);
		return DataCenter.doPost("classgroup/publishNotice", para.toUriBytes());
	}

	/**
	 * 获取已完成该作业的学生列表
	 * 
	 * @param taskId
	 * @return
	 */
	public static DataResult getTaskListDone(String taskId) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("id", taskId);
		return DataCenter.doPost("classgroup/getTaskListDone", para.toUriBytes());
	}

	/**
	 * 重新发送作业
	 * 
	 * @param taskId
	 * @return
	 */
	public static DataResult repushTask(String taskId) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("id", taskId);
		return DataCenter.doPost("classgroup/repushTask", para.toUriBytes());
	}

	/***
	 * 删除班级圈话题图片
	 * 
	 * @param id
	 * @return
	 */
	public static DataResult delImage(String id) {
		// Sends token, userId and the image id only, with no schoolId, and posts to the upload
		// path rather than a classgroup one.
		DataItem dataItem = new DataItem();
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("id", id);
		return DataCenter.doPost("upload/delImage", dataItem.toUriBytes());
	}

	/***
	 * 修改班级快讯图片信息
	 * 
	 * @param id
	 * @param type
	 *            类型
	 * @param image
	 *            （原图）
	 * @param relatedId
	 * @return
	 */
	public static DataResult replaceImage(String id, String type, String image, String relatedId) {
		// Uses a multipart form instead of URI bytes because the request may carry a file. Parts
		// are gathered in a list first because the count varies with whether an image is attached.
		DataResult ret;
		Part[] parts;
		List<Part> partList = new ArrayList<Part>();
		try {
			// TextUtils.isEmpty is true for both null and "", so a missing token or user id is
			// sent as an empty string rather than null.
			String userToken = TextUtils.isEmpty(UserInfo.getUserToken()) ? "" : UserInfo.getUserToken();
			partList.add(new StringPart("userToken", userToken));
			String userId = TextUtils.isEmpty(UserInfo.getUserId()) ? "" : UserInfo.getUserId();
			partList.add(new StringPart("userId", userId));
			// id, type and relatedId are added as given, without the empty-string guard used for
			// the credentials.
			partList.add(new StringPart("id", id));
			partList.add(new StringPart("type", type));
			// attach the image only when the file exists
			if (image != null && FSManager.isFile(image)) {
				partList.add(new FilePart("image", new File(image)));
			}
			// relatedId is appended after the optional image, so the part order is userToken,
			// userId, id, type, image if present, then relatedId. Without an image the form still
			// goes out with the other five fields.
			partList.add(new StringPart("relatedId", relatedId));
			// The array is sized from the list, so it holds exactly five or six parts depending on
			// the image check.
			parts = new Part[partList.size()];
			partList.toArray(parts);
		} catch (final Throwable e) {
			// Any Throwable raised while building the parts, such as from creating the FilePart,
			// becomes a DataResult with hasError and localError set and a message from
			// AppException. No request is sent, and the caller gets a result instead of an
			// exception.
			ret = new DataResult();
			ret.hasError = true;
			ret.localError = true;
			ret.message = AppException.getErrorString(e);
			return ret;
		}
		// Reached only after every part was built; the third argument to doFormPost is passed as
		// null.
		ret = DataCenter.doFormPost("upload/replaceImage", parts, null);
		return ret;
	}

	/**
	 * 确认查看作业
	 * 
	 * @param id
	 *            作业ID
	 * @return
	 */
	public static DataResult updateTaskStatus(String id) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("id", id);
		return DataCenter.doPost("classgroup/updateTaskStatus", para.toUriBytes());
	}

	/**
	 * 更新班级公告
	 * 
	 * @return
	 */
	public static DataResult updateNotice(String content, String noticeId) {
		// The notice id goes under "id" together with the new content; no schoolId is added in
		// this call.
		DataItem data = new DataItem();
		data.setString("userToken", UserInfo.getUserToken());
		data.setString("userId", UserInfo.getUserId());
		data.setString("id", noticeId);
		data.setString("content", content);
		return DataCenter.doPost("classgroup/updateNotice", data.toUriBytes());
	}

	/**
	 * 删除评论
	 * 
	 * @param uId
	 * @param Id
	 * @return
	 */
	public static DataResult deleteComment(String uId, String Id) {
		// The first argument goes under "id" and the second under "relatedId". type is fixed at
		// "8", the class-circle code in ApiCommon's type list; the three-argument overload lets
		// the caller choose type.
		DataItem dataItem = new DataItem();
		dataItem.setString("userToken", UserInfo.getUserToken());
		dataItem.setString("userId", UserInfo.getUserId());
		dataItem.setString("id", uId);
		dataItem.setString("relatedId", Id);
		dataItem.setString("type", "8");
		return DataCenter.doPost("comment/deleteComment", dataItem.toUriBytes());
	}

	/**
	 * 获取最新班级动态
	 * 
	 * @param classId
	 *            班级ID
	 * @return
	 */
	public static DataResult getNewClassMsgList(String classId) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("classId", classId);
		return DataCenter.doPost("classgroup/getNewClassMsgList", para.toUriBytes());

	}

	/**
	 * 获取班级列表信息
	 * 
	 * @param classId
	 *            班级ID
	 * @param pageindex
	 * @param pagesize
	 * @return
	 */
	public static DataResult getClassMsgList(String classId, int pageindex, int pagesize) {
		// The pageindex parameter is sent under the key "pageno", so it also counts from 0.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("classId", classId);
		para.setInt("pageno", pageindex);
		para.setInt("pagesize", pagesize);
		return DataCenter.doPost("classgroup/getClassMsgList", para.toUriBytes());
	}

	/**
	 * 获取班级动态详情
	 * 
	 * @param msgId
	 *            班级动态ID
	 * @return
	 */
	public static DataResult getClassMsgInfo(String msgId) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("id", msgId);
		return DataCenter.doPost("classgroup/getClassMsgInfo", para.toUriBytes());
	}

	/**
	 * 删除班级动态
	 * 
	 * @param msgId
	 *            班级动态ID
	 * @return
	 */
	public static DataResult deleteClassMsg(String msgId) {
		// Sends token, userId and the message id under "id"; no schoolId is added.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("id", msgId);
		return DataCenter.doPost("classgroup/deleteClassMsg", para.toUriBytes());
	}

	/**
	 * 保存班级动态
	 * 
	 * @return
	 */
	public static DataResult saveClassMsg(String classId, String urls, String videoUrl, int type, String content,
			String taskId) {
		// Image urls travel as one string, so any joining of several addresses is done by the
		// caller; type is an int and taskId links the message to a task.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("classId", classId);
		para.setString("urls", urls);
		para.setString("videoUrl", videoUrl);
		para.setInt("type", type);
		para.setString("content", content);
		para.setString("taskId", taskId);

		return DataCenter.doPost("classgroup/saveClassMsg", para.toUriBytes());
	}

	/**
	 * 删除评论
	 * 
	 * @param uId
	 * @param Id
	 * @param type
	 * @return
	 */
	public static DataResult deleteComment(String uId, String Id, String type) {
		// Same keys as the two-argument overload, but the caller supplies type, so it can delete
		// comments of any type code.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("id", uId);
		para.setString("relatedId", Id);
		para.setString("type", type);

		return DataCenter.doPost("comment/deleteComment", para.toUriBytes());
	}

	/**
	 * 保存家长发布作业评论
	 * 
	 * @param classId
	 *            班级Id
	 * @param urls
	 *            图片地址
	 * @param videoUrl
	 *            视频地址
	 * @param type
	 *            分类
	 * @param content
	 *            内容
	 * @param taskId
	 *            作业Id
	 * @param flag
	 *            0表示没有完成任务 大于0表示完成任务
	 * @return
	 */
	public static DataResult saveTaskMsg(String classId, String urls, String videoUrl, int type, String content,
			String taskId, String flag) {
		// studentId is taken from the session, so the reply is filed for the current student. flag
		// is sent as text, with "0" meaning not done and anything greater meaning done, per the
		// doc above.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("studentId", UserInfo.getStudentId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("classId", classId);
		para.setString("urls", urls);
		para.setString("videoUrl", videoUrl);
		para.setInt("type", type);
		para.setString("content", content);
		para.setString("taskId", taskId);
		para.setString("flag", flag);

		return DataCenter.doPost("classgroup/saveTaskMsg", para.toUriBytes());
	}

	/**
	 * 获取家长留言列表（当前学生）
	 * 
	 * @return
	 */
	public static DataResult getLeaveList() {
		// Takes no paging values and no classId; the scope is the session's student and school.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("studentId", UserInfo.getStudentId());
		para.setString("schoolId", UserInfo.getSchoolId());
		return DataCenter.doPost("leave/getLeaveList", para.toUriBytes());
	}

	public static DataResult getAuthorizeForOrg(String classId) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("classId", classId);
		return DataCenter.doPost("classgroup/getAuthorizeForOrg", para.toUriBytes());
	}

	/**
	 * userList is one string sent as given, so its format is decided by the caller.
	 */
	public static DataResult saveAuthorize(String classId, String userList) {
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("schoolId", UserInfo.getSchoolId());
		para.setString("classId", classId);
		para.setString("userList", userList);
		return DataCenter.doPost("classgroup/saveAuthorize", para.toUriBytes());
	}

	/**
	 * 获取班级公告回执列表
	 * 
	 * @param id
	 *            公告ID
	 * @param isRead
	 *            是否已阅读 1未读 2已读
	 * @param pagesize
	 *            分页参数
	 * @param pageno
	 *            分页参数 从0开始
	 * @return
	 */
	public static DataResult getNoticeReadList(String id, int isRead, int pagesize, int pageno) {
		// isRead is 1 for unread and 2 for read, per the doc above, and pagesize comes before
		// pageno. (id, 1, 20, 0) asks for the first 20 unread receipts.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("id", id);
		para.setInt("isRead", isRead);
		para.setInt("pagesize", pagesize);
		para.setInt("pageno", pageno);

		return DataCenter.doPost("classgroup/getNoticeReadList", para.toUriBytes());
	}

	public static DataResult remindNotice(String id) {
		// Sends only token, userId and the notice id.
		DataItem para = new DataItem();
		para.setString("userToken", UserInfo.getUserToken());
		para.setString("userId", UserInfo.getUserId());
		para.setString("id", id);

		return DataCenter.doPost("classgroup/remindNotice", para.toUriBytes());
	}

    /**
     * 获取首页班级圈未读消息数量
     */
    public static DataResult getHomePageUnreadCount(String classId, String studentId) {
        // classId and studentId come from the caller, not UserInfo, so the count can be asked for
        // any class and student pair; schoolId still comes from the session.
        DataItem para = new DataItem();
        para.setString("userToken", UserInfo.getUserToken());
        para.setString("userId", UserInfo.getUserId());
        para.setString("schoolId", UserInfo.getSchoolId());
        para.setString("classId", classId);
        para.setString("studentId", studentId);

        return DataCenter.doPost("classgroup/getHomePageUnreadCount", para.toUriBytes());
    }
}
