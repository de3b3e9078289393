/*
 * Holds one bubble frame: position, rotation in degrees, scale, alpha from 0 to 255, and bitmap.
 */
package tech.renmeto.battery.view.particle;

import android.graphics.Bitmap;

public class BubbleParticle {
    public float x;
    public float y;
    public float rotation;
    public float scale;
    public int alpha;
    public Bitmap bitmap;
}
