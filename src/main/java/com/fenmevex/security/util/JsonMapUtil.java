/*
 * Converts between flat JSON object text and HashMaps: parseIntMap reads each key's value as an
 * int, and toJsonString writes a map as one line. Malformed JSON is printed and gives null; a
 * value that is not an int is stored as 0.
 */
package com.fenmevex.security.util;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapUtil {

	public static HashMap parseIntMap(String json) {
		//将json字符串转成HashMap
		if(json==null){
			return null;
		}
		JSONObject j = null;
 		try {
 			 
 			j = new JSONObject(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		 
		if (j == null) {
			return null;
		}
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		Iterator<String> it = j.keys();
		while (it.hasNext()) {
			String key = it.next();
			int v = 0;
			try {
				v = j.getInt(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			map.put(key, v);
		}
		return map;
	}

	public static String toJsonString(HashMap value) {
		//将HashMap转成json字符串
		if(value==null){
			return "";
		}
		JSONObject j =new JSONObject(value);
		String ret = "";
		
		try{
			ret = j.toString(0);
			// Removes any line breaks the serializer emits, keeping the result on a single line.
			ret = ret.replace("\n", "");
		}catch(JSONException e){
			e.printStackTrace();
		}
		return ret;
	}

}
