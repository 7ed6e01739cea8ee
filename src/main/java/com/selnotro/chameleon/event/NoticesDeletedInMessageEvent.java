/*
 * Collects the ids of deleted messages in a set, so duplicates collapse into one entry. It also
 * implements Delayed with a zero delay and equal ordering, so any DelayQueue holding it would
 * treat it as already expired.
 */
package com.selnotro.chameleon.event;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class NoticesDeletedInMessageEvent implements Delayed{
		private Set<String> patch = new HashSet<String>();

		public boolean isEmpty() {
			return patch.isEmpty();
		}

		public void addDeletedNoticeModuleMessage(String deletedMessageId) {
			this.patch.add(deletedMessageId);
		}

		public Set<String> getPatch() {
			return patch;
		}

		public void setPatch(Set<String> patch) {
			// This replaces the set by reference, so later adds go into the caller's set.
			this.patch = patch;
		}

		public boolean contain(String key) {
			return patch.contains(key);
		}

		@Override
		public int compareTo(Delayed delayed) {
			// Zero makes every event compare equal to any other Delayed.
			return 0;
		}

		@Override
		public long getDelay(TimeUnit unit) {
			return 0;
		}
	}
