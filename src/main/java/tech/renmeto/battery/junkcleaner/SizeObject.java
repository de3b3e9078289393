/*
 * Holds a display text, a unit suffix and a float value; toString joins them, for example "12" and
 * "MB" give "12MB".
 */
package tech.renmeto.battery.junkcleaner;

public class SizeObject {
    public String suffix;
    public String size;
    public float value;

    public SizeObject(String suffix,String size,float value) {
        this.suffix = suffix;
        this.size = size;
        this.value = value;
    }

    @Override
    public String toString() {
        return size+suffix;
    }
}
