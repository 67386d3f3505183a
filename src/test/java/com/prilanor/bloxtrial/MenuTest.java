/*
 * Checks the menu and the app's life cycle under Robolectric, opening a fresh Host in each test.
 * It covers the button edges, help paging, the sound switch kept in preferences, the market link,
 * textures reloaded on a new surface, and the Play button's place in each screen layout.
 * BloxTrial's statics such as musicID and noSound outlive an activity, so a test can check them
 * after leave and open again.
 */
package com.prilanor.bloxtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.badlogic.gamedev.tools.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class MenuTest {
	static final int MENU = BloxTrial.EGMODE.GMODE_MENU.ordinal();
	static final int GAME = BloxTrial.EGMODE.GMODE_GAME.ordinal();
	static final int HELP = BloxTrial.EGMODE.GMODE_HOWTOPLAY.ordinal();

	@Test
	public void opensOnTheMenuWithTheFontWidthsRead() {
		Host host = new Host().open();
		host.frame();
		assertEquals(MENU, host.activity.getGameMode());
		// DejaVu Sans Bold's advance for '0' in font.dat
		assertEquals(17, BloxTrial.stdFont.charWidth['0']);
	}

	@Test
	public void buttonEdgesDoNotCount() {
		Host host = new Host().open();
		// Play spans 191 to 319 across
		host.tap(191, 300);
		assertEquals(MENU, host.activity.getGameMode());
		host.tap(192, 300);
		assertEquals(GAME, host.activity.getGameMode());
	}

	@Test
	public void helpPagesThroughAndStartsOnPageOneAgain() {
		Host host = new Host().open();
		host.tap(500, 300);
		assertEquals(HELP, host.activity.getGameMode());
		// The second tap turns to page 1. A third tap leaves help for the menu.
		host.tap(500, 300);
		assertEquals(HELP, host.activity.getGameMode());
		assertEquals(1, host.activity.howToPlay.currentScreen);
		host.tap(500, 300);
		assertEquals(MENU, host.activity.getGameMode());
		host.tap(500, 300);
		// Opening help again starts back on page 0.
		assertEquals(0, host.activity.howToPlay.currentScreen);
		host.tap(500, 300);
		assertEquals(HELP, host.activity.getGameMode());
	}

	@Test
	public void soundButtonMutesAndTheChoiceIsKept() {
		Host host = new Host().open();
		host.tap(255, 300);
		// Playing with sound on starts the music. Leaving pauses the game, and onPause stops the
		// music and resets musicID to 0.
		assertNotEquals(0, BloxTrial.musicID);
		host.leave();
		assertEquals(0, BloxTrial.musicID);
		host.open();
		// (620, 300) is the sound button.
		host.tap(620, 300);
		assertTrue(BloxTrial.noSound);
		host.leave();
		host.open();
		assertTrue(BloxTrial.noSound);
		// The left game was saved, so the dialog shows. New starts it with no music because sound
		// is off.
		host.tap(255, 300);
		host.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(GAME, host.activity.getGameMode());
		assertEquals(0, BloxTrial.musicID);
	}

	@Test
	public void buyStartsTheMarketLink() {
		Host host = new Host().open();
		// (750, 300) is the buy button. It starts an ACTION_VIEW intent for marketLink, which is
		// built from the package name.
		host.tap(750, 300);
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.prilanor.bloxtrial", started.getDataString());
	}

	@Test
	public void newSurfaceUploadsTexturesWithoutNewScreens() {
		Host host = new Host().open();
		host.tap(255, 300);
		CGameLoop game = BloxTrial.gameLoop;
		int font = BloxTrial.stdFont.bitMap.texture, button = game.mButtonRedImage.texture;
		// Pausing in the game stops the music.
		host.controller.pause();
		assertEquals(0, BloxTrial.musicID);
		host.controller.resume();
		// setup finds screens already built, so it only calls makeReady. The objects stay the same
		// and the textures get new ids.
		host.surface();
		assertSame(game, BloxTrial.gameLoop);
		assertNotEquals(font, BloxTrial.stdFont.bitMap.texture);
		assertNotEquals(button, game.mButtonRedImage.texture);
		// the game's music starts again with its surface
		assertNotEquals(0, BloxTrial.musicID);
	}

	@Test
	public void eachScreenShapeHasItsOwnMenuLayout() {
		// width, height, and the middle of that layout's Play button
		int[][] shapes = { { 854, 480, 255, 303 }, { 800, 480, 228, 303 }, { 480, 320, 85, 207 }, { 320, 240, 43, 154 } };
		for (int i = 0; i < shapes.length; i++) {
			int[] shape = shapes[i];
			RuntimeEnvironment.setQualifiers("w" + shape[0] + "dp-h" + shape[1] + "dp-land-mdpi");
			Host host = new Host().open();
			assertEquals(GameActivity.EAspectRatio.values()[i], GameActivity.aspectRatio);
			host.tap(shape[2], shape[3]);
			// the game left by the shape before is offered to continue
			host.press(DialogInterface.BUTTON_POSITIVE);
			assertEquals(GAME, host.activity.getGameMode());
			host.leave();
		}
	}
}
