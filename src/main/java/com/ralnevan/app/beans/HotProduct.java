package com.ralnevan.app.beans;

import com.ralnevan.app.util.Constanse;

/**
 * 天天精选
 */
public class HotProduct {

	/** ID */
	private int Pid;
	/** 名称 */
	private String Pname;
	/** 价格 */
	private String Price;
	/** 规格 */
	private String Pspec;
	/** 货号 */
	private String Pno;
	/** 知识 */
	private String Pknowladge;
	/** 类型 */
	private int Ptype;
	/** 素材类型 */
	private String Pbctype;
	/** 图片 */
	private String Pic;
	/** 是否推荐 */
	private int Pisrecommend;
	/** 是否启用 */
	private int Pishow;
	/** 产品描述 */
	private String Pcontent;
	/** 富文本 */
	private String PFormerContent;
	/**
	 * Price and the other text fields are kept as strings, so nothing here parses, formats or
	 * checks them.
	 */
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
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getPspec() {
		return Pspec;
	}
	public void setPspec(String pspec) {
		Pspec = pspec;
	}
	public String getPno() {
		return Pno;
	}
	public void setPno(String pno) {
		Pno = pno;
	}
	public String getPknowladge() {
		return Pknowladge;
	}
	public void setPknowladge(String pknowladge) {
		Pknowladge = pknowladge;
	}
	public int getPtype() {
		return Ptype;
	}
	public void setPtype(int ptype) {
		Ptype = ptype;
	}
	public String getPbctype() {
		return Pbctype;
	}
	public void setPbctype(String pbctype) {
		Pbctype = pbctype;
	}
	/**
	 * The getter adds the shop picture folder in front of the stored name, so getPic and setPic do
	 * not round-trip. A null name yields a path ending in "null", and nothing is trimmed, unlike
	 * Product.
	 */
	public String getPic() {
		return Constanse.SHOP_IMAGES_URL+Pic;
	}
	public void setPic(String pic) {
		Pic = pic;
	}
	public int getPisrecommend() {
		return Pisrecommend;
	}
	public void setPisrecommend(int pisrecommend) {
		Pisrecommend = pisrecommend;
	}
	public int getPishow() {
		return Pishow;
	}
	public void setPishow(int pishow) {
		Pishow = pishow;
	}
	public String getPcontent() {
		return Pcontent;
	}
	public void setPcontent(String pcontent) {
		Pcontent = pcontent;
	}
	public String getPFormerContent() {
		return PFormerContent;
	}
	public void setPFormerContent(String pFormerContent) {
		PFormerContent = pFormerContent;
	}
	
}
