// Stand-in for the Qupai short-video SDK's VideoSessionCreateInfo (not served here): the
// recorder's settings. The stand-in recorder records nothing, so they are only kept.
package com.duanqu.qupai.engine.session;

/**
 * Builder settings are copied at build, so later Builder calls leave a built info unchanged; unset
 * ones stay 0, false or null.
 */
public class VideoSessionCreateInfo {

	final int outputDurationLimit;
	final int outputVideoBitrate;
	final boolean hasImporter;
	final String waterMarkPath;
	final int waterMarkPosition;
	final boolean hasEditorPage;

	private VideoSessionCreateInfo(Builder builder) {
		outputDurationLimit = builder.mOutputDurationLimit;
		outputVideoBitrate = builder.mOutputVideoBitrate;
		hasImporter = builder.mHasImporter;
		waterMarkPath = builder.mWaterMarkPath;
		waterMarkPosition = builder.mWaterMarkPosition;
		hasEditorPage = builder.mHasEditorPage;
	}

	public static class Builder {
		private int mOutputDurationLimit;
		private int mOutputVideoBitrate;
		private boolean mHasImporter;
		private String mWaterMarkPath;
		private int mWaterMarkPosition;
		private boolean mHasEditorPage;

		public Builder setOutputDurationLimit(int seconds) {
			mOutputDurationLimit = seconds;
			return this;
		}

		public Builder setOutputVideoBitrate(int bitrate) {
			mOutputVideoBitrate = bitrate;
			return this;
		}

		public Builder setHasImporter(boolean hasImporter) {
			mHasImporter = hasImporter;
			return this;
		}

		public Builder setWaterMarkPath(String path) {
			mWaterMarkPath = path;
			return this;
		}

		public Builder setWaterMarkPosition(int position) {
			mWaterMarkPosition = position;
			return this;
		}

		public Builder setHasEditorPage(boolean hasEditorPage) {
			mHasEditorPage = hasEditorPage;
			return this;
		}

		public VideoSessionCreateInfo build() {
			return new VideoSessionCreateInfo(this);
		}
	}
}
