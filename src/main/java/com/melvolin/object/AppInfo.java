/*
 * Serializable description of one pushed app: its text, icon and download URLs, its ad type, and
 * the package name and version that identify its APK. Being Serializable lets it travel as an
 * Intent extra.
 */
package com.melvolin.object;

import java.io.Serializable;

public class AppInfo implements Serializable {
	/**
	 * Kept fixed so a serialized AppInfo still matches this class when fields change.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Together with packageName, this names the download file packageName_ver.apk and the
	 * installed record packageName&ver.
	 */
	private int ver;
	private String name;
	private String pushCode;
	private String content;
	private String url;
	private String imgurl;
	private String type;
	private String packageName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPushCode(String pushCode) {
		this.pushCode = pushCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
