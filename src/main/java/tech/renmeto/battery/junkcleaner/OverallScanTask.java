/*
 * Walks external storage to a fixed depth and collects files ending in .apk, .log, .tmp or .temp
 * as JunkInfo, summing their sizes. Each match is posted to EventBus as an OtherJunkScanEvent as
 * soon as it is found. After the walk, a FinishEvent carries the list and the total. Both values
 * are reset at the start of every run.
 */
package tech.renmeto.battery.junkcleaner;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import tech.renmeto.battery.event.junk.FinishEvent;
import tech.renmeto.battery.event.junk.OtherJunkScanEvent;

public class OverallScanTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "OverallScanTask";

    private static final long BIG_FILE_THRESHOLD = 10 * 1024 * 1024;   // 10 MB

    /**
     * The root is level 0, and directories are entered only while level is below this. So the
     * deepest file found has a path like sdcard/a/b/c/d/x.log.
     */
    private final int SCAN_LEVEL = 4;

    private Context mContext;

    private ArrayList<JunkInfo> mJunklist = new ArrayList<>();  // list of found junk files

    private long mTotalSize ;  // total size of found junk files

    public OverallScanTask(Context context, IScanCallback listener) {
        this.mContext = context;
    }

    private void resetData() {
        mJunklist.clear();
        mTotalSize = 0;
    }

    private void travelPath(File father, int level) {
        if (father == null || !father.exists()) return;
        if (level > SCAN_LEVEL) return;

        Log.d(TAG, "travelPath: point1");

        // listFiles returns null when the directory cannot be read, and that branch is skipped.
        File[] files = father.listFiles();
        if (files == null) {
            Log.d(TAG, "travelPath: point2:");
            return;
        }
        for (File child : files) {
            Log.d(TAG, "travelPath: point3");
            // The return only leaves this level, but each parent checks isCancelled on its next
            // child, so the whole walk unwinds.
            if (isCancelled()) return;
            Log.d(TAG, "travelPath: point4");

            if (child.isFile()) {
                JunkInfo junk = null;

                    String fileName = child.getName();

                // The match is case-sensitive: "trace.LOG" is not collected.
                if ( fileName.endsWith(".apk") || fileName.endsWith(".log")
                        || fileName.endsWith(".tmp") || fileName.endsWith(".temp")) {
                    long fileSize = child.length();
                    Log.d(TAG, "travelPath: fileName:" + fileName);
                    junk = new JunkInfo();
                    junk.mSize = child.length();
                    junk.mPath = child.getAbsolutePath();
                    junk.name = fileName;
                    mTotalSize += junk.mSize;
                    mJunklist.add(junk);
                }

                if (junk != null) {
                    EventBus.getDefault().post(new OtherJunkScanEvent(junk, OtherJunkScanEvent.TYPE_JUNK_FILE));
                }
            } else if (level < SCAN_LEVEL) {
                travelPath(child, level + 1);
            }
        }
    }


    @Override
    protected Void doInBackground(Void... params) {
        resetData();
        File sdcard = Environment.getExternalStorageDirectory();

        if (sdcard != null) {
            travelPath(sdcard, 0);
        }
        // This is posted even after a cancel, and it then carries the partial list and total.
        EventBus.getDefault().post(new FinishEvent(mJunklist, mTotalSize));

        return null;
    }

    @Override
    protected void onCancelled() {
        Log.d(TAG, "onCancelled: ");
        super.onCancelled();
    }
}
