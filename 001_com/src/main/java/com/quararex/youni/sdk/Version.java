/*
 * Holds default expectations for an installed package (its name, minimum versionCode, a message,
 * MD5 and SHA1 fingerprints as colon-separated hex) plus a download url; public fields and setters
 * let a caller replace each.
 */
package com.quararex.youni.sdk;

public class Version {
	public int expectedVersion = 122;
	public String msg = "版本过低?需为4.6以上版本";
	public String sha1 = "B7:D9:C6:68:BF:03:06:68:7D:75:E5:C0:55:87:EA:80:18:82:A1:71";
	public String pkg = "com.quararex.youni";
	public String md5 = "51:22:6E:21:C8:75:02:DC:60:EB:73:3D:DD:97:82:27";
	public String url = "https://download.example/download/android?net=web&from=sdp_sdk";
	public void setExpectedVersion(int expectedVersion) {
		this.expectedVersion = expectedVersion;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setSha1(String sha1) {
		this.sha1 = sha1;
	}
	public void setPkg(String pkg) {
		this.pkg = pkg;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
