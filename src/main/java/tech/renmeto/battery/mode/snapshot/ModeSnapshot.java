/*
 * Holds one power-saving mode's full set of device settings as public fields: nine on/off switches
 * plus screen timeout, media volume, ring volume and brightness. A copy comes from a shallow
 * clone, which is enough here because every field is a primitive. Two snapshots are equal only
 * when all thirteen fields match.
 */
package tech.renmeto.battery.mode.snapshot;

/**
 * 用于保存 省电模式 参数总和的 数据模型
 */
public class ModeSnapshot implements Cloneable {

    public boolean wifiEnabled;//wifi是否可用
    public boolean bluetoothEnabled;//蓝牙是否可用
    public boolean mobileDataEnabled;//移动数据是否可用
    public boolean hapticEnabled;//触摸震动反馈
    public boolean autoBrightnessEnabled;//自动调光
    public boolean silentModeEnabled;//静音
    public boolean powerSaveEnabled;
    public boolean syncEnabled;//同步
    public boolean vibrateEnabled;//振动

    public int screenTimeout;//屏幕超时
    public int mediaVolume;//多媒体音量
    public int ringVolume;//响铃音量
    public int brightness;//屏幕亮度

    @Override
    public Object clone()   
              throws   CloneNotSupportedException   
  {   
    // Object.clone copies each primitive field, so the copy can be edited without touching this
    // snapshot; callers must cast the returned Object back to ModeSnapshot.
    return   super.clone();   
  }

    @Override
    public boolean equals(Object otherObject) {
        if(otherObject == this) {
            return true;
        }
        if(otherObject instanceof ModeSnapshot) {
            ModeSnapshot other = (ModeSnapshot) otherObject;
            // Any one differing field makes the OR true and the result false, so all thirteen
            // fields must match; a new field must be added here too, or snapshots that differ only
            // in it will compare equal.
            return !(other.wifiEnabled != wifiEnabled ||
                    other.bluetoothEnabled != bluetoothEnabled ||
                    other.mobileDataEnabled != mobileDataEnabled ||
                    other.hapticEnabled != hapticEnabled ||
                    other.autoBrightnessEnabled != autoBrightnessEnabled ||
                    other.silentModeEnabled != silentModeEnabled ||
                    other.screenTimeout != screenTimeout ||
                    other.mediaVolume != mediaVolume ||
                    other.ringVolume != ringVolume ||
                    other.brightness != brightness||
                    other.powerSaveEnabled!=powerSaveEnabled||
                    other.syncEnabled != syncEnabled || other.vibrateEnabled != vibrateEnabled);
        }
        return false;
    }

}
