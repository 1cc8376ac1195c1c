// Stand-in for the Xiaomi push SDK's MiPushCommandMessage (not served here): the result of a
// command (register, set alias, subscribe ...); result code 0 is success.
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {

	private final String mCommand;
	private final List<String> mCommandArguments;
	private final long mResultCode;
	private final String mReason;

	MiPushCommandMessage(String command, List<String> commandArguments, long resultCode, String reason) {
		mCommand = command;
		mCommandArguments = commandArguments;
		mResultCode = resultCode;
		mReason = reason;
	}

	public String getCommand() {
		return mCommand;
	}

	public List<String> getCommandArguments() {
		return mCommandArguments;
	}

	public long getResultCode() {
		return mResultCode;
	}

	public String getReason() {
		return mReason;
	}
}
