package net.telletor.speed;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Asks for the CPU's level: a label and a seek bar over the 100 levels, at the current one.
 */
final class LevelSelectRunnable implements Runnable {
    final CardGameScreen screen;

    LevelSelectRunnable(final CardGameScreen screen) {
	this.screen = screen;
    }

    public final void run() {
	screen.levelLabel = new TextView(Main.instance);
	screen.levelLabel.setText("Level " + (screen.level + 1));
	screen.levelBar = new SeekBar(Main.instance);
	screen.levelBar.setMax(99);
	screen.levelBar.setProgress(screen.level);
	screen.levelBar.setOnSeekBarChangeListener(new LevelSeekListener(this));
	screen.levelLayout = new LinearLayout(Main.instance);
	screen.levelLayout.setOrientation(LinearLayout.VERTICAL);
	screen.levelLayout.addView(screen.levelLabel);
	screen.levelLayout.addView(screen.levelBar);

	final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Main.instance);
	// Not cancelable, so only OK or Cancel closes it.
	alertDialogBuilder.setCancelable(false);
	alertDialogBuilder.setView(screen.levelLayout);
	alertDialogBuilder.setPositiveButton("OK", new ConfirmListener2(this));
	alertDialogBuilder.setNegativeButton(R.string.cancel, new CancelListener(this));
	alertDialogBuilder.show();
    }
}
