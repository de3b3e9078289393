package tech.renmeto.battery.cache.item;

/**
 * An entry of BatteryService's cache list; the service holds the list but adds nothing to it yet.
 */
public class CacheItem {
}
