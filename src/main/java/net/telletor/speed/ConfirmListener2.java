package net.telletor.speed;

import android.content.DialogInterface;

final class ConfirmListener2 implements DialogInterface.OnClickListener
{
  private LevelSelectRunnable menu;

  ConfirmListener2(LevelSelectRunnable val)
  {
    menu = val;
  }

  /**
   * Stores the chosen level in saveData.level and saves it before switching to scene 2.
   */
  final public void onClick(DialogInterface dialog, int whichButton)
  {
    menu.screen.busy = false;
    GameView.saveData.level = menu.screen.level;
    GameView.saveGame();
    menu.screen.setScene(2);
  }
}
