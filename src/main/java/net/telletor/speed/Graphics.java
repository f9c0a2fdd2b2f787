/*
 * Wraps an Android Canvas with reusable paints, rectangles and a drawing offset for the game's
 * drawing calls. The sized constructor also makes its own bitmap and canvas, but a caller may
 * replace canvas, as the game loop does each frame. Text, bitmap frames and tiles are drawn
 * through it; drawText relies on updateTextMetrics for its baseline.
 */
package net.telletor.speed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

final class Graphics
{
  Bitmap bitmap;
  Canvas canvas;
  private RectF[] clipRects = new RectF[2];
  private Bitmap.Config config;
  private Canvas scratchCanvas = null;
  private Paint textPaint;
  private Paint strokePaint;
  Paint bitmapPaint;
  private int textBaseline;
  int width;
  int height;
  private Rect srcRect;
  private Rect dstRect;

  private int padX = 0;
  private int padY = 0;
  private int translateX = 0;
  private int translateY = 0;
  int offsetX;
  int offsetY;
  int gap = 0;

  int clearColor;
  int batchDepth = 0;


  Graphics()
  {
    initTextPaint();
    initStrokePaint();
    initBitmapPaint();
    clearColor = 0xff000000;
    textBaseline = 0;
    config = Bitmap.Config.RGB_565;
    srcRect = new Rect();
    dstRect = new Rect();
    clipRects[0] = new RectF();
    clipRects[1] = new RectF();
  }

  Graphics(int w, int h, Bitmap.Config cfg)
  {
    initTextPaint();
    initStrokePaint();
    initBitmapPaint();
    clearColor = 0xff000000;
    textBaseline = 0;
    config = cfg;
    srcRect = new Rect();
    dstRect = new Rect();
    clipRects[0] = new RectF();
    clipRects[1] = new RectF();

    bitmap = null;
    canvas = null;
    config = cfg;
    padX = 0;
    padY = 0;
    offsetX = 0;
    offsetY = 0;
    gap = 0;

    // The text and stroke paints are created a second time here, replacing the ones made above;
    // bitmapPaint keeps its first instance.
    initTextPaint();
    initStrokePaint();

    clearColor = 0xff000000;
    bitmap = Bitmap.createBitmap(w, h, config);
    canvas = new Canvas(bitmap);
    canvas.drawColor(clearColor);
    width = w;
    height = h;

    // The new bitmap is cleared to opaque black before first use.
    System.gc();
  }

  private void initTextPaint()
  {
    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    float fontSize = 24.f;
    textPaint.setTextSize(fontSize);
    textPaint.setColor(0xffffffff);
  }

  private void initStrokePaint()
  {
    strokePaint = new Paint();
    strokePaint.setAntiAlias(false);
    strokePaint.setColor(0xffffffff);
    strokePaint.setStyle(Paint.Style.STROKE);
  }

  private void initBitmapPaint()
  {
    bitmapPaint = new Paint();
    bitmapPaint.setAntiAlias(false);
  }

  /**
   * Translating by the negative of the stored offset and then by zero undoes any earlier
   * translation, leaving the canvas at its origin.
   */
  final void resetTranslation()
  {
    if (canvas != null)
    {
      canvas.translate(-translateX, -translateY);
      translateX = 0;
      translateY = 0;
      offsetX = 0;
      offsetY = 0;
      canvas.translate(translateX, translateY);
    }
  }

  final int measureText(String s)
  {
    return (int) (textPaint.measureText(s));
  }

  final void setTextColor(int colour)
  {
    // Forces full opacity: 0x00ff0000 becomes 0xffff0000.
    textPaint.setColor(0xff000000 | colour);
  }

  final void drawBitmap(Bitmap bitmap, int x, int y)
  {
    canvas.drawBitmap(bitmap, x, y, null);
  }

  /**
   * Copies a tile at its own size with no paint and ignores offsetX and offsetY; Card uses it for
   * 102x150 card tiles.
   */
  final void drawBitmapRect(Bitmap bitmap,
			int x, int y, int tileW, int tileH, int tx, int ty)
  {
    srcRect.left = tx;
    srcRect.top = ty;
    srcRect.right = tx + tileW;
    srcRect.bottom = ty + tileH;
    dstRect.left = x;
    dstRect.top = y;
    dstRect.right = x + tileW;
    dstRect.bottom = y + tileH;
    canvas.drawBitmap(bitmap, srcRect, dstRect, null);
  }

  /**
   * Unlike drawBitmapRect, this applies the offset and alpha and scales when w and h differ from
   * srcW and srcH.
   */
  final void drawBitmapFrame(Bitmap bitmap,
				int x, int y, int w, int h,
				int srcX, int srcY, int srcW, int srcH,
				int alpha)
  {
    bitmapPaint.setAlpha(alpha);
    srcRect.set(srcX, srcY, srcX + srcW, srcY + srcH);
    x += offsetX;
    y += offsetY;
    dstRect.set(x, y, x + w, y + h);
    canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
  }

  final void drawText(String text, int x, int y)
  {
    // translate Y to account for text origin point
    canvas.drawText(text, x + offsetX, y + offsetY + textBaseline, textPaint);
  }

  final void updateTextMetrics()
  {
    float fontSize = 24.f;
    textPaint.setTextSize(fontSize);
    Paint.FontMetrics metrics = textPaint.getFontMetrics();
    // top is negative, so a top of -25.3 gives 25 - 3 = 22. drawText then treats y as roughly the
    // top of the text; until this runs, textBaseline is 0 and y is the baseline.
    textBaseline = (int) -metrics.top;
    textBaseline -= 3;
  }

  /**
   * Drawing on a bitmap-backed Canvas lands in the bitmap at once, so a batch has nothing left to
   * write when its depth falls back to 0.
   */
  final void flushBatch()
  {
  }
}
