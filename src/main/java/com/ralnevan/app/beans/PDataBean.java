/*
 * Product record with id, name, price, spec, item number, description, type, show and recommend
 * flags, picture path and material type. Only the picture getter changes the stored value.
 */
package com.ralnevan.app.beans;

public class PDataBean {

	/**ID*/
	private int Pid;
	/**名称*/
	private String Pname;
	/**价格*/
	private String Price;
	/**规格*/
	private String Pspec;
	/**货号*/
	private String Pno;
	/**产品描述*/
	private String Pcontent;
	/**类型*/
	private int Ptype;
	/**是否启用*/
	private int Pishow;
	/**是否精选*/
	private int Pisrecommend;
	/**图片路径*/
	private String Pic;
	/**素材类型*/
	private String Pbctype;
	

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
	public String getPcontent() {
		return Pcontent;
	}
	public void setPcontent(String pcontent) {
		Pcontent = pcontent;
	}
	public int getPtype() {
		return Ptype;
	}
	public void setPtype(int ptype) {
		Ptype = ptype;
	}
	public int getPishow() {
		return Pishow;
	}
	public void setPishow(int pishow) {
		Pishow = pishow;
	}
	public int getPisrecommend() {
		return Pisrecommend;
	}
	public void setPisrecommend(int pisrecommend) {
		Pisrecommend = pisrecommend;
	}
	public String getPic() {
		// Returns the stored path with leading and trailing whitespace removed, so " img/a.png "
		// gives "img/a.png". No folder prefix is added, and a null path throws
		// NullPointerException, so setPic must run first.
		return Pic.trim();
	}
	public void setPic(String pic) {
		Pic = pic;
	}
	public String getPbctype() {
		return Pbctype;
	}
	public void setPbctype(String pbctype) {
		Pbctype = pbctype;
	}
	
	
}
