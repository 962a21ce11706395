/*
 * Holds two integer offsets in a serializable bean; both are 0 until set.
 */
package com.sysazo.ituji.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 语音和图像播放、录制客户端偏移量 Offset: {=0, =0}
 */
public class Offset implements Serializable {
	private static final long serialVersionUID = -2130771377809919799L;
	@SerializedName("")
	public int offset1;
	@SerializedName("")
	public int offset2;
}
