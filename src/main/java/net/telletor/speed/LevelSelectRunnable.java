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
	screen.statusLabel = new TextView(Main.instance);
	screen.statusLabel.setText("Level " + (screen.winStreak + 1));
	screen.volumeBar = new SeekBar(Main.instance);
	screen.volumeBar.setMax(99);
	screen.volumeBar.setProgress(screen.winStreak);
	screen.volumeBar.setOnSeekBarChangeListener(new LevelSeekListener(this));
	screen.adLayout = new LinearLayout(Main.instance);
	screen.adLayout.setOrientation(LinearLayout.VERTICAL);
	screen.adLayout.addView(screen.statusLabel);
	screen.adLayout.addView(screen.volumeBar);

	final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Main.instance);
	// Not cancelable, so only OK or Cancel closes it.
	alertDialogBuilder.setCancelable(false);
	alertDialogBuilder.setView(screen.adLayout);
	alertDialogBuilder.setPositiveButton("OK", new ConfirmListener2(this));
	alertDialogBuilder.setNegativeButton(R.string.cancel, new CancelListener(this));
	alertDialogBuilder.show();
    }
}
