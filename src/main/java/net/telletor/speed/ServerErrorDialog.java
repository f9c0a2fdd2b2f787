/*
 * Builds and shows the server-error dialog with retry and cancel buttons. Both listeners receive
 * this runnable and reach the RankingManager through its owner field.
 */
package net.telletor.speed;

import android.app.AlertDialog;

final class ServerErrorDialog implements Runnable {
    final RankingManager owner;
    
    ServerErrorDialog(final RankingManager owner) {
	this.owner = owner;
    }
    
    public final void run() {
	final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Main.instance);
	alertDialogBuilder.setTitle(R.string.server_error);
	// The dialog can't be cancelled, so one of the two buttons must close it.
	alertDialogBuilder.setCancelable(false);
	alertDialogBuilder.setIcon(android.R.drawable.ic_menu_info_details);
	alertDialogBuilder.setPositiveButton(R.string.retry,  new ServerErrorRetryListener(this));
	alertDialogBuilder.setNegativeButton(R.string.cancel, new ServerErrorCancelListener(this));
	alertDialogBuilder.show();
    }
}
