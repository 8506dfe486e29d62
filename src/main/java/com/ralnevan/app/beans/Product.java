/*
 * Product record whose picture getter puts the shop image folder in front of the stored name.
 */
package com.ralnevan.app.beans;

import com.ralnevan.app.util.Constanse;

/**
 * 产品bean
 */
public class Product {

	/** ID */
	private int Pid;
	/** 名称 */
	private String Pname;
	/** 图片 */
	private String Pic;
	/** 产品描述 */
	private String Pcontent;
	/** 价格 */
	private String Price;
	
	public int getPid() {
		return Pid;
	}
	public void setPid(int pid) {
		Pid = pid;
	}
	public String getPname() {
		return Pname;
	}
	public void setPname(String pname) {
		Pname = pname;
	}
	public String getPic() {
		// The prefix is joined before the trim, so only the ends of the whole result are trimmed.
		// A name " a.jpg " keeps its leading space inside the path, and a null name makes the path
		// end in "null".
		return (Constanse.SHOP_IMAGES_URL+Pic).trim();
	}
	public void setPic(String pic) {
		Pic = pic;
	}
	public String getPcontent() {
		return Pcontent;
	}
	public void setPcontent(String pcontent) {
		Pcontent = pcontent;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	
	
	
}
