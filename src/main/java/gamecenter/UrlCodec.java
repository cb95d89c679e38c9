package gamecenter;

import java.io.UnsupportedEncodingException;

/** Percent-encodes one name=value pair of a query (the '=' and the escapes of an already encoded value stay). */
public class UrlCodec {
	public static String encode(String s, String encoding) {
		try {
			byte[] b = s.getBytes(encoding);
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < b.length; i++) {
				int c = b[i] & 0xff;
				// Letters, digits and =-_.*%+ pass unchanged; any other byte becomes %XX in upper
				// case, so a space gives %20 and each UTF-8 byte of a Chinese character gets its
				// own escape.
				if (c < 128 && (Character.isLetterOrDigit((char) c) || "=-_.*%+".indexOf(c) >= 0))
					sb.append((char) c);
				else
					sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
			}
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding returns the text unencoded.
			return s;
		}
	}
}
