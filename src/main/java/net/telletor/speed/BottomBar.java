package net.telletor.speed;

/**
 * The result panel. It starts offset pixels below its place, which the screen counts down to 0;
 * when enabled it holds the next and quit buttons where the screen draws them.
 */
final class BottomBar
{
  final int height;
  final boolean enabled;
  int offset = 397;
  HitZone[] buttons = new HitZone[2];

  BottomBar(int width, int height, boolean enabled)
  {
    this.height = height;
    this.enabled = enabled;
    if (enabled)
    {
      buttons[0] = GameView.addHitZone(24, height - 95, 217, 95);
      buttons[1] = GameView.addHitZone(240, height - 95, 217, 95);
    }
  }

  /**
   * Takes the buttons' zones away as the panel goes.
   */
  final void removeButtons()
  {
    if (enabled)
    {
      GameView.removeHitZone(buttons[0]);
      GameView.removeHitZone(buttons[1]);
    }
  }
}
