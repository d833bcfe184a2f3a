package com.zenvorio.wenhua.pojo;

/**
 * A selected cart entry: which food, how many and at what unit price.
 */
public class DataCar {
	private int id;
	private String name;
	private int foodId;
	private int num;
	private Float price;

	public DataCar(int id, String name, int foodId, int num, Float price) {
		this.id = id;
		this.name = name;
		this.foodId = foodId;
		this.num = num;
		this.price = price;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public Float getPrice() {
		return price;
	}
}
