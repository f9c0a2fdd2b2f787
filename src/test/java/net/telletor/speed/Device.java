package net.telletor.speed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import standin.RankingStandIn;
import standin.TwitterStandIn;

/**
 * Plays the device for the app under Robolectric: starts Main as a fresh process would, gives the
 * game surface a bitmap to draw on, creates it, and then taps, keys and waits as a person would.
 */
final class Device {
    static RankingStandIn ranking;
    static TwitterStandIn twitter;

    final ActivityController<Main> controller;
    final Main main;
    Bitmap screen;
    private final ReentrantLock frame = new ReentrantLock();
    private volatile boolean gone = false;

    /** The stand-in servers, once a JVM; the ranking one at the port of R.string.ranking_url. */
    static void servers() throws IOException {
        if (ranking == null) {
            ranking = new RankingStandIn();
            ranking.start(java.net.URI.create(org.robolectric.RuntimeEnvironment.getApplication()
                    .getString(R.string.ranking_url)).getPort());
            twitter = new TwitterStandIn();
            twitter.start(0);
        }
        twitter.properties();
    }

    /** A fresh start of the app (statics as in a new process, files kept). */
    Device() throws IOException {
        servers();
        GameView.saveData = new CodecState();
        ReflectionHelpers.setStaticField(GameView.class, "paused", false);
        ReflectionHelpers.setStaticField(GameView.class, "transitioning", false);
        Main.facebookPicture = null;
        Main.twitterPicture = null;
        RankingManager.rank = "0";
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        GameView view = GameView.instance;
        ReflectionHelpers.setField(view, "holder", new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                if (gone) {
                    throw new IllegalStateException("surface gone");
                }
                frame.lock();
                return new Canvas(screen);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                frame.unlock();
            }
        });
        screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.surfaceCreated(view.getHolder());
        // the loop has drawn its first frame, so the assets are loaded and the menu is up
        waitFor(() -> (long) ReflectionHelpers.getField(view, "frameTime") != 0);
    }

    CardGameScreen stage() {
        return ReflectionHelpers.getField(GameView.instance, "stage");
    }

    int scene() {
        return ReflectionHelpers.getField(stage(), "sceneState");
    }

    <T> T get(String field) {
        return ReflectionHelpers.getField(stage(), field);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void sleep(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
        idle();
    }

    void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    void touch(int action, float x, float y) {
        float scale = (float) GameView.instance.getWidth() / GameView.instance.gameWidth;
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x * scale, y * scale, 0);
        GameView.instance.onTouchEvent(e);
    }

    /** A finger down and up at (x, y) in game pixels, held for two frames. */
    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        sleep(70);
        touch(MotionEvent.ACTION_UP, x, y);
        sleep(70);
    }

    /** A finger put down at (x, y), moved by dy in steps of a frame, and let go. */
    void drag(float x, float y, float dy, int steps) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, x, y + dy * i / steps);
            sleep(34);
        }
        touch(MotionEvent.ACTION_UP, x, y + dy);
        sleep(70);
    }

    private int playable(String side) {
        CardSprite[] cards = get(side.equals("b") ? "cardsB" : "cardsA");
        Card[] piles = get("pileMarkers");
        for (int i = 0; i < 4; i++) {
            if (cards[i].state == 0 && (CardGameScreen.isNeighbour(piles[0].cardId, cards[i].cardIndex)
                    || CardGameScreen.isNeighbour(piles[1].cardId, cards[i].cardIndex))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lays side a's (or b's) cards that fit a pile until done; "ab" lays b's when a has none to
     * lay, and "lose" lays a's only when b has none, so that b gets ahead.
     */
    void play(String side, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 180000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Point[] slots = get("slotPositions");
            boolean turn = (int) get("phase") == 4;
            int first = side.equals("b") ? 6 : 2;
            int i = turn ? playable(side) : -1;
            if (turn && i < 0 && side.equals("ab")) {
                first = 6;
                i = playable("b");
            }
            if (i >= 0 && side.equals("lose") && playable("b") >= 0) {
                sleep(400);
                i = playable("b") < 0 && (int) get("phase") == 4 ? playable(side) : -1;
            }
            if (i >= 0) {
                tap(slots[first + i].x + 51, slots[first + i].y + 75);
            }
            sleep(i >= 0 ? 250 : 50);
        }
    }

    /** The back key, a frame after whatever came before it, as a person's press would be. */
    void back() {
        sleep(70);
        GameView.instance.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        sleep(70);
    }

    /** The dialog on top once it shows, or null. */
    AlertDialog dialog() {
        idle();
        android.app.Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }

    AlertDialog waitDialog() {
        waitFor(() -> dialog() != null);
        return dialog();
    }

    /** Clicks a button of the dialog on top (AlertDialog.BUTTON_POSITIVE and so on). */
    void click(int which) {
        waitDialog().getButton(which).performClick();
        idle();
    }

    void shot(String path) throws IOException {
        frame.lock();
        try (FileOutputStream out = new FileOutputStream(path)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            frame.unlock();
        }
    }

    /** Ends this start: the activity goes, the surface is gone and the game thread ends with it. */
    void close() throws InterruptedException {
        gone = true;
        Thread loop = ReflectionHelpers.getField(GameView.instance, "gameThread");
        controller.pause().stop().destroy();
        ReflectionHelpers.setStaticField(GameView.class, "paused", false);
        loop.join(5000);
    }
}
