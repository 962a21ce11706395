/*
 * Converts JSON text into nested Java collections: objects become HashMaps, arrays of objects
 * become Lists of HashMaps, and other values are kept as org.json returns them. parseList and
 * parseMap both feed each object through the recursive parseResult, and log rather than throw on
 * malformed input.
 */
package com.share.sns.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {
	/**
	 * Each parse call replaces these fields with fresh collections rather than clearing them, so
	 * results returned earlier are not changed by later calls; unparseable text yields an empty
	 * map or list.
	 */
	private static Map<String, Object>			resultMap	= new HashMap<String, Object>();
	private static List<Map<String, Object>>	resultList	= new ArrayList<Map<String, Object>>();

	private final static String					tag			= "JsonParser";

	private JsonParser() {

	}

	public static List<Map<String, Object>> parseList(String json) {
		resultList = new ArrayList<Map<String, Object>>();
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(json);
			int count = jsonArray.length();
			// An element that is not an object is logged and skipped, so the list can be shorter
			// than the array.
			for (int i = 0; i < count; i++) {
				try {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					parseResult(jsonObject, map);
					resultList.add(map);
				} catch (JSONException e) {
					Log.e(tag, e.toString());
				}

			}
		} catch (JSONException e) {
			Log.e(tag, e.toString());
		}

		return resultList;
	}

	public static Map<String, Object> parseMap(String json) {
		resultMap = new HashMap<String, Object>();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
			parseResult(jsonObject, resultMap);
		} catch (JSONException e) {
			Log.e(tag, e.toString());
		}

		return resultMap;
	}

	private static void parseResult(JSONObject jsonObject, Map<String, Object> map) {

		for (@SuppressWarnings("unchecked")
		Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
			String key = iterator.next();
			try {
				// An array is read as objects only; if any element is not an object the
				// JSONException stops this key, which is then left out of the map along with
				// children already collected.
				if (jsonObject.get(key).getClass().equals(JSONArray.class)) {
					List<Map<String, Object>> children = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonObject.getJSONArray(key).length(); i++) {
						JSONObject child = jsonObject.getJSONArray(key).getJSONObject(i);
						Map<String, Object> childMap = new HashMap<String, Object>();
						parseResult(child, childMap);
						children.add(childMap);
					}
					map.put(key, children);
				} else if (jsonObject.get(key).getClass().equals(JSONObject.class)) {
					Map<String, Object> children = new HashMap<String, Object>();
					JSONObject child = jsonObject.getJSONObject(key);
					parseResult(child, children);
					map.put(key, children);
				} else {
					map.put(key, jsonObject.get(key));
				}
			} catch (JSONException e) {
				Log.e(tag, e.toString());
			}

		}
	}

}
