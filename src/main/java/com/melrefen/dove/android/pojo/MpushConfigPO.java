/*
 * Plain holder for one configuration entry: code, type, and Chinese and English descriptions, all
 * strings that stay null until set.
 */
package com.melrefen.dove.android.pojo;

/**
 * MPush配置信息
 */
public class MpushConfigPO extends BasePO {

	private String code;
	private String descCn;
	private String descEn;
	private String type;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescCn() {
		return descCn;
	}

	public void setDescCn(String descCn) {
		this.descCn = descCn;
	}

	public String getDescEn() {
		return descEn;
	}

	public void setDescEn(String descEn) {
		this.descEn = descEn;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
