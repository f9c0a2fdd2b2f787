/*
 * Holds one card sprite that flies from a given point to a fixed home position set at
 * construction, then stays there. moveTo starts an 8-step flight, update advances one step per
 * call, and draw cuts the card's 102x150 tile out of the shared card sheet.
 */
package net.telletor.speed;

public final class Card implements GameScreen
{
  /**
   * 52 is the "no card" id that draw skips, so a new Card is invisible until moveTo gives it an
   * id.
   */
  int cardId = 52;
  private int x;
  private int y;
  private int targetX;
  private int targetY;
  private int stepX;
  private int stepY;
  private int moving;
  private int tick;
  private int stepsLeft;


  Card(int px, int py)
  {
    tick = 0;
    moving = 0;
    x = px;
    targetX = px;
    y = py;
    targetY = py;
    stepX = 0;
    stepY = 0;
    stepsLeft = 0;
  }

  public final void update()
  {
    // A card at rest has stepsLeft 0, so calls to update do nothing until moveTo runs.
    if (stepsLeft > 0)
    {
      x += stepX;
      y += stepY;
      --stepsLeft;
      // Integer steps can fall short of the target, so the last step snaps there: from 0 to 100,
      // the step is 12, the card is at 84 after 7 steps, and it lands on 100 at the 8th.
      if (stepsLeft == 0)
      {
        x = targetX;
        y = targetY;
        moving = 0;
      }
    }
  }

  final void moveTo(int id, int px, int py)
  {
    cardId = id;
    stepsLeft = 8;
    x = px;
    y = py;
    // The steps aim at the unchanged home target, not at the (px, py) argument, which is only the
    // start point.
    stepX = (targetX - x) / stepsLeft;
    stepY = (targetY - y) / stepsLeft;
    moving = 1;
  }

  /**
   * For id 27, the tile is column 27 % 13 = 1 and row 27 / 13 = 2, so the source is (102, 300).
   */
  public final void draw(Graphics cvs)
  {
    // 52 means no card is shown
    if (cardId != 52)
      cvs.drawBitmapRect(CardGameScreen.cardBitmap,
		x, y, 102, 150,
				cardId % 13 * 102,
				cardId / 13 * 150);
  }
}
