package tech.renmeto.battery.event;

/**
 * Events posted on the app's bus that carry no data of their own.
 */
public class Events {

    /**
     * Never posted: it gives every activity a subscriber method, so registering one never fails.
     */
    public static class EmptyEvent {
    }
}
