/*
 * Rectangular touch zone that answers whether the TouchEvent objects stored in it fall inside its
 * bounds. Other code fills events, then asks isLeftHit, isRightHit, isTapped or findSpecial. The
 * leftHit and rightHit flags let code such as SpawnScheduler report a hit with no touch at all.
 * reset clears the events and flags for the next round, while the bounds stay as they are.
 */
package net.telletor.speed;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import java.util.Vector;

public final class HitZone implements GameScreen {

    /**
     * Bounds use the same coordinates as the x and y of each TouchEvent, and a hit needs left < x
     * < left + width and top < y < top + height.
     */
    int left, top, width, height;
    private int hits;
    /**
     * Holds TouchEvent objects and is filled by other code; null, as after reset, means there are
     * no events.
     */
    Vector events; // events in the zone
    int stage;
    boolean leftHit, rightHit;

    private Paint paint;
    private boolean dead = false;

    /**
     * Leaves all bounds at 0, so no event can ever match until the fields are set, because 0 < x <
     * 0 cannot hold.
     */
    HitZone() {
        paint = new Paint();
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.RED);
        paint.setAlpha(64);
        this.stage = 1;
        this.leftHit = false;
        this.rightHit = false;
    }

    HitZone (final int left, final int top, final int width, final int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.hits = 0;
        this.events = null;
        this.stage = 1;
        this.leftHit = false;
        this.rightHit = false;

        paint = new Paint();
        paint.setStyle(Style.STROKE);
        paint.setColor(Color.RED);
        paint.setAlpha(64);

        this.stage = 1;
        this.leftHit = false;
        this.rightHit = false;
    }

    /**
     * An event counts only if it is strictly inside the bounds, so points on an edge miss. A null
     * events means there are none.
     */
    private boolean hasHitOfType(final int eventType) {
        boolean hit = false;
        if (events != null) {
            for (int i=0; i<events.size(); i++) {
                TouchEvent eventObject = (TouchEvent)events.elementAt(i);
                if (eventObject.type == eventType &&
                    left < eventObject.x && eventObject.x < left + width &&
                    top < eventObject.y && eventObject.y < top + height){
                    return true;
                }
            }
        }
        return hit;
    }

    /**
     * Bounds and paint stay; only the per-round state goes back to its constructor values.
     */
    final void reset () {
        this.events = null;
        this.stage = 1;
        this.leftHit = false;
        this.rightHit = false;
    }

    final boolean isRightHit () {
        boolean hit = false;
        // A type-5 event inside the bounds or the rightHit flag counts, so a flag set elsewhere
        // reports a hit even with no touch.
        if (hasHitOfType(5)) hit = true;
        if (rightHit) hit = true;
        return hit;
    }

    final boolean isLeftHit () {
        boolean hit = false;
        // Works like isRightHit, but with event type 0 and the leftHit flag.
        if (hasHitOfType(0)) hit = true;
        if (leftHit) hit = true;
        return hit;
    }

    /**
     * A tap anywhere in the zone, without the leftHit flag.
     */
    final boolean isTapped () {
        return hasHitOfType(0);
    }

    /**
     * Returns the first type-6 event wherever it lies, since no bounds check is made, or null when
     * there is none or events is null.
     */
    final TouchEvent findSpecial () {
        TouchEvent eventObject = null;
        if (events != null) {
            for (int i=0; i<events.size(); i++) {
                TouchEvent object = (TouchEvent)events.elementAt(i);
                if (object.type == 6) {
                    eventObject = object;
                    break;
                }
            }
        }
        return eventObject;
    }



}
