package com.zenvorio.wenhua.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shop (company) built from server JSON. Any missing key throws JSONException.
 */
public class DataCompany {
	private int id;
	private String name;
	private String pic;
	private String address;
	private String tel;
	private Double money;

	public DataCompany(JSONObject jo) throws JSONException {
		id = jo.getInt("id");
		name = jo.getString("name");
		pic = jo.getString("pic");
		address = jo.getString("address");
		tel = jo.getString("tel");
		// getDouble reads a number or a numeric string.
		money = jo.getDouble("money");
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public Double getMoney() {
		return money;
	}
}
