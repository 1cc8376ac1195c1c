// Stand-in for ExtAudioRecorder, the microphone recorder (not served here). This machine has no
// microphone: stop() writes, at the path setOutputFile gave, a valid WAV file (PCM, 16 bit, mono,
// 8000 Hz) of silence as long as the time between start() and stop() on SystemClock.
package org.tecunhuman;

import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExtAudioRecorder {

	private static final int SAMPLE_RATE = 8000;
	private static final int BITS_PER_SAMPLE = 16;
	private static final int CHANNELS = 1;

	private enum State {
		INITIALIZING, READY, RECORDING, STOPPED, ERROR
	}

	private State mState = State.INITIALIZING;
	private String mOutputPath;
	private long mStartedAt;

	private ExtAudioRecorder() {
	}

	/**
	 * recordingCompressed is ignored, so output is always an uncompressed WAV, unlike
	 * ExtAudioRecorder, where true records compressed audio through MediaRecorder.
	 */
	public static ExtAudioRecorder getInstanse(boolean recordingCompressed) {
		return new ExtAudioRecorder();
	}

	public void setOutputFile(String path) {
		if (mState == State.INITIALIZING || mState == State.STOPPED) {
			mOutputPath = path;
			mState = State.INITIALIZING;
		}
	}

	public void prepare() {
		mState = (mState == State.INITIALIZING && mOutputPath != null) ? State.READY : State.ERROR;
	}

	public void start() {
		if (mState == State.READY) {
			mStartedAt = SystemClock.elapsedRealtime();
			mState = State.RECORDING;
		} else {
			mState = State.ERROR;
		}
	}

	public void stop() {
		if (mState != State.RECORDING) {
			mState = State.ERROR;
			return;
		}
		long elapsedMs = Math.max(0, SystemClock.elapsedRealtime() - mStartedAt);
		int samples = (int) Math.min(Integer.MAX_VALUE / 4, elapsedMs * SAMPLE_RATE / 1000);
		try {
			writeSilentWav(mOutputPath, samples);
			mState = State.STOPPED;
		} catch (IOException e) {
			mState = State.ERROR;
		}
	}

	public void release() {
		mOutputPath = null;
		mState = State.INITIALIZING;
	}

	private static void writeSilentWav(String path, int samples) throws IOException {
		int blockAlign = CHANNELS * BITS_PER_SAMPLE / 8;
		int dataSize = samples * blockAlign;
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
		try {
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + dataSize));
			out.writeBytes("WAVE");
			out.writeBytes("fmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) CHANNELS));
			out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
			out.writeInt(Integer.reverseBytes(SAMPLE_RATE * blockAlign));
			out.writeShort(Short.reverseBytes((short) blockAlign));
			out.writeShort(Short.reverseBytes((short) BITS_PER_SAMPLE));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(dataSize));
			byte[] silence = new byte[8192];
			int left = dataSize;
			while (left > 0) {
				int n = Math.min(left, silence.length);
				out.write(silence, 0, n);
				left -= n;
			}
		} finally {
			out.close();
		}
	}
}
