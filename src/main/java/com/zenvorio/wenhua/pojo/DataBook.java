package com.zenvorio.wenhua.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order. count is the order total; show is the text shown for it in the list.
 */
public class DataBook {
	private int id;
	private String name;
	private String tel;
	private String address;
	private String demo;
	private Float rand;
	private String time;
	private int status;
	private int userId;
	private String companyName;
	private String companyTel;
	private Float price;
	private int number;
	private Float count;
	private String show;
	private String foodPic;

	public DataBook(int id, String name, String tel, String address, String demo, Float rand,
			String time, int status, int userId, String companyName, String companyTel,
			Float price, int number, Float count, String show, String foodPic) {
		this.id = id;
		this.name = name;
		this.tel = tel;
		this.address = address;
		this.demo = demo;
		this.rand = rand;
		this.time = time;
		this.status = status;
		this.userId = userId;
		this.companyName = companyName;
		this.companyTel = companyTel;
		this.price = price;
		this.number = number;
		this.count = count;
		this.show = show;
		this.foodPic = foodPic;
	}

	/**
	 * Reads the same keys as the order list. rand, price, number and count may be strings or
	 * numbers and are parsed from their text; one that does not parse throws JSONException.
	 * foodPic is kept as sent, without picPath.
	 */
	public DataBook(JSONObject jo) throws JSONException {
		this(jo.getInt("id"), jo.getString("name"), jo.getString("tel"),
				jo.getString("address"), jo.getString("demo"), toFloat(jo, "rand"),
				jo.getString("time"), jo.getInt("status"), jo.getInt("userId"),
				jo.getString("companyName"), jo.getString("companyTel"), toFloat(jo, "price"),
				toInt(jo, "number"), toFloat(jo, "count"), jo.getString("show"),
				jo.getString("foodPic"));
	}

	private static Float toFloat(JSONObject jo, String key) throws JSONException {
		String value = jo.getString(key);
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			throw new JSONException(key + " is not a number: " + value);
		}
	}

	private static int toInt(JSONObject jo, String key) throws JSONException {
		String value = jo.getString(key);
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new JSONException(key + " is not an integer: " + value);
		}
	}

	public int getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public Float getCount() {
		return count;
	}

	public String getShow() {
		return show;
	}

	public String getTime() {
		return time;
	}

	public String getFoodPic() {
		return foodPic;
	}
}
