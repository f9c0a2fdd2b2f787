/*
 * Builds and shows the connection-error dialog with retry and cancel buttons. Both listeners
 * receive this runnable and can reach the RankingManager through its owner field.
 */
package net.telletor.speed;

import android.app.AlertDialog;

final class ConnectingErrorDialog implements Runnable {
    final RankingManager owner;
    
    ConnectingErrorDialog(final RankingManager owner) {
	this.owner = owner;
    }
    
    public final void run() {
	final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Main.instance);
	alertDialogBuilder.setTitle(R.string.connecting_error);
	// The dialog can't be cancelled, so the user has to pick one of the two buttons.
	alertDialogBuilder.setCancelable(false);
	alertDialogBuilder.setIcon(android.R.drawable.ic_menu_info_details);
	alertDialogBuilder.setPositiveButton(R.string.retry,  new ConnectingErrorRetryListener(this));
	alertDialogBuilder.setNegativeButton(R.string.cancel, new ConnectingErrorCancelListener(this));
	alertDialogBuilder.show();
    }
}
