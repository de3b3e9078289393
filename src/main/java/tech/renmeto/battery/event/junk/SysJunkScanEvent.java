package tech.renmeto.battery.event.junk;

import tech.renmeto.battery.junkcleaner.JunkInfo;

/**
 * One app cache measured by the cache scan, with the scan's progress from 0 to 100.
 */
public class SysJunkScanEvent {
    public final int progress;
    public final JunkInfo junkInfo;

    public SysJunkScanEvent(int progress, JunkInfo junkInfo) {
        this.progress = progress;
        this.junkInfo = junkInfo;
    }
}
