/*
 * Plain holder for one app update entry: id, build number, version text, download url and
 * description, with a get/set pair each.
 */
package com.melrefen.dove.android.pojo;

/**
 * 应用版本更新信息
 */
public class AppUpdatePo extends BasePO {

	private int id;
	private int build;
	private String version;
	private String url;
	private String description;

	/**
	 * Unset int fields read as 0 and strings as null; no setter validates its value.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getBuild() {
		return build;
	}

	public void setBuild(int build) {
		this.build = build;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
