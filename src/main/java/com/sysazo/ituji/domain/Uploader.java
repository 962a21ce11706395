/*
 * Holds the list of Trip objects that Gson fills from the JSON key "Status".
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Uploader implements Serializable{
	private static final long serialVersionUID = 1L;
	@SerializedName("Status")
	public List<Trip> trips;

}
