/*
 * Opens an untitled progress dialog showing the connecting message.
 */
package net.telletor.speed;

import android.app.ProgressDialog;

final class ConnectingProgressDialog implements Runnable {
    private RankingManager owner;
    
    ConnectingProgressDialog(final RankingManager owner) {
	this.owner = owner;
    }
    
    // progress dialog
    public final void run() {
	// The dialog is stored on the owner, so code holding the RankingManager can dismiss it later.
	owner.progressDialog = ProgressDialog.show(Main.instance, "", Main.instance.getText(R.string.connecting));
    }
}
