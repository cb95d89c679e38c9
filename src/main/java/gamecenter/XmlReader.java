/*
 * Wraps a kxml2 parser so that its XmlPullParserException comes out as an IOException. Callers can
 * then handle parse and stream errors together. sign is a separate static helper that computes
 * HMAC-SHA1 over UTF-8 bytes.
 */
package gamecenter;

import java.io.IOException;
import java.io.Reader;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/** Pull parser for the server's answers, handing on to kxml2 (events: 1 end of document, 2 start tag, 3 end tag, 4 text). */
public class XmlReader {
	private final KXmlParser parser = new KXmlParser();

	public XmlReader(Reader reader) throws IOException {
		try {
			parser.setInput(reader);
		} catch (XmlPullParserException e) {
			// Only the message of the parser's exception is kept; its stack trace and cause are
			// dropped.
			throw new IOException(e.getMessage());
		}
	}

	public int next() throws IOException {
		try {
			return parser.next();
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}

	public int getEventType() throws IOException {
		try {
			return parser.getEventType();
		} catch (XmlPullParserException e) {
			throw new IOException(e.getMessage());
		}
	}

	public String getName() {
		return parser.getName();
	}

	public String getText() {
		return parser.getText();
	}

	public int getAttributeCount() {
		return parser.getAttributeCount();
	}

	public String getAttribute(String name) {
		// A null namespace makes the pull parser match the attribute by name without checking its
		// namespace.
		return parser.getAttributeValue(null, name);
	}

	/** HMAC-SHA1 of a request's text, the request signature. */
	public static byte[] sign(String content, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			// Key and content are both taken as UTF-8. The result is the 20-byte SHA-1 MAC that
			// SignatureEncoder turns into Base64.
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			return mac.doFinal(content.getBytes("UTF-8"));
		} catch (Exception e) {
			// Any failure, including a missing algorithm, becomes an unchecked exception carrying
			// the original's text.
			throw new RuntimeException(e.toString());
		}
	}
}
