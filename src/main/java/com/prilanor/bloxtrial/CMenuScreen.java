/*
 * Runs the main menu screen. The constructor loads the logo, score icons and five buttons, then
 * picks a background and a pixel layout from the device aspect ratio, scaling each reference
 * coordinate by screen width over that layout's reference width. render draws the layout each
 * frame. update turns a new touch into starting or resuming a game, opening help, toggling sound
 * or launching the store link. Sound state and scores are read from static fields on BloxTrial.
 */
package com.prilanor.bloxtrial;

import android.content.Intent;
import android.net.Uri;

import com.badlogic.gamedev.tools.GameActivity;

public class CMenuScreen implements GameScreen 
{
	/**
	 * Host activity, used for loading assets, reading touches, listing private files and starting
	 * activities; cast to BloxTrial where mode switching or the dialog is needed.
	 */
	GameActivity mGame;
	CGameLoop gameLoop;
	CBitMap mBackgroundImage;
	/**
	 * Text anchors for the two score numbers; their positions are set in the constructor from the
	 * icon positions.
	 */
	CDraw highScoreDraw;
	CDraw lastGameDraw;
	CBitMap mGameLogoImage;
	CBitMap mTitleIconBestScoreImage;
	CBitMap mTitleIconLastScoreImage;
	/**
	 * Shown while sound is off; it is also the only sound button that update hit-tests.
	 */
	CButtons buttonSound0;
	CButtons buttonSound1;
	CButtons buttonPlay;
	CButtons buttonHelp;
	CButtons buttonPurchase;
	/**
	 * Layout positions below are already in screen pixels, scaled and truncated to int in the
	 * constructor.
	 */
	int posGameLogoPosX;
	int posGameLogoPosY;
	int posBestScorePosX;
	int posBestScorePosY;
	int posLastScorePosX;
	int posLastScorePosY;

	public CMenuScreen(GameActivity game,CGameLoop gameloop)
	{
		mGame = game;
		gameLoop = gameloop;		
		mBackgroundImage = new CBitMap(mGame);
		highScoreDraw = new CDraw(mGame);
		lastGameDraw = new CDraw(mGame);
		mGameLogoImage = new CBitMap(mGame);
		mTitleIconBestScoreImage = new CBitMap(mGame);
		mTitleIconLastScoreImage = new CBitMap(mGame);

		
		mGameLogoImage.loadScaledBitMap("gameLogo.png");
		mTitleIconBestScoreImage.loadScaledBitMap("titleIconBestscore.png");
		mTitleIconLastScoreImage.loadScaledBitMap("titleIconLastscore.png");
		buttonSound0 = new CButtons(mGame,"buttonSound0.png");
		buttonSound1 = new CButtons(mGame,"buttonSound1.png");
		buttonPlay = new CButtons(mGame,"buttonPlay.png");
		buttonHelp = new CButtons(mGame,"buttonHelp.png");
		buttonPurchase = new CButtons(mGame,"buttonBuy.png");
		
		// Each case scales reference coordinates by widthPixels / reference width. For example, on
		// a 1280-pixel-wide EA854 device the factor is about 1.499, so the logo x becomes
		// (int)(171 * 1.499) = 256.
		switch(GameActivity.aspectRatio)
		{
			case EA854:		
				// The background image is chosen and scaled with the same factor as the buttons,
				// so they stay aligned.
				mBackgroundImage.loadBitMap("854/mainBackground.png",GameActivity.metrics.widthPixels/854.0f);
				// Both sound buttons share one rectangle, so a tap on whichever one is visible
				// lands inside buttonSound0's area.
				buttonSound0.setProperties(563,239, 128, 128,BloxTrial.metrics.widthPixels/854.0f);
				buttonSound1.setProperties(563,239, 128, 128,BloxTrial.metrics.widthPixels/854.0f);
				buttonPurchase.setProperties(688,239, 128, 128,BloxTrial.metrics.widthPixels/854.0f);
				buttonPlay.setProperties(191,239, 128, 128,BloxTrial.metrics.widthPixels/854.0f);
				buttonHelp.setProperties(438,239, 128, 128,BloxTrial.metrics.widthPixels/854.0f);
				posGameLogoPosX = (int)(171f*(BloxTrial.metrics.widthPixels/854.0f));
				posGameLogoPosY = (int)(20f*(BloxTrial.metrics.widthPixels/854.0f));
				posBestScorePosX = (int)(191f*(BloxTrial.metrics.widthPixels/854.0f));
				posBestScorePosY = (int)(375f*(BloxTrial.metrics.widthPixels/854.0f));
				posLastScorePosX = (int)(438f*(BloxTrial.metrics.widthPixels/854.0f));
				posLastScorePosY = (int)(379f*(BloxTrial.metrics.widthPixels/854.0f));
				// Score text is offset from its icon, and the offset is scaled too. For example,
				// on a 720-wide EA480 device (factor 1.5), the best-score icon x is (int)(83 *
				// 1.5) = 124 and the text x is (int)(124 + 78) = 202.
				highScoreDraw.setPos((int)(posBestScorePosX + 70f*(BloxTrial.metrics.widthPixels/854.0f)), (int)(posBestScorePosY + 42f*(BloxTrial.metrics.widthPixels/854.0f)));
				lastGameDraw.setPos((int)(posLastScorePosX + 54f*(BloxTrial.metrics.widthPixels/854.0f)), (int)(posLastScorePosY + 38f*(BloxTrial.metrics.widthPixels/854.0f)));
			break;
			case EA480:		
				mBackgroundImage.loadBitMap("480/mainBackground.png",GameActivity.metrics.widthPixels/480.0f);
				buttonSound0.setProperties(291,165, 128, 128,BloxTrial.metrics.widthPixels/480.0f);
				buttonSound1.setProperties(291,165, 128, 128,BloxTrial.metrics.widthPixels/480.0f);
				buttonPurchase.setProperties(374,165, 128, 128,BloxTrial.metrics.widthPixels/480.0f);
				buttonPlay.setProperties(43,165, 128, 128,BloxTrial.metrics.widthPixels/480.0f);
				buttonHelp.setProperties(208,165, 128, 128,BloxTrial.metrics.widthPixels/480.0f);
				posGameLogoPosX = (int)(77f*(BloxTrial.metrics.widthPixels/480.0f));
				posGameLogoPosY = (int)(18f*(BloxTrial.metrics.widthPixels/480.0f));
				posBestScorePosX = (int)(83f*(BloxTrial.metrics.widthPixels/480.0f));
				posBestScorePosY = (int)(256f*(BloxTrial.metrics.widthPixels/480.0f));
				posLastScorePosX = (int)(248f*(BloxTrial.metrics.widthPixels/480.0f));
				posLastScorePosY = (int)(258f*(BloxTrial.metrics.widthPixels/480.0f));
				highScoreDraw.setPos((int)(posBestScorePosX + 52f*(BloxTrial.metrics.widthPixels/480.0f)), (int)(posBestScorePosY + 28f*(BloxTrial.metrics.widthPixels/480.0f)));
				lastGameDraw.setPos((int)(posLastScorePosX + 41f*(BloxTrial.metrics.widthPixels/480.0f)), (int)(posLastScorePosY + 26f*(BloxTrial.metrics.widthPixels/480.0f)));
			break;
			case EA320:		
				mBackgroundImage.loadBitMap("320/mainBackground.png",GameActivity.metrics.widthPixels/320.0f);
				buttonSound0.setProperties(197,122, 128, 128,BloxTrial.metrics.widthPixels/320.0f);
				buttonSound1.setProperties(197,122, 128, 128,BloxTrial.metrics.widthPixels/320.0f);
				buttonPurchase.setProperties(259,122, 128, 128,BloxTrial.metrics.widthPixels/320.0f);
				buttonPlay.setProperties(11,122, 128, 128,BloxTrial.metrics.widthPixels/320.0f);
				buttonHelp.setProperties(135,122, 128, 128,BloxTrial.metrics.widthPixels/320.0f);
				posGameLogoPosX = (int)(37f*(BloxTrial.metrics.widthPixels/320.0f));
				posGameLogoPosY = (int)(12f*(BloxTrial.metrics.widthPixels/320.0f));
				posBestScorePosX = (int)(41f*(BloxTrial.metrics.widthPixels/320.0f));
				posBestScorePosY = (int)(190f*(BloxTrial.metrics.widthPixels/320.0f));
				posLastScorePosX = (int)(165f*(BloxTrial.metrics.widthPixels/320.0f));
				posLastScorePosY = (int)(191f*(BloxTrial.metrics.widthPixels/320.0f));
				highScoreDraw.setPos((int)(posBestScorePosX + 40f*(BloxTrial.metrics.widthPixels/320.0f)), (int)(posBestScorePosY + 18f*(BloxTrial.metrics.widthPixels/320.0f)));
				lastGameDraw.setPos((int)(posLastScorePosX + 42f*(BloxTrial.metrics.widthPixels/320.0f)), (int)(posLastScorePosY + 16f*(BloxTrial.metrics.widthPixels/320.0f)));
			break;		
			case EA800:
				// EA800 reuses the 854 background file but scales it, and everything else, by
				// width / 800 with its own coordinates.
				mBackgroundImage.loadBitMap("854/mainBackground.png",GameActivity.metrics.widthPixels/800.0f);
				buttonSound0.setProperties(536,239, 128, 128,BloxTrial.metrics.widthPixels/800.0f);
				buttonSound1.setProperties(536,239, 128, 128,BloxTrial.metrics.widthPixels/800.0f);
				buttonPurchase.setProperties(661,239, 128, 128,BloxTrial.metrics.widthPixels/800.0f);
				buttonPlay.setProperties(164,239, 128, 128,BloxTrial.metrics.widthPixels/800.0f);
				buttonHelp.setProperties(411,239, 128, 128,BloxTrial.metrics.widthPixels/800.0f);
				posGameLogoPosX = (int)(154f*(BloxTrial.metrics.widthPixels/800.0f));
				posGameLogoPosY = (int)(20f*(BloxTrial.metrics.widthPixels/800.0f));
				posBestScorePosX = (int)(164f*(BloxTrial.metrics.widthPixels/800.0f));
				posBestScorePosY = (int)(375f*(BloxTrial.metrics.widthPixels/800.0f));
				posLastScorePosX = (int)(411f*(BloxTrial.metrics.widthPixels/800.0f));
				posLastScorePosY = (int)(379f*(BloxTrial.metrics.widthPixels/800.0f));
				highScoreDraw.setPos((int)(posBestScorePosX + 70f*(BloxTrial.metrics.widthPixels/800.0f)), (int)(posBestScorePosY + 42f*(BloxTrial.metrics.widthPixels/800.0f)));
				lastGameDraw.setPos((int)(posLastScorePosX + 54f*(BloxTrial.metrics.widthPixels/800.0f)), (int)(posLastScorePosY + 38f*(BloxTrial.metrics.widthPixels/800.0f)));
			break;
			// Any other aspect ratio falls back to the same layout as EA854.
			default:
				mBackgroundImage.loadBitMap("854/mainBackground.png",GameActivity.metrics.widthPixels/854.0f);
				buttonSound0.setProperties(563,239, 128, 128,BloxTrial.metrics.widthPixels/854.0f);
				buttonSound1.setProperties(563,239, 128, 128,BloxTrial.metrics.widthPixels/854.0f);
				buttonPurchase.setProperties(688,239, 128, 128,BloxTrial.metrics.widthPixels/854.0f);
				buttonPlay.setProperties(191,239, 128, 128,BloxTrial.metrics.widthPixels/854.0f);
				buttonHelp.setProperties(438,239, 128, 128,BloxTrial.metrics.widthPixels/854.0f);
				posGameLogoPosX = (int)(171f*(BloxTrial.metrics.widthPixels/854.0f));
				posGameLogoPosY = (int)(20f*(BloxTrial.metrics.widthPixels/854.0f));
				posBestScorePosX = (int)(191f*(BloxTrial.metrics.widthPixels/854.0f));
				posBestScorePosY = (int)(375f*(BloxTrial.metrics.widthPixels/854.0f));
				posLastScorePosX = (int)(438f*(BloxTrial.metrics.widthPixels/854.0f));
				posLastScorePosY = (int)(379f*(BloxTrial.metrics.widthPixels/854.0f));
				highScoreDraw.setPos((int)(posBestScorePosX + 70f*(BloxTrial.metrics.widthPixels/854.0f)), (int)(posBestScorePosY + 42f*(BloxTrial.metrics.widthPixels/854.0f)));
				lastGameDraw.setPos((int)(posLastScorePosX + 54f*(BloxTrial.metrics.widthPixels/854.0f)), (int)(posLastScorePosY + 38f*(BloxTrial.metrics.widthPixels/854.0f)));
			break;
		}
		
	}
	/**
	 * Calls makeReady on every bitmap and button. The two CDraw text objects are not included.
	 */
	public void makeReady()
	{
		mBackgroundImage.makeReady();
		buttonSound0.makeReady();
		buttonSound1.makeReady();
		buttonPlay.makeReady();
		buttonPurchase.makeReady();
		buttonHelp.makeReady();
		mGameLogoImage.makeReady();
		mTitleIconBestScoreImage.makeReady();
		mTitleIconLastScoreImage.makeReady();
	}	
	/**
	 * Always false; leaving this screen is done through SwitchGameMode in update.
	 */
	public boolean isDone()
	{
		return false;
	}
	public void render(float dt)
	{
		// Draw order is back to front: background, logo, icons, score text, then buttons on top.
		mBackgroundImage.draw(0f,0f);
		mGameLogoImage.draw(posGameLogoPosX,posGameLogoPosY);
		mTitleIconBestScoreImage.draw(posBestScorePosX,posBestScorePosY);
		mTitleIconLastScoreImage.draw(posLastScorePosX,posLastScorePosY);
		// Score text is converted from ints each frame, so a changed score shows on the next
		// render.
		lastGameDraw.drawFont(BloxTrial.stdFont, Integer.toString(BloxTrial.lastHighscore));
		highScoreDraw.drawFont(BloxTrial.stdFont, Integer.toString(BloxTrial.highscore));
		// Exactly one sound button is drawn: buttonSound1 while sound is on, buttonSound0 while it
		// is muted.
		if(!BloxTrial.noSound)
		{
			buttonSound1.draw();
		}
		else
		{
			buttonSound0.draw();
		}
		buttonHelp.draw();
		buttonPlay.draw();
		buttonPurchase.draw();	
	}
	public void init()
	{
	}
	public void exit()
	{
	}
	public void update(float dt)
	{
		// Acts only on the frame when a touch begins (touched now, not touched last frame), so
		// holding a finger down fires a button once.
		if(BloxTrial.currentIsTouched && !BloxTrial.lastIsTouched)
		{
			int tx = mGame.getTouchX();
			int ty = mGame.getTouchY();
			
			// Buttons are tested in a fixed order and only the first hit acts.
			if(buttonPlay.isPointed(tx, ty))
			{
				boolean gameFileFound=false;
				// A save file counts as found only when a private file's name exactly equals
				// saveFileName.
				String files[] = mGame.fileList();
				for(int i=0;i<files.length;i++)
				{
					if(files[i].equals(BloxTrial.saveFileName))
					{
						gameFileFound = true;
						// The continue dialog is shown via runOnUiThread because Android dialogs
						// must be shown on the UI thread.
						mGame.runOnUiThread(new Runnable(){
							public void run()
							{
								((BloxTrial)mGame).NewContinueGamebox.show();
							}
						});
						// Stops at the first match; the dialog is posted once.
						break;
					}
				}
				// With no saved game, a new game starts directly.
				if(!gameFileFound)
					((BloxTrial)mGame).SwitchGameMode(BloxTrial.EGMODE.GMODE_GAME.ordinal());
			}
			else
				if(buttonHelp.isPointed(tx, ty))
				{
					((BloxTrial)mGame).SwitchGameMode(BloxTrial.EGMODE.GMODE_HOWTOPLAY.ordinal());
				}
				else
					if(buttonSound0.isPointed(tx, ty))
					{
						// Flips the mute flag and persists it at once; render picks the matching
						// button image on the next frame.
						if(BloxTrial.noSound)
							BloxTrial.noSound=false;
						else
							BloxTrial.noSound=true;
						((BloxTrial)mGame).saveConfig();
					}
					else
						if(buttonPurchase.isPointed(tx, ty))
						{
							//try to load market app
					        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(((BloxTrial)mGame).marketLink));           
					        // Opens the market link with a generic ACTION_VIEW intent, leaving it
					        // to the system to pick the app that handles the URI.
					        mGame.startActivity(browse);
						}
		}
	}
}
