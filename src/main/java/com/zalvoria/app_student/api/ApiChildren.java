/*
 * Builds authenticated requests for child records, sends them through DataCenter and returns its
 * DataResult. Plain calls pack userId, userToken and call-specific fields into a DataItem, encode
 * it with toUriBytes and post it to a children/ path. Create and update instead build a multipart
 * form so that an optional image can travel as a file part. If assembling the parts fails, they
 * return a local error result instead of throwing.
 */
package com.zalvoria.app_student.api;

import com.zalvoria.libsv1.app.AppException;
import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv1.net.http.multipart.FilePart;
import com.zalvoria.libsv1.net.http.multipart.Part;
import com.zalvoria.libsv2.form.FormDataUtil;
import com.zalvoria.libsv2.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ApiChildren {
	
	public static DataResult getChildrenList() {
		DataItem data = new DataItem();
		data.setString("userId", UserInfo.getUserId());
		data.setString("userToken", UserInfo.getUserToken());
		byte[] dataBytes = data.toUriBytes();
		return DataCenter.doPost("children/getChildrenList", dataBytes);
	}
	
	public static DataResult createChildren(DataItem data, byte[] image) {
		List<Part> bodyPart = new ArrayList<Part>();
		// Drops any image field from the caller's DataItem so the image is sent only as the
		// byte-array file part below, which means the caller's object is changed.
		data.remove("image");
		data.setString("userId",UserInfo.getUserId());
		FormDataUtil.convertTokenForm(data, bodyPart);
		
		Part[] parts;
		DataResult dataResult;
		try {
			// With a null image the form carries only the converted data fields.
			if (image != null) {
				FilePart cameraFile = new FilePart("image", image, null);
				bodyPart.add(cameraFile);
			}
			parts = new Part[bodyPart.size()];
			bodyPart.toArray(parts);
		} catch (Throwable e) {
			dataResult = new DataResult();
			dataResult.hasError = true;
			dataResult.localError = true;
			dataResult.message = AppException.getErrorString(e);
			return dataResult;
		}
		return DataCenter.doFormPost("children/createChildren", parts, null);
	}
	
	public static DataResult updateChildrenInfo(DataItem data, byte[] image) {
		List<Part> bodyPart = new ArrayList<Part>();
		// Same form assembly as createChildren; only the posted path differs.
		data.remove("image");
		data.setString("userId",UserInfo.getUserId());
		FormDataUtil.convertTokenForm(data, bodyPart);
		
		Part[] parts;
		DataResult dataResult;
		try {
			if (image != null) {
				FilePart cameraFile = new FilePart("image", image, null);
				bodyPart.add(cameraFile);
			}
			parts = new Part[bodyPart.size()];
			bodyPart.toArray(parts);
		} catch (Throwable e) {
			dataResult = new DataResult();
			dataResult.hasError = true;
			dataResult.localError = true;
			dataResult.message = AppException.getErrorString(e);
			return dataResult;
		}
		return DataCenter.doFormPost("children/updateChildrenInfo", parts, null);
	}
	
	public static DataResult getChildrenInfo(String childrenId) {
		DataItem data = new DataItem();
		data.setString("userId", UserInfo.getUserId());
		data.setString("userToken", UserInfo.getUserToken());
		data.setString("id", childrenId);
		byte[] dataBytes = data.toUriBytes();
		return DataCenter.doPost("children/getChildrenInfo", dataBytes);
	}
	
	public static DataResult getChildOrganList(String childrenId, String type) {
		DataItem data = new DataItem();
		data.setString("userId", UserInfo.getUserId());
		data.setString("userToken", UserInfo.getUserToken());
		data.setString("childrenId", childrenId);
		data.setString("type", type);
		byte[] dataBytes = data.toUriBytes();
		return DataCenter.doPost("children/getChildOrganList", dataBytes);
	}
	
	/**
	 * Posts the caller's DataItem after adding userId and userToken to it, so the caller's object
	 * is modified.
	 */
	public static DataResult updateChildOrgan(DataItem data) {
		data.setString("userId", UserInfo.getUserId());
		data.setString("userToken", UserInfo.getUserToken());
		byte[] dataBytes = data.toUriBytes();
		return DataCenter.doPost("children/updateChildOrgan", dataBytes);
	}
}
