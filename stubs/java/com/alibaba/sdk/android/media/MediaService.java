// Stand-in for the Alibaba media SDK's MediaService (not served here): uploads a file and hands
// its URL back through the UploadListener; UploadTask says where the file is stored.
package com.alibaba.sdk.android.media;

import android.content.Context;

import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadTask;

import java.io.File;

public class MediaService {

	private final Context mContext;

	public MediaService(Context context) {
		mContext = context;
	}

	public void upload(File file, String namespace, UploadOptions options, UploadListener listener) {
		UploadTask.start(mContext, file, namespace, options, listener);
	}
}
