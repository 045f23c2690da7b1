/*
 * Replacement for the Access Server client SDK's hex coder, which is not served: the hex of a
 * string's UTF-8 bytes, both ways.
 */
package oracle.security.am.common.nap.util;

import java.nio.charset.StandardCharsets;

public class ObHexCoder {

	private static final ObHexCoder INSTANCE = new ObHexCoder();

	public static ObHexCoder instance() {
		return INSTANCE;
	}

	public String encode(String str) {
		StringBuilder hex = new StringBuilder();
		for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	public String decode(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
