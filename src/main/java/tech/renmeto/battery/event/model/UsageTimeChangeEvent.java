package tech.renmeto.battery.event.model;

/**
 * Posted when something that the usage time estimate depends on has changed, e.g. a power mode.
 */
public class UsageTimeChangeEvent {
}
