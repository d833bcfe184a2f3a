/*
 * Holds one delivery address. The constructor reads every field from a JSONObject, and after that
 * the values are only exposed through getters.
 */
package com.zenvorio.wenhua.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivery address built from server JSON. Any missing key throws JSONException.
 */
public class DataAddress {
	private int id;
	private String name;
	private String tel;
	private String address;
	private String demo;

	public DataAddress(JSONObject jo) throws JSONException {
		// getInt also accepts a numeric string or a decimal, for example "7" gives 7 and 7.9 gives
		// 7.
		id = jo.getInt("id");
		name = jo.getString("name");
		tel = jo.getString("tel");
		address = jo.getString("address");
		demo = jo.getString("demo");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public String getDemo() {
		return demo;
	}
}
