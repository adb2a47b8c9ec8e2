/*
 * Package name and version pair that installApp writes as one packageName&ver line.
 */
package com.melvolin.object;

public class JpPackageInfo {
	private String packageName;
	private int ver;

	public JpPackageInfo(String packageName, int ver) {
		this.packageName = packageName;
		this.ver = ver;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVer() {
		return ver;
	}
}
