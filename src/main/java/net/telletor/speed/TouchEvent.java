package net.telletor.speed;

import android.view.MotionEvent;

/**
 * One touch for the hit zones: type 0 a finger lifted (a tap), 5 a finger put down, in screen
 * pixels. As a drag step y is the distance to scroll in game pixels.
 */
final class TouchEvent {
    final int type;
    final float x;
    float y;

    TouchEvent(MotionEvent e, int type, float x, float y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }
}
