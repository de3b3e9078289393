package tech.renmeto.battery.event.junk;

import java.util.ArrayList;

import tech.renmeto.battery.junkcleaner.JunkInfo;

/**
 * The end of the storage walk, with every junk file found and their total size in bytes.
 */
public class FinishEvent {
    public final ArrayList<JunkInfo> junkInfos;
    public final long totalSize;

    public FinishEvent(ArrayList<JunkInfo> junkInfos, long totalSize) {
        this.junkInfos = junkInfos;
        this.totalSize = totalSize;
    }
}
