// Stand-in for the NRTC engine's internal event bus; nothing subscribes, so posted events are dropped.
package com.netease.nrtc.event;

public final class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
    }
}
