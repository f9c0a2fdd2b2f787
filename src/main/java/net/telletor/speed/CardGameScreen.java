/*
 * Runs the whole card game as one screen with three scenes: a title menu, a match table and a
 * ranking list, chosen by sceneState. loadAssets must run first; it loads every bitmap and lays
 * out the card slots. setScene removes the hit zones of the scene being left before it builds the
 * next one. Each frame, update reads input and advances the current scene, and draw renders it.
 * Within a match, phase steps through dealing, the opening flip, live play, the stuck-pile
 * reshuffle, the result and the ranking submission. Card ids 0 to 51 flow between the draw piles,
 * the hand sprites and the two centre pile markers, and isNeighbour rules on every play.
 */
package net.telletor.speed;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Random;

/**
 * The bitmaps are static fields filled by loadAssets, so they stay null until it has run; every
 * draw path relies on that.
 */
public final class CardGameScreen implements GameScreen {

	static Bitmap cardBitmap;
	private static Bitmap backGreenBitmap;
	private static Bitmap backRedBitmap;
	private static Bitmap titleBitmap;
	private static Bitmap buttonBitmap;
	private static Bitmap wordBitmap;
	private static Bitmap telletorBitmap;
	private static Bitmap facebookBitmap;

	static Bitmap goBitmap;
	static Bitmap winBitmap;
	static Bitmap drawBitmap;
	static Bitmap loseBitmap;
	static Bitmap readyBitmap;
	private static Bitmap nextQuitBitmap;

	private static Bitmap numberSheetLarge;
	private static Bitmap numberSheetSmall;
	/**
	 * Index 0 is the score panel drawn for both players in two-player mode and for the opponent in
	 * single-player mode; index 1 is the player's panel in single-player mode.
	 */
	private static Bitmap[] resultBitmaps = new Bitmap[2];
	private static Bitmap gradationBitmap;

	/**
	 * Index 1 heads the list when the view's mode is 0, index 0 when it is 1.
	 */
	private static Bitmap[] rankingBitmaps = new Bitmap[2];
	private static Bitmap scoreLabel;
	private static Bitmap rankLabel;
	private static Bitmap nameLabel;
	private static Bitmap nationLabel;
	/**
	 * Icons for ranks 1 to 3, looked up with rank - 1.
	 */
	private static Bitmap[] rankBitmaps = new Bitmap[3];

	/**
	 * Keyed by nation code; a row whose nation is not a key falls back to the "99" entry when
	 * drawn.
	 */
	private static HashMap flagBitmaps = new HashMap();
	// nation codes in the order of the flag drawables; "99" stands for any other
	static final String[] FLAG_CODES = { "jp", "kr", "tw", "99" };

	/**
	 * One generator shared by both piles' shuffles, so each round deals differently.
	 */
	static Random random = new Random();

	/**
	 * 1 is the menu, 2 the match and 3 the ranking list. setScene reads the old value to know
	 * which hit zones to remove, and only then stores the new one.
	 */
	private int sceneState = 1;
	/**
	 * Step of the match in update: 1 waits for the dealt sprites, 2 runs the opening animation and
	 * flips a card onto each pile, 3 settles the piles, 4 is live play, 5 the reshuffle animation,
	 * 6 the result animation, 7 the result panel and 8 the ranking request.
	 */
	private int phase = 0;
	/**
	 * While true, update ignores every input in the menu and match scenes. It is set before
	 * dialogs are posted, and this class clears it only in initMenu and when a round is dealt.
	 */
	boolean busy = false;
	/**
	 * 0 shows the rows from the last submission, 1 fetches or reuses the top list, 2 waits on that
	 * request, and 3 shows a scrollable list.
	 */
	private int rankingPhase = 0;

	private HitZone[] menuButtons = new HitZone[4];

	/**
	 * 0 pits the player against SpawnScheduler. 1 is two players sharing the screen, with the top
	 * half's graphics rotated 180 degrees and its own touch zones.
	 */
	private int gameMode = 0;
	/**
	 * Pile index, 0 or 1, that a card slides toward when it matches neither pile. Each side's
	 * value follows the last pile it matched; a round starts with A on 1 and B on 0.
	 */
	private int turnA;
	private int turnB;
	/**
	 * A holds ids 0 to 25 and B holds 26 to 51, shuffled. Cards are drawn from the end of the
	 * array, so the entries from the remaining count upward are already used.
	 */
	private int[] drawPileA;
	private int[] drawPileB;
	/**
	 * Count of undrawn entries; the next card is drawPile[remaining - 1], so a value of 0 means
	 * the pile is exhausted.
	 */
	private int remainingA;
	private int remainingB;
	/**
	 * The two centre piles; cardId is the top card. A reshuffle sets it to 52, and a flip from an
	 * empty draw pile sets it to 53, which isNeighbour lets any card match.
	 */
	private Card[] pileMarkers = new Card[2];
	/**
	 * The player's four hand sprites; slot i sits at slotPositions[i + 2], while cardsB slot i
	 * uses slotPositions[i + 6]. A cardIndex of 52 marks a slot emptied once the draw pile ran
	 * out.
	 */
	private CardSprite[] cardsA = new CardSprite[4];
	private CardSprite[] cardsB = new CardSprite[4];
	/**
	 * 0 and 1 are the centre piles, 2 to 5 the bottom hand row and 6 to 9 the top hand row.
	 */
	private Point[] slotPositions = new Point[10];
	/**
	 * Null in two-player mode; in single-player mode it is ticked once per frame during live play.
	 */
	private SpawnScheduler cpuPlayer;
	/**
	 * 0 is a win for the bottom player, 1 a loss and 2 a draw. It survives into the next round
	 * because cardAnimator.configure receives it.
	 */
	private int lastResult = 0;
	private HitZone[] handButtons = new HitZone[4];
	private HitZone[] opponentButtons = new HitZone[4];
	/**
	 * Created when the result animation ends and read only in phase 7; it is set back to null
	 * whenever scene 2 is left or a new round starts.
	 */
	private BottomBar resultPanel;
	private SpriteAnimation cardAnimator;
	/**
	 * Frames since phase 2 began, used to play the sound on frames 1 and 30.
	 */
	private int frameCounter;

	private RankingManager rankingTable;
	private RankingView rankingView;

	/**
	 * Difficulty handed to SpawnScheduler. It is loaded from the save in initMenu and raised in
	 * memory when the player continues after a single-player win.
	 */
	int level;
	/**
	 * These tallies cover the run since the last visit to the menu; initMenu resets all three.
	 */
	private int winCount;
	private int loseCount;
	private int drawCount;
	/**
	 * Limits the ten-win achievement notice to once per run.
	 */
	private boolean achievementShown;

	/**
	 * Table background, word labels and score panels, rendered once per round in setScene(2) and
	 * drawn first every frame so only the moving parts are redrawn.
	 */
	private Bitmap backBuffer;
	private int screenWidth;
	private int screenHeight;

	LinearLayout levelLayout;
	SeekBar levelBar;
	TextView levelLabel;

	/**
	 * Draws one side's two-digit wins, losses, draws and remaining cards. Each digit is cut from
	 * the sheet at x = digit * glyph width; for wins of 37, the tens digit 3 takes source x 48 and
	 * the units digit 7 takes x 112. Counts above 99 show only their last two digits. The base y
	 * is the top of the 79-pixel panel.
	 */
	private void drawScoreDigits(Graphics gc, int wins, int losses, int draws, int remaining) {
		gc.drawBitmapRect(numberSheetLarge, 245, (screenHeight - 20 - 150 - 10 - 79) + 56, 16, 20,
				(wins / 10 % 10) * 16, 0);
		gc.drawBitmapRect(numberSheetLarge, 261, (screenHeight - 20 - 150 - 10 - 79) + 56, 16, 20, (wins % 10) * 16,
				0);
		gc.drawBitmapRect(numberSheetLarge, 327, (screenHeight - 20 - 150 - 10 - 79) + 56, 16, 20,
				(losses / 10 % 10) * 16, 0);
		gc.drawBitmapRect(numberSheetLarge, 343, (screenHeight - 20 - 150 - 10 - 79) + 56, 16, 20,
				(losses % 10) * 16, 0);
		gc.drawBitmapRect(numberSheetLarge, 419, (screenHeight - 20 - 150 - 10 - 79) + 56, 16, 20,
				(draws / 10 % 10) * 16, 0);
		gc.drawBitmapRect(numberSheetLarge, 435, (screenHeight - 20 - 150 - 10 - 79) + 56, 16, 20,
				(draws % 10) * 16, 0);
		gc.drawBitmapRect(numberSheetSmall, 410, (screenHeight - 20 - 150 - 10 - 79) + 12, 14, 24,
				(remaining / 10 % 10) * 14, 0);
		gc.drawBitmapRect(numberSheetSmall, 424, (screenHeight - 20 - 150 - 10 - 79) + 12, 14, 24,
				(remaining % 10) * 14, 0);
	}

	/**
	 * Makes 200 swaps of two random indices. The two indices can coincide, in which case that step
	 * leaves the pile unchanged.
	 */
	private static void shuffle(int[] pile) {
		for (int i = 0; i < 200; i++) {
			int indexA = random.nextInt(pile.length);
			int indexB = random.nextInt(pile.length);
			int temp = pile[indexA];
			pile[indexA] = pile[indexB];
			pile[indexB] = temp;
		}
	}

	/**
	 * posA is a pile's top card and posB the candidate. The rank is id % 13, so ranks one apart
	 * match and 12 and 0 match across the wrap. For example, 25 (rank 12) and 26 (rank 0) match,
	 * while 5 and 18 (both rank 5) do not. An emptied slot (52) never plays, and a pile showing 53
	 * takes any other card.
	 */
	static boolean isNeighbour(int posA, int posB) {
		if (posB == 52)
			return false;
		if (posA != 53) {
			int rankA = posA % 13;
			int rankB = posB % 13;
			int diff = Math.abs(rankA - rankB);
			return diff == 1 || (rankA == 12 && rankB == 0) || (rankA == 0 && rankB == 12);
		}
		return true;
	}

	/**
	 * With a winLimit of 5, four wins give false and five give true.
	 */
	private static boolean passedWinLimit(int wins) {
		return GameView.saveData.winLimit <= wins;
	}

	/**
	 * Builds the four menu zones, positioned from the screen height; for a height of 800 the rows
	 * start at y 445, 520 and 595, and the sign-in zone at y 296. setScene removes these same four
	 * zones when the menu is left.
	 */
	private void initMenu() {
		menuButtons[0] = GameView.addHitZone(0, screenHeight / 4 * 3 - 45 - 110, 480, 75);
		menuButtons[1] = GameView.addHitZone(0, screenHeight / 4 * 3 - 45 - 35, 480, 75);
		menuButtons[2] = GameView.addHitZone(0, screenHeight / 4 * 3 - 45 + 40, 480, 80);
		menuButtons[3] = GameView.addHitZone(300, screenHeight / 4 - 160 + 256, 180, 80);
		level = GameView.saveData.level;
		winCount = 0;
		loseCount = 0;
		drawCount = 0;
		busy = false;
		achievementShown = false;
		Main.instance.setAdGravity(Gravity.BOTTOM);
		Main.instance.showAd();
		GameView.playLoopSe();
		// A sign-in that failed earlier is reported on reaching the menu.
		if (GameView.saveData.loginPending) {
			Main.instance.showLoginError();
		}
		// The second social sign-in is restored only when both stored token strings are non-empty
		// and it is not already ready, so repeated menu visits do not initialise it again.
		if (Main.instance.twitterToken.length() != 0 && Main.instance.twitterTokenSecret.length() != 0 && !Main.instance.twitterReady) {
			Main.instance.initTwitter();
			Main.instance.loadProfileImage();
		}
	}

	/**
	 * Does not change the scene itself; what follows is up to the posted dialog, which receives
	 * rankingTable.
	 */
	private void askBackToTitle() {
		// set flag to prevent to accept clicks
		busy = true;

		// start the task
		GameView.instance.post(new BackToTitleDialog(rankingTable));
	}

	@Override
	public void loadAssets() {
		// Read before any layout, since the slot positions and menu zones derive from these sizes.
		screenWidth = GameView.instance.gameWidth;
		screenHeight = GameView.instance.gameHeight;
		cardBitmap = GameView.loadBitmap(R.drawable.card);
		backGreenBitmap = GameView.loadBitmap(R.drawable.back_green);
		backRedBitmap = GameView.loadBitmap(R.drawable.back_red);
		titleBitmap = GameView.loadBitmap(R.drawable.title);
		buttonBitmap = GameView.loadBitmap(R.drawable.button_01);
		wordBitmap = GameView.loadBitmap(R.drawable.word_01);
		telletorBitmap = GameView.loadBitmap(R.drawable.telletor);
		facebookBitmap = GameView.loadBitmap(R.drawable.facebook);
		goBitmap = GameView.loadBitmap(R.drawable.go);
		winBitmap = GameView.loadBitmap(R.drawable.win);
		loseBitmap = GameView.loadBitmap(R.drawable.lose);
		drawBitmap = GameView.loadBitmap(R.drawable.draw);
		readyBitmap = GameView.loadBitmap(R.drawable.ready);
		nextQuitBitmap = GameView.loadBitmap(R.drawable.next_quit);
		numberSheetLarge = GameView.loadBitmap(R.drawable.number01);
		numberSheetSmall = GameView.loadBitmap(R.drawable.number02);
		resultBitmaps[0] = GameView.loadBitmap(R.drawable.result);
		resultBitmaps[1] = GameView.loadBitmap(R.drawable.result_02);
		gradationBitmap = GameView.loadBitmap(R.drawable.gradation);
		rankingBitmaps[0] = GameView.loadBitmap(R.drawable.woldranking100);
		rankingBitmaps[1] = GameView.loadBitmap(R.drawable.woldranking01);
		scoreLabel = GameView.loadBitmap(R.drawable.score);
		rankLabel = GameView.loadBitmap(R.drawable.rank);
		nameLabel = GameView.loadBitmap(R.drawable.name);
		nationLabel = GameView.loadBitmap(R.drawable.nation);
		rankBitmaps[0] = GameView.loadBitmap(R.drawable.rank_01);
		rankBitmaps[1] = GameView.loadBitmap(R.drawable.rank_02);
		rankBitmaps[2] = GameView.loadBitmap(R.drawable.rank_03);
		// the flag drawables follow each other in the resource table
		for (int i = 0; i < FLAG_CODES.length; i++) {
			flagBitmaps.put(FLAG_CODES[i], GameView.loadBitmap(R.drawable.flag_jp + i));
		}

		// Pile 0 ends 38 pixels left of centre and pile 1 starts 44 right of it; for a width of
		// 480 that gives x 100 and 284. The y value centres a 150-tall card, e.g. 325 on an
		// 800-high screen.
		slotPositions[0] = new Point(screenWidth / 2 - 38 - 102, (screenHeight - 150) / 2);
		slotPositions[1] = new Point(screenWidth / 2 + 44, (screenHeight - 150) / 2);
		// Hand slots step 110 pixels for 102-wide cards, leaving 8-pixel gaps; the last ends at
		// 456, mirroring the 24-pixel left margin on a 480-wide screen.
		slotPositions[2] = new Point(24, screenHeight - 20 - 150);
		slotPositions[3] = new Point(134, screenHeight - 20 - 150);
		slotPositions[4] = new Point(244, screenHeight - 20 - 150);
		slotPositions[5] = new Point(354, screenHeight - 20 - 150);
		slotPositions[6] = new Point(24, 20);
		slotPositions[7] = new Point(134, 20);
		slotPositions[8] = new Point(244, 20);
		slotPositions[9] = new Point(354, 20);
		// The animator and the ranking objects are created once here and reused by every round and
		// visit.
		cardAnimator = new SpriteAnimation(screenWidth, screenHeight);
		rankingTable = new RankingManager(this);
		rankingView = new RankingView(screenWidth, screenHeight);

		// Builds the menu directly rather than through setScene, because sceneState already starts
		// at 1 and no scene is being left.
		initMenu();
	}

	@Override
	public void setScene(int scene) {
		// Teardown follows the old sceneState. Replaying a round calls setScene(2) while already
		// in scene 2, so its zones are removed before new ones are added rather than piling up.
		switch (sceneState) {
		case 1:
			GameView.removeHitZone(menuButtons[0]);
			GameView.removeHitZone(menuButtons[1]);
			GameView.removeHitZone(menuButtons[2]);
			GameView.removeHitZone(menuButtons[3]);
			break;
		case 2:
			GameView.removeHitZone(handButtons[0]);
			GameView.removeHitZone(handButtons[1]);
			GameView.removeHitZone(handButtons[2]);
			GameView.removeHitZone(handButtons[3]);
			GameView.removeHitZone(opponentButtons[0]);
			GameView.removeHitZone(opponentButtons[1]);
			GameView.removeHitZone(opponentButtons[2]);
			GameView.removeHitZone(opponentButtons[3]);
			cpuPlayer = null;
			if (resultPanel != null) {
				resultPanel.removeButtons();
				resultPanel = null;
			}
			break;
		}
		switch (scene) {
		case 1:
			initMenu();
			break;
		case 2:
			// deal two shuffled piles of 26 cards
			drawPileA = new int[26];
			drawPileB = new int[26];
			remainingA = 26;
			remainingB = 26;
			// Giving each side its own 26 consecutive ids supplies two cards of every rank, since
			// ranks repeat every 13 ids.
			for (int i = 0; i < 26; i++) {
				drawPileA[i] = i;
				drawPileB[i] = i + 26;
			}
			shuffle(drawPileA);
			shuffle(drawPileB);
			handButtons[0] = GameView.addHitZone(slotPositions[2].x, slotPositions[2].y, 102, 150);
			handButtons[1] = GameView.addHitZone(slotPositions[3].x, slotPositions[3].y, 102, 150);
			handButtons[2] = GameView.addHitZone(slotPositions[4].x, slotPositions[4].y, 102, 150);
			handButtons[3] = GameView.addHitZone(slotPositions[5].x, slotPositions[5].y, 102, 150);
			// Two-player mode gets real touch zones over the top row. Single-player mode gets
			// zero-size zones, so the teardown still has entries to remove and the computer
			// opponent receives a full array.
			if (gameMode == 1) {
				opponentButtons[0] = GameView.addHitZone(slotPositions[6].x, slotPositions[6].y, 102, 150);
				opponentButtons[1] = GameView.addHitZone(slotPositions[7].x, slotPositions[7].y, 102, 150);
				opponentButtons[2] = GameView.addHitZone(slotPositions[8].x, slotPositions[8].y, 102, 150);
				opponentButtons[3] = GameView.addHitZone(slotPositions[9].x, slotPositions[9].y, 102, 150);
			} else if (gameMode == 0) {
				opponentButtons[0] = GameView.addHitZone(0, 0, 0, 0);
				opponentButtons[1] = GameView.addHitZone(0, 0, 0, 0);
				opponentButtons[2] = GameView.addHitZone(0, 0, 0, 0);
				opponentButtons[3] = GameView.addHitZone(0, 0, 0, 0);
			}
			pileMarkers[0] = new Card(slotPositions[0].x, slotPositions[0].y);
			pileMarkers[1] = new Card(slotPositions[1].x, slotPositions[1].y);
			cardsA[0] = new CardSprite(slotPositions[2].x, slotPositions[2].y);
			cardsA[1] = new CardSprite(slotPositions[3].x, slotPositions[3].y);
			cardsA[2] = new CardSprite(slotPositions[4].x, slotPositions[4].y);
			cardsA[3] = new CardSprite(slotPositions[5].x, slotPositions[5].y);
			cardsB[0] = new CardSprite(slotPositions[6].x, slotPositions[6].y);
			cardsB[1] = new CardSprite(slotPositions[7].x, slotPositions[7].y);
			cardsB[2] = new CardSprite(slotPositions[8].x, slotPositions[8].y);
			cardsB[3] = new CardSprite(slotPositions[9].x, slotPositions[9].y);
			// Each slot is filled from the end of its pile, leaving 22 undrawn cards per side.
			// Each sprite is given a start point one screen width to the right of its slot.
			for (int i = 0; i < 4; i++) {
				cardsA[i].cardIndex = drawPileA[remainingA - 1];
				cardsA[i].snapBack(slotPositions[i + 2].x + screenWidth, slotPositions[i + 2].y);
				remainingA--;
				cardsB[i].cardIndex = drawPileB[remainingB - 1];
				cardsB[i].snapBack(slotPositions[i + 6].x + screenWidth, slotPositions[i + 6].y);
				remainingB--;
			}
			turnA = 1;
			turnB = 0;
			if (gameMode == 0) {
				cpuPlayer = new SpawnScheduler(level, pileMarkers, cardsB, opponentButtons);
			} else {
				cpuPlayer = null;
			}
			// -1 is the same value phase 3 sets before live play.
			cardAnimator.configure(-1, gameMode, lastResult);
			resultPanel = null;
			phase = 1;
			busy = false;

			// pre-render the static table into the back buffer
			Graphics buffer = new Graphics(screenWidth, screenHeight, Bitmap.Config.RGB_565);
			// The draws are bracketed by batchDepth so that flushBatch runs before the first draw
			// and after the last one, once the depth is back to zero.
			if (buffer.batchDepth == 0) {
				buffer.flushBatch();
			}
			buffer.batchDepth++;
			// The source is cropped vertically by half of 854 minus the screen height; an 800-high
			// screen takes its rows from y 27.
			buffer.drawBitmapRect(backGreenBitmap, 0, 0, screenWidth, screenHeight, 0, (854 - screenHeight) / 2);
			if (gameMode == 0) {
				buffer.drawBitmapRect(wordBitmap, 24, screenHeight - 20 - 150 - 59 - 8, 130, 59, 0, 0);
				buffer.drawBitmapRect(wordBitmap, screenWidth - 187, 178, 163, 59, 0, 118);
			} else if (gameMode == 1) {
				buffer.drawBitmapRect(wordBitmap, 24, screenHeight - 20 - 150 - 59 - 8, 163, 59, 0, 0);
				// The first scale rotates the canvas 180 degrees about the centre and the second
				// undoes it, so the top label is drawn upside down. Source row 59 picks a
				// different label from row 0.
				buffer.canvas.scale(-1, -1, screenWidth / 2, screenHeight / 2);
				buffer.drawBitmapRect(wordBitmap, 24, screenHeight - 20 - 150 - 59 - 8, 163, 59, 0, 59);
				buffer.canvas.scale(-1, -1, screenWidth / 2, screenHeight / 2);
			}
			if (gameMode == 0) {
				// In single-player mode the player gets the 79-high panel and the opponent the
				// 52-high one, rotated into the top half.
				buffer.drawBitmapRect(resultBitmaps[1], 310, screenHeight - 20 - 150 - 10 - 79, 138, 79, 0, 0);
				buffer.canvas.scale(-1, -1, screenWidth / 2, screenHeight / 2);
				buffer.drawBitmapRect(resultBitmaps[0], 205, screenHeight - 20 - 150 - 10 - 52, 275, 52, 0, 0);
				buffer.canvas.scale(-1, -1, screenWidth / 2, screenHeight / 2);
			} else if (gameMode == 1) {
				buffer.drawBitmapRect(resultBitmaps[0], 205, screenHeight - 20 - 150 - 10 - 79, 275, 79, 0, 0);
				buffer.canvas.scale(-1, -1, screenWidth / 2, screenHeight / 2);
				buffer.drawBitmapRect(resultBitmaps[0], 205, screenHeight - 20 - 150 - 10 - 79, 275, 79, 0, 0);
				buffer.canvas.scale(-1, -1, screenWidth / 2, screenHeight / 2);
			}
			if (--buffer.batchDepth <= 0) {
				buffer.flushBatch();
				buffer.batchDepth = 0;
			}
			backBuffer = buffer.bitmap;
			Main.instance.hideAd();
			break;
		case 3:
			// After a submission, the rows it returned are shown at once with no fetch.
			if (rankingPhase == 0) {
				rankingView.setRows(0, rankingTable.lastRows);
				rankingPhase = 3;
			} else if (rankingPhase == 1) {
				// is the cached list available?
				long current = System.currentTimeMillis();
				// The top list is refetched when it has never loaded or is more than 30000 ms old;
				// a list fetched 20 seconds ago is reused.
				if (rankingTable.topRows == null || 30000L < current - rankingTable.lastFetchTime) {
					// fetch the latest ranking
					String name = new String(GameView.saveData.name).trim();
					// trim strips chars up to the space character, including zero chars, so an
					// all-zero name array becomes empty and selects request mode 2.
					if (0 < name.length()) {
						rankingTable.start(GameView.saveData.winLimit, 1);
					} else {
						rankingTable.start(GameView.saveData.winLimit, 2);
					}
					// The cached list, possibly null, is shown while the request runs;
					// rankingPhase 2 replaces it once tick reports completion.
					rankingView.setRows(1, rankingTable.topRows);
					rankingPhase = 2;
				} else {
					rankingView.setRows(1, rankingTable.topRows);
					rankingPhase = 3;
				}
			}
			Main.instance.setAdGravity(Gravity.BOTTOM);
			Main.instance.showAd();
			break;
		}
		// Stored only after the teardown above, which needed the old value.
		sceneState = scene;
		// A collection hint after the old scene's objects were dropped.
		System.gc();
	}

	@Override
	public void draw(Graphics gc) {
		switch (sceneState) {
		case 1:
			// background
			gc.drawBitmapRect(backGreenBitmap, 0, 0, screenWidth, screenHeight, 0,
					(854 - screenHeight) / 2);
			gc.drawBitmapRect(titleBitmap, 0, screenHeight / 4 - 160, 480, 320, 0, 0);
			gc.drawBitmapRect(telletorBitmap, 108, screenHeight - 75 - 20, 264, 17, 0, 0);
			// buttons
			if (menuButtons[0].stage == 1) {
				// Stage 1 and stage 0 select sprite rows stacked in buttonBitmap, at y 0 and 75
				// for this button, 150 and 225 for the next, and 300 and 380 for the ranking
				// button.
				gc.drawBitmapRect(buttonBitmap, 0, screenHeight / 4 * 3 - 45 - 110, 480, 75, 0, 0);
			} else if (menuButtons[0].stage == 0) {
				gc.drawBitmapRect(buttonBitmap, 0, screenHeight / 4 * 3 - 45 - 110, 480, 75, 0, 75);
			}
			if (menuButtons[1].stage == 1) {
				gc.drawBitmapRect(buttonBitmap, 0, screenHeight / 4 * 3 - 45 - 35, 480, 75, 0, 150);
			} else if (menuButtons[1].stage == 0) {
				gc.drawBitmapRect(buttonBitmap, 0, screenHeight / 4 * 3 - 45 - 35, 480, 75, 0, 225);
			}
			// The ranking button is drawn only when a name is set, matching the check in update.
			if (GameView.saveData.name[0] != 0) {
				if (menuButtons[2].stage == 1) {
					gc.drawBitmapRect(buttonBitmap, 0, screenHeight / 4 * 3 - 45 + 40, 480, 80, 0, 300);
				} else if (menuButtons[2].stage == 0) {
					gc.drawBitmapRect(buttonBitmap, 0, screenHeight / 4 * 3 - 45 + 40, 480, 80, 0, 380);
				}
			}
			// sign-in button, or the signed-in picture
			synchronized (Main.instance) {
				// A profile picture replaces the sign-in button, with the first picture taking
				// priority over the second. They are read under Main.instance's lock.
				if (Main.facebookPicture != null) {
					gc.drawBitmapRect(Main.facebookPicture, 365, (screenHeight / 4 - 160 + 256) + 7, 50, 50, 0, 0);
				} else if (Main.twitterPicture != null) {
					gc.drawBitmapRect(Main.twitterPicture, 365, (screenHeight / 4 - 160 + 256) + 7, 50, 50, 0, 0);
				} else if (menuButtons[3].stage == 1) {
					gc.drawBitmapRect(facebookBitmap, 316, screenHeight / 4 - 160 + 256, 148, 80, 0, 0);
				} else if (menuButtons[3].stage == 0) {
					gc.drawBitmapRect(facebookBitmap, 316, screenHeight / 4 - 160 + 256, 148, 80, 0, 80);
				}
			}
			return;
		case 2:
			// The pre-rendered table goes first so that everything below draws over it.
			gc.drawBitmap(backBuffer, 0, 0);

			// digits
			if (gameMode == 0) {
				// In single-player mode the player's wins grow to three digits at 100; for 123 the
				// glyphs 1, 2 and 3 are placed at x 377, 393 and 409.
				int wins = winCount;
				int left = remainingA;
				if (wins < 100) {
					gc.drawBitmapRect(numberSheetLarge, 377, (screenHeight - 20 - 150 - 10 - 79) + 56, 16, 20,
							(wins / 10 % 10) * 16, 0);
					gc.drawBitmapRect(numberSheetLarge, 393, (screenHeight - 20 - 150 - 10 - 79) + 56, 16, 20,
							(wins % 10) * 16, 0);
				} else {
					gc.drawBitmapRect(numberSheetLarge, 377, (screenHeight - 20 - 150 - 10 - 79) + 56, 16, 20,
							(wins / 100 % 10) * 16, 0);
					gc.drawBitmapRect(numberSheetLarge, 393, (screenHeight - 20 - 150 - 10 - 79) + 56, 16, 20,
							(wins / 10 % 10) * 16, 0);
					gc.drawBitmapRect(numberSheetLarge, 409, (screenHeight - 20 - 150 - 10 - 79) + 56, 16, 20,
							(wins % 10) * 16, 0);
				}
				gc.drawBitmapRect(numberSheetSmall, 409, (screenHeight - 20 - 150 - 10 - 79) + 12, 14, 24,
						(left / 10 % 10) * 14, 0);
				gc.drawBitmapRect(numberSheetSmall, 423, (screenHeight - 20 - 150 - 10 - 79) + 12, 14, 24,
						(left % 10) * 14, 0);
				// The opponent's remaining count is drawn under the same 180-degree rotation as
				// its panel, then the canvas is restored.
				gc.canvas.scale(-1, -1, screenWidth / 2, screenHeight / 2);
				int opponentLeft = remainingB;
				gc.drawBitmapRect(numberSheetSmall, 410, (screenHeight - 20 - 150 - 10 - 52) + 12, 14, 24,
						(opponentLeft / 10 % 10) * 14, 0);
				gc.drawBitmapRect(numberSheetSmall, 424, (screenHeight - 20 - 150 - 10 - 52) + 12, 14, 24,
						(opponentLeft % 10) * 14, 0);
				gc.canvas.scale(-1, -1, screenWidth / 2, screenHeight / 2);
			} else if (gameMode == 1) {
				// Both sides use one helper with wins and losses swapped, the second call rotated,
				// so each player reads their own tally.
				drawScoreDigits(gc, winCount, loseCount, drawCount, remainingA);
				gc.canvas.scale(-1, -1, screenWidth / 2, screenHeight / 2);
				drawScoreDigits(gc, loseCount, winCount, drawCount, remainingB);
				gc.canvas.scale(-1, -1, screenWidth / 2, screenHeight / 2);
			}

			// pile marks
			if (pileMarkers[0] != null) {
				pileMarkers[0].draw(gc);
			}
			if (pileMarkers[1] != null) {
				pileMarkers[1].draw(gc);
			}

			// sprites
			for (int index = 0; index < 4; index++) {
				// Hand cards are drawn after the pile markers and before cardAnimator, so the
				// animations sit on top of everything on the table.
				if (cardsA[index] != null) {
					cardsA[index].draw(gc);
				}
				if (cardsB[index] != null) {
					cardsB[index].draw(gc);
				}
			}

			if (cardAnimator != null) {
				cardAnimator.draw(gc);
			}

			// The gradation and buttons shift down by the panel's offset, which update counts
			// toward 0 as the panel rises.
			if (phase == 7 && resultPanel != null) {
				BottomBar panel = resultPanel;
				gc.drawBitmapRect(gradationBitmap, 0, (panel.height - 397) + panel.offset, 480, 397, 0, 0);
				if (panel.enabled) {
					// Stage 1 takes the sprite row at y 95; the left button is cut from column 0
					// and the right one from column 218.
					if (panel.buttons[0].stage == 1) {
						gc.drawBitmapRect(nextQuitBitmap, 24, panel.height - 95 + panel.offset, 217, 95, 0, 95);
					} else {
						gc.drawBitmapRect(nextQuitBitmap, 24, panel.height - 95 + panel.offset, 217, 95, 0, 0);
					}
					if (panel.buttons[1].stage == 1) {
						gc.drawBitmapRect(nextQuitBitmap, 240, panel.height - 95 + panel.offset, 217, 95, 218, 95);
					} else {
						gc.drawBitmapRect(nextQuitBitmap, 240, panel.height - 95 + panel.offset, 217, 95, 218, 0);
					}
				}
			}
			return;
		case 3:
			RankingView view = rankingView;

			// background
			gc.drawBitmapRect(backRedBitmap, 0, 0, view.width, view.height, 0,
					(854 - view.height) / 2);
			// The heading is chosen by the view's mode, as set through setRows.
			if (view.mode == 0) {
				gc.drawBitmap(rankingBitmaps[1], 62, 20);
			} else if (view.mode == 1) {
				gc.drawBitmap(rankingBitmaps[0], 5, 20);
			}
			gc.drawBitmap(rankLabel, 18, 140);
			gc.drawBitmap(nameLabel, 150, 140);
			gc.drawBitmap(scoreLabel, 283, 140);
			gc.drawBitmap(nationLabel, 374, 140);

			// the rows are drawn into an offscreen buffer
			synchronized (view) {
				if (view.rows != null) {
					// The offscreen list is cleared to transparent each frame so that scrolled
					// rows leave no trails.
					view.canvas.bitmap.eraseColor(0x0);

					int index = 0;
					// for every ranking row
					int rankTop = -view.scrollY + 4;
					// Rows are 60 pixels apart, starting at 4 - scrollY, and only those between
					// -48 and listHeight are drawn. With scrollY 130, rows 0 and 1 sit at -126 and
					// -66 and are skipped, while row 2 at -6 is drawn.
					while (index < view.rows.length) {
						// Both the row rank and RankingManager.rank must be decimal integers;
						// Integer.parseInt throws NumberFormatException otherwise.
						int rank = Integer.parseInt(view.rows[index].rank);
						// is the row visible?
						if (-48 <= rankTop && rankTop <= view.listHeight) {
							// The player's own rank takes the first colour, ranks 1 to 3 the next
							// ones, and every other row takes -1.
							if (rank == Integer.parseInt(RankingManager.rank)) {
								view.canvas.setTextColor(0x00ff00);
							} else if (rank == 1) {
								view.canvas.setTextColor(0xffff00);
							} else if (rank == 2) {
								view.canvas.setTextColor(0xadadad);
							} else if (rank == 3) {
								view.canvas.setTextColor(0xdea700);
							} else {
								view.canvas.setTextColor(-1);
							}

							// rank
							if (rank <= 3) {
								// Ranks 1 to 3 use icons instead of text.
								view.canvas.drawBitmap(rankBitmaps[rank - 1], 27, rankTop - 4);
							} else {
								// The text is centred on x 51 using half its measured width; a
								// 30-pixel-wide rank starts at x 36. The score below is centred on
								// x 318 the same way.
								view.canvas.drawText(view.rows[index].rank, (51 - (view.canvas
										.measureText(view.rows[index].rank) >> 1)), rankTop);
							}

							// user name
							view.canvas.drawText(view.rows[index].name, 105, rankTop);

							// score
							view.canvas.drawText(view.rows[index].score, (318 - (view.canvas
									.measureText(view.rows[index].score) >> 1)), rankTop);

							// flag
							Bitmap flagBitmap = (Bitmap) flagBitmaps
									.get(view.rows[index].nation);
							// An unknown nation code falls back to the "99" flag.
							if (flagBitmap == null) {
								flagBitmap = (Bitmap) flagBitmaps.get("99");
							}
							Graphics gc2 = view.canvas;
							// The shared paint is forced opaque, and the flag is drawn straight on
							// the Canvas, so the Graphics offsets are added by hand.
							gc2.bitmapPaint.setAlpha(0xff);
							gc2.canvas.drawBitmap(flagBitmap, 400 + gc2.offsetX, 3 + rankTop + gc2.offsetY, gc2.bitmapPaint);
						}

						index++;
						rankTop += 60;
					}

					// draw the contents of the buffer
					gc.drawBitmap(view.canvas.bitmap, view.left, view.headerHeight);
				}
			}
			return;
		}
	}

	@Override
	public void update() {
		switch (sceneState) {
		case 1:
			// The else-if chain acts on at most one menu input per frame.
			if (!busy) {
				if (menuButtons[0].isLeftHit()) {
					// Two-player mode deals immediately.
					gameMode = 1;
					setScene(2);
				} else if (menuButtons[1].isLeftHit()) {
					gameMode = 0;
					// Single-player mode first goes through a posted level dialog, with busy
					// keeping the menu inert until then.
					busy = true;
					GameView.instance.post(new LevelSelectRunnable(this));
				} else if (menuButtons[2].isLeftHit()) {
					if (GameView.saveData.name[0] != 0) {
						// Coming from the menu, setScene(3) fetches or reuses the top list.
						rankingPhase = 1;
						setScene(3);
					}
				} else if (menuButtons[3].isLeftHit()) // sign-in button pressed?
				{
					// The sign-in choice is offered only when neither social sign-in is active.
					if (!Main.session.isLoggedIn() && !Main.instance.twitterReady) {
						GameView.instance.post(new LoginChoiceRunnable(this));
					}
				} else if (GameView.backPressed) {
					GameView.instance.post(new CloseGameRunnable(this));
				}
			}
			return;
		case 2:
			if (!busy) {
				// Dealing completes when cardsA[0] reports state 0; the other seven sprites are
				// not checked.
				if (phase == 1) {
					// advance the animation
					for (int slot = 0; slot < 4; slot++) {
						cardsA[slot].update();
						cardsB[slot].update();
					}

					// all animation is finished?
					if (cardsA[0].state == 0) {
						cardAnimator.configure(0, gameMode, lastResult);
						frameCounter = 0;
						phase = 2;
					}
				} else if (phase == 2) {
					// Counts frames so the sound plays on frames 1 and 30 of the opening
					// animation.
					frameCounter++;
					if (frameCounter == 1 || frameCounter == 30) {
						GameView.playSe(1);
					}
					boolean done = cardAnimator.update();
					if (done) {
						// The left pile is flipped from the opponent's draw pile and the right one
						// from the player's. An exhausted pile flips 53 instead, which lets any
						// card match.
						if (0 < remainingB) {
							pileMarkers[0].moveTo(drawPileB[remainingB - 1],
									(slotPositions[0].x - 400), slotPositions[0].y);
							remainingB--;
						} else {
							pileMarkers[0].moveTo(53, (slotPositions[0].x - 400),
									slotPositions[0].y);
						}
						if (0 < remainingA) {
							pileMarkers[1].moveTo(drawPileA[remainingA - 1],
									(slotPositions[1].x + 400), slotPositions[1].y);
							remainingA--;
						} else {
							pileMarkers[1].moveTo(53, (slotPositions[1].x + 400),
									slotPositions[1].y);
						}
						cardAnimator.configure(1, gameMode, lastResult);
						GameView.playSe(2);
						phase = 3;
					}
				} else if (phase == 3) {
					// Both pile markers and the animator advance until the animator reports done,
					// then live play begins.
					pileMarkers[0].update();
					pileMarkers[1].update();
					boolean done = cardAnimator.update();
					if (done) {
						cardAnimator.configure(-1, gameMode, lastResult);
						phase = 4;
					}
				} else if (phase == 4) {
					// Live play: the computer ticks, taps launch cards, landed cards resolve, and
					// the round end or a stuck table is detected.
					if (cpuPlayer != null) {
						cpuPlayer.tick();
					}
					// State 3 counts as a card in flight, and each side may have only one in
					// flight.
					boolean movingA = false;
					boolean movingB = false;
					for (int i = 0; i < 4; i++) {
						if (cardsA[i].state == 3)
							movingA = true;
						if (cardsB[i].state == 3)
							movingB = true;
					}
					for (int i = 0; i < 4; i++) {
						// A player's tap tries the right pile first, then the left.
						if (!movingA && handButtons[i].isRightHit()
								&& cardsA[i].state == 0) {
							GameView.playSe(0);
							if (isNeighbour(pileMarkers[1].cardId, cardsA[i].cardIndex)) {
								cardsA[i].slideTo(1, slotPositions[1].x, slotPositions[1].y);
								turnA = 1;
							} else if (isNeighbour(pileMarkers[0].cardId, cardsA[i].cardIndex)) {
								cardsA[i].slideTo(0, slotPositions[0].x, slotPositions[0].y);
								turnA = 0;
							} else {
								// If neither pile matches, the card still slides toward turnA's
								// pile; the landing check below rejects it and sends it home.
								cardsA[i].slideTo(turnA, slotPositions[turnA].x, slotPositions[turnA].y);
							}
							movingA = true;
						}

						// An opponent's tap tries the left pile first, then the right.
						if (!movingB && opponentButtons[i].isRightHit()
								&& cardsB[i].state == 0) {
							GameView.playSe(0);
							if (isNeighbour(pileMarkers[0].cardId, cardsB[i].cardIndex)) {
								cardsB[i].slideTo(0, slotPositions[0].x, slotPositions[0].y);
								turnB = 0;
							} else if (isNeighbour(pileMarkers[1].cardId, cardsB[i].cardIndex)) {
								cardsB[i].slideTo(1, slotPositions[1].x, slotPositions[1].y);
								turnB = 1;
							} else {
								cardsB[i].slideTo(turnB, slotPositions[turnB].x, slotPositions[turnB].y);
							}
							movingB = true;
						}
					}

					// The match is checked again on landing, because the other side may have
					// covered that pile during the slide.
					for (int i = 0; i < 4; i++) {
						cardsA[i].update();
						if (cardsA[i].state == 2) {
							if (isNeighbour(pileMarkers[cardsA[i].lastSlide].cardId, cardsA[i].cardIndex)) {
								GameView.playSe(8);
								pileMarkers[cardsA[i].lastSlide].cardId = cardsA[i].cardIndex;
								// A matched card is replaced from the draw pile, or its slot is
								// marked 52 once the pile is empty.
								if (0 < remainingA) {
									cardsA[i].cardIndex = drawPileA[remainingA - 1];
									remainingA--;
									cardsA[i].snapBack((slotPositions[i + 2].x + screenWidth),
											slotPositions[i + 2].y);
								} else {
									cardsA[i].reset();
									cardsA[i].cardIndex = 52;
								}
							} else {
								cardsA[i].returnToHome();
							}
						}
						cardsB[i].update();
						if (cardsB[i].state == 2) {
							if (isNeighbour(pileMarkers[cardsB[i].lastSlide].cardId, cardsB[i].cardIndex)) {
								GameView.playSe(8);
								pileMarkers[cardsB[i].lastSlide].cardId = cardsB[i].cardIndex;
								if (0 < remainingB) {
									cardsB[i].cardIndex = drawPileB[remainingB - 1];
									remainingB--;
									cardsB[i].snapBack((slotPositions[i + 6].x + screenWidth),
											slotPositions[i + 6].y);
								} else {
									cardsB[i].reset();
									cardsB[i].cardIndex = 52;
								}
							} else {
								cardsB[i].returnToHome();
							}
						}
					}
					// A side wins when its draw pile and all four slots are empty. The player is
					// checked first, so if both empty in the same frame the player wins.
					boolean playerWon;
					boolean cpuWon;
					if (remainingA == 0 && cardsA[0].cardIndex == 52
							&& cardsA[1].cardIndex == 52 && cardsA[2].cardIndex == 52
							&& cardsA[3].cardIndex == 52) {
						playerWon = true;
						cpuWon = false;
					} else if (remainingB == 0 && cardsB[0].cardIndex == 52
							&& cardsB[1].cardIndex == 52 && cardsB[2].cardIndex == 52
							&& cardsB[3].cardIndex == 52) {
						playerWon = false;
						cpuWon = true;
					} else {
						playerWon = false;
						cpuWon = false;
					}
					if (playerWon && !cpuWon) {
						lastResult = 0;
						winCount++;
						// Single-player wins are saved at once. A notice goes out on every
						// hundredth total win, e.g. the 200th.
						if (gameMode == 0) {
							// save the total number of wins
							GameView.saveData.totalWins++;
							// The saved level rises here, while the in-memory level rises
							// separately when the player chooses to continue.
							GameView.saveData.level++;
							GameView.saveGame();

							// send an acievement message to Facebook and Twitter?
							if (GameView.saveData.totalWins % 100 == 0) {
								String message;
								message = Main.instance.getString(R.string.achieve_02_wallmessage_1);
								message += GameView.saveData.totalWins;
								message += Main.instance.getString(R.string.achieve_02_wallmessage_2);
								// send to Facebook
								if (Main.session.isLoggedIn()) {
									Main.instance.publishFeed(message);
								}
								// send to Twitter
								if (Main.instance.twitterReady) {
									Main.instance.startTwitterThread(message);
								}
							}
						}
						cardAnimator.configure(3, gameMode, lastResult);
						phase = 6;
						Main.instance.setAdGravity(Gravity.TOP);
						Main.instance.showAd();
					} else if (!playerWon && cpuWon) {
						lastResult = 1;
						loseCount++;
						cardAnimator.configure(3, gameMode, lastResult);
						phase = 6;
						Main.instance.setAdGravity(Gravity.TOP);
						Main.instance.showAd();
					} else if (playerWon && cpuWon) {
						lastResult = 2;
						drawCount++;
						cardAnimator.configure(4, gameMode, lastResult);
						phase = 6;
						Main.instance.setAdGravity(Gravity.TOP);
						Main.instance.showAd();
					} else {
						// The table counts as stuck only when all eight sprites are idle and none
						// of them can go on either pile.
						boolean shuffle = true;
						for (int i = 0; i < 4; i++) {
							if (cardsA[i].state != 0
									|| cardsB[i].state != 0
									|| isNeighbour(pileMarkers[0].cardId, cardsA[i].cardIndex)
									|| isNeighbour(pileMarkers[1].cardId, cardsA[i].cardIndex)
									|| isNeighbour(pileMarkers[0].cardId, cardsB[i].cardIndex)
									|| isNeighbour(pileMarkers[1].cardId, cardsB[i].cardIndex)) {
								shuffle = false;
								break;
							}
						}
						if (shuffle) {
							// The animator receives both top ids before the markers are cleared to
							// 52. Phase 5 then returns to phase 2, which flips fresh cards from
							// the draw piles.
							cardAnimator.configure(2, pileMarkers[0].cardId,
									pileMarkers[1].cardId);
							pileMarkers[0].cardId = 52;
							pileMarkers[1].cardId = 52;
							GameView.playSe(7);
							phase = 5;
						}
					}
				} else if (phase == 5) {
					// The reshuffle animation plays, then the opening sequence repeats.
					boolean done = cardAnimator.update();
					if (done) {
						cardAnimator.configure(0, gameMode, lastResult);
						frameCounter = 0;
						phase = 2;
					}
				} else if (phase == 6) {
					// The panel gets buttons unless this was a single-player loss or draw, in
					// which case any tap continues.
					boolean done = cardAnimator.update();
					if (done) {
						cardAnimator.configure(5, gameMode, lastResult);
						if (gameMode != 1 && lastResult != 0) {
							resultPanel = new BottomBar(screenWidth, screenHeight, false);
						} else {
							resultPanel = new BottomBar(screenWidth, screenHeight, true);
						}
						phase = 7;

						// play the result sound
						if (lastResult == 0) {
							GameView.playSe(4);
						} else if (lastResult == 1) {
							if (gameMode == 1) {
								GameView.playSe(4);
							} else if (gameMode == 0) {
								GameView.playSe(5);
							}
						} else if (lastResult == 2) {
							GameView.playSe(6);
						}
					}
				} else if (phase == 7) {
					// The result animation keeps running while the panel rises.
					cardAnimator.update();

					// is the panel ready?
					if (resultPanel == null) {
						return;
					}
					// slide up the panel
					BottomBar panel = resultPanel;
					// The panel rises 30 px per frame; input is read only once offset reaches 0, so
					// taps during the slide are ignored.
					panel.offset -= 30;
					if (panel.offset < 0) {
						panel.offset = 0;
					}
					// 0 means no choice yet, 1 means the first button or any tap on a buttonless
					// panel, and 2 means the second button.
					int option = 0;
					if (panel.offset == 0) {
						if (panel.enabled) {
							// check the buttons
							if (panel.buttons[0].isLeftHit()) {
								option = 1;
							} else if (panel.buttons[1].isLeftHit()) {
								option = 2;
							}
						} else {
							// any tap on the screen continues
							if (GameView.background.isTapped()) {
								option = 1;
							}
						}
					}
					if (option != 0) {
						Main.instance.hideAd();
					}

					// has the user made a choice?
					if (option == 1) {
						// Continuing after a single-player win raises the level for the next
						// round.
						if (gameMode == 0 && lastResult == 0) {
							level++;
						}
						// A single-player loss ends the run: the notice is sent once at ten or
						// more wins, then the run is either submitted to the ranking or followed
						// by the title prompt.
						if (gameMode != 1 && lastResult != 0 && lastResult != 2) {
							// send an achievement notice?
							if (!achievementShown) {
								achievementShown = true;
								if (10 <= winCount) {
									String message;
									message = Main.instance.getString(R.string.achieve_01_wallmessage_1);
									message += winCount;
									message += Main.instance.getString(R.string.achieve_01_wallmessage_2);
									// send to Facebook
									if (Main.session.isLoggedIn()) {
										Main.instance.publishFeed(message);
									}
									// send to Twitter
									if (Main.instance.twitterReady) {
										Main.instance.startTwitterThread(message);
									}
								}
							}

							if (passedWinLimit(winCount)) {
								rankingTable.start(winCount, 0);
								phase = 8;
							} else {
								askBackToTitle();
							}
						} else {
							// Wins and two-player results deal a new round. The panel's buttons
							// are removed and the field is cleared first, so setScene finds
							// nothing left to remove.
							resultPanel.removeButtons();
							resultPanel = null;
							setScene(2);
						}
					} else if (option == 2) {
						if (gameMode == 0 && !achievementShown) {
							achievementShown = true;
							if (10 <= winCount) {
								String message;
								message = Main.instance.getString(R.string.achieve_01_wallmessage_1);
								message += winCount;
								message += Main.instance.getString(R.string.achieve_01_wallmessage_2);
								// send to Facebook
								if (Main.session.isLoggedIn()) {
									Main.instance.publishFeed(message);
								}
								// send to Twitter
								if (Main.instance.twitterReady) {
									Main.instance.startTwitterThread(message);
								}
							}
						}
						// Two-player mode and single-player runs below the limit both go to the
						// title prompt.
						if (gameMode == 0 && passedWinLimit(winCount)) {
							rankingTable.start(winCount, 0);
							phase = 8;
						} else {
							askBackToTitle();
						}
					}
				} else if (phase == 8 && rankingTable.tick() == -1) {
					// The ranking request runs until tick returns -1; outcome 0 shows the
					// submitted rows and outcome 1 returns to the menu.
					if (rankingTable.outcome == 0) {
						rankingPhase = 0;
						setScene(3);
					} else if (rankingTable.outcome == 1) {
						setScene(1);
					}
				}
				// Back is honoured in every match phase while not busy.
				if (GameView.backPressed) {
					askBackToTitle();
				}
			}
			return;
		case 3:
			if (rankingPhase == 2) {
				// advance the state machine
				int result = rankingTable.tick();

				// has the request finished?
				if (result == -1) {
					// When tick() returns -1 the request is over; outcome 1 then returns to the
					// menu and outcome 0 shows topRows.
					if (rankingTable.outcome == 1) {
						setScene(1);
					} else if (rankingTable.outcome == 0) {
						rankingView.setRows(1, rankingTable.topRows);
						rankingPhase = 3;
					}
				}
			} else if (rankingPhase == 3) {
				RankingView view = rankingView;
				// receive the touch events
				TouchEvent touchEvent = view.touchQueue.poll();
				// The queued event's y is used as the scroll step, and any non-zero step starts a
				// scroll.
				if (touchEvent != null) {
					view.scrollStep = (int) touchEvent.y;
					if (view.scrollStep != 0) {
						view.scrolling = 1;
					}
				}

				// does the list need to be scrolled?
				if (view.scrolling == 1) {
					// is the user dragging the list?
					if (view.touchQueue.dragging == 1) {
						// During a drag, the list coasts at the average of the last and new steps;
						// for example, 10 and 20 give 15.
						view.scrolling = 2;
						// keep track of scroll speed
						view.scrollStep = (view.lastStep + view.scrollStep) / 2;
					} else {
						// slide the list
						view.scrollY += view.scrollStep;
						// scrollY is kept within 0 to maxScroll.
						if (view.scrollY < 0) {
							view.scrollY = 0;
						} else if (view.scrollY >= view.maxScroll) {
							view.scrollY = view.maxScroll;
						}
						// remember the last scroll step
						view.lastStep = view.scrollStep;
						view.scrollStep = 0;
					}
				} else if (view.scrolling == 2) {
					// reduce the scrolling speed
					view.scrollStep = (int) (view.scrollStep * 0.9);

					// slide the list
					view.scrollY += view.scrollStep;
					// Coasting shrinks the step by a tenth each frame and truncates it toward
					// zero, so 20 runs 18, 16, 14, 12, 10, 9, 8 and on down to 0, where scrolling
					// stays at 2 but the list stops.
					if (view.scrollY < 0) {
						view.scrollY = 0;
					} else if (view.scrollY >= view.maxScroll) {
						view.scrollY = view.maxScroll;
					}
				}

				// Back on the ranking list shows the same title prompt as in a match.
				if (GameView.backPressed) {
					askBackToTitle();
				}
			}
			return;
		}
	}
}
