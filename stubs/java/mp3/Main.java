// Stand-in for mp3.Main, the WAV to MP3 converter (not served here). It hands on to the served
// jump3r encoder: convertWAVToMP3(base) reads base + ".wav" (RIFF PCM, 8 or 16 bit) and writes
// base + ".mp3" beside it.
package mp3;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

public class Main {

	public void convertWAVToMP3(String basePath) {
		try {
			convert(new File(basePath + ".wav"), new File(basePath + ".mp3"));
		} catch (IOException e) {
			throw new RuntimeException("cannot convert " + basePath + ".wav", e);
		}
	}

	private static void convert(File wav, File mp3) throws IOException {
		DataInputStream in = new DataInputStream(new FileInputStream(wav));
		try {
			if (!"RIFF".equals(readTag(in))) {
				throw new IOException("not a RIFF file");
			}
			readLittleInt(in);
			if (!"WAVE".equals(readTag(in))) {
				throw new IOException("not a WAVE file");
			}
			AudioFormat format = null;
			while (true) {
				String tag = readTag(in);
				int size = readLittleInt(in);
				if ("fmt ".equals(tag)) {
					byte[] fmt = new byte[size];
					in.readFully(fmt);
					format = readFormat(fmt);
				} else if ("data".equals(tag)) {
					if (format == null) {
						throw new IOException("data before fmt");
					}
					encode(format, in, size & 0xFFFFFFFFL, mp3);
					return;
				} else {
					skipFully(in, size + (size & 1));
				}
			}
		} catch (EOFException e) {
			throw new IOException("no data in " + wav, e);
		} finally {
			in.close();
		}
	}

	private static AudioFormat readFormat(byte[] fmt) throws IOException {
		if (fmt.length < 16) {
			throw new IOException("short fmt chunk");
		}
		int audioFormat = littleShort(fmt, 0);
		int channels = littleShort(fmt, 2);
		int sampleRate = littleShort(fmt, 4) | (littleShort(fmt, 6) << 16);
		int bits = littleShort(fmt, 14);
		if (audioFormat != 1 || (bits != 8 && bits != 16) || channels < 1 || channels > 2) {
			throw new IOException("only 8 or 16 bit PCM, mono or stereo");
		}
		AudioFormat.Encoding encoding = bits == 8 ? AudioFormat.Encoding.PCM_UNSIGNED : AudioFormat.Encoding.PCM_SIGNED;
		return new AudioFormat(encoding, sampleRate, bits, channels, channels * bits / 8, sampleRate, false);
	}

	private static void encode(AudioFormat format, InputStream in, long dataSize, File mp3) throws IOException {
		LameEncoder encoder = new LameEncoder(format, LameEncoder.BITRATE_AUTO, LameEncoder.CHANNEL_MODE_AUTO,
				LameEncoder.QUALITY_MIDDLE, false);
		ByteArrayOutputStream encoded = new ByteArrayOutputStream();
		try {
			int frameSize = format.getFrameSize();
			byte[] pcm = new byte[encoder.getPCMBufferSize() / frameSize * frameSize];
			byte[] buffer = new byte[encoder.getMP3BufferSize()];
			long left = dataSize;
			int filled = 0;
			while (left > 0) {
				int n = in.read(pcm, filled, (int) Math.min(pcm.length - filled, left));
				if (n <= 0) {
					break;
				}
				left -= n;
				filled += n;
				int whole = filled / frameSize * frameSize;
				if (whole > 0) {
					encoded.write(buffer, 0, encoder.encodeBuffer(pcm, 0, whole, buffer));
					System.arraycopy(pcm, whole, pcm, 0, filled - whole);
					filled -= whole;
				}
			}
			encoded.write(buffer, 0, encoder.encodeFinish(buffer));
		} finally {
			encoder.close();
		}
		OutputStream out = new FileOutputStream(mp3);
		try {
			encoded.writeTo(out);
		} finally {
			out.close();
		}
	}

	private static String readTag(DataInputStream in) throws IOException {
		byte[] tag = new byte[4];
		in.readFully(tag);
		return new String(tag, "US-ASCII");
	}

	private static int readLittleInt(DataInputStream in) throws IOException {
		return Integer.reverseBytes(in.readInt());
	}

	private static int littleShort(byte[] b, int at) {
		return (b[at] & 0xFF) | ((b[at + 1] & 0xFF) << 8);
	}

	private static void skipFully(InputStream in, long n) throws IOException {
		while (n > 0) {
			long skipped = in.skip(n);
			if (skipped <= 0) {
				if (in.read() < 0) {
					throw new EOFException();
				}
				skipped = 1;
			}
			n -= skipped;
		}
	}
}
