package com.prilanor.bloxtrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;

import com.badlogic.gamedev.tools.GameActivity;
import com.badlogic.gamedev.tools.GameListener;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * The main activity: loads the settings and the font, creates the screens and runs the one of the
 * current game mode each frame.
 */
public class BloxTrial extends GameActivity implements GameListener {
	enum EGMODE {
		GMODE_MENU, GMODE_GAME, GMODE_HOWTOPLAY, GMODE_GAMEOVER
	}

	static CGameLoop gameLoop;
	static CFont stdFont;
	static SoundPool soundPool;
	static int musicID = 0;
	static float sndtimer = 0;
	static boolean noSound = false;
	static int highscore = 0;
	static int lastHighscore = 0;
	static int comboCounter = 0;
	static String saveFileName = "savegame.xml";
	static boolean currentIsTouched = false;
	static boolean lastIsTouched = false;
	// 1 to 4: the red, yellow, green or blue button; 0: any other touch; -1: no touch
	static int currentTouched = -1;
	static int lastTouched = -1;
	// top of the red, yellow, green and blue button, as CGameLoop.render draws them
	static final int[] colourButtonY = { 20, 130, 240, 350 };

	AlertDialog NewContinueGamebox;
	String marketLink;
	CMenuScreen menuScreen;
	CHowToPlay howToPlay;
	CGameOver gameOver;
	// indexed by EGMODE ordinal
	GameScreen[] screens;
	int gameMode = EGMODE.GMODE_MENU.ordinal();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setGameListener(this);
		soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
		musicID = 0;
		SharedPreferences config = getPreferences(MODE_PRIVATE);
		noSound = config.getBoolean("noSound", false);
		highscore = config.getInt("highscore", 0);
		lastHighscore = config.getInt("lastHighscore", 0);
		marketLink = "market://details?id=" + getPackageName();
		NewContinueGamebox = new AlertDialog.Builder(this)
				.setMessage(R.string.savegame_found)
				.setPositiveButton(R.string.new_game, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SwitchGameMode(EGMODE.GMODE_GAME.ordinal());
					}
				})
				.setNegativeButton(R.string.continue_game, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						gameLoop.loadGame(saveFileName);
					}
				})
				.create();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The game is kept, so that the menu's Play offers to continue it.
		if (gameMode == EGMODE.GMODE_GAME.ordinal()) {
			gameLoop.saveGame(saveFileName);
			stopMusic();
		}
	}

	void saveConfig() {
		getPreferences(MODE_PRIVATE).edit()
				.putBoolean("noSound", noSound)
				.putInt("highscore", highscore)
				.putInt("lastHighscore", lastHighscore)
				.commit();
	}

	void stopMusic() {
		if (musicID != 0) {
			soundPool.stop(musicID);
			musicID = 0;
		}
	}

	int getGameMode() {
		return gameMode;
	}

	void SwitchGameMode(int mode) {
		screens[gameMode].exit();
		if (gameMode == EGMODE.GMODE_GAME.ordinal()) {
			stopMusic();
		}
		if (mode == EGMODE.GMODE_GAMEOVER.ordinal()) {
			lastHighscore = gameLoop.score;
			if (lastHighscore > highscore) {
				highscore = lastHighscore;
			}
			saveConfig();
			// the game is over, so there is nothing to continue
			deleteFile(saveFileName);
		}
		gameMode = mode;
		screens[gameMode].init();
	}

	/**
	 * Called for each new GL surface; textures are lost with the old one.
	 */
	public void setup(GameActivity activity, GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		if (screens == null) {
			CBitMap fontMap = new CBitMap(this);
			fontMap.loadScaledBitMap("font.png");
			try {
				InputStream table = getAssets().open("font.dat");
				stdFont = new CFont(this, fontMap, table);
				table.close();
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
			gameLoop = new CGameLoop(this);
			// a new game starts at level 1 with both bonus signs hidden
			gameLoop.exit();
			menuScreen = new CMenuScreen(this, gameLoop);
			howToPlay = new CHowToPlay(this);
			gameOver = new CGameOver(this, gameLoop);
			screens = new GameScreen[] { menuScreen, gameLoop, howToPlay, gameOver };
			screens[gameMode].init();
		}
		else {
			stdFont.makeReady();
			gameLoop.makeReady();
			menuScreen.makeReady();
			howToPlay.makeReady();
			gameOver.makeReady();
		}
	}

	public void mainLoopIteration(GameActivity activity, GL10 gl) {
		lastIsTouched = currentIsTouched;
		lastTouched = currentTouched;
		currentIsTouched = isTouched();
		currentTouched = -1;
		if (currentIsTouched) {
			currentTouched = 0;
			float buttonX = getViewportWidth() - 105 * posXFactor;
			for (int i = 0; i < colourButtonY.length; i++) {
				float buttonY = colourButtonY[i] * posYFactor;
				if (getTouchX() >= buttonX && getTouchY() >= buttonY
						&& getTouchY() < buttonY + gameLoop.mButtonRedImage.mHeight) {
					currentTouched = i + 1;
					break;
				}
			}
		}
		sndtimer -= getDeltaTime();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glColor4f(1f, 1f, 1f, 1f);
		screens[gameMode].update(getDeltaTime());
		screens[gameMode].render(1f);
	}
}
