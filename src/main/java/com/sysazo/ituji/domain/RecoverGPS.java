/*
 * Holds one GPS sample: two coordinates, a long time value and a speed.
 */
package com.sysazo.ituji.domain;

import java.io.Serializable;

/**
 * 描述: 用于断点恢复需要重新保存的GPS信息！
 */
public class RecoverGPS implements Serializable {

	private static final long serialVersionUID = 1L;
	public double loc;
	public double lat;
	public long stime;
	public double speed;

}
