package tech.renmeto.battery.event.junk;

/**
 * The end of the cache scan, with the size of all caches found in bytes.
 */
public class SysJunkEndEvent {
    public final long totalSize;

    public SysJunkEndEvent(long totalSize) {
        this.totalSize = totalSize;
    }
}
