package net.telletor.speed;

/**
 * A hand card with a home slot. It slides to a pile (state 3) and waits there (state 2) until the
 * screen plays it, sends it home (state 1 while it slides) or deals a new card into it. Each slide
 * takes 8 updates and then snaps exactly onto its end, as Card does.
 */
final class CardSprite
{
  int cardIndex = 52;
  int state = 0;
  int lastSlide = 0;
  private int x;
  private int y;
  private int homeX;
  private int homeY;
  private int targetX;
  private int targetY;
  private int stepX;
  private int stepY;
  private int stepsLeft = 0;

  CardSprite(int px, int py)
  {
    x = px;
    homeX = px;
    y = py;
    homeY = py;
  }

  private void slide(int tx, int ty, int moving)
  {
    targetX = tx;
    targetY = ty;
    stepsLeft = 8;
    stepX = (targetX - x) / stepsLeft;
    stepY = (targetY - y) / stepsLeft;
    state = moving;
  }

  /**
   * Jumps to (px, py) and slides home from there.
   */
  final void snapBack(int px, int py)
  {
    x = px;
    y = py;
    slide(homeX, homeY, 1);
  }

  final void slideTo(int pile, int px, int py)
  {
    lastSlide = pile;
    slide(px, py, 3);
  }

  final void returnToHome()
  {
    slide(homeX, homeY, 1);
  }

  /**
   * Back at home at rest, with nothing left of a slide.
   */
  final void reset()
  {
    x = homeX;
    y = homeY;
    stepsLeft = 0;
    state = 0;
  }

  final void update()
  {
    if (stepsLeft > 0)
    {
      x += stepX;
      y += stepY;
      --stepsLeft;
      if (stepsLeft == 0)
      {
        x = targetX;
        y = targetY;
        state = (state == 3) ? 2 : 0;
      }
    }
  }

  final void draw(Graphics cvs)
  {
    // 52 is an empty slot
    if (cardIndex != 52)
      cvs.drawBitmapRect(CardGameScreen.cardBitmap,
		x, y, 102, 150,
				cardIndex % 13 * 102,
				cardIndex / 13 * 150);
  }
}
