package com.zenvorio.wenhua.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Project category. pic is the file name, placed after projectTypePicPath when shown.
 */
public class DataProjectType {
	private int id;
	private String name;
	private String pic;

	public DataProjectType() {

	}

	/**
	 * Ignores this object's fields and returns a new one read from id, name and pic.
	 */
	public DataProjectType getPojo(JSONObject jo) throws JSONException {
		DataProjectType dp = new DataProjectType();
		dp.id = jo.getInt("id");
		dp.name = jo.getString("name");
		dp.pic = jo.getString("pic");
		return dp;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}
}
