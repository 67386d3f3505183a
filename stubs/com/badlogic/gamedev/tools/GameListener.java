/*
 * Stand-in for the gamedev tools' GameListener, which no package registry serves: written from
 * this game's calls. GameActivity calls it once for each new GL surface and once a frame.
 */
package com.badlogic.gamedev.tools;

import javax.microedition.khronos.opengles.GL10;

public interface GameListener {
	void setup(GameActivity activity, GL10 gl);

	void mainLoopIteration(GameActivity activity, GL10 gl);
}
