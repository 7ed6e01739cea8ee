/*
 * Immutable user-name holder; HNAUtil.getPerson builds it from the newest user-table row.
 */
package com.drabera.mobile.android.frameworks.service.bean;

/**
 * 上次登录的用户
 */
public class Person {

	private String userName;

	public Person(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
