/*
 * Receives a junk scan's start, each found item with progress, and the final list.
 */
package tech.renmeto.battery.junkcleaner;

import java.util.ArrayList;

public interface IScanCallback {
    void onBegin();
    void onProgress(JunkInfo info,int progress);
    void onFinish(ArrayList<JunkInfo> junklist);
}
