/*
 * Client calls for the user/ endpoints: login, image and SMS codes, passwords, profile, identity
 * checks, feedback and profile images. Calls with only text fields build a DataItem, encode it
 * with toUriBytes and send it by DataCenter.doPost. Calls that carry an image instead build a list
 * of multipart Parts and send them by DataCenter.doFormPost. Calls made before login, such as
 * login and the code calls, send only phone-based fields; most others add userId and userToken
 * from UserInfo. savePassword and resetPassword take those two values as arguments instead. Each
 * multipart method adds fields first, then optional file parts, and turns any Throwable while
 * building the array into a local error result.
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

public class MApiUser {

    /**
     * 登陆
     *
     * @param phone 账号
     * @param password  密码
     * @return 返回值
     */
    public static DataResult login(String phone, String password) {
        // Only phone and password are sent; no session fields are added.
        DataItem postItem = new DataItem();
        postItem.setString("phone", phone);
        postItem.setString("password", password);
        return DataCenter.doPost("user/login", postItem.toUriBytes());
    }

    /**
     * 获取图片验证码
     */
    public static DataResult getValidateImg() {
        // A GET with no body; nothing from UserInfo is sent.
        return DataCenter.doGet("user/getValidateImg");
    }

    /**
     * 验证图片验证码
     */
    public static DataResult validateImgCode(String phone, String imgcode,
                                             String verify) {
        DataItem postItem = new DataItem();
        postItem.setString("phone", phone);
        // The imgcode argument goes out under the field name code, the same key validateCode uses
        // for the SMS code.
        postItem.setString("code", imgcode);
        postItem.setString("verify", verify);
        return DataCenter.doPost("user/validateImgCode", postItem.toUriBytes());
    }

    /**
     * 发送注册验证码
     */
    public static DataResult sendRegisterCode(String phone) {
        DataItem postItem = new DataItem();
        postItem.setString("phone", phone);
        return DataCenter.doPost("user/sendRegisterCode", postItem.toUriBytes());
    }

    /**
     * 教师信息验证状态
     */
    public static DataResult getUserIdentityStatus() {
        DataItem postItem = new DataItem();
        postItem.setString("userToken", UserInfo.getUserToken());
        postItem.setString("userId", UserInfo.getUserId());
        return DataCenter.doPost("user/getUserIdentityStatus",
                postItem.toUriBytes());
    }

    /**
     * 发送验证码
     */
    public static DataResult sendCode(String phone) {
        DataItem postItem = new DataItem();
        postItem.setString("phone", phone);
        return DataCenter.doPost("user/sendCode", postItem.toUriBytes());
    }

    /**
     * 校验验证码
     */
    public static DataResult validateCode(String phone, String code) {
        DataItem postItem = new DataItem();
        postItem.setString("phone", phone);
        postItem.setString("code", code);
        return DataCenter.doPost("user/validateCode", postItem.toUriBytes());
    }

    /**
     * 保存机构广告
     */
    public static DataResult saveOrganAdInfo(DataItem postItem) {
        // The session fields are written into the caller's DataItem itself, so the item passed in
        // carries them after this returns.
        postItem.setString("userToken", UserInfo.getUserToken());
        postItem.setString("userId", UserInfo.getUserId());
        return DataCenter.doPost("user/saveOrganAdInfo", postItem.toUriBytes());
    }

    /**
     * 获取机构广告
     *
     * @return 返回值
     */
    public static DataResult getOrganAdInfo() {
        DataItem postItem = new DataItem();
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("user/getOrganAdInfo", postItem.toUriBytes());
    }

    /**
     * 设置密码
     */
    public static DataResult savePassword(String phone, String userId,
                                          String userToken, String password) {
        // userId and userToken come from the arguments, not from UserInfo, so the caller decides
        // which account the password is set for.
        DataItem postItem = new DataItem();
        postItem.setString("phone", phone);
        postItem.setString("password", password);
        postItem.setString("userId", userId);
        postItem.setString("userToken", userToken);


        return DataCenter.doPost("user/savePassword", postItem.toUriBytes());
    }

    /**
     * 更改密码
     */
    public static DataResult changePassword(String oldPassword, String password) {
        DataItem postItem = new DataItem();
        // The new password goes under password and the current one under oldPassword, next to the
        // session fields.
        postItem.setString("userToken", UserInfo.getUserToken());
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("password", password);
        postItem.setString("oldPassword", oldPassword);
        return DataCenter.doPost("user/changePassword", postItem.toUriBytes());
    }

    /**
     * 重置密码
     */
    public static DataResult resetPassword(String phone, String userId,
                                           String userToken, String password) {
        DataItem postItem = new DataItem();
        postItem.setString("phone", phone);
        postItem.setString("password", password);
        postItem.setString("userId", userId);
        postItem.setString("userToken", userToken);

        return DataCenter.doPost("user/resetPassword", postItem.toUriBytes());
    }

    /**
     * 注销
     */
    public static DataResult logout() {
        DataItem postItem = new DataItem();
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("user/logout", postItem.toUriBytes());
    }

    /**
     * 提交反馈
     */
    public static DataResult addFeedback(String content, String contact) {
        // No session fields are attached, so this request does not tie the feedback to the
        // logged-in user.
        DataItem postItem = new DataItem();
        postItem.setString("content", content);
        postItem.setString("contact", contact);
        return DataCenter.doPost("user/addFeedback", postItem.toUriBytes());
    }

    public static DataResult getUserInfo() {
        DataItem postItem = new DataItem();
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("user/getUserInfo", postItem.toUriBytes());
    }

    public static DataResult getUserInfoStatus() {
        DataItem postItem = new DataItem();
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("userToken", UserInfo.getUserToken());
        return DataCenter.doPost("user/getUserInfoStatus", postItem.toUriBytes());
    }

    public static DataResult getUserIdentityInfo(int identityType) {
        DataItem postItem = new DataItem();
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("userToken", UserInfo.getUserToken());
        // identityType is sent under the key verifyType, the same key both saveUserIdentityInfo
        // overloads use.
        postItem.setInt("verifyType", identityType);
        return DataCenter.doPost("user/getUserIdentityInfo", postItem.toUriBytes());
    }

    /**
     * 提交身份认证信息，可附带一张图片
     */
    public static DataResult saveUserIdentityInfo(int identityType, DataItem postItem, byte[] image) {
        List<Part> parts = new ArrayList<Part>();
        // The edits below are made on the item returned by makeCopy, not on postItem. Any image
        // key is removed from it, so the only image sent is the file part added below.
        DataItem userIdentityInfo = postItem.makeCopy();
        userIdentityInfo.setInt("verifyType", identityType);
        userIdentityInfo.remove("image");
        // This runs outside the try block below, so an exception from it reaches the caller
        // instead of becoming a local error result.
        FormDataUtil.convertTokenForm(userIdentityInfo, parts);
        Part[] partArr = null;
        try {
            // With a null image, the form is sent with only the field parts.
            if (image != null)
                parts.add(new FilePart("image", image, null));
            // The array is sized from the list, so toArray fills it in place. For example, three
            // field parts plus an image give an array of four.
            partArr = new Part[parts.size()];
            parts.toArray(partArr);
        } catch (Throwable e) {
            // Any Throwable becomes a DataResult with hasError and localError set and the message
            // from AppException, and the request is not sent.
            DataResult dataResult = new DataResult();
            dataResult.hasError = true;
            dataResult.localError = true;
            dataResult.message = AppException.getErrorString(e);
            return dataResult;
        }
        return DataCenter.doFormPost("user/saveUserIdentityInfo", partArr, null);
    }

    /**
     * 提交机构身份认证信息，可附带机构图片和营业执照图片
     */
    public static DataResult saveUserIdentityInfo(int identityType, DataItem postItem, byte[] organImg, byte[] busImg) {
        List<Part> parts = new ArrayList<Part>();
        // Same flow as the single-image overload, but both organImg and busImg keys are removed
        // from the copy. Each file is optional, so with both null only the field parts are sent.
        DataItem userIdentityInfo = postItem.makeCopy();
        userIdentityInfo.remove("organImg");
        userIdentityInfo.remove("busImg");
        userIdentityInfo.setInt("verifyType", identityType);
        FormDataUtil.convertTokenForm(userIdentityInfo, parts);
        Part[] partArr = null;
        try {
            if (organImg != null)
                parts.add(new FilePart("organImg", organImg, null));
            if (busImg != null)
                parts.add(new FilePart("busImg", busImg, null));
            partArr = new Part[parts.size()];
            parts.toArray(partArr);
        } catch (Throwable e) {
            DataResult dataResult = new DataResult();
            dataResult.hasError = true;
            dataResult.localError = true;
            dataResult.message = AppException.getErrorString(e);
            return dataResult;
        }
        return DataCenter.doFormPost("user/saveUserIdentityInfo", partArr, null);
    }

    public static DataResult updateUserInfo(DataItem postItem, byte[] image) {
        List<Part> parts = new ArrayList<Part>();
        // This edits the caller's postItem directly, with no copy: its image key stays removed
        // after the call.
        postItem.remove("image");
        FormDataUtil.convertTokenForm(postItem, parts);
        Part[] partArr = null;
        try {
            if (image != null)
                parts.add(new FilePart("image", image, null));
            partArr = new Part[parts.size()];
            parts.toArray(partArr);
        } catch (Throwable e) {
            DataResult dataResult = new DataResult();
            dataResult.hasError = true;
            dataResult.localError = true;
            dataResult.message = AppException.getErrorString(e);
            return dataResult;
        }
        return DataCenter.doFormPost("user/updateUserInfo", partArr, null);
    }

    public static DataResult addImage(String image) {
        List<Part> parts = new ArrayList<Part>();
        Part[] partArr = null;
        try {
            // TextUtils.isEmpty is true for null or empty, so a missing session value is sent as
            // an empty string rather than passed to StringPart as null.
            parts.add(new StringPart("userId", TextUtils.isEmpty(UserInfo.getUserId()) ? "" : UserInfo.getUserId()));
            parts.add(new StringPart("userToken", TextUtils.isEmpty(UserInfo.getUserToken()) ? "" : UserInfo.getUserToken()));
            // The file part is added only when image is a non-null path that FSManager reports as
            // a file. Otherwise the form carries just the two session fields.
            if (image != null && FSManager.isFile(image))
                parts.add(new FilePart("image", new File(image)));
            partArr = new Part[parts.size()];
            parts.toArray(partArr);
        } catch (Throwable e) {
            DataResult dataResult = new DataResult();
            dataResult.hasError = true;
            dataResult.localError = true;
            dataResult.message = AppException.getErrorString(e);
            return dataResult;
        }
        return DataCenter.doFormPost("user/addImage", partArr, null);
    }

    public static DataResult replaceImage(String id, String image) {
        List<Part> parts = new ArrayList<Part>();
        Part[] partArr = null;
        try {
            parts.add(new StringPart("userId", TextUtils.isEmpty(UserInfo.getUserId()) ? "" : UserInfo.getUserId()));
            parts.add(new StringPart("userToken", TextUtils.isEmpty(UserInfo.getUserToken()) ? "" : UserInfo.getUserToken()));
            // id gets the same empty-string fallback, so a null id is sent as an empty field
            // rather than left out.
            parts.add(new StringPart("id", TextUtils.isEmpty(id) ? "" : id));
            // As in addImage, a path that is not a file is skipped silently, so the request can
            // reach the server without an image.
            if (image != null && FSManager.isFile(image))
                parts.add(new FilePart("image", new File(image)));
            partArr = new Part[parts.size()];
            parts.toArray(partArr);
        } catch (Throwable e) {
            DataResult dataResult = new DataResult();
            dataResult.hasError = true;
            dataResult.localError = true;
            dataResult.message = AppException.getErrorString(e);
            return dataResult;
        }
        return DataCenter.doFormPost("user/replaceImage", partArr, null);
    }


    public static DataResult delImage(String id) {
        // A plain encoded post, not multipart, since only the image id and the session fields are
        // sent.
        DataItem postItem = new DataItem();
        postItem.setString("userToken", UserInfo.getUserToken());
        postItem.setString("userId", UserInfo.getUserId());
        postItem.setString("id", id);
        return DataCenter.doPost("user/delImage", postItem.toUriBytes());
    }

}
