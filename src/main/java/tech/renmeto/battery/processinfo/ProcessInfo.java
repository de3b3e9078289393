/*
 * Holds one process's identity, CPU and memory figures for display, with selected starting as
 * true, and orders instances by process name and then by descending CPU time.
 */
package tech.renmeto.battery.processinfo;

import java.io.Serializable;

public class ProcessInfo implements Serializable,Comparable {


    public String processName;
    public String packageName;
    public int cpuLevel;
    public long memory;
    public long cpuTime;
    public int cpu;
    public String state;
    public String threadCount;
    public String user;
    public int pid;
    public float cpuPercent;
    public boolean system;
    public String appName;
    public String category;
    public String title;
    public String path;

    public boolean selected=true;



    // orders by process name, then by cpu time with the highest first
    public int compareByProcessAndCpu(ProcessInfo other) {
        // Both processName values must be non-null. Equal names fall through to cpuTime, e.g. 50
        // against 20 returns -1, which puts the larger time first.
        if(this.processName.compareTo(other.processName)==0){

            if (this.cpuTime< other.cpuTime) {
                return 1;
            } else if (this.cpuTime == other.cpuTime) {
                return 0;
            } else {
                return -1;
            }
        }

        return this.processName.compareTo(other.processName);
    }

    @Override
    public int compareTo(Object o) {
        return compareByProcessAndCpu((ProcessInfo) o);
    }

    @Override
    public String toString() {
        // memory is divided by 1024*1000, e.g. 2048000 prints as 2.0M.
        return "processName: "+processName+", appName: "+appName+", memory : "+(float)memory*1.0f/(1024*1000f)+"M,cpu="+cpuTime;
    }
}
