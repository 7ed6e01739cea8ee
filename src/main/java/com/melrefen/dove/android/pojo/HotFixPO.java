/*
 * Plain holder for one hot-fix entry: build number, version text, url and a decompress flag.
 */
package com.melrefen.dove.android.pojo;

/**
 * 热修复版本信息
 */
public class HotFixPO extends BasePO {

	private int buildNumber;
	private String version;
	private String url;
	/**
	 * Boxed Boolean, so it is null until set and must be null-checked before unboxing.
	 */
	private Boolean mainDecompress;

	public int getBuildNumber() {
		return buildNumber;
	}

	public void setBuildNumber(int buildNumber) {
		this.buildNumber = buildNumber;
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

	public Boolean getMainDecompress() {
		return mainDecompress;
	}

	public void setMainDecompress(Boolean mainDecompress) {
		this.mainDecompress = mainDecompress;
	}
}
