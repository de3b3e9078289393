/*
 * Holds one running app that the memory cleaner lists, with its ids, labels, CPU share, memory in
 * bytes and a checked flag that starts out selected. Sorting puts the largest memory first, and
 * equality looks only at the package name. A parcel carries only app name, memory and package
 * name, in that order, so every other field is at its default after the round trip.
 */
package tech.renmeto.battery.junkcleaner.memory;

import android.os.Parcel;
import android.os.Parcelable;

public class CleanProcessInfo implements Parcelable, Comparable<CleanProcessInfo> {
    public int pid;     //进程ID
    public int level;
    public boolean checked = true;  //选择清理
    public String uid;  //用户ID，以字符串形式
    public String appName;  //应用名
    public String pkgName;  //包名
    public String processName;  //进程名
    public boolean bootCompleteStart;  // 是否开机自启
    public String status;
    public String threadsCount;     //线程数
    public boolean isSystem;    //是否为系统进程

    public int cpu;

    public long memory; // 大小

    public CleanProcessInfo() {

    }

    /**
     * Reads the three fields in the exact order writeToParcel writes them; reordering one side
     * without the other would read the long as a string.
     */
    protected CleanProcessInfo(Parcel in) {
        appName = in.readString();
        memory = in.readLong();
        pkgName = in.readString();
    }

    @Override
    public String toString() {
        return "pid: " + pid + ", uid: " + uid +
                ", appName: " + appName + ", \nprocessName: " + processName;
    }

    // 倒序排列
    @Override
    public int compareTo(CleanProcessInfo another) {
        // Descending by memory: an entry with 200 MB against one with 50 MB returns -1, so it
        // sorts ahead.
        if (this.memory > another.memory) return -1;
        if (this.memory < another.memory) return 1;
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CleanProcessInfo) {
            CleanProcessInfo another = (CleanProcessInfo) obj;
            // Two entries with different pids but the same package compare equal, which is how
            // contains() merges several services of one app; pkgName on this object must be
            // non-null.
            return this.pkgName.equals(another.pkgName);
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeLong(memory);
        dest.writeString(pkgName);
    }

    public static final Creator<CleanProcessInfo> CREATOR = new Creator<CleanProcessInfo>() {
        @Override
        public CleanProcessInfo createFromParcel(Parcel in) {
            return new CleanProcessInfo(in);
        }

        @Override
        public CleanProcessInfo[] newArray(int size) {
            return new CleanProcessInfo[size];
        }
    };

}
