/*
 * Replacement for the Access Server client SDK's key-value map, which is not served: key=value
 * pairs written with single spaces between them, each split at its first '='. A map made from
 * text keeps it until Parse() fills the entries; GetVal reads the text when nothing is filled.
 */
package oracle.security.am.common.nap.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class ObKeyValMap extends LinkedHashMap<String, String> {

	private static final long serialVersionUID = 1L;
	private String text;

	public ObKeyValMap() {
	}

	public ObKeyValMap(String text) {
		this.text = text;
	}

	public void Parse() {
		if (text == null) {
			return;
		}
		for (String pair : text.trim().split(" +")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
	}

	public String GetVal(String key) {
		if (isEmpty()) {
			Parse();
		}
		return get(key);
	}

	public long GetLongVal(String key, long defaultValue) {
		try {
			return Long.parseLong(GetVal(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void SetValAlias(String key, String val) {
		put(key, val);
	}

	public String GetString() {
		StringBuilder str = new StringBuilder();
		for (Map.Entry<String, String> entry : entrySet()) {
			if (str.length() > 0) {
				str.append(' ');
			}
			str.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return str.toString();
	}
}
