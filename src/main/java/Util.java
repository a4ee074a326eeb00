import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Number, resource and image helpers for M.
public class Util {
	public static int parseInt(String s) throws Exception {
		return Integer.parseInt(s);
	}

	// The resource's stream, or null when there is none.
	public static InputStream openResource(String name) throws Exception {
		return Util.class.getResourceAsStream(name);
	}

	// Closes a stream its caller is done with.
	public static void closeResource(InputStream is) throws Exception {
		is.close();
	}

	public static int readByte(InputStream is) throws Exception {
		return is.read();
	}

	// Reads up to the end of the line or of the stream; CR and LF are left out.
	public static String readLine(InputStream is) throws Exception {
		StringBuffer sb = new StringBuffer();
		int b = is.read();
		while ((b != -1) && (b != '\n')) {
			if (b != '\r') {
				sb.append((char) b);
			}
			b = is.read();
		}
		return sb.toString();
	}

	public static Image subImage(Image img, int x, int y, int w, int h) throws Exception {
		return Image.createImage(img, x, y, w, h, Sprite.TRANS_NONE);
	}
}
