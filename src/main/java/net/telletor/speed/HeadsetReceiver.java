/*
 * Keeps game audio in step with the device: ringer-mode and headset broadcasts update
 * GameView.headsetPlugged and then have GameView re-apply its volume rules.
 */
package net.telletor.speed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

final class HeadsetReceiver extends BroadcastReceiver
{
  private GameView owner;

  HeadsetReceiver(GameView parent)
  {
    super();
    owner = parent;
  }

  final public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION))
    {
      // Both branches do the same thing because restoreVolume reads the current ringer mode
      // itself.
      if (intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1) ==
					AudioManager.RINGER_MODE_NORMAL)
      {
        GameView.restoreVolume();
      }
      else
      {
        GameView.restoreVolume();
      }
    }
    else if (action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG))
    {
      // A missing "state" extra counts as unplugged (0); only 1 counts as plugged.
      int state = intent.getIntExtra("state", 0);
      if (state == 1)
      {
        GameView.headsetPlugged = true;
        GameView.restoreVolume();
      }
      else
      {
        GameView.headsetPlugged = false;
        GameView.restoreVolume();
      }
    } 
  } 
}
