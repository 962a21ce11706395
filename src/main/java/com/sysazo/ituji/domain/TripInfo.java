/*
 * Wraps one page of trips with the trip count, kept as a string, and the total page count.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 用户旅行列表
 */
public class TripInfo implements Serializable {
	private static final long serialVersionUID = 7910658991972733812L;
	@SerializedName("TripInfo")
	public List<Trip> trips;
	@SerializedName("TripNumber")
	public String tripnumber;
	@SerializedName("TotalPage")
	public int totalpage;

}
