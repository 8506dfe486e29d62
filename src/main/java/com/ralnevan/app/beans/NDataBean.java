/*
 * Data holder for a news-style item with id, title, content, show and hot flags, type, creation
 * date and picture, all stored as given.
 */
package com.ralnevan.app.beans;

public class NDataBean {

	private int Nid;
	private String Ntittle;
	private String Ncontent;
	private int Nishow;
	private int Nishot;
	private int Ntype;
	private String Ncreatdate;
	/** 图片 */
	private String Npic;
	
	public int getNid() {
		return Nid;
	}
	public void setNid(int nid) {
		Nid = nid;
	}
	public String getNtittle() {
		return Ntittle;
	}
	public void setNtittle(String ntittle) {
		Ntittle = ntittle;
	}
	public String getNcontent() {
		return Ncontent;
	}
	public void setNcontent(String ncontent) {
		Ncontent = ncontent;
	}
	public int getNishow() {
		return Nishow;
	}
	public void setNishow(int nishow) {
		Nishow = nishow;
	}
	public int getNishot() {
		return Nishot;
	}
	public void setNishot(int nishot) {
		Nishot = nishot;
	}
	public int getNtype() {
		return Ntype;
	}
	public void setNtype(int ntype) {
		Ntype = ntype;
	}
	
	public String getNcreatdate() {
		return Ncreatdate;
	}
	public void setNcreatdate(String ncreatdate) {
		Ncreatdate = ncreatdate;
	}
	public String getNpic() {
		return Npic;
	}
	public void setNpic(String npic) {
		Npic = npic;
	}
	
	
	@Override
	public String toString(){
		// Joins the fields with "-----" in the order picture, content, date, title, id, hot, show,
		// type, and a null field prints as "null". For example, with only id 7 set the result is
		// "null-----null-----null-----null-----7-----0-----0-----0".
		return getNpic()+"-----"+getNcontent()+"-----"+getNcreatdate()+"-----"+getNtittle()+"-----"+
				getNid()+"-----"+getNishot()+"-----"+getNishow()+"-----"+getNtype();
	}
	
	
}
