/*
 * Holds an app's name, package and version, defaulting to empty strings and zero.
 */
package com.sysazo.ituji.domain;

/**
 * 描述: 应用信息类
 */
public class AppInfo {
	public String appName = "";  
    public String packageName = "";  
    public String versionName = "";  
    public int versionCode = 0;
}
