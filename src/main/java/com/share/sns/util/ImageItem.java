package com.share.sns.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

/**
 * 要上传的本地图片：文件名、数据及类型
 * 
 * <p>缓存中的图片文件没有扩展名，所以类型由文件内容判断。</p>
 */
public class ImageItem {

	private String	path	= null;
	private String	name	= null;
	private byte[]	data	= null;

	public ImageItem(String absolutePath) {
		this.path = absolutePath;
		this.name = new File(absolutePath).getName();
	}

	/**
	 * 文件名，如"/sdcard/a/b.jpg"得到"b.jpg"
	 */
	public String getName() {
		return name;
	}

	/**
	 * 图片文件的全部数据，第一次调用时读入
	 */
	public byte[] getData() throws IOException {
		if (data == null) {
			FileInputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			data = out.toByteArray();
		}
		return data;
	}

	/**
	 * 由文件头判断的类型，如"image/jpeg"；认不出时为"application/octet-stream"
	 */
	public String getContentType() throws IOException {
		String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(getData()));
		return type != null ? type : "application/octet-stream";
	}
}
