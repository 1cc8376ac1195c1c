// Stand-in for the Alibaba media SDK's Cache (not served here). DiskBasedCache makes its folder
// under the app's cache folder; nothing in the stand-in upload reads it.
package com.alibaba.sdk.android.media.utils;

import android.content.Context;

import java.io.File;

public class Cache {

	public static class DiskBasedCache {

		public DiskBasedCache(Context context, String name) {
			new File(context.getCacheDir(), name).mkdirs();
		}
	}
}
