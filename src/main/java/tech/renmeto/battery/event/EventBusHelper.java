package tech.renmeto.battery.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers subscribers on EventBus's default bus, the bus every event of the app is posted to.
 */
public class EventBusHelper {
    private static final EventBusHelper instance = new EventBusHelper();

    public static EventBusHelper getInstance() {
        return instance;
    }

    public void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
