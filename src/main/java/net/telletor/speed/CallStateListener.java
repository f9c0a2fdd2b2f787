package net.telletor.speed;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener
{
  private GameView owner;

  CallStateListener(GameView parent)
  {
    super();
    owner = parent;
  }

  /**
   * Only ringing resets the touch zones, and only once touchHandler exists; idle and off-hook
   * are ignored.
   */
  final public void onCallStateChanged(int state, String incomingNumber)
  {
    if (state == TelephonyManager.CALL_STATE_RINGING)
    {
      if (GameView.touchHandler != null)
        GameView.touchHandler.resetZones();
    }
  }
}
