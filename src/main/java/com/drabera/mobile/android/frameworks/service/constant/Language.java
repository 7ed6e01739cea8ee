/*
 * Two-letter language codes: zh for Chinese, en for English.
 */
package com.drabera.mobile.android.frameworks.service.constant;

/**
 * 语言
 */
public class Language {
	public static final String CHINESE = "zh";
	public static final String ENGLISH = "en";
}
