/*
 * Game-over screen that shows one image, centred horizontally, and returns to the menu when a new
 * touch starts.
 */
package com.prilanor.bloxtrial;

import com.badlogic.gamedev.tools.GameActivity;

public class CGameOver implements GameScreen {
	
	GameActivity mGame;
	CBitMap bmpGameOverImage;
	Vector2 vGameOverImagePos = new Vector2(0,0);
	CGameLoop gameLoop;
	
	CGameOver (GameActivity game, CGameLoop gameloop) {
		mGame = game;
		gameLoop = gameloop;
		
		bmpGameOverImage = new CBitMap(mGame);
		
		bmpGameOverImage.loadScaledBitMap("gameoverimage.png");
		
		vGameOverImagePos.x = GameActivity.metrics.widthPixels / 2 - bmpGameOverImage.mWidth / 2;
		// Vertical offset 170 scaled by GameActivity.scalefactor.
		vGameOverImagePos.y = 170 * GameActivity.scalefactor;
	}
	
	public void makeReady() {
		bmpGameOverImage.makeReady();
	}
	
	@Override
	public void exit() {
	}

	@Override
	public void init() {
	}

	@Override
	public boolean isDone() {
		return false;
	}

	@Override
	public void render(float alpha) {
		bmpGameOverImage.draw(vGameOverImagePos.x, vGameOverImagePos.y);
	}

	@Override
	public void update(float time) {
		// Reacts only on the frame where a touch begins, so a touch still held from the previous
		// screen does not leave this one at once.
		if(!BloxTrial.lastIsTouched && BloxTrial.currentIsTouched)  {
			((BloxTrial)mGame).SwitchGameMode(BloxTrial.EGMODE.GMODE_MENU.ordinal());
		}
	}

}
