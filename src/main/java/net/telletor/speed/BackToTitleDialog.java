/*
 * Builds and shows a yes/no dialog asking whether to go back to the title screen. Each button's
 * listener receives this runnable, and its owner field links them to the RankingManager.
 */
package net.telletor.speed;

import android.app.AlertDialog;

final class BackToTitleDialog implements Runnable {
    final RankingManager owner;
    
    BackToTitleDialog(final RankingManager owner) {
	this.owner = owner;
    }
    
    public final void run() {
	final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Main.instance);
	alertDialogBuilder.setTitle(R.string.back_to_title);
	// The dialog can't be cancelled, so only the two buttons close it.
	alertDialogBuilder.setCancelable(false);
	alertDialogBuilder.setIcon(android.R.drawable.ic_menu_revert);
	alertDialogBuilder.setPositiveButton("Yes", new BackToTitleYesListener(this));
	alertDialogBuilder.setNegativeButton("No",  new BackToTitleNoListener(this));
	alertDialogBuilder.show();
    }
}
