/*
 * Draws digits as 6-pixel cells, four columns per digit, indexing DIGITS by offset from '0' (other
 * characters throw), then encodes PNG.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** The image code of user/getValidateImg: digits drawn from a 3x5 pixel font (no system fonts needed). */
final class Captcha {

	private static final String[] DIGITS = {
			"111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
			"111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

	private Captcha() {
	}

	static byte[] png(String text) {
		int scale = 6;
		BufferedImage img = new BufferedImage(text.length() * 4 * scale + scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, 0xF2F2F2);
			}
		}
		for (int k = 0; k < text.length(); k++) {
			String glyph = DIGITS[text.charAt(k) - '0'];
			for (int i = 0; i < 15; i++) {
				if (glyph.charAt(i) == '1') {
					int x0 = (k * 4 + 1 + i % 3) * scale;
					int y0 = (1 + i / 3) * scale;
					for (int y = y0; y < y0 + scale; y++) {
						for (int x = x0; x < x0 + scale; x++) {
							img.setRGB(x, y, 0x1A3C8C);
						}
					}
				}
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
