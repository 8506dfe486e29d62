/*
 * Plain holder that MyGridViewAdapter reads; its fields stay 0 and null until set.
 */
package com.ralnevan.app.beans;

/**
 * "我的" grid entry: icon, name and detail text.
 */
public class MyGridViewItem {

	/**
	 * A drawable resource id, passed straight to ImageView.setImageResource.
	 */
	private int img;
	private String name;
	private String dateil;

	public MyGridViewItem() {
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDateil() {
		return dateil;
	}

	public void setDateil(String dateil) {
		this.dateil = dateil;
	}
}
