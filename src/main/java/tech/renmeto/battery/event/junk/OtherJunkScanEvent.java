package tech.renmeto.battery.event.junk;

import tech.renmeto.battery.junkcleaner.JunkInfo;

/**
 * One junk file found by the storage walk.
 */
public class OtherJunkScanEvent {
    public static final int TYPE_JUNK_FILE = 0;

    public final JunkInfo junkInfo;
    public final int type;

    public OtherJunkScanEvent(JunkInfo junkInfo, int type) {
        this.junkInfo = junkInfo;
        this.type = type;
    }
}
