/*
 * Holds a single string constant and an empty main method.
 */
package com.selnotro.chameleon.event;

public class MultiAccountEvent {
	public static final String MultiAccount = "MultiAccount";

	public static void main(String[] args) {
	}
}
