/*
 * Holds one record with name, title, picture, description and numeric totals, and builds such a
 * record from a JSON object through getPojo. The percent value is not read from the JSON but
 * computed from count and last.
 */
package com.zenvorio.wenhua.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class DataProject {
	private int id;
    private String name;
    private String title;
    private String pic;
    private String demo;
    private Float last;
    private Float count;
    /**
     * Count expressed as a percentage of last; it is filled only by the full constructor or
     * getPojo.
     */
    private Float percent;
    private int foodId;
    private String time;
    


	/**
	 * Leaves every field at its default (nulls and zeros); it is used to get an instance on which
	 * getPojo can be called.
	 */
	public DataProject(){
    	
    }
    
    public DataProject(int id,String name,String title,String pic,String demo,Float last,Float count,Float percent,int foodId,String time){
    	this.id=id;
    	this.name=name;
    	this.title=title;
    	this.pic=pic;
    	this.demo=demo;
    	this.last=last;
    	this.count=count;
    	this.percent=percent;
    	this.foodId=foodId;
    	this.time=time;
    	
    	
    }

    
    public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
    public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getDemo() {
		return demo;
	}
	public void setDemo(String demo) {
		this.demo = demo;
	}
	public Float getLast() {
		return last;
	}
	public void setLast(Float last) {
		this.last = last;
	}
	public Float getCount() {
		return count;
	}
	public void setCount(Float count) {
		this.count = count;
	}
	public Float getPercent() {
		return percent;
	}
	public void setPercent(Float percent) {
		this.percent = percent;
	}
	public int getFoodId() {
		return foodId;
	}
	public void setFoodId(int foodId) {
		this.foodId = foodId;
	}
	
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	

	
	
	/**
	 * Returns a new object and leaves this one unchanged; any missing or non-numeric key throws a
	 * JSONException to the caller.
	 */
	public DataProject getPojo(JSONObject jo) throws JSONException{
		
		int id=jo.getInt("id");
    	String name=jo.getString("name");
        String title=jo.getString("title");
        String pic=jo.getString("pic");
        String demo=jo.getString("demo");
        Float last=(float) jo.getDouble("last");
        Float count=(float) jo.getDouble("count");
        // Worked in double: count 30 and last 120 give 30*100/120 = 25.0. A last of 0 yields
        // Infinity or NaN rather than an exception.
        Float percent=(float) (jo.getDouble("count")*100/jo.getDouble("last"));
        // The id is read from the key "foodIds", not "foodId".
        int foodId=jo.getInt("foodIds");
        String time=jo.getString("time");
		
       DataProject dp=new DataProject(id,name,title,pic,demo,last,count,percent,foodId,time);
		
		return dp;
		
		
	}
 
}
