/*
 * Turns a DataItem into multipart string parts, appending one StringPart per key to the caller's
 * list in keySet order. The token variant then appends userId and userToken, using "" when
 * UserInfo has no value.
 */
package com.zalvoria.libsv2.form;

import android.text.TextUtils;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.net.http.multipart.Part;
import com.zalvoria.libsv1.net.http.multipart.StringPart;
import com.zalvoria.libsv2.user.UserInfo;

import java.util.List;

/**
 * 用于把DataItem数据转为HTTP上传要求的格式, 用于HTTP请求的form表单
 * 
 */
public class FormDataUtil {
	/**
	 * 将DataItem转化为提交表单数据
	 * 
	 * @param data
	 * @param parts
	 */
	public static void convertForm(DataItem data, List<Part> parts) {
		// 转换表单
		for (String key : data.keySet()) {
			// Every value is sent through getString, as text, whatever type it is stored as.
			parts.add(new StringPart(key, data.getString(key)));
		}
	}

	/**
	 * 将DataItem转化为提交表单数据，并附加用户凭证
	 * 
	 * @param data
	 * @param parts
	 */
	public static void convertTokenForm(DataItem data, List<Part> parts) {
		// 转换表单
		convertForm(data, parts);

		// 添加用户凭证
		parts.add(new StringPart("userId", TextUtils.isEmpty(UserInfo.getUserId()) ? "" : UserInfo.getUserId()));
		// The credentials are appended after the data, so data that already has a userId key
		// produces a second part with the same name.
		parts.add(new StringPart("userToken", TextUtils.isEmpty(UserInfo.getUserToken()) ? "" : UserInfo.getUserToken()));
	}

}
