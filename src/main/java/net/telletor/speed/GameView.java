/*
 * Hosts the game on a SurfaceView and runs its fixed-rate loop on its own thread. The constructor
 * registers ringer, headset and call listeners and creates the shared TouchQueue, and the view's
 * touch and gesture callbacks feed that queue. run loads save.dat, sets up sound, fixes a
 * 480-pixel logical resolution and then repeatedly dispatches touches, updates and draws
 * CardGameScreen. Static helpers let other classes play music and effects, manage hit zones, pause
 * and save, and depend on instance, activity and audioManager being set first.
 */
package net.telletor.speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public final class GameView extends SurfaceView
  implements MediaPlayer.OnCompletionListener, GestureDetector.OnDoubleTapListener,
				GestureDetector.OnGestureListener, SurfaceHolder.Callback,
				Runnable, GameScreen
{
  private static Main activity;
  static GameView instance;

  private Canvas canvas;
  private SurfaceHolder holder;
  private GestureDetector gestureDetector;
  private static Resources resources;

  /**
   * The integer division gives 1000 / 30 = 33 ms per frame.
   */
  private static int frameRate = 30;
  private static long frameDelay = 1000 / frameRate;
  /**
   * paused stops update and drawing entirely; transitioning keeps drawing under a half-dark
   * overlay until the background is tapped or back is pressed.
   */
  private static boolean paused = false;
  private static boolean transitioning = false;

  /**
   * Filled from save.dat at the start of run and written back by saveGame in the same field order.
   */
  static CodecState saveData = new CodecState();
  static TouchQueue touchHandler;
  static HitZone background;

  private long frameStart;
  private long frameEnd;
  private long sleepTime;

  private boolean landscape = false;
  private int screenWidth;
  private int screenHeight;
  int gameWidth;
  int gameHeight;
  private Rect gameRect = new Rect();
  private Rect screenRect = new Rect();
  private float aspect;
  private float scale;

  private long lastFrameTime;
  private long frameTime;
  private long drawEndTime;

  private Graphics canvasBuffer;
  private Paint paint = new Paint();
  private CardGameScreen stage;
  private Thread gameThread;
  private HeadsetReceiver headsetReceiver;
  private CallStateListener callStateListener;

  static int bgmId;
  private static MediaPlayer bgmPlayer;
  private static MediaPlayer voicePlayer;
  private static AudioManager audioManager;
  private static SoundPool soundPool;
  /**
   * Holds the SoundPool ids of the nine effects loaded in run; playSe takes an index from 0 to 8
   * into it.
   */
  private static int[] seStreamIds = new int[9];
  private static int voiceStreamId;
  /**
   * 0 means the loop effect has not been started, which is the only case in which playLoopSe plays
   * it.
   */
  private static int seLoopStreamId = 0;
  static boolean bgmLooping = false;
  private static boolean voiceLooping = false;
  static boolean headsetPlugged = false;
  static boolean backPressed = false;

  static String simCountry = null;
  private static String[] labels = new String[10];
  private static short[] shortBuffer = new short[1024];

  /**
   * Returns null when decoding throws; resources is set by the constructor, so this must not run
   * before it.
   */
  final static Bitmap loadBitmap(int id)
  {
    Bitmap img = null;
    try
    {
      img = BitmapFactory.decodeResource(resources, id);
    }
    catch (Exception err)
    {
    }
    return img;
  }

  /**
   * Converts game coordinates to view pixels: on a 720x1280 view with a 480x853 game area, zone
   * (100, 200, 50, 50) becomes (150, 300, 75, 75).
   */
  final static HitZone addHitZone(int x, int y, int w, int h)
  {
    int screenWidth = instance.getWidth();
    int screenHeight = instance.getHeight();
    float scaleX = (float) screenWidth / (float) instance.gameWidth;
    float scaleY = (float) screenHeight / (float) instance.gameHeight;
    HitZone hz = new HitZone((int) (x * scaleX),
				(int) (y * scaleY),
				(int) (w * scaleX),
				(int) (h * scaleY));
    // When an equal zone is already listed, nothing is added, but the newly built object is still
    // returned.
    if (!touchHandler.zones.contains(hz))
      touchHandler.zones.add(hz);
    return hz;
  }

  /**
   * Setting transitioning as well means that after resumeGame the loop shows the dark overlay and
   * waits for a background tap or back press before updating again.
   */
  final static void pauseGame()
  {
    paused = true;
    transitioning = true;
  }

  /**
   * Only a different resource restarts playback; repeating the current id just updates the looping
   * flag. Sound is audible only when saveData.soundOff is 0 and the ringer is normal or a headset
   * is plugged in.
   */
  final static void playBgm(int rid, boolean looping)
  {
    if (rid != bgmId)
    {
      try
      {
        if (bgmPlayer != null)
          stopBgm();
        bgmPlayer = MediaPlayer.create(activity, rid);
        bgmPlayer.setLooping(looping);
        if (saveData.soundOff == 0)
        {
          if (audioManager.getRingerMode() ==
				AudioManager.RINGER_MODE_NORMAL
				|| headsetPlugged)
            bgmPlayer.setVolume(1.f, 1.f);
          else
            bgmPlayer.setVolume(0.f, 0.f);
        }
        else
          bgmPlayer.setVolume(0.f, 0.f);
        bgmPlayer.seekTo(0);
        bgmPlayer.start();
        // Only non-looping music finishes, and onCompletion then releases the player through
        // stopBgm.
        bgmPlayer.setOnCompletionListener(instance);
      }
      catch (Exception ex)
      {
      }
    }
    // The id and the flag are recorded even when creating the player threw, so a later call with
    // the same id starts nothing.
    bgmId = rid;
    bgmLooping = looping;
  }

  final static void removeHitZone(HitZone hz)
  {
    touchHandler.zones.remove(hz);
    hz.reset();
  }

  final static void resumeGame()
  {
    // transitioning is left set, so the game still waits behind the overlay; resetting the zones
    // drops touch state from before the pause.
    paused = false;
    if (touchHandler != null)
      touchHandler.resetZones();
  }

  final static void playSe(int sfxIndex)
  {
    if (saveData.soundOff == 0)
    {
      // Effects are skipped, not silenced, when the sound setting or ringer rules out sound.
      if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
				|| headsetPlugged)
        soundPool.play(seStreamIds[sfxIndex], 1.0f, 1.0f, 0, 0, 1.0f);
    }
  }

  /**
   * The record is 4 + 4 + 128 + 512 + 1 + 4 + 4 = 657 bytes. name must hold at least 128 bytes and
   * buffer 512, and the order must match the reads in run.
   */
  final static void saveGame()
  {
    OutputStream fos = null;
    DataOutputStream dos = null;
    try
    {
      // MODE_PRIVATE replaces any earlier save.dat instead of appending to it.
      fos = activity.openFileOutput("save.dat", Activity.MODE_PRIVATE);
      dos = new DataOutputStream(fos);
      try
      {
        dos.writeInt(saveData.soundOff);
        dos.writeInt(saveData.winLimit);
        dos.write(saveData.name, 0, 0x80);
        dos.write(saveData.buffer, 0, 0x200);
        dos.writeBoolean(saveData.loginPending);
        dos.writeInt(saveData.totalWins);
        dos.writeInt(saveData.level);
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (dos != null)
          dos.close();
      }
      catch (Exception ignored)
      {
      }
      try
      {
        if (fos != null)
          fos.close();
      }
      catch (Exception ignored)
      {
      }
    }
  }

  final public boolean dispatchKeyEvent(KeyEvent e)
  {
    boolean handled = true;
    // Only the key-down is consumed; the loop reads and clears backPressed each active frame, and
    // the key-up still reaches the default handling.
    if (e.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& e.getAction() == KeyEvent.ACTION_DOWN)
      backPressed = true;
    else
      handled = super.dispatchKeyEvent(e);
    return handled;
  }

  /**
   * vol is a percentage: 50 gives 0.5 on both channels. The same sound-off, ringer and headset
   * rules as playBgm decide whether it is applied or the players are muted.
   */
  final static void setVolume(int vol)
  {
    if (audioManager != null)
    {
      if (saveData.soundOff == 0)
      {
        if (audioManager.getRingerMode() ==
					AudioManager.RINGER_MODE_NORMAL
					|| headsetPlugged)
        {
          if (bgmPlayer != null)
            bgmPlayer.setVolume(vol / 100.f, vol / 100.f);
          if (voicePlayer != null)
            voicePlayer.setVolume(vol / 100.f, vol / 100.f);
        }
        else
        {
          if (bgmPlayer != null)
            bgmPlayer.setVolume(0.f, 0.f);
          if (voicePlayer != null)
            voicePlayer.setVolume(0.f, 0.f);
        }
      }
      else
      {
        if (bgmPlayer != null)
          bgmPlayer.setVolume(0.f, 0.f);
        if (voicePlayer != null)
          voicePlayer.setVolume(0.f, 0.f);
      }
    }
  }

  final static void playLoopSe()
  {
    // The effect loops forever (-1) at zero volume. The stored stream id keeps later calls from
    // starting a second copy, and a failed play returns 0, so the next call tries again.
    if (seLoopStreamId == 0)
      seLoopStreamId =
		soundPool.play(seStreamIds[0], 0.f, 0.f, 0, -1, 1.f);
  }

  final static void stopBgm()
  {
    try
    {
      if (bgmPlayer != null)
      {
        bgmPlayer.stop();
        bgmPlayer.setOnCompletionListener(null);
        bgmPlayer.release();
        bgmPlayer = null;
      }
      // Clearing bgmId makes the next playBgm start afresh, even with the same resource.
      bgmId = 0;
      bgmLooping = false;
    }
    catch (Exception ex)
    {
    }
  }

  final static void stopVoice()
  {
    try
    {
      if (voicePlayer != null)
      {
        voicePlayer.stop();
        voicePlayer.setOnCompletionListener(null);
        voicePlayer.release();
        voicePlayer = null;
      }
      voiceStreamId = 0;
      voiceLooping = false;
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Pausing keeps the player, so resumeBgm continues from the same position.
   */
  final static void pauseBgm()
  {
    try
    {
      if (bgmPlayer != null)
        bgmPlayer.pause();
    }
    catch (Exception ex)
    {
    }
  }

  final static void pauseVoice()
  {
    try
    {
      if (voicePlayer != null)
        voicePlayer.pause();
    }
    catch (Exception ex)
    {
    } 
  }

  /**
   * The volume rules are checked again before restarting, since the ringer or headset may have
   * changed during the pause.
   */
  final static void resumeBgm()
  {
    try
    {
      if (bgmPlayer != null)
      {
        if (saveData.soundOff == 0)
        {
          if (audioManager.getRingerMode() ==
					AudioManager.RINGER_MODE_NORMAL
					|| headsetPlugged)
            bgmPlayer.setVolume(1.f, 1.f);
          else
            bgmPlayer.setVolume(0.f, 0.f);
        }
        else
          bgmPlayer.setVolume(0.f, 0.f);
        bgmPlayer.start();
      }
    }
    catch (Exception ex)
    {
    }
  }

  final static void resumeVoice()
  {
    try
    {
      if (voicePlayer != null)
      {
        if (saveData.soundOff == 0)
        {
          if (audioManager.getRingerMode() ==
					AudioManager.RINGER_MODE_NORMAL
					|| headsetPlugged)
            voicePlayer.setVolume(1.f, 1.f);
          else
            voicePlayer.setVolume(0.f, 0.f);
        }
        else
          voicePlayer.setVolume(0.f, 0.f);
        voicePlayer.start();
      }
    }
    catch (Exception ex)
    {
    }
  }

  final static void restoreVolume()
  {
    // Called by HeadsetReceiver whenever the ringer mode or headset state changes; setVolume
    // re-checks the rules.
    setVolume(100);
  }


  public GameView(Main parent)
  {
    super(parent);
    activity = parent;
    resources = activity.getResources();

    holder = getHolder();
    holder.addCallback(this);
    gestureDetector = new GestureDetector(activity, this);
    // Created before any gesture callback or addHitZone call can reach it, since both dereference
    // touchHandler.
    touchHandler = new TouchQueue();

    try
    {
      IntentFilter filter = new IntentFilter();
      filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
      filter.addAction(Intent.ACTION_HEADSET_PLUG);
      activity.registerReceiver(headsetReceiver = new HeadsetReceiver(this), filter);
    }
    catch (Exception ex)
    {
    }
    try
    {
      TelephonyManager tm =
	(TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
      tm.listen(callStateListener = new CallStateListener(this),
				PhoneStateListener.LISTEN_CALL_STATE);
      // Reading the SIM country inside the try means a missing telephony service leaves simCountry
      // null and falls through to the locale check below.
      simCountry = tm.getSimCountryIso();
    }
    catch (Exception ex)
    {
    }
    if (simCountry == null || simCountry.length() == 0)
    {
      String locale = Locale.getDefault().toString();
      if (locale.equals("ja_JP"))
        simCountry = "jp";
      else if (locale.equals("ko_KR"))
        simCountry = "kr";
      else if (locale.equals("zh_TW"))
        simCountry = "tw";
      else
        simCountry = "99";
    }
    if (simCountry.equalsIgnoreCase("jp"))
      activity.useJapanese = true;

    // Focus is needed for key events, and so for the back handling in dispatchKeyEvent.
    setFocusable(true);
    setFocusableInTouchMode(true);
    requestFocus();
  }

  /**
   * Undoes the constructor's hooks when the activity goes; each is wrapped, as there, since one
   * may never have been registered.
   */
  final void releaseHooks()
  {
    try
    {
      getContext().unregisterReceiver(headsetReceiver);
    }
    catch (Exception ex)
    {
    }
    try
    {
      ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE))
        .listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    }
    catch (Exception ex)
    {
    }
  }

  final public boolean onDown(MotionEvent e)
  {
    // Each gesture callback only forwards to the queue; the return values do not matter because
    // onTouchEvent returns true regardless.
    touchHandler.queueDown(e);
    return false;
  }

  final public boolean onSingleTapUp(MotionEvent e)
  {
    touchHandler.singleTapUp(e);
    return false;
  }

  final public void onLongPress(MotionEvent e)
  {
    touchHandler.longPress(e);
  }

  final public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float dx, float dy)
  {
    touchHandler.queueScroll(e2, dx, dy);
    return false;
  }

  final public void onShowPress(MotionEvent e)
  {
    touchHandler.showPress();
  }

  final public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velX, float velY)
  {
    touchHandler.queueFling(e1, velX, velY);
    return false;
  }

  final public boolean onSingleTapConfirmed(MotionEvent e)
  {
    touchHandler.singleTapConfirmed();
    return false;
  }

  final public boolean onDoubleTap(MotionEvent e)
  {
    touchHandler.doubleTap(e);
    return false;
  }

  final public boolean onDoubleTapEvent(MotionEvent e)
  {
    touchHandler.doubleTapEvent();
    return false;
  }

  final public boolean onTouchEvent(MotionEvent e)
  {
    int numPointers = e.getPointerCount();
    int action = e.getAction();
    // Up events go straight to the queue, and the gesture detector never receives them.
    if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
      touchHandler.queueUp(e);
    else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
    {
      // A new pointer queues one event for every pointer currently down, not only the new one.
      for (int n = 0; n < numPointers; ++n)
      {
        touchHandler.events.add(new TouchEvent(e,
			MotionEvent.ACTION_POINTER_DOWN,
			e.getX(n), e.getY(n)));
      }
    }
    else
      gestureDetector.onTouchEvent(e);
    return true;
  }

  final public void onCompletion(MediaPlayer mp)
  {
    // Compares against both players so the finished one is released and its field cleared.
    if (mp.equals(bgmPlayer))
      stopBgm();
    else if (mp.equals(voicePlayer))
      stopVoice();
  }

  final public void surfaceChanged(SurfaceHolder holder, int format,
								int w, int h)
  {
  }

  final public void surfaceCreated(SurfaceHolder holder)
  {
    // The thread starts only once, so a surface created again later reuses the running loop.
    if (gameThread == null)
    {
      gameThread = new Thread(this);
      gameThread.start();
    }
  }

  final public void surfaceDestroyed(SurfaceHolder holder)
  {
  }

  final public void run()
  {
    InputStream fis = null;
    DataInputStream dis = null;
    try
    {
      // A missing file throws FileNotFoundException, an IOException, so the defaults in saveData
      // are kept; if a later read fails, the fields read before it keep their loaded values.
      fis = activity.openFileInput("save.dat");
      dis = new DataInputStream(fis);
      try
      {
        saveData.soundOff = dis.readInt();
        saveData.winLimit = dis.readInt();
        dis.read(saveData.name, 0, 0x80);
        dis.read(saveData.buffer, 0, 0x200);
        saveData.loginPending = dis.readBoolean();
        saveData.totalWins = dis.readInt();
        saveData.level = dis.readInt();
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
      }
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        if (dis != null)
          dis.close();
      }
      catch (Exception ignored)
      {
      }
      try
      {
        if (fis != null)
          fis.close();
      }
      catch (Exception ignored)
      {
      }
    }

    audioManager =
	(AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    // At most 6 effect streams play at once; the pool is created here, so playSe must not run
    // before the loop starts.
    soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
    seStreamIds[0] = soundPool.load(activity, R.raw.se_00, 1);
    seStreamIds[1] = soundPool.load(activity, R.raw.se_01, 1);
    seStreamIds[2] = soundPool.load(activity, R.raw.se_02, 1);
    seStreamIds[3] = soundPool.load(activity, R.raw.se_03, 1);
    seStreamIds[4] = soundPool.load(activity, R.raw.se_04, 1);
    seStreamIds[5] = soundPool.load(activity, R.raw.se_05, 1);
    seStreamIds[6] = soundPool.load(activity, R.raw.se_06, 1);
    seStreamIds[7] = soundPool.load(activity, R.raw.se_07, 1);
    seStreamIds[8] = soundPool.load(activity, R.raw.se_08, 1);

    screenWidth = getWidth();
    screenHeight = getHeight();

    // Scale the shorter side to 480 pixels

    aspect = 0.f;
    // A 720x1280 view gives aspect 1.778, a 480x853 game area and scale 1.5; 1280x720 gives
    // 853x480 with the same scale.
    if (screenWidth < screenHeight)
    {
      aspect = (float) screenHeight / (float) screenWidth;
      gameWidth = 480;
      gameHeight = (int) (gameWidth * aspect);
      scale = (float) screenWidth / (float) gameWidth;
      landscape = false;
    }
    else
    {
      aspect = (float) screenWidth / (float) screenHeight;
      gameHeight = 480;
      gameWidth = (int) (gameHeight * aspect);
      scale = (float) screenHeight / (float) gameHeight;
      landscape = true;
    }

    // Covers the whole game area, so the loop can detect any tap that dismisses the transition
    // overlay.
    GameView.background = addHitZone(0, 0, gameWidth, gameHeight);
    // The buffer's own bitmap is created, but each frame its canvas is replaced with the surface
    // canvas, so the stage draws straight onto the screen.
    canvasBuffer = new Graphics(gameWidth, gameHeight, Bitmap.Config.RGB_565);
    canvasBuffer.updateTextMetrics();
    canvasBuffer.clearColor = 0xff444444;
    // Default text colour is white
    canvasBuffer.setTextColor(0xffffffff);

    stage = new CardGameScreen();
    stage.loadAssets();
    gameRect.set(0, 0, gameWidth, gameHeight);
    screenRect.set(0, 0, screenWidth, screenHeight);

    paint.setFilterBitmap(false);

    // Loop duration constraint
    try
    {
      frameStart = 0;
      frameEnd = 0;

      while (true)
      {
        // Each frame dispatches the queued touches, then either updates the stage or waits for the
        // overlay to be dismissed, draws, and sleeps out the rest of the 33 ms.
        frameStart = System.currentTimeMillis();
        if (!paused)
        {
          touchHandler.dispatchEvents();

          if (transitioning)
          {
            if (background.isLeftHit() || backPressed)
              transitioning = false;
          }
          else
            stage.update();
          // Cleared every active frame so one press counts once; while paused it stays set until
          // play resumes.
          backPressed = false;

          canvas = holder.lockCanvas();
          // lockCanvas can return null while the surface is unavailable; that frame is then not
          // drawn.
          if (canvas != null)
          {
            // Scaling the surface canvas lets the stage draw in 480-based game units.
            canvas.scale(scale, scale);
            canvasBuffer.canvas = canvas;

            lastFrameTime = frameTime;
            frameTime = System.currentTimeMillis();
            stage.draw(canvasBuffer);
            drawEndTime = System.currentTimeMillis();
            // The overlay is ARGB 0x80 black, about 50% dark, drawn over the finished frame.
            if (transitioning)
              canvas.drawARGB(0x80, 0, 0, 0);

            holder.unlockCanvasAndPost(canvas);
          }
        }

        try
        {
          frameEnd = System.currentTimeMillis();
          // A frame that took 13 ms sleeps 20 ms; one of 33 ms or more, or one measured as 0 ms,
          // does not sleep.
          if (frameEnd > frameStart)
          {
            sleepTime = frameDelay - (frameEnd - frameStart);
            if (sleepTime > 0)
            {
              Thread.sleep(sleepTime);
            }
          }
        }
        catch (Exception eatIt)
        {
        }
      }
    }
    catch (Exception ex)
    {
      // Any exception escaping the loop ends the thread. gameThread stays set, so surfaceCreated
      // does not start it again.
      ex.printStackTrace();
      Log.e("", ex.getClass() + ":" + ex.getMessage()); 
      return;
    }
  }
}
