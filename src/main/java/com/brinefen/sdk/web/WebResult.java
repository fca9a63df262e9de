/*
 * Maps each outcome to a numeric code and message and turns it into a JSON object with "code" and
 * "msg" keys, plus an optional "data" key. The toJson methods write code and msg, makeResult calls
 * toJson and then adds data, and build simply calls makeResult. findResult turns a raw code back
 * into a constant. Any JSONException is only printed, so callers may get a partly filled object
 * back.
 */
package com.brinefen.sdk.web;

import org.json.JSONException;
import org.json.JSONObject;

public enum WebResult {

	NETWORK_NOT_ALLOWED(0xFC18, "网络连接被禁止"),

	OPERATION_TOO_FREQUENTLY(-7, "操作过于频繁"),
	PARAM_ERROR(-6, "参数错误"),
	METHOD_INVOKE_ERROR(-5, "Method Invoke Error"),
	METHOD_ACCESS_ERROR(-4, "Method Access Error"),
	METHOD_NOT_FOUND(-3, "No such Method"),
	NO_RESULT(-2, "No Result"),
	UNKNOWN_ERROR(-1, "Unknown Error"),
	FALSE(0, "False"),
	OK(1, "Ok"),

	IDENTIFY_ERROR_401(401, "param error"),
	ORDER_ERROR_900(900, "age under 18, invalid order"),
	ORDER_ERROR_901(901, "age under 18, invalid order"),
	ORDER_ERROR_902(902, "age under 18, invalid order"),
	LOGIN_ERROR_903(903, "age under 18, login time limit"),
	LOGIN_ERROR_904(904, "age under 8, can't login"),
	ORDER_ERROR_905(905, "age under 18, invalid order"),
	ORDER_ERROR_906(906, "age under 18, invalid order"),
	ORDER_ERROR_907(907, "age under 18, invalid order"),
	ORDER_ERROR_908(908, "age under 18, invalid order")
	;

	private WebResult(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	/**
	 * Compares by numeric code only and returns false for null or any other type; a Long is cut
	 * down by intValue, so 4294967297L becomes 1 and matches OK.
	 */
	public boolean equal(Object r) {
		if (r == null) {
			return false;
		}

		if (r instanceof WebResult) {
			return this.code == ((WebResult) r).code;
		} else if (r instanceof Integer) {
			return this.code == (int) ((Integer) r);
		} else if (r instanceof Long) {
			return this.code == ((Long) r).intValue();
		} else {
			return false;
		}
	}

	public static final String CODE = "code";
	public static final String MSG = "msg";
	public static final String DATA = "data";

	public final int code;
	public final String msg;

	/**
	 * Changes the object passed in and returns that same instance, replacing any existing "code"
	 * and "msg" values.
	 */
	public JSONObject toJson(JSONObject json) {
		try {
			json.put(CODE, code);
			json.put(MSG, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		return toJson(json);
	}

	/**
	 * Same as toJson(JSONObject), but writes the caller's msg in place of this constant's own
	 * message.
	 */
	public JSONObject toJson(JSONObject json, String msg){
		try {
			json.put(CODE, code);
			json.put(MSG, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject toJson(String msg) {
		JSONObject json = new JSONObject();
		return toJson(json, msg);
	}

	public <T> JSONObject makeResult(T data) {
		JSONObject result = toJson();
		try {
			result.put(DATA, data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;	
	}

	/**
	 * The caller's msg replaces the constant's message, and data goes under "data" in a new
	 * object.
	 */
	public <T> JSONObject makeResult(T data, String msg) {
		JSONObject result = toJson(msg);
		try {
			result.put(DATA, data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	/**
	 * Scans values() one by one, and any code not declared falls back to UNKNOWN_ERROR, so
	 * findResult(500) returns the constant with code -1.
	 */
	public static WebResult findResult(int code) {
		for (WebResult gr : WebResult.values()) {
			if (gr.code == code) {
				return gr;
			}
		}
		return UNKNOWN_ERROR;
	}

	public static <T> JSONObject build(WebResult gr, T data) {
		return gr.makeResult(data);
	}

	public static <T> JSONObject build(WebResult gr, T data, String msg) {
		return gr.makeResult(data, msg);
	}
}
