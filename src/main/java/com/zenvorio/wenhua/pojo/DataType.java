package com.zenvorio.wenhua.pojo;

/**
 * Food category. pic already holds the full picture address.
 */
public class DataType {
	private int id;
	private String name;
	private String pic;

	public DataType(int id, String name, String pic) {
		this.id = id;
		this.name = name;
		this.pic = pic;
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
