/*
 * Mirrors the seek bar into the level menu: progress 0 shows "Level 1", and the zero-based value
 * waits in screen.level until confirmed or cancelled.
 */
package net.telletor.speed;

import android.widget.SeekBar;

final class LevelSeekListener implements SeekBar.OnSeekBarChangeListener
{
  private LevelSelectRunnable menu;

  LevelSeekListener(LevelSelectRunnable val)
  {
    menu = val;
  }

  final public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser)
  {
    menu.screen.levelLabel.setText("Level " + (progress + 1));
    menu.screen.level = progress;
  }

  final public void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  final public void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
