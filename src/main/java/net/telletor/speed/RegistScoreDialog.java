/*
 * Shows a dialog asking for a name to register a score under. The one-line text field is kept on
 * the RankingManager, so the register and cancel listeners, which receive this runnable, can read
 * the typed name from it.
 */
package net.telletor.speed;

import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

final class RegistScoreDialog implements Runnable {
    final RankingManager owner;
    
    RegistScoreDialog(final RankingManager owner) {
	this.owner = owner;
    }
    
    public final void run() {
	// A new field is created each time the dialog opens, and it replaces the one held by the
	// owner.
	owner.nameInput = new EditText(Main.instance);
	owner.nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
	owner.nameInput.setMaxLines(1);
	owner.nameInput.setHint("Your Name");
	// set last registed name
	final String defaultName = new String(GameView.saveData.name);
	owner.nameInput.setText(defaultName.trim());
	// apply input filters
	owner.nameInput.setFilters(owner.filters);
	
	final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Main.instance);
	alertDialogBuilder.setTitle(R.string.regist_score);
	alertDialogBuilder.setMessage(R.string.regist_your_score);
	alertDialogBuilder.setCancelable(false);
	alertDialogBuilder.setView(owner.nameInput);
	alertDialogBuilder.setIcon(android.R.drawable.ic_menu_upload);
	alertDialogBuilder.setPositiveButton(R.string.regist,  new RegistPositiveListener(this));
	alertDialogBuilder.setNeutralButton(R.string.cancel, new RegistCancelListener(this));
	alertDialogBuilder.show();
    }
}
