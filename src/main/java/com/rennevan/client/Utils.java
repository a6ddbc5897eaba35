package com.rennevan.client;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.bind.DatatypeConverter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Encoding helpers for the requests that Query builds.
 */
class Utils {

	/**
	 * UTF-8 form encoding of one value; null gives "".
	 */
	static String urlEncode(String value) {
		if (value == null) {
			return "";
		}
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * Every member as an encoded name=value pair, joined by '&'.
	 */
	static String toURL(JSONObject values) {
		ArrayList<String> pairs = new ArrayList<String>();
		for (String key : values.keySet()) {
			pairs.add(urlEncode(key) + "=" + urlEncode(String.valueOf(values.get(key))));
		}
		return String.join("&", pairs);
	}

	/**
	 * Escapes the text for use inside a quoted XML attribute.
	 */
	static String xmlEncode(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	static JSONObject[] toArray(JSONArray array) {
		JSONObject[] items = new JSONObject[array.length()];
		for (int i = 0; i < items.length; i++) {
			items[i] = array.getJSONObject(i);
		}
		return items;
	}

	static String base64Encode(byte[] data) {
		return DatatypeConverter.printBase64Binary(data);
	}
}
