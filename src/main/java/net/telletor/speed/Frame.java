package net.telletor.speed;

import android.graphics.Bitmap;

final class Frame
{
  int stepX;
  int offsetX;
  int offsetY;
  float speed;
  int elapsed;
  Bitmap bitmap;
  boolean visible;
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

  Frame(Bitmap bitmap, int resX, int resW, int resH)
  {
    this.bitmap = bitmap;
    offsetX = 240;
    offsetY = resX;
    frameWidth = resW;
    frameHeight = resH;
    srcX = 0;
    srcY = 0;
    alpha = 255;
    elapsed = 0;
    visible = false;
  }

  Frame(Bitmap bitmap, int resX, int resW, int resH, boolean flag)
  {
    this.bitmap = bitmap;
    offsetX = 240;
    offsetY = resX;
    frameWidth = resW;
    frameHeight = resH;
    srcX = 0;
    srcY = 0;
    alpha = 255;
    elapsed = 0;
    visible = flag;
  }

  /**
   * Arguments are assigned by position, not by name. The frame size is fixed at a 102x150 card
   * tile.
   */
  Frame(Bitmap img, int x, int sx, int sy, int lx)
  {
    bitmap = img;
    offsetX = x;
    offsetY = sx;
    frameWidth = 102;
    frameHeight = 150;
    srcX = sy;
    srcY = lx;
    alpha = 255;
    elapsed = 0;
    visible = false;
  }

  /**
   * Fades over duration - 10 ticks, so duration must not be 10. Example: duration 61 gives
   * alphaStep -5 and scaleStep (scaleTo - 1) / 51.
   */
  final void startFadeOut(int duration, float scaleTo, int offX, int offY)
  {
    alpha = 255;
    speed = 1.f;
    elapsed = 0;
    mode = 2;
    startValue = 10;
    endValue = duration;
    alphaStep = -(255 / (endValue - startValue));
    scaleStep = (scaleTo - 1.f) / (endValue - startValue);
    stepX = offX;
    stepY = offY;
  }

  /**
   * The bounds must differ. Example: 0 and 51 gives alphaStep 5 and scaleStep -2/51.
   */
  final void startFadeIn(int lowerLevel, int upperLevel)
  {
    alpha = 0;
    speed = 3.0f;
    elapsed = 0;
    mode = 1;
    startValue = lowerLevel;
    endValue = upperLevel;
    alphaStep = 255 / (endValue - startValue);
    scaleStep = -2.f / (endValue - startValue);
    stepX = 0;
    stepY = 0;
  }

  /**
   * sequence must be non-null. currentFrame is -1 until the first frame is chosen.
   */
  final void startFrames(int[] sequence)
  {
    alpha = 255;
    speed = 1.0f;
    elapsed = 0;
    mode = 3;
    frameIndex = 0;
    currentFrame = -1;
    frames = sequence;
    startValue = sequence.length;
    endValue = sequence.length + 1;
  }
}
