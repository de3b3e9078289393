/*
 * Wraps the system AudioManager as a lazily created singleton that reads and sets media and ring
 * volume as percentages and reads or sets the ringer mode. The percent setters scale the percent
 * by the stream's maximum step and truncate. The percent getters divide the current step by that
 * maximum and round down to a multiple of ten.
 */
package tech.renmeto.battery.mode.system;

import android.content.Context;
import android.media.AudioManager;

/**
 * 音量和静音模式调节
 */
public class AudioController {
    private AudioManager audioManager;
    private Context context;
    private static AudioController instance;

    private AudioController(Context context) {
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Only the first call creates the instance and keeps its Context; later calls return that
     * instance and ignore their argument.
     */
    public static AudioController getInstance(Context context) {
        if(instance == null) {
            instance = new AudioController(context);
        }
        return instance;
    }

    public int getMaxMediaVolume(){
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void setMediaVolumePercent(int percent){
        // Truncates toward zero: with a maximum of 15 steps and 50 percent, 15*50/100 = 7.5
        // becomes step 7.
        int volume = (int) (getMaxMediaVolume()*percent *1.0f/100);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,AudioManager.FLAG_ALLOW_RINGER_MODES);
    }

    public int getMediaVolumePercent(){
        // Current step as a percent cut to a multiple of ten: step 7 of 15 gives 46.67, then 46,
        // then 40.
        return (int)(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)*100.0f/getMaxMediaVolume())/10*10;
    }

    public void setRingVolumePercent(int percent){
        int volume = (int) (getMaxRingVolume()*percent *1.0f/100);
        audioManager.setStreamVolume(AudioManager.STREAM_RING,volume,AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Raw step index of the music stream, not a percent.
     */
    public int getMediaVolumeStep(){
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     *
     * @param ringerMode AudioManager.RINGER_MODE_NORMAL or AudioManager.RINGER_MODE_SILENT
     */
    public void setRingerMode(int ringerMode){
        audioManager.setRingerMode(ringerMode);
    }

    public int getMaxRingVolume(){
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }

    public int getRingVolume(){
        return audioManager.getStreamVolume(AudioManager.STREAM_RING);
    }

    public int getRingVolumePercent(){
        return (int)(getRingVolume()*100.0f/getMaxRingVolume())/10*10;
    }

    public int getRingerMode(){
        return audioManager.getRingerMode();
    }

    public boolean isVibrateMode(){
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    public boolean isSilentMode(){
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }
}
