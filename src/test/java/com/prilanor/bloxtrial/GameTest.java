/*
 * Plays BloxTrial under Robolectric. Each test opens the activity through Host, taps Play, then
 * sets CGameLoop's fields directly to build a known board and steps frames of 1/60 s. board and
 * place keep Blocks, blockArray and blocksCount in step, because place takes the slot at a
 * column's count. shoot taps a colour button by block type. BloxTrial's statics, CGameLoop.level
 * and GameActivity.random are static, so they carry over when a test leaves and reopens the app.
 */
package com.prilanor.bloxtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.badlogic.gamedev.tools.GameActivity;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class GameTest {
	/**
	 * Type numbers of the blocks. The order differs from the buttons' order from top to bottom
	 * (red, yellow, green, blue in BloxTrial.colourButtonY), which is why BUTTON_Y is indexed by
	 * type: YELLOW = 3 gives 190, which is 60 below the yellow button's top of 130.
	 */
	static final int RED = 0, GREEN = 1, BLUE = 2, YELLOW = 3, SPECIAL = 4, SHOT = 5, BOMB = 10;
	// the middle of each colour button, by type
	static final int[] BUTTON_Y = { 80, 300, 410, 190 };
	static final int GAME = BloxTrial.EGMODE.GMODE_GAME.ordinal();

	Host host;
	/**
	 * Reread after a reopen. A new activity starts with screens null, so its setup builds a new
	 * CGameLoop.
	 */
	CGameLoop game;

	@Before
	public void startGame() {
		// random is static and shared by every spawn, so seeding it makes the spawn columns and
		// types repeat from run to run.
		GameActivity.random.setSeed(7);
		host = new Host().open();
		// Taps the middle of Play on the 854x480 layout. On a fresh install no New/Continue dialog
		// shows, so this goes straight to GMODE_GAME.
		host.tap(255, 300);
		game = BloxTrial.gameLoop;
	}

	/**
	 * Empties the board, puts one block of each type on the floor from column 6 leftward and
	 * holds off new blocks.
	 */
	CBlocks[] board(int... types) {
		for (CBlocks[] slots : game.Blocks)
			for (CBlocks block : slots)
				block.isThere = false;
		Arrays.fill(game.blockArray, 0);
		game.blocksCount = 0;
		game.emittSpeed = 1000;
		game.emmittime = -1000;
		CBlocks[] placed = new CBlocks[types.length];
		// The first type goes to column 6, the next to column 5 and so on, so at most seven types
		// fit. 413 is the y at which a block rests on the floor, as
		// blocksLandOnTheFloorAndStackInTheirColumn checks.
		for (int k = 0; k < types.length; k++)
			placed[k] = place(6 - k, types[k], 413);
		return placed;
	}

	/**
	 * Uses the next free slot of the column, Blocks[blockArray[column]][column], and then bumps
	 * both counts. Example: on an empty column 6 it fills Blocks[0][6] and leaves blockArray[6] at
	 * 1.
	 */
	CBlocks place(int column, int type, float y) {
		CBlocks block = game.Blocks[game.blockArray[column]][column];
		block.column = column;
		block.init(type, new Vector2(57 * column, y), new Vector2(0, 210));
		game.blockArray[column]++;
		game.blocksCount++;
		return block;
	}

	/**
	 * x = 800 lies right of the buttons' left edge, 854 - 105 = 749 at posXFactor 1, so BloxTrial
	 * reads the touch as button type + 1.
	 */
	void shoot(int type) {
		host.tap(800, BUTTON_Y[type]);
	}

	boolean saved() {
		// Looks for savegame.xml among the app's private files, which onPause writes and a game
		// over deletes.
		return Arrays.asList(host.activity.fileList()).contains(BloxTrial.saveFileName);
	}

	@Test
	public void playStartsAtLevelOneWithBlocksFalling() {
		assertEquals(GAME, host.activity.getGameMode());
		assertFalse(host.activity.NewContinueGamebox.isShowing());
		assertEquals(1, CGameLoop.level);
		assertEquals(0, game.score);
		// level + 20 from init and one from the first spawn
		assertEquals(22, game.blocksCount);
		// 0.2 s is 12 frames. That is enough for the lowest block's y to grow.
		float lowest = lowest();
		host.frames(0.2f);
		assertTrue(lowest() > lowest);
	}

	// the greatest y of a block, which grows as they fall
	float lowest() {
		float y = -1000;
		for (CBlocks[] slots : game.Blocks)
			for (CBlocks block : slots)
				if (block.isThere)
					y = Math.max(y, block.realpos.y);
		return y;
	}

	@Test
	public void colourButtonShootsItsColour() {
		// RED sits in column 6 and GREEN in column 5. One correct hit scores 10 and leaves one
		// block.
		CBlocks[] blocks = board(RED, GREEN);
		shoot(RED);
		host.frames(0.5f);
		assertFalse(blocks[0].isThere);
		assertEquals(10, game.score);
		assertEquals(1, game.blocksCount);
		// a wrong colour is used up and adds a block
		shoot(BLUE);
		host.frames(0.5f);
		assertTrue(blocks[1].isThere);
		assertEquals(10, game.score);
		assertEquals(2, game.blocksCount);
		// After 0.5 s no shot is still flying.
		for (CBlocks shot : game.Shots)
			assertFalse(shot.isThere);
	}

	@Test
	public void shotsWaitForTheCooldown() {
		board(RED);
		// There is no ACTION_UP between the two downs, so the touch stays held. currentTouched
		// moves from 1 (red) to 3 (green) one frame later, which BloxTrial reads as a new button
		// 1/60 s after the first shot.
		host.touch(android.view.MotionEvent.ACTION_DOWN, 800, BUTTON_Y[RED]);
		host.frame();
		host.touch(android.view.MotionEvent.ACTION_DOWN, 800, BUTTON_Y[GREEN]);
		host.frame();
		int shots = 0;
		for (CBlocks shot : game.Shots)
			shots += shot.isThere ? 1 : 0;
		assertEquals(1, shots);
	}

	@Test
	public void explosionsEndWithTheirDrops() {
		board(RED, GREEN);
		shoot(RED);
		host.frames(0.2f);
		// The hit's explosion is running 0.2 s after the tap. By 0.7 s it has ended.
		assertTrue(game.explosionEmitter[0].isThere);
		host.frames(0.5f);
		assertFalse(game.explosionEmitter[0].isThere);
	}

	@Test
	public void bonusBarReadiesBombThenSuperShot() {
		board(RED, RED, GREEN);
		// A bar of 350 makes the next hit ready bonusShot 2, which places a bomb.
		game.barWidth = 350;
		shoot(RED);
		host.frames(0.3f);
		assertEquals(2, game.bonusShot);
		// (400, 200) lies left of x = 749, so currentTouched is 0: a touch on the board, which
		// uses the readied bonus.
		host.tap(400, 200);
		int bombs = 0;
		for (CBlocks[] slots : game.Blocks)
			for (CBlocks block : slots)
				if (block.isThere && block.type == BOMB)
					bombs++;
		assertEquals(1, bombs);
		assertEquals(0, game.bonusShot);
		// A bar of 850 readies bonusShot 1 instead, a super shot of type SHOT. Using it empties
		// the bar.
		game.barWidth = 850;
		shoot(RED);
		host.frames(0.3f);
		assertEquals(1, game.bonusShot);
		host.tap(400, 200);
		assertEquals(0, game.bonusShot);
		assertEquals(0, game.barWidth, 0);
		boolean superShot = false;
		for (CBlocks shot : game.Shots)
			superShot |= shot.isThere && shot.type == SHOT;
		assertTrue(superShot);
	}

	@Test
	public void bombIsPaidForOnlyWhenPlaced() {
		board();
		// Every column holds 8 blocks except column 0, which holds 7.
		Arrays.fill(game.blockArray, 8);
		game.blockArray[0] = 7;
		game.barWidth = 500;
		game.bonusShot = 2;
		// only a search started at column 0 finds room; a miss costs nothing but the drain
		int taps = 0;
		// Taps until the bomb lands in column 0 (its count turns 8), with a cap of 40 taps.
		while (game.blockArray[0] == 7 && taps < 40) {
			// Before each tap the bar is still above 400, so a missed placement has not paid for
			// the bomb.
			assertTrue(game.barWidth > 400);
			host.tap(400, 200);
			taps++;
		}
		// With seed 7, at least one placement misses before one succeeds. Paying for the bomb then
		// drops the bar below 100.
		assertTrue(taps > 1);
		assertTrue(game.barWidth < 100);
		assertEquals(0, game.bonusShot);
	}

	void fiveRedMatches() {
		// Five reds fill columns 6 to 2 and a green sits in column 1. The green stops the board
		// from clearing, so no level bonus mixes into the score.
		board(RED, RED, RED, RED, RED, GREEN);
		// Each red hit follows the last by 0.1 s. All five land well within the two-second window.
		for (int i = 0; i < 5; i++) {
			shoot(RED);
			host.frames(0.1f);
		}
		host.frames(0.5f);
	}

	@Test
	public void fiveMatchesWithinTwoSecondsAddThousand() {
		fiveRedMatches();
		// 1050 = 5 hits × 10 + the 1000 combo bonus.
		assertEquals(1050, game.score);
		assertEquals(1, BloxTrial.comboCounter);
	}

	@Test
	public void comboWindowRunsFromItsLastReset() {
		// 2.1 s pass before any hit, so the first hit falls outside the window that began with the
		// game.
		host.frames(2.1f);
		fiveRedMatches();
		// the first hit came after the window and only restarted the count
		assertEquals(50, game.score);
		assertEquals(0, BloxTrial.comboCounter);
	}

	@Test
	public void specialClearsEveryBlockOfItsColour() {
		CBlocks[] blocks = board(SPECIAL, RED, GREEN, BLUE, YELLOW);
		host.frame();
		// The special's colour is read only after one frame has run on the fresh board.
		int colour = blocks[0].bombtype;
		shoot(RED);
		host.frames(0.3f);
		assertFalse(blocks[0].isThere);
		for (int k = 1; k < blocks.length; k++)
			assertEquals(blocks[k].type != colour, blocks[k].isThere);
		assertEquals(20, game.score);
	}

	@Test
	public void bombClearsItsNeighboursWhenItsTimeRunsOut() {
		// The bomb sits in column 5, between RED (6) and GREEN (4). BLUE in column 3 is two
		// columns away.
		CBlocks[] blocks = board(RED, BOMB, GREEN, BLUE);
		// At 4.9 s the bomb is still there. By 5.1 s it has gone off.
		host.frames(4.9f);
		assertTrue(blocks[1].isThere);
		host.frames(0.2f);
		assertFalse(blocks[0].isThere);
		assertFalse(blocks[1].isThere);
		assertFalse(blocks[2].isThere);
		assertTrue(blocks[3].isThere);
	}

	@Test
	public void clearingTheBoardAddsThousandAndTheNextLevel() {
		// The lone red block is the whole board, so hitting it clears the board.
		board(RED);
		shoot(RED);
		host.frames(0.5f);
		assertEquals(2, CGameLoop.level);
		// 1010 = 10 for the hit + 1000 for clearing the board.
		assertEquals(1010, game.score);
		assertEquals(22, game.blocksCount);
	}

	@Test
	public void blocksLandOnTheFloorAndStackInTheirColumn() {
		CBlocks[] blocks = board(RED);
		// Both blocks start at y 0 at 210 px/s, so 2 s carries them 420 px, past the floor's 413.
		CBlocks falling = place(6, GREEN, 0);
		CBlocks beside = place(5, BLUE, 0);
		host.frames(2);
		assertEquals(413, blocks[0].realpos.y, 0);
		// The green block stops one block height, 57, above the red one in column 6: 413 - 57 =
		// 356.
		assertEquals(413 - 57, falling.realpos.y, 0);
		assertEquals(413, beside.realpos.y, 0);
	}

	@Test
	public void fullColumnsRefuseNewBlocks() {
		board();
		// A count of 8 means the column is full, so addBlock finds no room anywhere.
		Arrays.fill(game.blockArray, 8);
		assertFalse(game.addBlock());
		// the search only moves right from its start, so column 6 is always found
		game.blockArray[6] = 7;
		for (int i = 0; i < 20; i++)
			assertEquals(6, game.findRandomBlockFallPosition());
		// and column 0 only from a start at 1; otherwise nothing is placed
		game.blockArray[6] = 8;
		game.blockArray[0] = 7;
		boolean found = false, missed = false;
		for (int i = 0; i < 40; i++) {
			int column = game.findRandomBlockFallPosition();
			found |= column == 0;
			missed |= column == -1;
		}
		assertTrue(found && missed);
	}

	@Test
	public void countdownRunsOnlyAboveFortyFiveBlocks() {
		// The first second lets the countdown settle at its starting 10.
		host.frames(1);
		game.blocksCount = 46;
		host.frames(1);
		// With 46 blocks a second of frames takes endTimer from 10 to below 9.1. Dropping to 45
		// resets it to 10 within one frame.
		assertTrue(game.endTimer < 9.1f);
		game.blocksCount = 45;
		host.frame();
		assertEquals(10, game.endTimer, 0);
	}

	@Test
	public void crowdedBoardEndsTheGameAndKeepsTheScores() {
		// Pausing in GMODE_GAME makes onPause save the game. resume with a new surface stands for
		// returning to the app.
		host.controller.pause().resume();
		host.surface();
		assertTrue(saved());
		game.score = 120;
		// 46 blocks start the ten-second countdown.
		while (game.blocksCount <= 45)
			game.addBlock();
		// At 9.5 s the game still runs. By 10.5 s SwitchGameMode has moved to the game-over
		// screen.
		host.frames(9.5f);
		assertEquals(GAME, host.activity.getGameMode());
		host.frames(1);
		assertEquals(BloxTrial.EGMODE.GMODE_GAMEOVER.ordinal(), host.activity.getGameMode());
		// SwitchGameMode copied the score into lastHighscore, raised highscore, saved both and
		// deleted the save file.
		assertEquals(120, BloxTrial.lastHighscore);
		assertEquals(120, BloxTrial.highscore);
		assertFalse(saved());
		host.tap(400, 200);
		assertEquals(BloxTrial.EGMODE.GMODE_MENU.ordinal(), host.activity.getGameMode());
		// a lower score is the last but not the best
		host.tap(255, 300);
		game.score = 50;
		while (game.blocksCount <= 45)
			game.addBlock();
		// The same 10.5 s end this second game with 50 points.
		host.frames(10.5f);
		host.leave();
		// A new activity reads both scores back from its preferences in onCreate. This shows
		// saveConfig stored them.
		host.open();
		assertEquals(50, BloxTrial.lastHighscore);
		assertEquals(120, BloxTrial.highscore);
	}

	String snapshot() {
		// Writes each block's type and position, each flying shot, the column counts, the bar and
		// the timer into one string. Equal snapshots therefore mean all of these came back from a
		// load.
		StringBuilder state = new StringBuilder();
		for (CBlocks[] slots : game.Blocks)
			for (CBlocks block : slots)
				if (block.isThere)
					state.append(block.type).append('@').append(block.realpos.x).append(',').append(block.realpos.y).append(' ');
		for (CBlocks shot : game.Shots)
			if (shot.isThere)
				state.append("shot ").append(shot.type).append('@').append(shot.realpos.x).append(',').append(shot.realpos.y);
		return state + " columns " + Arrays.toString(game.blockArray) + " bar " + game.barWidth + " timer " + game.endTimer;
	}

	@Test
	public void leftGameIsOfferedAndContinuedOrStartedOver() {
		host.frames(2);
		// Shoots and runs one frame, so a shot is in flight when the game is saved.
		shoot(RED);
		host.frame();
		game.score = 70;
		CGameLoop.level = 3;
		String state = snapshot();
		int blocks = game.blocksCount;
		host.leave();
		assertTrue(saved());
		// On the reopened activity Play finds the save file. It shows the dialog and stays on the
		// menu.
		host.open();
		host.tap(255, 300);
		assertTrue(host.activity.NewContinueGamebox.isShowing());
		assertEquals(BloxTrial.EGMODE.GMODE_MENU.ordinal(), host.activity.getGameMode());
		// BUTTON_NEGATIVE is Continue, which calls loadGame. The mode is GMODE_GAME afterwards.
		host.press(DialogInterface.BUTTON_NEGATIVE);
		game = BloxTrial.gameLoop;
		assertEquals(GAME, host.activity.getGameMode());
		assertEquals(70, game.score);
		assertEquals(3, CGameLoop.level);
		assertEquals(blocks, game.blocksCount);
		assertEquals(state, snapshot());
		host.leave();
		host.open();
		host.tap(255, 300);
		// BUTTON_POSITIVE is New game, which runs SwitchGameMode(GMODE_GAME).
		host.press(DialogInterface.BUTTON_POSITIVE);
		game = BloxTrial.gameLoop;
		assertEquals(GAME, host.activity.getGameMode());
		assertEquals(0, game.score);
		assertEquals(1, CGameLoop.level);
		// 21 = level 1 + 20 from init. No frame has run yet, so the first spawn has not added its
		// block (compare 22 in playStartsAtLevelOneWithBlocksFalling).
		assertEquals(21, game.blocksCount);
	}

	@Test
	public void loadKeepsTheSpawnSpeedsWhenTheSaveLacksThem() throws Exception {
		FileOutputStream save = host.activity.openFileOutput(BloxTrial.saveFileName, 0);
		// The file has no minEmittSpeed and gives -5 for maxEmittSpeed.
		save.write("<SaveGame score=\"30\" level=\"4\" maxEmittSpeed=\"-5\"/>".getBytes());
		save.close();
		int max = game.maxEmittSpeed, min = game.minEmittSpeed;
		game.loadGame(BloxTrial.saveFileName);
		assertEquals(30, game.score);
		assertEquals(4, CGameLoop.level);
		assertEquals(max, game.maxEmittSpeed);
		assertEquals(min, game.minEmittSpeed);
		// min is not 0, so the equality above is not just two zeros matching.
		assertNotEquals(0, min);
		// The loaded game must still run a second of frames without throwing.
		host.frames(1);
	}
}
