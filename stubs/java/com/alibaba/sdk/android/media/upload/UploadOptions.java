// Stand-in for the Alibaba media SDK's UploadOptions (not served here): the tag and the alias
// (the stored name, without extension) of one upload.
package com.alibaba.sdk.android.media.upload;

public class UploadOptions {

	final String tag;
	final String aliases;

	private UploadOptions(Builder builder) {
		tag = builder.mTag;
		aliases = builder.mAliases;
	}

	public static class Builder {
		private String mTag;
		private String mAliases;

		public Builder tag(String tag) {
			mTag = tag;
			return this;
		}

		public Builder aliases(String aliases) {
			mAliases = aliases;
			return this;
		}

		public UploadOptions build() {
			return new UploadOptions(this);
		}
	}
}
