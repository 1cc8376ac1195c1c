/*
 * Sends order actions for a course to the "order/" paths. Every method builds a fresh DataItem
 * carrying the session userId and userToken from UserInfo plus its own arguments, posts it through
 * DataCenter.doPost and returns the DataResult. The methods don't depend on each other's results.
 * updateOrderStatus, getOrderInfo and payForOrder each need an order id that the caller already
 * has.
 */
package com.zalvoria.libsv2.api;

import com.zalvoria.libsv1.data.model.DataItem;
import com.zalvoria.libsv1.data.model.DataResult;
import com.zalvoria.libsv1.data.parser.DataCenter;
import com.zalvoria.libsv2.user.UserInfo;

public class ApiOrder {

	/**
	 * 提交订单
	 */
	public static DataResult saveOrder(String courseId, String name, String userPhone, String userRemark, int quantity) {
		DataItem item = new DataItem();
		item.setString("userId", UserInfo.getUserId());
		item.setString("userToken", UserInfo.getUserToken());
		// The course id is sent under "id" and the buyer's name under "userNickName"; quantity
		// goes as an int.
		item.setString("id", courseId);
		item.setString("userNickName", name);
		item.setString("userPhone", userPhone);
		item.setString("userRemark", userRemark);
		item.setInt("quantity", quantity);
		return DataCenter.doPost("order/saveOrder", item.toUriBytes());
	}
	/**
	 * 查看订单列表
	 */
	public static DataResult getOrderList(String courseId) {
		DataItem item = new DataItem();
		item.setString("userId", UserInfo.getUserId());
		item.setString("userToken", UserInfo.getUserToken());
		// Here "id" carries the course id, while in the methods below the same key carries an
		// order id.
		item.setString("id",courseId);
		return DataCenter.doPost("order/getOrderList", item.toUriBytes());
	}
	/**
	 * 查看订单详情
	 */
	public static DataResult getOrderInfo(String orderId) {
		DataItem item = new DataItem();
		item.setString("userId", UserInfo.getUserId());
		item.setString("userToken", UserInfo.getUserToken());
		item.setString("id", orderId);
		return DataCenter.doPost("order/getOrderInfo", item.toUriBytes());
	}
	/**
	 * 修改订单状态
	 */
	public static DataResult updateOrderStatus(String orderId, int orderStatus, String orgRemark) {
		DataItem item = new DataItem();
		item.setString("userId", UserInfo.getUserId());
		item.setString("userToken", UserInfo.getUserToken());
		item.setString("id", orderId);
		item.setInt("orderStatus", orderStatus);
		item.setString("orgRemark", orgRemark);
		return DataCenter.doPost("order/updateOrderStatus", item.toUriBytes());
	}
	/**
	 * 点击支付
	 */
	public static DataResult payForOrder(String orderId) {
		DataItem item = new DataItem();
		item.setString("userId", UserInfo.getUserId());
		item.setString("userToken", UserInfo.getUserToken());
		item.setString("id", orderId);
		return DataCenter.doPost("order/payForOrder", item.toUriBytes());
	}
}
