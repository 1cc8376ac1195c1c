/*
 * Wraps the user endpoints: each method gathers its fields, usually with the current user's id and
 * often the token from UserInfo, and posts them under a user/ path through DataCenter, returning
 * the DataResult unchanged. Plain requests go as URL-encoded DataItem bytes through doPost.
 * Methods that carry pictures run their form fields through FormDataUtil.convertTokenForm, append
 * image bytes or files as parts, then call doFormPost. Several methods write into the DataItem the
 * caller passes in, so that object still holds the added fields afterwards. A failure while
 * building parts returns a local-error DataResult instead of throwing.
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
import com.zalvoria.libsv2.form.FormDataUtil;
import com.zalvoria.libsv2.user.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApiUser {

    /**
     * * 入驻注册(完成第1步)
     */
    public static DataResult registerAccountForHome(String phone, String password, String code) {
        // Sends the current userId from UserInfo but no token, as do the other phone-and-code
        // calls here; phone, password and verification code travel together.
        DataItem item = new DataItem();
        item.setString("userId", UserInfo.getUserId());
        item.setString("phone", phone);
        item.setString("password", password);
        item.setString("code", code);
        // toUriBytes produces the URL-encoded body that doPost sends; this class adds no encoding
        // of its own.
        return DataCenter.doPost("user/registerAccountForHome", item.toUriBytes());
    }

    /**
     * * 入驻注册(完成第1步)--修改密码
     */
    public static DataResult changePasswordForHome(String phone, String password, String code) {
        DataItem item = new DataItem();
        item.setString("userId", UserInfo.getUserId());
        item.setString("phone", phone);
        item.setString("password", password);
        item.setString("code", code);
        return DataCenter.doPost("user/changePasswordForHome", item.toUriBytes());
    }

    /**
     * 用户登陆
     */
    public static DataResult login(String phone, String password) {
        // userId from UserInfo goes with phone and password. The DataResult is handed straight
        // back, and nothing here stores a token taken from it.
        DataItem item = new DataItem();
        item.setString("userId", UserInfo.getUserId());
        item.setString("phone", phone);
        item.setString("password", password);
        return DataCenter.doPost("user/login", item.toUriBytes());
    }

    /***
     * 图形验证码
     */
    public static DataResult getValidateImg() {
        // A GET with no parameters at all, not even the user id.
        return DataCenter.doGet("user/getValidateImg");
    }


    //验证图形验证码
    public static DataResult validateImgCode(String phone, String imgcode, String imgverify) {
        DataItem item = new DataItem();
        item.setString("userId", UserInfo.getUserId());
        item.setString("phone", phone);
        // The typed image code is sent under code and imgverify under verify, with phone alongside
        // them.
        item.setString("code", imgcode);
        item.setString("verify", imgverify);
        return DataCenter.doPost("user/validateImgCode", item.toUriBytes());
    }

    /**
     * 注册时获取验证码
     */
    public static DataResult sendRegisterCode(String phone) {
        DataItem item = new DataItem();
        item.setString("userId", UserInfo.getUserId());
        item.setString("phone", phone);
        return DataCenter.doPost("user/sendRegisterCode", item.toUriBytes());
    }

    /***
     * 获取用户身份信息验证状态
     */
    public static DataResult getUserIdentityStatus() {
        DataItem item = new DataItem();
        // Sends userToken with userId, unlike sendCode and validateCode just below, which send
        // userId alone.
        item.setString("userToken", UserInfo.getUserToken());
        item.setString("userId", UserInfo.getUserId());
        return DataCenter.doPost("user/getUserIdentityStatus", item.toUriBytes());
    }

    /**
     * 获取验证码
     */
    public static DataResult sendCode(String phone) {
        DataItem item = new DataItem();
        item.setString("userId", UserInfo.getUserId());
        item.setString("phone", phone);
        return DataCenter.doPost("user/sendCode", item.toUriBytes());
    }

    /**
     * 验证验证码
     */
    public static DataResult validateCode(String phone, String code) {
        DataItem item = new DataItem();
        item.setString("userId", UserInfo.getUserId());
        item.setString("phone", phone);
        item.setString("code", code);
        return DataCenter.doPost("user/validateCode", item.toUriBytes());
    }


    /**
     * 入驻设置机构信息(完成第2步)
     */
    public static DataResult saveOrganAdInfo(DataItem form) {
        // Adds userToken and userId to the caller's form itself, so they remain on that DataItem
        // after the call.
        form.setString("userToken", UserInfo.getUserToken());
        form.setString("userId", UserInfo.getUserId());
        return DataCenter.doPost("user/saveOrganAdInfo", form.toUriBytes());
    }

    /**
     * 审核时获取机构信息
     */
    public static DataResult getOrganAdInfo() {
        DataItem item = new DataItem();
        item.setString("userId", UserInfo.getUserId());
        item.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("user/getOrganAdInfo", item.toUriBytes());
    }

    /**
     * 设置登录密码
     */
    public static DataResult savePassword(String phone, String userId, String userToken, String password) {
        DataItem item = new DataItem();
        // The id and token come from the arguments rather than from UserInfo, so the caller
        // chooses whose credentials are sent.
        item.setString("phone", phone);
        item.setString("password", password);
        item.setString("userId", userId);
        item.setString("userToken", userToken);
        return DataCenter.doPost("user/savePassword", item.toUriBytes());
    }


    /**
     * 更改密码
     */
    public static DataResult changePassword(String oldPassword, String password) {
        DataItem item = new DataItem();
        item.setString("userToken", UserInfo.getUserToken());
        item.setString("userId", UserInfo.getUserId());
        item.setString("password", password);
        item.setString("oldPassword", oldPassword);
        return DataCenter.doPost("user/changePassword", item.toUriBytes());
    }


    /**
     * 重置密码
     */
    public static DataResult resetPassword(String phone, String password) {
        DataItem item = new DataItem();
        item.setString("userId", UserInfo.getUserId());
        item.setString("phone", phone);
        item.setString("password", password);
        return DataCenter.doPost("user/resetPassword", item.toUriBytes());
    }

    /**
     * 退出登录
     */
    public static DataResult logout() {
        DataItem item = new DataItem();
        item.setString("userId", UserInfo.getUserId());
        item.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("user/logout", item.toUriBytes());
    }


    /**
     * 意见反馈
     */
    public static DataResult addFeedback(String content, String contact) {
        DataItem item = new DataItem();
        // This two-argument overload sends no token, only userId, content and contact.
        item.setString("userId", UserInfo.getUserId());
        item.setString("content", content);
        item.setString("contact", contact);
        return DataCenter.doPost("user/addFeedback", item.toUriBytes());
    }

    /**
     * 获取用户信息
     */
    public static DataResult getUserInfo() {
        DataItem item = new DataItem();
        item.setString("userId", UserInfo.getUserId());
        item.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("user/getUserInfo", item.toUriBytes());
    }

    /**
     * 获取用户信息审核状态
     */
    public static DataResult getUserInfoStatus() {
        DataItem item = new DataItem();
        item.setString("userId", UserInfo.getUserId());
        item.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("user/getUserInfoStatus", item.toUriBytes());
    }

    /***
     * 获取用户身份信息
     */
    public static DataResult getUserIdentityInfo(int index) {
        DataItem item = new DataItem();
        item.setString("userId", UserInfo.getUserId());
        item.setString("userToken", UserInfo.getUserToken());
        // The index argument is sent under the name verifyType.
        item.setInt("verifyType", index);
        return DataCenter.doPost("user/getUserIdentityInfo", item.toUriBytes());
    }

    /**
     * 保存用户身份信息
     */
    public static DataResult saveUserIdentityInfo(int index, DataItem form, byte[] image) {
        List<Part> parts = new ArrayList<Part>();
        // Works on form.makeCopy(), so the fields added and the image key removed below are
        // applied to that item rather than written into form by these calls.
        DataItem tokenForm = form.makeCopy();
        tokenForm.setString("userId", UserInfo.getUserId());
        tokenForm.setInt("verifyType", index);
        // The image key is removed before conversion; the picture is sent only as the byte-array
        // part added below, and only when one is given.
        tokenForm.remove("image");
        FormDataUtil.convertTokenForm(tokenForm, parts);

        DataResult result = null;
        Part[] contents;
        try {
            // With a null byte array no image part is added, and the rest of the form is still
            // posted.
            if (image != null) {
                parts.add(new FilePart("image", image, null));
            }
            contents = new Part[parts.size()];
            parts.toArray(contents);
        } catch (Throwable e) {
            result = new DataResult();
            result.hasError = true;
            result.localError = true;
            result.message = AppException.getErrorString(e);
            return result;
        }
        result = DataCenter.doFormPost("user/saveUserIdentityInfo", contents, null);

        return result;
    }


    /**
     * 保存用户身份信息---------- 单位和教师
     */
    public static DataResult saveUserIdentityInfo(int index, DataItem tokenForm, byte[] organImg, byte[] busImg) {
        List<Part> parts = new ArrayList<Part>();
        // Same flow as the single-image overload, but with two optional byte arrays, organImg and
        // busImg, each removed from the copied form. Both overloads post to
        // user/saveUserIdentityInfo and differ only in which image fields travel.
        DataItem tokenForm1 = tokenForm.makeCopy();
        tokenForm1.setString("userId", UserInfo.getUserId());
        tokenForm1.remove("organImg");
        tokenForm1.remove("busImg");
        tokenForm1.setInt("verifyType", index);
        FormDataUtil.convertTokenForm(tokenForm1, parts);

        DataResult result = null;
        Part[] contents;
        try {
            // Each of the two images is checked on its own, so either, both or neither may be
            // attached.
            if (organImg != null) {
                parts.add(new FilePart("organImg", organImg, null));
            }
            if (busImg != null) {
                parts.add(new FilePart("busImg", busImg, null));
            }
            contents = new Part[parts.size()];
            parts.toArray(contents);
        } catch (Throwable e) {
            result = new DataResult();
            result.hasError = true;
            result.localError = true;
            result.message = AppException.getErrorString(e);
            return result;
        }
        result = DataCenter.doFormPost("user/saveUserIdentityInfo", contents, null);

        return result;
    }

    /**
     * 保存用户信息
     */
    public static DataResult updateUserInfo(DataItem form, byte[] image) {
        List<Part> parts = new ArrayList<Part>();
        // Unlike saveUserIdentityInfo, which edits a makeCopy result, this writes userId into the
        // caller's own form and removes image from it, and the caller's DataItem keeps both
        // changes.
        form.setString("userId", UserInfo.getUserId());
        form.remove("image");
        FormDataUtil.convertTokenForm(form, parts);

        DataResult result = null;
        Part[] contents;
        try {
            if (image != null) {
                parts.add(new FilePart("image", image, null));
            }
            contents = new Part[parts.size()];
            parts.toArray(contents);
        } catch (Throwable e) {
            result = new DataResult();
            result.hasError = true;
            result.localError = true;
            result.message = AppException.getErrorString(e);
            return result;
        }
        result = DataCenter.doFormPost("user/updateUserInfo", contents, null);
        return result;
    }




    /**
     * 注册用户信息
     */
    public static DataResult registerUserInfo(DataItem form) {
        // Posts the form exactly as given, adding neither userId nor token.
        return DataCenter.doPost("user/registerUserInfo", form.toUriBytes());
    }




    //添加图片
    public static DataResult addImage(String image) {
        DataResult result = null;
        List<Part> parts = new ArrayList<Part>();
        Part[] contents;
        try {
            // Account-level counterpart of the upload addImage: same null-to-empty defaulting and
            // file check, but with no relatedId or type, and posted under user/.
            parts.add(new StringPart("userId", TextUtils.isEmpty(UserInfo.getUserId()) ? "" : UserInfo.getUserId()));
            parts.add(new StringPart("userToken", TextUtils.isEmpty(UserInfo.getUserToken()) ? "" : UserInfo.getUserToken()));
            if (image != null && FSManager.isFile(image)){
                parts.add(new FilePart("image", new File(image)));
            }
            contents = new Part[parts.size()];
            parts.toArray(contents);
        } catch (Throwable e) {
            result = new DataResult();
            result.hasError = true;
            result.localError = true;
            result.message = AppException.getErrorString(e);
            return result;
        }
        result = DataCenter.doFormPost("user/addImage", contents, null);
        return result;
    }

    //替换图片
    public static DataResult replaceImage(String id, String image) {
        DataResult result = null;
        List<Part> parts = new ArrayList<Part>();
        Part[] contents;
        try {
            parts.add(new StringPart("userId", TextUtils.isEmpty(UserInfo.getUserId()) ? "" : UserInfo.getUserId()));
            parts.add(new StringPart("userToken", TextUtils.isEmpty(UserInfo.getUserToken()) ? "" : UserInfo.getUserToken()));
            // A null or empty id is sent as empty text; otherwise this matches addImage with an
            // extra id part.
            parts.add(new StringPart("id", TextUtils.isEmpty(id) ? "" : id));
            if (image != null && FSManager.isFile(image)){
                parts.add(new FilePart("image", new File(image)));
            }
            contents = new Part[parts.size()];
            parts.toArray(contents);
        } catch (Throwable e) {
            result = new DataResult();
            result.hasError = true;
            result.localError = true;
            result.message = AppException.getErrorString(e);
            return result;
        }
        result = DataCenter.doFormPost("user/replaceImage", contents, null);
        return result;
    }

    //删除图片
    public static DataResult delImage(String id) {
        DataItem item = new DataItem();
        item.setString("userToken", UserInfo.getUserToken());
        item.setString("userId", UserInfo.getUserId());
        item.setString("id", id);
        // URL-encoded like the other calls without a file; id is passed as given.
        return DataCenter.doPost("user/delImage", item.toUriBytes());
    }







    /***
     * 用户信息是否可申报
     */
    public static DataResult accessUserInfo() {
        DataItem item = new DataItem();
        item.setString("userId", UserInfo.getUserId());
        item.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("user/accessUserInfo", item.toUriBytes());
    }

    /***
     * 修改资料
     */
    public static DataResult modifyUserInfo(DataItem form) {
        // Like saveOrganAdInfo, stores userId and userToken into the caller's form before encoding
        // it.
        form.setString("userId", UserInfo.getUserId());
        form.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("user/modifyUserInfo", form.toUriBytes());
    }


    /***
     * 家校反馈
     */
    public static DataResult getFeedbackList(int pageno, int pagesize) {
        DataItem item = new DataItem();
        item.setString("userToken", UserInfo.getUserToken());
        item.setString("userId", UserInfo.getUserId());
        // pageno and pagesize are forwarded as given, with no range check here.
        item.setInt("pageno", pageno);
        item.setInt("pagesize", pagesize);
        return DataCenter.doPost("user/getFeedbackList", item.toUriBytes());
    }

    /**
     * * 家长反馈列表
     */
    public static DataResult getMyFeedbackList(int pageno, int pagesize) {
        DataItem item = new DataItem();
        item.setString("userToken", UserInfo.getUserToken());
        item.setString("userId", UserInfo.getUserId());
        item.setInt("pageno", pageno);
        item.setInt("pagesize", pagesize);
        return DataCenter.doPost("user/getMyFeedbackList", item.toUriBytes());
    }

    /**
     * * 添加家长反馈
     */
    public static DataResult addFeedback(String text, String phone, String urls, String videoUrl, int type) {
        DataItem item = new DataItem();
        item.setString("userToken", UserInfo.getUserToken());
        item.setString("userId", UserInfo.getUserId());
        // Shares the user/addFeedback path with the two-argument overload, but also sends the
        // token, the urls and videoUrl strings and an int type; text and phone go under content
        // and contact.
        item.setString("content", text);
        item.setString("contact", phone);
        item.setString("urls", urls);
        item.setString("videoUrl", videoUrl);
        item.setInt("type", type);
        return DataCenter.doPost("user/addFeedback", item.toUriBytes());
    }

    /**
     * 获取家长反馈推送列表
     */
    public static DataResult getNewFeedbackPushList() {
        DataItem item = new DataItem();
        item.setString("userToken", UserInfo.getUserToken());
        item.setString("userId", UserInfo.getUserId());
        // Adds schoolId from UserInfo alongside id and token; getFeedbackInfo below does the same.
        item.setString("schoolId", UserInfo.getSchoolId());
        return DataCenter.doPost("user/getNewFeedbackPushList", item.toUriBytes());
    }

    /**
     * 获取反馈信息
     */
    public static DataResult getFeedbackInfo(String refId) {
        DataItem item = new DataItem();
        item.setString("userToken", UserInfo.getUserToken());
        item.setString("userId", UserInfo.getUserId());
        item.setString("schoolId", UserInfo.getSchoolId());
        // refId is sent under the name id.
        item.setString("id", refId);

        return DataCenter.doPost("user/getFeedbackInfo", item.toUriBytes());
    }

    /**
     * 删除反馈
     */
    public static DataResult deleteFeedback(String id) {
        DataItem item = new DataItem();
        item.setString("userToken", UserInfo.getUserToken());
        item.setString("userId", UserInfo.getUserId());
        item.setString("id", id);
        return DataCenter.doPost("user/deleteFeedback", item.toUriBytes());
    }





}
