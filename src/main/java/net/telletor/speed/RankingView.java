package net.telletor.speed;

import android.graphics.Bitmap;

/**
 * The ranking list: the rows that scene 3 draws into canvas, 60 pixels each, below the header, and
 * how far the list is scrolled. The drag steps come from the touch queue.
 */
final class RankingView {
    final int width;
    final int height;
    final int left = 0;
    final int headerHeight = 180;
    final int listHeight;
    final Graphics canvas;
    final TouchQueue touchQueue = GameView.touchHandler;

    int mode;
    AuthInfo[] rows;
    int scrollY;
    int maxScroll;
    int scrolling;      // 0 still, 1 following the drag steps, 2 gliding
    int scrollStep;
    int lastStep;

    RankingView(int width, int height) {
        this.width = width;
        this.height = height;
        // the ad banner takes the bottom of the screen
        listHeight = height - headerHeight - 60;
        canvas = new Graphics(width, listHeight, Bitmap.Config.ARGB_8888);
        canvas.updateTextMetrics();
    }

    /**
     * Shows rows (mode 0 around the player, 1 the top list) with the player's own row in view.
     */
    final synchronized void setRows(int mode, AuthInfo[] rows) {
        this.mode = mode;
        this.rows = rows;
        maxScroll = rows == null ? 0 : Math.max(0, rows.length * 60 + 4 - listHeight);
        scrollY = 0;
        scrolling = 0;
        scrollStep = 0;
        lastStep = 0;
        for (int i = 0; rows != null && i < rows.length; i++) {
            if (rows[i].rank.equals(RankingManager.rank)) {
                scrollY = Math.min(maxScroll, Math.max(0, i * 60 - listHeight / 2));
            }
        }
    }
}
