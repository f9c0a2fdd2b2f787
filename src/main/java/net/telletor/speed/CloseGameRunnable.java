/*
 * A quit prompt that uses the activity held in Main.instance; one object is both the Runnable that
 * builds the dialog and the Yes button's listener, so run must be posted to the UI thread.
 */
package net.telletor.speed;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks whether to quit; Yes ends the activity.
 */
final class CloseGameRunnable implements Runnable, DialogInterface.OnClickListener {

    CloseGameRunnable(final CardGameScreen screen) {
    }

    public final void run() {
	final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Main.instance);
	alertDialogBuilder.setTitle("Quit the game?");
	alertDialogBuilder.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	alertDialogBuilder.setPositiveButton("Yes", this);
	// No has no listener, so it only closes the dialog.
	alertDialogBuilder.setNegativeButton("No", null);
	alertDialogBuilder.show();
    }

    public final void onClick(DialogInterface dialog, int whichButton) {
	Main.instance.finish();
    }
}
