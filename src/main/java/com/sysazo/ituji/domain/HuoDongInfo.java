/*
 * Wraps a timestamp string and the activity entries read from the Activity key; if that key is
 * absent, the list stays null.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HuoDongInfo implements Serializable {
	private static final long serialVersionUID = 7910658991972733812L;
	@SerializedName("TimeStamp")
	public String timeStamp;
	@SerializedName("Activity")
	public List<HouDong> huodongs;
}
