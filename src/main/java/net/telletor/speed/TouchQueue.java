package net.telletor.speed;

import android.view.MotionEvent;

import java.util.Vector;

/**
 * Gestures from the UI thread, handed to the registered hit zones once a frame on the game thread.
 * A finger put down queues a type 5 event (a card under it plays at once) and presses the zone under
 * it (stage 0); lifting it queues a type 0 event (a tap) and releases the zone. Drags pile up into
 * one scroll step that the ranking list polls; a drag that is let go glides on (dragging 1).
 */
final class TouchQueue {
    Vector zones = new Vector();
    Vector events = new Vector();
    int dragging = 0;

    private TouchEvent step;
    private boolean pressed = false;
    private float pressX;
    private float pressY;
    private boolean dragged = false;

    private static float toGame(float pixels) {
        return pixels * GameView.instance.gameHeight / GameView.instance.getHeight();
    }

    // ACTION_DOWN, through the gesture detector's onDown
    final synchronized void queueDown(MotionEvent e) {
        events.add(new TouchEvent(e, MotionEvent.ACTION_POINTER_DOWN, e.getX(), e.getY()));
        pressed = true;
        pressX = e.getX();
        pressY = e.getY();
        dragging = 0;
        dragged = false;
    }

    // ACTION_UP, which GameView keeps from the gesture detector
    final synchronized void queueUp(MotionEvent e) {
        events.add(new TouchEvent(e, MotionEvent.ACTION_DOWN, e.getX(), e.getY()));
        pressed = false;
        if (dragged)
            dragging = 1;
    }

    // onScroll: dy is how far the finger moved up since the last call
    final synchronized void queueScroll(MotionEvent e, float dx, float dy) {
        if (step == null)
            step = new TouchEvent(e, 2, 0, toGame(dy));
        else
            step.y += toGame(dy);
        dragged = true;
    }

    // onFling: one frame's worth of the speed, then the list glides
    final synchronized void queueFling(MotionEvent e, float velX, float velY) {
        step = new TouchEvent(e, 2, 0, toGame(-velY / 30));
        dragging = 1;
    }

    /**
     * The scroll step gathered since the last call, or null when the finger has not moved.
     */
    final synchronized TouchEvent poll() {
        TouchEvent next = step;
        step = null;
        return next;
    }

    // Taps come from ACTION_UP itself, so the detector's tap callbacks add nothing.
    final void singleTapUp(MotionEvent e) {
    }

    final void doubleTap(MotionEvent e) {
    }

    final void longPress(MotionEvent e) {
    }

    final void showPress() {
    }

    final void singleTapConfirmed() {
    }

    final void doubleTapEvent() {
    }

    /**
     * Gives every zone this frame's events and clears the one-frame flags.
     */
    final synchronized void dispatchEvents() {
        Vector frame;
        synchronized (events) {
            frame = new Vector(events);
            events.clear();
        }
        synchronized (zones) {
            for (int i = 0; i < zones.size(); i++) {
                HitZone hz = (HitZone) zones.elementAt(i);
                hz.events = frame;
                hz.leftHit = false;
                hz.rightHit = false;
                boolean under = hz.left < pressX && pressX < hz.left + hz.width
                        && hz.top < pressY && pressY < hz.top + hz.height;
                hz.stage = pressed && under ? 0 : 1;
            }
        }
    }

    /**
     * Drops queued input and resets every zone, as after an interruption.
     */
    final synchronized void resetZones() {
        events.clear();
        step = null;
        pressed = false;
        dragging = 0;
        synchronized (zones) {
            for (int i = 0; i < zones.size(); i++)
                ((HitZone) zones.elementAt(i)).reset();
        }
    }
}
