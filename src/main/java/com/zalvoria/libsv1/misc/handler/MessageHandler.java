/*
 * Passes the main looper to Handler, so the constructing thread needs no looper of its own.
 */
package com.zalvoria.libsv1.misc.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * 绑定到主线程的Handler：可以在任意线程（包括Timer线程）中创建，消息总在UI线程处理
 */
public class MessageHandler extends Handler
{
	public MessageHandler()
	{
		super(Looper.getMainLooper());
	}
}
