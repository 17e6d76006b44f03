/*
 * Converts JSON text into Java maps, lists and string arrays using org.json. The String overload
 * of parseJava parses an object and delegates to the JSONObject overload, which copies each
 * top-level key into a HashMap. parseArray runs that conversion for each element of an array.
 * arrayParse instead returns each element re-serialized as JSON text. Parse errors are printed and
 * give a null result.
 */
package cn.obrinex.lebo.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: JSONToJava			
 * Function: 用于将json数据转换为Java数据
 */
public class JSONToJava {
	/**
	 * 对JSON进行解析返回一个Map
	 * @param string
	 *            json字符串
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> parseJava(String string) {
		// Stays null when the text is not a valid JSON object, so callers must check for null.
		Map<String, Object> map = null;
		try {
			JSONObject jObject = new JSONObject(string);
			map = parseJava(jObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 对JSON进行解析返回一个Map
	 * @param obj
	 *            JSONObject
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> parseJava(JSONObject obj) {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> iterator = obj.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// JSON null values are stored as an empty string; for example, "a":null yields
			// map.get("a") equal to "".
			if (obj.isNull(key)) {
				map.put(key, "");
			} else {
				// Nested objects and arrays are stored as JSONObject or JSONArray values, not
				// converted, which is why only shallow data is handled.
				map.put(key, obj.opt(key));
			}
		}

		return map;
	}

	/**
	 * 对包含Array的JSON进行解析,但只能解析层数不多的数据
	 * @param json
	 * @return 解析后的List<Map<String, Object>>类型数据
	 */
	public static List<Map<String, Object>> parseArray(String json) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONArray jArray = new JSONArray(json);
			
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jO = jArray.optJSONObject(i);
				// Each element is turned back into text and parsed again through the String
				// overload.
				Map<String, Object> map = parseJava(jO.toString());
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A malformed array gives null rather than a partly filled list.
			return null;
		}

		return list;
	}

	/**
	 * 对包含Array的JSON进行解析并转化为String[]
	 * @param json
	 * @return String[]
	 */
	public static String[] arrayParse(String json){
		try {
			JSONArray jArray = new JSONArray(json);
			String[] ags = new String[jArray.length()];
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jO = jArray.optJSONObject(i);
				ags[i] = jO.toString();
			}
			return ags;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
