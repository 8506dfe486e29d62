/*
 * Download states, each with a fixed numeric code from 1 to 5.
 */
package com.ralnevan.app.beans;

public enum Status {
	PENDING(1),
	WAITING(2),
	DOWNLOADING(3),
	PAUSED(4),
	FINISHED(5);
	
	private int value = 0;
	
	private Status(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	public static Status getByValue(int value){
		switch (value){
		case 1:
			return PENDING;
		case 2:
			return WAITING;
		case 3:
			return DOWNLOADING;
		case 4:
			return PAUSED;
		case 5:
			return FINISHED;
		// Any code outside 1 to 5, such as 0 or 6, falls back to PENDING.
		default:
			return PENDING;
		}	
	}

}
