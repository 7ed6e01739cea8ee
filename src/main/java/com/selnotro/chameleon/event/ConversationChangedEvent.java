/*
 * Declares a class whose only member is an empty main method.
 */
package com.selnotro.chameleon.event;

public class ConversationChangedEvent {

	public static void main(String[] args) {
	}
}
