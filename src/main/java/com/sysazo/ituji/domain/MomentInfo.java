/*
 * Wraps a page of moments with a paths string, the total page count and the moment count.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 旅行MomentInfo列表
 */
public class MomentInfo implements Serializable {
	private static final long serialVersionUID = -8491740673782663435L;
	@SerializedName("MomentInfo")
	public List<Moment> moments;
	@SerializedName("paths")
	public String paths;
	@SerializedName("TotalPage")
	public int totalpage;
	@SerializedName("MomentNum")
	public String momentnum;

	/**
	 * Prints totalpage and only the length of paths, so a 40-character paths shows as paths=40 and
	 * a null one as paths=null; moments and momentnum are left out.
	 */
	@Override
	public String toString() {
		return "MomentInfo [totalpage=" + totalpage + ", paths="
				+ (paths == null ? "null" : String.valueOf(paths.length())) + "]";
	}

}
