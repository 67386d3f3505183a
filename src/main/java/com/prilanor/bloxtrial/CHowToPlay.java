/*
 * Shows two instruction images, picked for the screen's aspect class, one after the other. Each
 * new touch advances to the next image, and the touch after the second switches to the menu. init
 * resets to the first image, and makeReady prepares both bitmaps for drawing. The change between
 * images fades out through screenChangeAlpha.
 */
package com.prilanor.bloxtrial;

import com.badlogic.gamedev.tools.GameActivity;

public class CHowToPlay implements GameScreen {
	
	int currentScreen = 0;
	CBitMap howToPlay[];
	float screenChangeAlpha = 0f;
	
	GameActivity mGame;
	
	
	public CHowToPlay (GameActivity game) {
		mGame = game;
		howToPlay = new CBitMap[2];
		
		howToPlay[0] = new CBitMap(mGame);
		howToPlay[1] = new CBitMap(mGame);
		
		// Load appropriate image by Screen Resolution
		switch(GameActivity.aspectRatio) {
			case EA854:
				howToPlay[0].loadBitMap("howtoplay854a.png",GameActivity.metrics.widthPixels / 854f);
				howToPlay[1].loadBitMap("howtoplay854b.png",GameActivity.metrics.widthPixels / 854f);
				break;
			case EA800:
				howToPlay[0].loadBitMap("howtoplay854a.png",GameActivity.metrics.widthPixels / 800f);
				howToPlay[1].loadBitMap("howtoplay854b.png",GameActivity.metrics.widthPixels / 800f);
				break;
			case EA480:
				howToPlay[0].loadBitMap("howtoplay480a.png",GameActivity.metrics.widthPixels / 480f);
				howToPlay[1].loadBitMap("howtoplay480b.png",GameActivity.metrics.widthPixels / 480f);
				break;
			case EA320:
				howToPlay[0].loadBitMap("howtoplaya.png",GameActivity.metrics.widthPixels / 320f);
				howToPlay[1].loadBitMap("howtoplayb.png",GameActivity.metrics.widthPixels / 320f);
				break;
			default:
				howToPlay[0].loadBitMap("howtoplay854a.png",GameActivity.metrics.widthPixels / 854f);
				howToPlay[1].loadBitMap("howtoplay854b.png",GameActivity.metrics.widthPixels / 854f);
				break;
		}
	}
	
	void makeReady() {
		howToPlay[0].makeReady();
		howToPlay[1].makeReady();
	}
	
	@Override
	public void exit() {
	}

	@Override
	public void init() {
		currentScreen = 0;
	}

	@Override
	public boolean isDone() {
		return false;
	}

	@Override
	public void render(float alpha) {
		howToPlay[currentScreen].draw(0,0);
		// During a fade, draws the previous image over the current one, tinted by
		// screenChangeAlpha. The fade only runs while the second image is showing, so the image
		// drawn here is index 0.
		if(screenChangeAlpha > 0) {
			GameActivity.glContext.glColor4f(screenChangeAlpha*alpha, screenChangeAlpha*alpha, screenChangeAlpha*alpha, screenChangeAlpha*alpha);
			howToPlay[currentScreen == 0 ? 2 : currentScreen -1].draw(0, 0);
		}
	}

	@Override
	public void update(float time) {
		// Fades from 1 to 0 over 0.5 units of update time and is clamped at 0.
		if(screenChangeAlpha > 0f)
			screenChangeAlpha = screenChangeAlpha - 2 * time;
		if(screenChangeAlpha < 0)
			screenChangeAlpha = 0f;
		if(!BloxTrial.lastIsTouched && BloxTrial.currentIsTouched) {
			currentScreen++;
			// A touch past the last image clears the fade and returns to the menu; currentScreen
			// stays 1 until init.
			if(currentScreen > 1) {
				currentScreen = 1;
				screenChangeAlpha = 0f;
				((BloxTrial)mGame).SwitchGameMode(BloxTrial.EGMODE.GMODE_MENU.ordinal());
			}
			else
				screenChangeAlpha = 1f;
				
		}
	}
	
}
