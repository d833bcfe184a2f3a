package com.zenvorio.wenhua.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Food (artwork) record built from server JSON. id, name, pic and price are required; the other
 * keys may be missing. bookNum is only sent for cart entries and is 0 elsewhere.
 */
public class DataFood {
	private int id;
	private int companyId;
	private String name;
	private String pic;
	private Float price;
	private Float price2;
	private String author;
	private String company;
	private String finishTime;
	private int bookNum;

	public DataFood(JSONObject jo) throws JSONException {
		id = jo.getInt("id");
		companyId = jo.optInt("companyId");
		name = jo.getString("name");
		pic = jo.getString("pic");
		// Prices may arrive as numbers or numeric strings; getDouble reads both.
		price = (float) jo.getDouble("price");
		// Without price2 the plain price is shown.
		price2 = jo.has("price2") ? (float) jo.getDouble("price2") : price;
		author = jo.optString("author", "");
		company = jo.optString("company", "");
		finishTime = jo.optString("finishTime", "");
		bookNum = jo.optInt("bookNum");
	}

	public int getId() {
		return id;
	}

	public int getCompanyId() {
		return companyId;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public Float getPrice() {
		return price;
	}

	public Float getPrice2() {
		return price2;
	}

	public String getAuthor() {
		return author;
	}

	public String getCompany() {
		return company;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public int getBookNum() {
		return bookNum;
	}
}
