/*
 * Reads server JSON shaped as head{result_code, result_msg} and content{list}. The status checks
 * fall back to false or a default message on any parse error. The list readers turn content.list
 * into record objects and return an empty list when the list is absent or the body is unparseable.
 */
package com.albeza.bky.util;

import com.albeza.bky.bean.TransRecord;
import com.albeza.bky.bean.WithDrawRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器返回数据解析
 */
public class ParseUtil {

	/**
	 * head.result_code 为 SUCCESS
	 */
	public static boolean isNetSucc(String json) {
		try {
			// Any result_code other than exactly SUCCESS, or a missing head, counts as failure.
			return "SUCCESS".equals(new JSONObject(json).getJSONObject("head").getString("result_code"));
		} catch (Exception e) {
			return false;
		}
	}

	public static String getErrMsg(String json) {
		try {
			return new JSONObject(json).getJSONObject("head").getString("result_msg");
		} catch (Exception e) {
			return "服务器返回异常";
		}
	}

	public static List<TransRecord> getJsonTransRecord(String json) {
		List<TransRecord> list = new ArrayList<TransRecord>();
		JSONArray array = getList(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// The opt getters give 0 or an empty string for missing fields instead of throwing.
			list.add(new TransRecord(item.optInt("id"), item.optString("create_time"), item.optString("trans_amount")));
		}
		return list;
	}

	public static List<WithDrawRecord> getJsonWithDrawRecord(String json) {
		List<WithDrawRecord> list = new ArrayList<WithDrawRecord>();
		JSONArray array = getList(json);
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			list.add(new WithDrawRecord(item.optInt("id"), item.optString("create_time"), item.optString("amount"), item.optString("status")));
		}
		return list;
	}

	/**
	 * content.list，没有时为空
	 */
	private static JSONArray getList(String json) {
		try {
			// optJSONArray returns null for an absent or non-array list, which then falls through
			// to the empty array.
			JSONArray array = new JSONObject(json).getJSONObject("content").optJSONArray("list");
			if (array != null) {
				return array;
			}
		} catch (Exception e) {
			// 无法解析时按空列表处理
		}
		return new JSONArray();
	}
}
