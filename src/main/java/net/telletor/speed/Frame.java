/*
 * Holds the state of one animated sprite: its bitmap, the source tile size and offset, its centre,
 * alpha, scale and per-tick steps. Each start method resets the timing and picks a mode: 1 for
 * fade-in, 2 for fade-out and 3 for a frame sequence, with startValue and endValue bounding the
 * animation.
 */
package net.telletor.speed;

import android.graphics.Bitmap;

final class Frame
{
  int stepX;
  int centerX;
  int centerY;
  float scale;
  int elapsed;
  Bitmap bitmap;
  boolean flipped;
  int frameIndex;
  int[] frames;
  int currentFrame;
  int alpha;
  int alphaStep;
  int mode;
  int startValue;
  int endValue;
  float scaleStep;
  int stepY;
  int frameWidth;
  int frameHeight;
  int srcX;
  int srcY;

  Frame(Bitmap bitmap, int y, int w, int h)
  {
    this.bitmap = bitmap;
    // The two bitmap-only constructors centre the sprite horizontally at x 240 and leave the whole
    // tile at source (0, 0).
    centerX = 240;
    centerY = y;
    frameWidth = w;
    frameHeight = h;
    srcX = 0;
    srcY = 0;
    alpha = 255;
    elapsed = 0;
    flipped = false;
  }

  Frame(Bitmap bitmap, int y, int w, int h, boolean flip)
  {
    this.bitmap = bitmap;
    centerX = 240;
    centerY = y;
    frameWidth = w;
    frameHeight = h;
    srcX = 0;
    srcY = 0;
    alpha = 255;
    elapsed = 0;
    flipped = flip;
  }

  /**
   * The frame size is fixed at a 102x150 card tile.
   */
  Frame(Bitmap img, int x, int y, int tileX, int tileY)
  {
    bitmap = img;
    centerX = x;
    centerY = y;
    frameWidth = 102;
    frameHeight = 150;
    srcX = tileX;
    srcY = tileY;
    alpha = 255;
    elapsed = 0;
    flipped = false;
  }

  final void startFadeOut(int duration, float scaleTo, int offX, int offY)
  {
    alpha = 255;
    scale = 1.f;
    elapsed = 0;
    mode = 2;
    startValue = 10;
    endValue = duration;
    // The fade starts at tick 10, so duration must exceed 10 or the integer division throws
    // ArithmeticException; for duration 40, alpha falls by 255 / 30 = 8 per tick and scale moves
    // by (scaleTo - 1) / 30.
    alphaStep = -(255 / (endValue - startValue));
    scaleStep = (scaleTo - 1.f) / (endValue - startValue);
    stepX = offX;
    stepY = offY;
  }

  final void startFadeIn(int startTick, int endTick)
  {
    alpha = 0;
    scale = 3.0f;
    elapsed = 0;
    mode = 1;
    startValue = startTick;
    endValue = endTick;
    // For ticks 10 to 40, alpha rises by 255 / 30 = 8 per tick while scale shrinks from 3 toward 1
    // by 2 / 30 per tick; equal ticks throw ArithmeticException.
    alphaStep = 255 / (endValue - startValue);
    scaleStep = -2.f / (endValue - startValue);
    stepX = 0;
    stepY = 0;
  }

  final void startFrames(int[] sequence)
  {
    alpha = 255;
    scale = 1.0f;
    elapsed = 0;
    mode = 3;
    frameIndex = 0;
    // -1 marks that no frame of the sequence has been shown yet.
    currentFrame = -1;
    frames = sequence;
    startValue = sequence.length;
    endValue = sequence.length + 1;
  }
}
