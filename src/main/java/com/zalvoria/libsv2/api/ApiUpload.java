/*
 * Builds image upload requests and sends each one to an upload/ endpoint through DataCenter,
 * returning its DataResult. Most methods fill a list of multipart parts with the current user's id
 * and token from UserInfo plus their own fields. They attach the local file only when its path
 * names an existing file, copy the list into an array and post it with doFormPost. delImage
 * instead sends URL-encoded fields through doPost. A failure while building parts comes back as a
 * local-error DataResult rather than as an exception.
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

public class ApiUpload {

    public static final int UPLOAD_TYPE_COURSE = 2;

    //添加图片
    public static DataResult addImage(String relatedId, int type, String image) {
        DataResult result = null;
        List<Part> parts = new ArrayList<Part>();
        Part[] contents;
        try {
            // TextUtils.isEmpty is true for null as well as for zero length, so a missing user id
            // or token is still sent, as an empty userId or userToken part.
            parts.add(new StringPart("userId", TextUtils.isEmpty(UserInfo.getUserId()) ? "" : UserInfo.getUserId()));
            parts.add(new StringPart("userToken", TextUtils.isEmpty(UserInfo.getUserToken()) ? "" : UserInfo.getUserToken()));
            parts.add(new StringPart("relatedId", TextUtils.isEmpty(relatedId) ? "" : relatedId));
            parts.add(new StringPart("type", String.valueOf(type)));
            // The image part is added only for a non-null path that FSManager reports as a file. A
            // missing or wrong path still posts the other fields, with no image part and no local
            // error.
            if (image != null && FSManager.isFile(image)){
                parts.add(new FilePart("image", new File(image)));
            }
            // doFormPost takes an array, so the list is copied into an array of exactly its size;
            // toArray keeps the order in which the parts were added.
            contents = new Part[parts.size()];
            parts.toArray(contents);
        } catch (Throwable e) {
            result = new DataResult();
            result.hasError = true;
            result.localError = true;
            result.message = AppException.getErrorString(e);
            return result;
        }
        result = DataCenter.doFormPost("upload/addImage", contents, null);
        return result;
    }

    //替换图片
    public static DataResult replaceImage(String id, String relatedId, int type, String image) {
        DataResult result = null;
        List<Part> parts = new ArrayList<Part>();
        Part[] contents;
        try {
            parts.add(new StringPart("userId", TextUtils.isEmpty(UserInfo.getUserId()) ? "" : UserInfo.getUserId()));
            parts.add(new StringPart("userToken", TextUtils.isEmpty(UserInfo.getUserToken()) ? "" : UserInfo.getUserToken()));
            // Same shape as addImage, with an extra id part placed before relatedId; a null or
            // empty id is sent as empty text.
            parts.add(new StringPart("id", TextUtils.isEmpty(id) ? "" : id));
            parts.add(new StringPart("relatedId", TextUtils.isEmpty(relatedId) ? "" : relatedId));
            parts.add(new StringPart("type", String.valueOf(type)));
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
        result = DataCenter.doFormPost("upload/replaceImage", contents, null);
        return result;
    }

    //删除图片
    public static DataResult delImage(String id, String relatedId, int type) {
        // Sends URL-encoded fields rather than multipart because no file travels. The values go
        // into the DataItem as given, without the empty-text defaulting used in the multipart
        // methods.
        DataItem item = new DataItem();
        item.setString("userToken", UserInfo.getUserToken());
        item.setString("userId", UserInfo.getUserId());
        item.setString("id", id);
        item.setString("relatedId", relatedId);
        item.setInt("type", type);
        return DataCenter.doPost("upload/delImage", item.toUriBytes());
    }

    //上传图片并获取图片链接
    public static DataResult getImageUrl(int type, String image, boolean isCut) {
        DataResult result = null;
        List<Part> parts = new ArrayList<Part>();
        DataItem tokenForm = new DataItem();
        tokenForm.setString("userId", UserInfo.getUserId());
        tokenForm.setBool("isCut", isCut);
        // userId and isCut pass through FormDataUtil.convertTokenForm into parts first. The
        // explicit userId, userToken, type and image parts are then appended after them.
        FormDataUtil.convertTokenForm(tokenForm, parts);

        Part[] contents;
        try {
            parts.add(new StringPart("userId", TextUtils.isEmpty(UserInfo.getUserId()) ? "" : UserInfo.getUserId()));
            parts.add(new StringPart("userToken", TextUtils.isEmpty(UserInfo.getUserToken()) ? "" : UserInfo.getUserToken()));
            parts.add(new StringPart("type", String.valueOf(type)));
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
        result = DataCenter.doFormPost("upload/getImageUrl", contents, null);
        return result;
    }

    //删除图片链接
    public static DataResult delImageUrl(String delUrl) {
        DataResult result = null;
        List<Part> parts = new ArrayList<Part>();
        Part[] contents;
        try {
            parts.add(new StringPart("userId", TextUtils.isEmpty(UserInfo.getUserId()) ? "" : UserInfo.getUserId()));
            parts.add(new StringPart("userToken", TextUtils.isEmpty(UserInfo.getUserToken()) ? "" : UserInfo.getUserToken()));
            // Unlike the id fields, delUrl is not defaulted: String.valueOf turns a null into the
            // text null, and that is what the url part carries.
            parts.add(new StringPart("url", String.valueOf(delUrl)));
            contents = new Part[parts.size()];
            parts.toArray(contents);
        } catch (Throwable e) {
            result = new DataResult();
            result.hasError = true;
            result.localError = true;
            result.message = AppException.getErrorString(e);
            return result;
        }
        result = DataCenter.doFormPost("upload/delImageUrl", contents, null);
        return result;
    }

    //替换图片链接
    public static DataResult replaceImageUrl(int type, String image, String delUrl) {
        DataResult result = null;
        List<Part> parts = new ArrayList<Part>();
        Part[] contents;
        try {
            parts.add(new StringPart("userId", TextUtils.isEmpty(UserInfo.getUserId()) ? "" : UserInfo.getUserId()));
            parts.add(new StringPart("userToken", TextUtils.isEmpty(UserInfo.getUserToken()) ? "" : UserInfo.getUserToken()));
            parts.add(new StringPart("type", String.valueOf(type)));
            // Both the url to replace and the new image file go in the same request; a null delUrl
            // again becomes the text null.
            parts.add(new StringPart("url", String.valueOf(delUrl)));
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
        result = DataCenter.doFormPost("upload/replaceImageUrl", contents, null);
        return result;
    }

}
