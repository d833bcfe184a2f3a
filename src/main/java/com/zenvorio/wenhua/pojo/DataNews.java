package com.zenvorio.wenhua.pojo;

/**
 * Shop news article as listed; the body is loaded as a web page by id.
 */
public class DataNews {
	private int id;
	private String title;
	private String title2;
	private String pic;
	private String content;
	private int typeId;
	private int companyId;
	private String time;

	public DataNews(int id, String title, String title2, String pic, String content, int typeId,
			int companyId, String time) {
		this.id = id;
		this.title = title;
		this.title2 = title2;
		this.pic = pic;
		this.content = content;
		this.typeId = typeId;
		this.companyId = companyId;
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPic() {
		return pic;
	}
}
