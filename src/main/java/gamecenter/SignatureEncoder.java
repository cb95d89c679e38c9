package gamecenter;

/** Base64 text of a request signature, for the X-OF-Signature header. */
public class SignatureEncoder {
	public static String encode(byte[] digest) {
		// Standard alphabet with '=' padding; a 20-byte HMAC-SHA1 gives 28 characters.
		return java.util.Base64.getEncoder().encodeToString(digest);
	}
}
