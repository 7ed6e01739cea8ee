/*
 * Keeps one Otto bus per string id in a static map, creating it on first request. Each created bus
 * is an EventBusProxy: a proxy built with ThreadEnforcer.MAIN hands every post to the
 * application's UI handler, and any other proxy posts on the caller's thread. registerApp must run
 * before a MAIN proxy posts, because post reads the static application field.
 */
package com.selnotro.chameleon.event;

import com.selnotro.chameleon.Application;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.HashMap;
import java.util.Map;

public class EventBus extends Bus {
	private static Application application;

	public static void registerApp(Application app) {
		application = app;
	}

	private static Map<String, EventBus> map = new HashMap<String, EventBus>();

	public EventBus() {
		// ANY means Otto does no thread check on register or post.
		super(ThreadEnforcer.ANY);
	}

	public EventBus(ThreadEnforcer enforcer) {
		super(enforcer);
	}

	/**
	 * Both lookups share one lock, so two callers asking for the same id get the same bus.
	 */
	public synchronized static EventBus getEventBus(String id) {
		EventBus eventBus = map.get(id);
		if (eventBus == null) {
			map.put(id, eventBus = new EventBusProxy());
		}
		return eventBus;
	}

	public synchronized static EventBus getEventBus(String id, ThreadEnforcer enforcer) {
		EventBus eventBus = map.get(id);
		if (eventBus == null) {
			// The enforcer only takes effect when the id is new. A later call with another
			// enforcer returns the bus that is already stored, unchanged.
			map.put(id, eventBus = new EventBusProxy(enforcer));
		}
		return eventBus;
	}

	/**
	 * 主线程调用
	 * 
	 */
	static class EventBusProxy extends EventBus {

		private ThreadEnforcer type = ThreadEnforcer.ANY;

		public EventBusProxy() {
			super();
		}

		public EventBusProxy(ThreadEnforcer enforcer) {
			super(enforcer);
			// The type is recorded so that post can choose its thread. The no-argument constructor
			// keeps the ANY default.
			type = enforcer;
		}

		public ThreadEnforcer getType() {
			return type;
		}

		public void setType(ThreadEnforcer type) {
			this.type = type;
		}

		@Override
		public void post(final Object obj) {
			if (type == ThreadEnforcer.MAIN) {
				application.getUIHandler().post(new Runnable() {
					@Override
					public void run() {
						// super.post is called inside the Runnable, so Otto dispatches on the
						// handler's thread.
						EventBusProxy.super.post(obj);
					}
				});
			} else {
				EventBusProxy.super.post(obj);
			}
		}
	}
}
