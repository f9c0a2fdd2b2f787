/*
 * Plays short overlay animations built from Frame objects, each cutting a region out of a
 * CardGameScreen bitmap. configure picks the sprites and their motion for a type and sets a tick
 * budget. update advances every frame's counters once per call and reports when the budget has run
 * out. draw renders each frame according to its mode. With playerCount 1, a second copy is drawn
 * turned 180 degrees about the canvas center, so it faces the other side.
 */
package net.telletor.speed;

import android.graphics.Bitmap;

public final class SpriteAnimation implements Drawable {
    /**
     * The animation kind chosen in configure. A value of -1 means nothing to show, and update
     * checks for 3 and 4 to trigger the follow-up pattern swap.
     */
    private int type;
    /**
     * A value of 0 builds one centered sprite and 1 builds a pair with a flipped copy. For type 2
     * it instead carries the left card's index.
     */
    private int playerCount;
    /**
     * For type 3 this decides which side gets the win banner. For type 2 it is the right card's
     * index.
     */
    private int variant;
    private Frame[] frames;

    /**
     * The number of ticks left before update reports the animation finished.
     */
    private int duration;
    private int areaWidth;
    private int areaHeight;

    // frame animation pattern table
    private static int[][] frameTables = new int[][] {
	{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, },
	{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, },
    };

    SpriteAnimation(final int areaWidth, final int areaHeight) {
	this.areaWidth = areaWidth;
	this.areaHeight = areaHeight;
	// A type of -1 with null frames makes draw do nothing until configure is called.
	this.type = -1;
	this.frames = null;
    }
    
    final void configure(final int type, final int playerCount, final int variant) {
	this.type = type;
	this.playerCount = playerCount;
	this.variant = variant;

	switch (type) {
	case -1:
	    frames = null;
	    break;
	    
	case 0:
	    if (this.playerCount == 1) {
		frames = new Frame[2];
		// The sprite sits 75 px below center, and its flipped twin is turned about the canvas
		// center, so it lands on the opposite half.
		frames[0] = new Frame(CardGameScreen.readyBitmap, (areaHeight / 2) + 75, 360, 149);
		frames[0].startFrames(frameTables[0]);
		frames[1] = new Frame(CardGameScreen.readyBitmap, (areaHeight / 2) + 75, 360, 149, true);
		frames[1].startFrames(frameTables[0]);
	    }
	    else
		if (this.playerCount == 0) {
		    frames = new Frame[1];
		    frames[0] = new Frame(CardGameScreen.readyBitmap, (areaHeight / 2), 360, 149);
		    frames[0].startFrames(frameTables[0]);
		}
	    duration = 60;
	    break;
	    
	case 1:
	    if (this.playerCount == 1) {
		frames = new Frame[2];
		frames[0] = new Frame(CardGameScreen.goBitmap, (areaHeight / 2) + 65, 208, 134);
		frames[0].startFadeOut(20, 3.0f, 0, 6);
		frames[1] = new Frame(CardGameScreen.goBitmap, (areaHeight / 2) + 65, 208, 134, true);
		frames[1].startFadeOut(20, 3.0f, 0, 6);
	    }
	    else
		if (this.playerCount == 0) {
		    frames = new Frame[1];
		    frames[0] = new Frame(CardGameScreen.goBitmap, (areaHeight / 2), 208, 134);
		    frames[0].startFadeOut(20, 3.0f, 0, 0);
		}
	    duration = 25;
	    break;

	case 2:
	    frames = new Frame[2];
	    // Cards are laid out 13 per row at 102x150 px each, so index 27 reads from x 102, y 300.
	    // The left card is centered 89 px left of the middle and the right card 95 px right of it.
	    frames[0] = new Frame(CardGameScreen.cardBitmap, (areaWidth / 2) - 38 - 51, (areaHeight / 2),
				  (playerCount % 13) * 102, (playerCount / 13) * 150);
	    // The two cards get opposite third arguments, 20 and -20.
	    frames[0].startFadeOut(25, 1.0f, 20, 0);
	    
	    frames[1] = new Frame(CardGameScreen.cardBitmap, (areaWidth / 2) + 44 + 51, (areaHeight / 2),
				  (variant % 13) * 102, (variant / 13) * 150);
	    frames[1].startFadeOut(25, 1.0f, -20, 0);
	    
	    duration = 40;
	    break;

	case 3:
	    if (this.playerCount == 1) {
		frames = new Frame[2];
		// Which banner is flipped depends on variant. Variant 0 keeps win upright and flips lose,
		// and variant 1 does the reverse. The lose banner fades in later (ticks 45 to 60 against
		// 10 to 25).
		frames[0] = new Frame(CardGameScreen.winBitmap, (areaHeight / 2) + 150, 269, 133, (this.variant == 1));
		frames[0].startFadeIn(10, 25);
		frames[1] = new Frame(CardGameScreen.loseBitmap, (areaHeight / 2) + 150, 269, 133, (this.variant == 0));
		frames[1].startFadeIn(45, 60);
		duration = 90;
	    }
	    else
		if (this.playerCount == 0) {
		    frames = new Frame[1];
		    if (this.variant == 0) {
			frames[0] = new Frame(CardGameScreen.winBitmap, (areaHeight / 2), 269, 133);
			frames[0].startFadeIn(10, 25);
		    }
		    else
			if (this.variant == 1) {
			    frames[0] = new Frame(CardGameScreen.loseBitmap, (areaHeight / 2), 269, 133);
			    frames[0].startFadeIn(10, 25);
			}
		    duration = 55;
		}
	    break;
	    
	case 4:
	    if (this.playerCount == 1) {
		frames = new Frame[2];
		frames[0] = new Frame(CardGameScreen.drawBitmap, (areaHeight / 2) + 150, 269, 133);
		frames[0].startFadeIn(10, 25);
		frames[1] = new Frame(CardGameScreen.drawBitmap, (areaHeight / 2) + 150, 269, 133, true);
		frames[1].startFadeIn(10, 25);
	    }
	    else
		if (this.playerCount == 0) {
		    frames = new Frame[1];
		    frames[0] = new Frame(CardGameScreen.drawBitmap, (areaHeight / 2), 269, 133);
		    frames[0].startFadeIn(10, 25);
		}
	    duration = 85;
	    break;

	case 5:
	    // No frames are built here, and frames keeps its previous value. With a duration of 0,
	    // update returns true on its first call.
	    duration = 0;
	    break;
	}
    }
    
    final void draw(final Graphics g) {
	if (frames == null)
	    return;

	for (int i = 0; i < frames.length; i++) {
	    if (frames[i] == null)
		continue;
	    
	    final Frame frame = frames[i];
	    
	    // Scaling by -1,-1 about the canvas center turns the drawing 180 degrees. The same call
	    // after the switch undoes it, because applying it twice restores the original transform.
	    if (frame.flipped)
		g.canvas.scale(-1.0f, -1.0f, g.width / 2, g.height / 2);
	    
	    switch (frame.mode) {
		
	    case 0:
		{
		    final int x = frame.centerX - frame.frameWidth / 2;
		    final int y = frame.centerY - frame.frameHeight / 2;
		    g.drawBitmapRect(frame.bitmap, x, y, frame.frameWidth, frame.frameHeight, frame.srcX, frame.srcY);
		}
		break;

	    case 1:
		{
		    // The scaled size drives placement so the sprite stays centered. For example, width
		    // 208 at scale 3.0 becomes 624 px and is drawn from centerX - 312.
		    final int x = frame.centerX - (int)(frame.frameWidth * frame.scale / 2.0f);
		    final int y = frame.centerY - (int)(frame.frameHeight * frame.scale / 2.0f);
		    g.drawBitmapFrame(frame.bitmap, x, y,
				      (int)(frame.frameWidth * frame.scale), (int)(frame.frameHeight * frame.scale),
				      frame.srcX, frame.srcY, frame.frameWidth, frame.frameHeight, frame.alpha);
		}
		break;

	    case 2:
		{
		    final int x = frame.centerX - (int)(frame.frameWidth * frame.scale / 2.0f);
		    final int y = frame.centerY - (int)(frame.frameHeight * frame.scale / 2.0f);
		    g.drawBitmapFrame(frame.bitmap, x, y,
				      (int)(frame.frameWidth * frame.scale), (int)(frame.frameHeight * frame.scale),
				      frame.srcX, frame.srcY, frame.frameWidth, frame.frameHeight, frame.alpha);
		}
		break;

	    case 3:
		{
		    final int x = frame.centerX - frame.frameWidth / 2;
		    final int y = frame.centerY - frame.frameHeight / 2;
		    // elapsed indexes the pattern table and is clamped at its last entry. The entry picks
		    // a row below srcY; for example, table 0 at elapsed 20 gives entry 1, one frameHeight
		    // down.
		    final int frameIndex = frame.elapsed >= frame.frames.length ?
			(frame.frames.length - 1) : frame.elapsed;
		    g.drawBitmapRect(frame.bitmap, x, y, frame.frameWidth, frame.frameHeight,
				 frame.srcX, frame.srcY + (frame.frameHeight * frame.frames[frameIndex]));
		}
		break;
	    }
	    if (frame.flipped)
		g.canvas.scale(-1.0f, -1.0f, g.width / 2, g.height / 2);
	}
    }

    final boolean update() {

	if (frames != null) {
	    for (int i = 0; i < frames.length; i++) {
		if (frames[i] == null)
		    continue;
	    
		final Frame frame = frames[i];
	    
		// increment frame counter
		frame.elapsed++;
		// update frame value
		if (frame.startValue <= frame.elapsed && frame.elapsed < frame.endValue) {
		    if (frame.mode == 3) {
			// In mode 3, elapsed is reset to 0 and frameIndex advanced only while currentFrame is
			// -1 or frameIndex is still below it.
			if (frame.currentFrame == -1 || frame.frameIndex < frame.currentFrame) {
			    frame.elapsed = 0;
			    frame.frameIndex++;
			}
		    }
		    else {
			// update alpha
			frame.alpha += frame.alphaStep;
			// alpha is clamped to 0..255, and scale below is kept from going negative.
			if (frame.alpha > 255)
			    frame.alpha = 255;
			else
			    if (frame.alpha < 0)
				frame.alpha = 0;
		    
			//update scale
			frame.scale = frame.scale + frame.scaleStep;
			if (frame.scale < 0.0f)
			    frame.scale = 0.0f;
		    
			// update position
			frame.centerX += frame.stepX;
			frame.centerY += frame.stepY;
		    }
		}
	    
		// Exactly at endValue, a mode 1 frame is forced fully opaque and a mode 2 frame fully
		// transparent, whatever rounding the steps left behind.
		if (frame.elapsed == frame.endValue) {
		    if (frame.mode == 1)
			frame.alpha = 255;
		    else
			if (frame.mode == 2)
			    frame.alpha = 0;
		}
	    
		// For the result banners, once a mode 1 frame has reached its end, sound effect 3 plays
		// and the frame is switched to pattern table 1.
		if (type == 3 || type == 4) {
		    if (frames[i].mode == 1) {
			if (frames[i].elapsed >= frames[i].endValue) {
			    GameView.playSe(3);
			    // add frames anime
			    frames[i].startFrames(frameTables[1]);
			}
		    }
		}
	    }
	}
	
	// Counts down once per call. With a duration of 60, calls 1 to 60 return false and the 61st
	// returns true, and later calls keep returning true.
	if (--duration < 0)
	    return true;
	else
	    return false;
    }
}
