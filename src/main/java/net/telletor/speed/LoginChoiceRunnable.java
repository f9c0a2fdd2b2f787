package net.telletor.speed;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Lets the player sign in with Twitter or Facebook. The sign-in is marked in the save data until it
 * completes or its callback fails (which says so), so a menu that comes back without it can say so.
 */
final class LoginChoiceRunnable implements Runnable, DialogInterface.OnClickListener {

    LoginChoiceRunnable(final CardGameScreen screen) {
    }

    public final void run() {
	final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Main.instance);
	alertDialogBuilder.setItems(new String[] { "Twitter", "Facebook" }, this);
	alertDialogBuilder.show();
    }

    public final void onClick(DialogInterface dialog, int which) {
	GameView.saveData.loginPending = true;
	if (which == 0) {
	    // completes when the browser hands the callback back to Main
	    new Thread(new OAuthLauncher(Main.instance)).start();
	} else {
	    Main.session.logIn();
	    synchronized (Main.instance) {
		Main.facebookPicture = Main.session.getPicture();
	    }
	    GameView.saveData.loginPending = false;
	}
	GameView.saveGame();
    }
}
