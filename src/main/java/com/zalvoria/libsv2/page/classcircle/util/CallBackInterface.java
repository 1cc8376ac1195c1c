/*
 * Declares a single callback that receives a command string and a message string.
 */
package com.zalvoria.libsv2.page.classcircle.util;

/**
 * Callback接口
 */
public interface CallBackInterface {
	public void callback(String cmd, String msg);//回调方法
}
