package gamecenter;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/** Text and image helpers of the game center. */
public class StringUtils {
	/** The image, or null when it can't be had. */
	public static Image loadImage(String path) {
		// A missing or unreadable resource gives null rather than an exception.
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	public static Image cropImage(Image image, int x, int y, int w, int h) {
		// A null image stays null, so a failed load passes through; transform 0 keeps the region
		// unturned.
		return image == null ? null : Image.createImage(image, x, y, w, h, 0);
	}

	/** The non-empty pieces of s between the separators. */
	public static String[] split(String s, String separator) {
		Vector v = new Vector();
		int start = 0;
		// The separator must not be empty, or start never advances; empty pieces are skipped, so
		// splitting "a,,b," on "," gives {a, b}.
		for (int i; (i = s.indexOf(separator, start)) >= 0; start = i + separator.length())
			if (i > start)
				v.addElement(s.substring(start, i));
		if (start < s.length())
			v.addElement(s.substring(start));
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	/** {host, path} of an http URL, or null. */
	public static String[] parseImageUrl(String url) {
		int i = url == null || !url.startsWith("http://") ? -1 : url.indexOf('/', 7);
		return i < 0 ? null : new String[] { url.substring(7, i), url.substring(i) };
	}

	/** True when s holds an ASCII character other than a letter, a digit or '_'. */
	public static boolean containsSpecial(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Non-ASCII characters never count as special.
			if (c < 128 && !Character.isLetterOrDigit(c) && c != '_')
				return true;
		}
		return false;
	}

	/** Length with each non-ASCII (Chinese) character counted as 2. */
	public static int charLength(String s) {
		int n = 0;
		// "ab" followed by two Chinese characters counts as 6.
		for (int i = 0; i < s.length(); i++)
			n += s.charAt(i) < 128 ? 1 : 2;
		return n;
	}
}
