/*
 * Holds one track record of a trip: a row id, the trip id, a coordinate string and a creation
 * time, which carries no annotation.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 旅行轨迹
 */
public class TripLocus implements Serializable {
    private static final long serialVersionUID = 6012010454921473156L;
    @SerializedName("")
    public int id;
    @SerializedName("")
    public String tripid;
    @SerializedName("")
    public String coordinate;
    public String createtime;

}
