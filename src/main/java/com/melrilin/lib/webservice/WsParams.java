/*
 * Ordered name/value string pairs kept in two parallel lists. Duplicates are allowed, and pairs
 * are sent in the order they were added.
 */
package com.melrilin.lib.webservice;

import java.util.ArrayList;
import java.util.List;

public class WsParams {
	protected List<String> keys;
	protected List<String> values;
	
	public WsParams() {
		keys = new ArrayList<String>();
		values = new ArrayList<String>();
	}
	
	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}
	
	public String getKey(int idx) {
		return keys.get(idx);
	}
	
	public String getValue(int idx) {
		return values.get(idx);
	}
	
	/**
	 * Linear search that returns the first match, or an empty string when the key is absent. A
	 * null key throws.
	 */
	public String getValue(String key) {
		String value = "";
		int num = size();
		for (int i = 0; i < num; i++) {
			if (key.equals(keys.get(i))) {
				value = values.get(i);
				break;
			}
		}
		return value;
	}
	/**
	 * The smaller of the two sizes; add always grows both lists together.
	 */
	public int size() {
		return Math.min(keys.size(), values.size());
	}
}
