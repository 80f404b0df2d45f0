/*
 * Holds one billing order. The setters are package-private, so only code in this package such as
 * SMSPackInfoReader fills it, while other callers read it through the public getters.
 */
package com.dorrevik.j2me.smspack.util;

public class SMSPackInfoVO {

	private String dest;

	private String code;

	/**
	 * Stays null unless the charge code is a reward code.
	 */
	private String freeDest;

	private String freeCode;

	/**
	 * Number of messages the order needs, 1 or 2.
	 */
	private int count;

	/**
	 * Price of each message, which is the requested price divided by count.
	 */
	private int price;

	private String desc;

	final void setFreeDest(String freeDest) {
		this.freeDest = freeDest;
	}

	final void setFreeCode(String freeCode) {
		this.freeCode = freeCode;
	}

	final void setCount(int count) {
		this.count = count;
	}

	final void setDest(String dest) {
		this.dest = dest;
	}

	final void setCode(String code) {
		this.code = code;
	}

	final void setPrice(int price) {
		this.price = price;
	}

	final void setDesc(String desc) {
		this.desc = desc;
	}

	public final int getPrice() {
		return price;
	}

	public final String getCode() {
		return code;
	}

	public final String getDest() {
		return dest;
	}

	public final int getCount() {
		return count;
	}

	public final String getFreeCode() {
		return freeCode;
	}

	public final String getFreeDest() {
		return freeDest;
	}

	public final String getDesc() {
		return desc;
	}

}
