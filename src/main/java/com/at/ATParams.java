package com.at;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one hit, in the order they were put; toString gives them as the hit URL's
 * "&key=value" pairs.
 */
public class ATParams {
	/**
	 * Each constant's toString is the key as written into the hit URL; e.g. P gives "p".
	 */
	public enum KEY {
		P("p"),       // page name
		S2("s2"),     // level 2 site
		NA("na"),     // time stamp
		HL("hl"),     // local time
		NETWORK("network");

		private final String name;

		KEY(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Insertion order is kept; putting a key again replaces its value but not its place, e.g.
	 * put(P,"a b").put(S2,"3") gives "&p=a+b&s2=3".
	 */
	private final Map<KEY, String> values = new LinkedHashMap<KEY, String>();

	public ATParams put(KEY key, String value) {
		values.put(key, value);
		return this;
	}

	public boolean hasLevel2() {
		return values.containsKey(KEY.S2);
	}

	public void setNetwork(String network) {
		put(KEY.NETWORK, network);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<KEY, String> entry : values.entrySet()) {
			sb.append('&').append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue()));
		}
		return sb.toString();
	}
}
