/*
 * Checks rules of single classes: scaling of the font width table, Vector2.Normalize, the edges of
 * collision2D, and a bitmap's crop and scale on a 320x240 screen.
 */
package com.prilanor.bloxtrial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gamedev.tools.GameActivity;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h240dp-land-mdpi")
public class RulesTest {
	@Test
	public void fontWidthsAreScaledAndABadNumberStopsTheTable() {
		// Widths are scaled by scalefactor and truncated: 10 × 1.5 = 15, and 7 × 1.5 = 10.5 gives
		// 10.
		GameActivity.scalefactor = 1.5f;
		String table = "[Char Widths]\r\n0=10\r\n1=7\r\n2=x\r\n3=4\r\n";
		CFont font = new CFont(null, new CBitMap(null), new ByteArrayInputStream(table.getBytes()));
		assertEquals(15, font.charWidth[0]);
		assertEquals(10, font.charWidth[1]);
		// "2=x" is not a number. Reading stops there, so the 3 after it stays 0.
		assertEquals(0, font.charWidth[2]);
		assertEquals(0, font.charWidth[3]);
	}

	@Test
	public void normalizedVectorsKeepTheirDirection() {
		Vector2 v = new Vector2(3, 4).Normalize();
		assertEquals(0.6f, v.x, 1e-6f);
		assertEquals(0.8f, v.y, 1e-6f);
	}

	CBlocks block(float x, float y) {
		CBlocks block = new CBlocks(null, null);
		block.realpos = new Vector2(x, y);
		block.blockSizeX = block.blockSizeY = 57;
		return block;
	}

	@Test
	public void blocksTouchingSideBySideMissButTouchingVerticallyHit() {
		assertFalse(block(0, 0).collision2D(block(57, 0)));
		assertTrue(block(0, 0).collision2D(block(56, 0)));
		assertTrue(block(0, 0).collision2D(block(0, 57)));
		// Boxes 57 apart side by side do not collide, but boxes 57 apart vertically do. At 58
		// vertically they no longer collide.
		assertFalse(block(0, 0).collision2D(block(0, 58)));
	}

	@Test
	public void bitmapsAreCroppedFromTheirOffsetAndScaledToTheScreen() {
		new Host().open();
		CBitMap red = BloxTrial.gameLoop.blockTextures[GameTest.RED];
		// 57x57 from rows 7 to 63 of a 64x64 image, read back from the far edge
		assertArrayEquals(new int[] { 0, 64, 57, -57 }, red.cropRect);
		// drawn at half size on a screen 240 high
		assertEquals(28, red.mWidth);
		assertEquals(57, red.mRealWidth);
	}
}
