/*
 * Runs one screen of a falling-block colour game. Blocks drop into seven columns of a
 * [slot][column] grid, four on-screen buttons fire shots of matching colours, and hits feed the
 * score, combos and a bonus bar. The constructor loads textures and sounds and seeds the board,
 * makeReady prepares textures and may start the music loop, and init resets a level; after that,
 * update and render run each frame. update advances timers, emitters, shots, collisions and block
 * spawning, and on a cleared level adds 1000 points, raises level and calls init again, while
 * render draws everything and also acts on new touches. saveGame and loadGame mirror each other
 * through one XML root named SaveGame, whose attribute names must stay in step between the two.
 */
package com.prilanor.bloxtrial;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.util.Xml;

import com.badlogic.gamedev.tools.GameActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class CGameLoop implements GameScreen {
	GameActivity mactivity;
	/**
	 * Static, so it outlives this object; exit sets it back to 1 and update raises it by one for
	 * each cleared level.
	 */
	public static int level = 1;
	public static float gameTime = 0;
	/**
	 * Used both as the scaled size of block textures and as the horizontal step between columns in
	 * addBlock, so column 3 starts at x = 171.
	 */
	int blockSize = 57;
	int paddleSizeWidth = 57;
	int paddleSizeHeight = 55;
	public int rowCountBlocks = 8;
	public int columnCountBlocks = 7;
	/**
	 * Computed once from the initializers, 8 + 7 = 15, and sizes explosionEmitter; changing
	 * rowCountBlocks or columnCountBlocks later does not change it.
	 */
	int maxBlocks = rowCountBlocks + columnCountBlocks;
	public int shotCount = 5;
	int score = 0;
	/**
	 * Set to 800 by init; update marks the level done once it is 0 or below.
	 */
	int destroyedBlocks = 100;
	boolean levelDone = false;
	/**
	 * Length of blockArray and the number of columns findRandomBlockFallPosition can pick from; it
	 * equals columnCountBlocks at 7.
	 */
	int blockColumnCount = 7;
	/**
	 * Per-column cap: addBlock only drops into a column whose count is below 8, the same as
	 * rowCountBlocks, so a full column uses every slot.
	 */
	int blockColumnHeight = 8;
	/**
	 * Bonus bar: +100 per matching hit and -50 per second in update; crossing 400 grants a bomb
	 * (bonusShot 2) and crossing 900 grants a super shot (bonusShot 1).
	 */
	float barWidth = 0;
	/**
	 * 0 means no bonus, 1 a super shot is ready and 2 a bomb is ready; render reads it when button
	 * 0 is touched.
	 */
	int bonusShot = 0;
	/**
	 * A combo needs maxComboBlocks matching hits before comboTime, which is reset at each combo or
	 * miss, passes maxComboTime seconds.
	 */
	int maxComboBlocks = 5;
	float maxComboTime = 2;
	int comboBlocks = 0;
	float comboTime = 0;
	float backgoundZoomTime;
	Vector2 shotSign = new Vector2(0, 0);
	Vector2 bombSign = new Vector2(0, 0);
	/**
	 * The sign scales also decide visibility: render draws a sign only while its scale is below
	 * 1.5, and exit sets both to 1.5 to hide them.
	 */
	float bombSignScale = 1;
	float shotSignScale = 1;
	/**
	 * Set to 1 on a super-shot hit and cleared at the start of each unpaused update of an
	 * unfinished level.
	 */
	int earthShake = 0;
	/**
	 * emittBlock counts seconds since the last timed spawn; when it exceeds emittSpeed a block is
	 * added and emittSpeed is redrawn from [minEmittSpeed, maxEmittSpeed) milliseconds, converted
	 * to seconds.
	 */
	float emittBlock = 0;
	float emittSpeed;
	int maxEmittSpeed = 5000;
	int minEmittSpeed = 1000;
	/**
	 * endTimer counts down from endTime (10 s) only while more than 45 blocks are counted, goes
	 * back to 10 as soon as the count is 45 or less, and at 0 switches the game to game over.
	 */
	float endTime = 10;
	/**
	 * Jumps to 2 on each whole-second tick of endTimer and decays back to 1 at one unit per
	 * second; render uses endTimerScale - 1 as the alpha of a green overlay, so each tick flashes
	 * and then fades.
	 */
	float endTimerScale = 1;
	public float endTimer = endTime;
	float levelTime = 0;
	int blocksCount;
	float bonusTime = 0;
	boolean playSuperSound = false;
	/**
	 * Scratch vectors: addBlock overwrites both, and the constructor uses tempVector1 for the
	 * player start before its first addBlock call.
	 */
	public Vector2 tempVector1 = new Vector2(0, 0);
	public Vector2 tempVector2 = new Vector2(0, 0);
	public GameActivity mGame;
	public CBitMap mBackgroundImage;
	public CBitMap mButtonBlueImage;
	public CBitMap mButtonRedImage;
	public CBitMap mButtonGreenImage;
	public CBitMap mButtonYellowImage;
	public CBitMap mButtonBlueImagePressed;
	public CBitMap mButtonRedImagePressed;
	public CBitMap mButtonGreenImagePressed;
	public CBitMap mButtonYellowImagePressed;
	public CBitMap particleYellowTexture;
	public CBitMap particleRedTexture;
	public CBitMap particleBlueTexture;
	public CBitMap particleGreenTexture;
	public CBitMap particleBombTexture;
	CBitMap comboSignTexture;
	CBitMap bombSignTexture;
	CBitMap shotSignTexture;
	CBitMap mIconLevel;
	CBitMap mIconScore;
	/**
	 * Indexed by EBlockType ordinal with 11 entries; the EBLOCKTYPE_SPECIAL slot is never filled
	 * in the constructor, which is why makeReady skips it.
	 */
	public CBitMap[] blockTextures;
	/**
	 * Number of blocks dropped into each column; init resets the counts to 0, and they are saved
	 * as blockArray0 to blockArray6.
	 */
	int[] blockArray;
	/**
	 * A slot counts as holding a block only while its isThere flag is true; slots are reused
	 * rather than reallocated.
	 */
	public CBlocks[][] Blocks;
	/**
	 * Fixed pool of five shot objects, reused through their isThere flag.
	 */
	public CBlocks[] Shots;
	CPlayer Player;
	int leftOffSet = 0;
	int volume;
	int pongSnd;
	int nextLevelSnd;
	int gameOverSnd;
	int swingSnd;
	int wrongSnd;
	int hitSnd;
	int shakeSnd;
	int pengSnd;
	int comboSnd;
	int countDownSnd;
	int gameLoopSnd;
	/**
	 * Set by playHitSnd; update plays hitSnd at most once per frame however many hits set the
	 * flag.
	 */
	boolean bplayHitSnd = false;
	public boolean pause = false; // pause the game
	float buttonalpha = 0;
	float scoreDrawTimer = 0;
	float emmittime = 0;
	/**
	 * Ordinals are stored and compared as ints: RED 0, GREEN 1, BLUE 2, YELLOW 3, SPECIAL 4, SHOT
	 * 5, SHOTRED to SHOTYELLOW 6 to 9, BOMB 10, END 11. END sizes blockTextures, so reordering the
	 * constants changes saved games and the cases in getExplosionTexture.
	 */
	enum EBlockType {
		EBLOCKTYPE_RED, EBLOCKTYPE_GREEN,
		EBLOCKTYPE_BLUE, EBLOCKTYPE_YELLOW, EBLOCKTYPE_SPECIAL, EBLOCKTYPE_SHOT,
		EBLOCKTYPE_SHOTRED, EBLOCKTYPE_SHOTGREEN, EBLOCKTYPE_SHOTBLUE,
		EBLOCKTYPE_SHOTYELLOW, EBLOCKTYPE_BOMB,
		EBLOCKTYPE_END
	}
	CDropEmitter[] explosionEmitter;
	CDropEmitter superShotEmitter;
	CDraw scoreDraw;
	CDraw levelDraw;
	CComboScore comboScore;



	public void playHitSnd(){
		bplayHitSnd = true;
	}
	/**
	 * Restores the state that saveGame writes: it switches to game mode first, clears every block
	 * slot, then reads the root's attributes and its Player, Shots and Blocks children. Any
	 * exception is swallowed, so a missing or broken file still leaves game mode set, the slots
	 * cleared and whatever fields were read before the failure.
	 */
	public void loadGame(String filename){
		((BloxTrial)mGame).SwitchGameMode(BloxTrial.EGMODE.GMODE_GAME.ordinal());
		for (int i = 0; i < rowCountBlocks; i++) {
			for (int j = 0; j < columnCountBlocks; j++) {
				Blocks[i][j].isThere = false;
			}
		}
		FileInputStream fstream = null;
		FileInputStream fin;
		try {
			fstream = mGame.openFileInput(filename);
			fin = new FileInputStream(fstream.getFD());
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// refuse DOCTYPE declarations where the parser supports it
			try {
				docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException unsupported) {
			}
			DocumentBuilder docBuilder = docBuilderFactory
					.newDocumentBuilder();
			Document dom;

			dom = docBuilder.parse(fin);
			Element docEle = dom.getDocumentElement();
			levelTime=mGame.parseFloatOfElementAttribute(docEle, "levelTime");
			score=mGame.parseIntegerOfElementAttribute(docEle, "score");
			level=mGame.parseIntegerOfElementAttribute(docEle, "level");
			// Reads blockArray0 to blockArray6, the same names saveGame writes.
			for (int i = 0; i < blockColumnCount; i++) {
				blockArray[i]=mGame.parseIntegerOfElementAttribute(docEle, "blockArray"+i);
			}

			// Every Player element found is loaded into the same Player object, so with several
			// elements the last one wins; saveGame writes exactly one.
			NodeList nl = docEle.getElementsByTagName("Player");
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				NamedNodeMap attribValues = node.getAttributes();
				Player.loadPlayer(attribValues);
			}
			// saveGame writes Shots without an index, so saved shots are refilled from Shots[0] in
			// document order rather than into their former slots.
			NodeList nl2 = docEle.getElementsByTagName("Shots");
			for (int i = 0; i < nl2.getLength(); i++) {
				Node node = nl2.item(i);
				NamedNodeMap attribValues = node.getAttributes();
				Shots[i].loadBlock(attribValues);
			}

			blocksCount=mGame.parseIntegerOfElementAttribute(docEle, "blocksCount");
			destroyedBlocks=mGame.parseIntegerOfElementAttribute(docEle, "destroyedBlocks");
			backgoundZoomTime=mGame.parseFloatOfElementAttribute(docEle, "backgoundZoomTime");
			barWidth=mGame.parseFloatOfElementAttribute(docEle, "barWidth");
			bonusShot=mGame.parseIntegerOfElementAttribute(docEle, "bonusShot");
			comboBlocks=mGame.parseIntegerOfElementAttribute(docEle, "comboBlocks");
			comboTime=mGame.parseFloatOfElementAttribute(docEle, "comboTime");
			shotSign.x=mGame.parseFloatOfElementAttribute(docEle, "shotSignX");
			shotSign.y=mGame.parseFloatOfElementAttribute(docEle, "shotSignY");
			bombSign.x=mGame.parseFloatOfElementAttribute(docEle, "bombSignX");
			bombSign.y=mGame.parseFloatOfElementAttribute(docEle, "bombSignY");
			bombSignScale=mGame.parseFloatOfElementAttribute(docEle, "bombSignScale");
			shotSignScale=mGame.parseFloatOfElementAttribute(docEle, "shotSignScale");
			earthShake=mGame.parseIntegerOfElementAttribute(docEle, "earthShake");
			emittBlock=mGame.parseFloatOfElementAttribute(docEle, "emittBlock");
			emittSpeed=mGame.parseFloatOfElementAttribute(docEle, "emittSpeed");
			
			// keep the current speeds when the saved ones are missing or invalid
			int loadedMax=mGame.parseIntegerOfElementAttribute(docEle, "maxEmittSpeed");
			if(0 >= loadedMax){
				loadedMax=maxEmittSpeed;
			}
			maxEmittSpeed=loadedMax;
			int loadedMin=mGame.parseIntegerOfElementAttribute(docEle, "minEmittSpeed");
			if(0 >= loadedMin){
				loadedMin=minEmittSpeed;
			}
			minEmittSpeed=loadedMin;
			
			endTimer=mGame.parseFloatOfElementAttribute(docEle, "endTimer");
			emmittime=mGame.parseFloatOfElementAttribute(docEle, "emmittime");
			bonusTime=mGame.parseFloatOfElementAttribute(docEle, "bonusTime");
			gameTime=mGame.parseFloatOfElementAttribute(docEle, "gameTime");
			buttonalpha=mGame.parseFloatOfElementAttribute(docEle, "buttonalpha");
			scoreDrawTimer=mGame.parseFloatOfElementAttribute(docEle, "scoreDrawTimer");
			levelDone=mGame.parseBooleanOfElementAttribute(docEle, "levelDone");

			// Each Blocks element names its slot through its i and j attributes, so blocks return
			// to their saved grid positions; slots without an element stay cleared from the loop
			// at the top.
			NodeList nl3 = docEle.getElementsByTagName("Blocks");
			for (int i = 0; i < nl3.getLength(); i++) {
				Node node = nl3.item(i);
				NamedNodeMap attribValues = node.getAttributes();
				Blocks[mGame.parseIntegerOfNamedNodeMapItem(attribValues, "i")][mGame.parseIntegerOfNamedNodeMapItem(attribValues, "j")]
						.loadBlock(attribValues);
			}

			fin.close();
			fstream.close();
		} catch (Exception e) {
		} finally {
			// fin reads through fstream's descriptor; closing fstream releases it after a failure.
			try { if (fstream != null) fstream.close(); } catch (Exception e) { }
		}

	}
	/**
	 * Builds the whole document in memory and only then opens the file, so a serializer failure
	 * leaves any earlier save untouched; failures are printed and otherwise ignored.
	 */
	public void saveGame(String filename){
		//Create a new XmlSerializer
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);

			// All scalar state goes on the root element as attributes, which XmlSerializer only
			// accepts before the first child tag opens; each name must match a read in loadGame.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "SaveGame");
			serializer.attribute("", "levelTime", Float.toString(levelTime));
			serializer.attribute("", "score", Integer.toString(score));
			serializer.attribute("", "level", Integer.toString(level));

			for (int i = 0; i < blockColumnCount; i++) {
				serializer.attribute("", "blockArray"+i, Integer.toString(blockArray[i]));
			}
			serializer.attribute("", "blocksCount", Integer.toString(blocksCount));
			serializer.attribute("", "destroyedBlocks", Integer.toString(destroyedBlocks));
			serializer.attribute("", "backgoundZoomTime", Float.toString(backgoundZoomTime));
			serializer.attribute("", "barWidth", Float.toString(barWidth));
			serializer.attribute("", "bonusShot", Integer.toString(bonusShot));
			serializer.attribute("", "comboBlocks", Integer.toString(comboBlocks));
			serializer.attribute("", "comboTime", Float.toString(comboTime));
			serializer.attribute("", "shotSignX", Float.toString(shotSign.x));
			serializer.attribute("", "shotSignY", Float.toString(shotSign.y));
			serializer.attribute("", "bombSignX", Float.toString(bombSign.x));
			serializer.attribute("", "bombSignY", Float.toString(bombSign.y));
			serializer.attribute("", "bombSignScale", Float.toString(bombSignScale));
			serializer.attribute("", "shotSignScale", Float.toString(shotSignScale));
			serializer.attribute("", "earthShake", Integer.toString(earthShake));
			serializer.attribute("", "emittBlock", Float.toString(emittBlock));
			serializer.attribute("", "emittSpeed", Float.toString(emittSpeed));
			serializer.attribute("", "maxEmittSpeed", Integer.toString(maxEmittSpeed));
			serializer.attribute("", "minEmittSpeed", Integer.toString(minEmittSpeed));
			serializer.attribute("", "endTimer", Float.toString(endTimer));
			serializer.attribute("", "emmittime", Float.toString(emmittime));
			serializer.attribute("", "bonusTime", Float.toString(bonusTime));
			serializer.attribute("", "gameTime", Float.toString(gameTime));
			serializer.attribute("", "buttonalpha", Float.toString(buttonalpha));
			serializer.attribute("", "scoreDrawTimer", Float.toString(scoreDrawTimer));
			serializer.attribute("", "levelDone", Boolean.toString(levelDone));



			// Only present blocks are written, each tagged with its i (slot) and j (column) so
			// loadGame can put it back in place.
			for (int i = 0; i < rowCountBlocks; i++) {
				for (int j = 0; j < columnCountBlocks; j++) {
					if (Blocks[i][j].isThere) {
						serializer.startTag("", "Blocks");
						serializer.attribute("", "i", Integer.toString(i));
						serializer.attribute("", "j", Integer.toString(j));
						Blocks[i][j].saveBlock(serializer);
						serializer.endTag("", "Blocks");
					}
				}
			}
			serializer.startTag("", "Player");
			Player.savePlayer(serializer);
			serializer.endTag("", "Player");

			// Only present shots are written, without their slot index.
			for (int i = 0; i < shotCount; i++) {
				if (Shots[i].isThere) {
					serializer.startTag("", "Shots");
					Shots[i].saveBlock(serializer);
					serializer.endTag("", "Shots");
				}
			}

			serializer.endTag("", "SaveGame");
			serializer.endDocument();
			// MODE_PRIVATE replaces the previous contents of the file.
			FileOutputStream fOut = mGame.openFileOutput(filename, mGame.MODE_PRIVATE);
			try {
				fOut.write(writer.toString().getBytes());
			} finally {
				fOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Loads all textures and sounds, builds the block and shot pools, the player and the emitters,
	 * and drops 30 random blocks; init later clears these and seeds the level. A failure opening
	 * any sound asset is rethrown as a RuntimeException, so construction fails.
	 */
	public CGameLoop(GameActivity game) {
		mGame = game;
		mBackgroundImage = new CBitMap(mGame);
		mButtonBlueImage = new CBitMap(mGame);
		mButtonRedImage = new CBitMap(mGame);
		mButtonGreenImage = new CBitMap(mGame);
		mButtonYellowImage = new CBitMap(mGame);
		mButtonBlueImagePressed = new CBitMap(mGame);
		mButtonRedImagePressed = new CBitMap(mGame);
		mButtonGreenImagePressed = new CBitMap(mGame);
		mButtonYellowImagePressed = new CBitMap(mGame);

		particleYellowTexture = new CBitMap(mGame);
		particleRedTexture = new CBitMap(mGame);
		particleBlueTexture = new CBitMap(mGame);
		particleGreenTexture = new CBitMap(mGame);
		particleBombTexture = new CBitMap(mGame);
		comboSignTexture = new CBitMap(mGame);
		bombSignTexture = new CBitMap(mGame);
		shotSignTexture = new CBitMap(mGame);
		mIconLevel = new CBitMap(mGame);
		mIconScore = new CBitMap(mGame);
		// The background is scaled by screen width divided by a design width: an 854-pixel-wide
		// screen under EA854 gets 1.0, and EA800 loads the 854 image but divides by 800.
		// leftOffSet is set per ratio alongside it.
		switch (GameActivity.aspectRatio) {
		case EA320:
			mBackgroundImage.loadBitMap("background.png",mGame.metrics.widthPixels/320.0f);
			leftOffSet = -50;
			break;
			
		case EA480:
			mBackgroundImage.loadBitMap("background480.png",mGame.metrics.widthPixels/480.0f);
			leftOffSet = 0;
			break;
			
		case EA854:
			mBackgroundImage.loadBitMap("background854.png",mGame.metrics.widthPixels/854.0f);	
			leftOffSet = 35;
			break; 
		case EA800: 
			mBackgroundImage.loadBitMap("background854.png",mGame.metrics.widthPixels/800.0f);
			leftOffSet = 30;
			break; 
		default:
			mBackgroundImage.loadBitMap("background854.png",mGame.metrics.widthPixels/854.0f);
			leftOffSet = 35;
			break;
		}
		blockTextures = new CBitMap[EBlockType.EBLOCKTYPE_END.ordinal()];
		blockTextures[EBlockType.EBLOCKTYPE_BLUE.ordinal()] = new CBitMap(mGame);
		blockTextures[EBlockType.EBLOCKTYPE_BLUE.ordinal()]
				.loadScaledBitMap("blocks/blockblue.png",blockSize,blockSize,0,7);
		blockTextures[EBlockType.EBLOCKTYPE_RED.ordinal()] = new CBitMap(mGame);
		blockTextures[EBlockType.EBLOCKTYPE_RED.ordinal()]
				.loadScaledBitMap("blocks/blockred.png",blockSize,blockSize,0,7);
		blockTextures[EBlockType.EBLOCKTYPE_YELLOW.ordinal()] = new CBitMap(mGame);
		blockTextures[EBlockType.EBLOCKTYPE_YELLOW.ordinal()]
				.loadScaledBitMap("blocks/blockyellow.png",blockSize,blockSize,0,7);
		blockTextures[EBlockType.EBLOCKTYPE_GREEN.ordinal()] = new CBitMap(mGame);
		blockTextures[EBlockType.EBLOCKTYPE_GREEN.ordinal()]
				.loadScaledBitMap("blocks/blockgreen.png",blockSize,blockSize,0,7);
		blockTextures[EBlockType.EBLOCKTYPE_BOMB.ordinal()] = new CBitMap(mGame);
		blockTextures[EBlockType.EBLOCKTYPE_BOMB.ordinal()]
				.loadScaledBitMap("blocks/bomb.png",blockSize,blockSize,0,7);

		blockTextures[EBlockType.EBLOCKTYPE_SHOT.ordinal()] = new CBitMap(mGame);
		blockTextures[EBlockType.EBLOCKTYPE_SHOT.ordinal()]
				.loadScaledBitMap("paddle/paddle.png",57,57,0,7);
		blockTextures[EBlockType.EBLOCKTYPE_SHOTRED.ordinal()] = new CBitMap(mGame);
		blockTextures[EBlockType.EBLOCKTYPE_SHOTRED.ordinal()]
				.loadScaledBitMap("paddle/paddlered.png",57,57,0,7);
		blockTextures[EBlockType.EBLOCKTYPE_SHOTBLUE.ordinal()] = new CBitMap(mGame);
		blockTextures[EBlockType.EBLOCKTYPE_SHOTBLUE.ordinal()]
				.loadScaledBitMap("paddle/paddleblue.png",57,57,0,7);
		blockTextures[EBlockType.EBLOCKTYPE_SHOTGREEN.ordinal()] = new CBitMap(mGame);
		blockTextures[EBlockType.EBLOCKTYPE_SHOTGREEN.ordinal()]
				.loadScaledBitMap("paddle/paddlegreen.png",57,57,0,7);
		blockTextures[EBlockType.EBLOCKTYPE_SHOTYELLOW.ordinal()] = new CBitMap(mGame);
		blockTextures[EBlockType.EBLOCKTYPE_SHOTYELLOW.ordinal()]
				.loadScaledBitMap("paddle/paddleyellow.png",57,57,0,7);


		mButtonBlueImage
		.loadScaledBitMap("buttonblue0.png",103,120,0,8);
		mButtonRedImage
		.loadScaledBitMap("buttonred0.png",103,120,0,8);
		mButtonYellowImage
		.loadScaledBitMap("buttonyellow0.png",103,120,0,8);
		mButtonGreenImage
		.loadScaledBitMap("buttongreen0.png",103,120,0,8);

		mButtonBlueImagePressed
		.loadScaledBitMap("buttonblue1.png",103,120,0,8);
		mButtonRedImagePressed
		.loadScaledBitMap("buttonred1.png",103,120,0,8);
		mButtonYellowImagePressed
		.loadScaledBitMap("buttonyellow1.png",103,120,0,8);
		mButtonGreenImagePressed
		.loadScaledBitMap("buttongreen1.png",103,120,0,8);

		mIconLevel
		.loadScaledBitMap("iconlevel.png",36,24,0,8);
		mIconScore
		.loadScaledBitMap("iconscore.png",31,30,0,2);

		bombSignTexture
		.loadScaledBitMap("bombsign.png",52,52,0,12);
		shotSignTexture
		.loadScaledBitMap("shotsign.png",58,51,0,13);

		// Both signs share the position (420, 200); render shows at most one of them at a time.
		bombSign.x=420;
		bombSign.y=200;

		shotSign.x=420;
		shotSign.y=200;
		
		// blockArray must exist before the addBlock calls further down run.
		blockArray = new int[blockColumnCount];
		// rowCountBlocks slots for each of columnCountBlocks columns, indexed [slot][column].
		Blocks = new CBlocks[rowCountBlocks][columnCountBlocks];
		for (int i = 0; i < rowCountBlocks; i++) {
			for (int j = 0; j < columnCountBlocks; j++) {
				Blocks[i][j] = new CBlocks(this,mGame);
			}
		}
		Shots = new CBlocks[shotCount];
		for (int i = 0; i < shotCount; i++) {
			Shots[i] = new CBlocks(this,mGame);
		}

		// Player start position; addBlock reuses tempVector1 as scratch afterwards.
		tempVector1.x = 500;
		tempVector1.y = 240;

		Player = new CPlayer(tempVector1, this);
		// volume holds the current music stream level and is passed to every play call; makeReady
		// reads it again.
		AudioManager audio = (AudioManager) mGame.getSystemService(Context.AUDIO_SERVICE);
		volume = audio.getStreamVolume( AudioManager.STREAM_MUSIC );
		try {
			AssetFileDescriptor descriptor;
			// /////////////////////////////////////////////////////////////////////////////
			// load audio
			descriptor = mGame.getAssets().openFd(
					"snd/pong.wav");
			// Each asset is opened, handed to soundPool.load with priority 1, and closed; the
			// returned ids are what the play calls in update, render, init and makeReady use.
			pongSnd = BloxTrial.soundPool.load(descriptor, 1);
			descriptor.close();

			descriptor = mGame.getAssets().openFd(
					"snd/nextlevel.wav");
			nextLevelSnd = BloxTrial.soundPool.load(descriptor, 1);
			descriptor.close();

			descriptor = mGame.getAssets().openFd(
					"snd/gameover.wav");
			gameOverSnd = BloxTrial.soundPool.load(descriptor, 1);
			descriptor.close();
			descriptor = mGame.getAssets().openFd(
					"snd/swing.wav");
			swingSnd = BloxTrial.soundPool.load(descriptor, 1);
			descriptor.close();
			
			descriptor = mGame.getAssets().openFd(
					"snd/wrong.wav");
			wrongSnd = BloxTrial.soundPool.load(descriptor, 1);
			descriptor.close();
			
			descriptor = mGame.getAssets().openFd(
					"snd/hit.wav");
			hitSnd = BloxTrial.soundPool.load(descriptor, 1);
			descriptor.close();
			
			descriptor = mGame.getAssets().openFd(
					"snd/supershot.wav");
			shakeSnd = BloxTrial.soundPool.load(descriptor, 1);
			descriptor.close();

			descriptor = mGame.getAssets().openFd(
					"snd/peng.wav");
			pengSnd = BloxTrial.soundPool.load(descriptor, 1);
			descriptor.close();

			descriptor = mGame.getAssets().openFd(
					"snd/combo.wav");
			comboSnd = BloxTrial.soundPool.load(descriptor, 1);
			descriptor.close();


			descriptor = mGame.getAssets().openFd(
					"snd/gamecountdownloop.wav");
			countDownSnd = BloxTrial.soundPool.load(descriptor, 1);
			descriptor.close();
			
			descriptor = mGame.getAssets().openFd(
					"snd/gameloop.wav");
			gameLoopSnd= BloxTrial.soundPool.load(descriptor, 1);
			descriptor.close();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		particleRedTexture.loadScaledBitMap("particle/particlered.png");
		particleBlueTexture.loadScaledBitMap("particle/particleblue.png");
		particleGreenTexture.loadScaledBitMap("particle/particlegreen.png");
		particleYellowTexture.loadScaledBitMap("particle/particleyellow.png");
		particleBombTexture.loadScaledBitMap("particle/particlebomb.png");

		comboSignTexture.loadScaledBitMap("combo.png", 248, 59, 5, 2);

		// maxBlocks (15) explosion emitters, each set to self-destruct; only those whose isThere
		// is set are updated and drawn.
		explosionEmitter = new CDropEmitter[maxBlocks];
		for (int i = 0; i < maxBlocks; i++) {
			explosionEmitter[i] = new CDropEmitter();
			explosionEmitter[i].selfDestruct(true);
		}
		superShotEmitter = new CDropEmitter();

		superShotEmitter.init(mGame,particleRedTexture, new Vector2(0, 0), new Vector2(0, 0),
				new Vector2(0, -100), new Vector2(500, 100), 0.1f, 1.5f, 1.5f);
		
		// Seeds the board with 30 blocks at construction; init clears them and adds its own.
		for (int i = 0; i < 30; i++) {
			addBlock();
		}
		scoreDraw = new CDraw(mGame);
		scoreDraw.setScaledPos(460, 115);
		levelDraw = new CDraw(mGame);
		levelDraw.setScaledPos(460, 172);
		// bonusTime starts at 60 here and is set to 90 by init; update counts it down to 0.
		bonusTime = 60;
		comboScore=new CComboScore(mGame,this);
	}

	/**
	 * Prepares every texture, then restarts the music loop when the game screen is active, sound
	 * is on, nothing is playing and the game is not paused; it plays at half the stream volume,
	 * where init uses the full value.
	 */
	void makeReady() {
		mBackgroundImage.makeReady();
		mButtonBlueImage.makeReady();
		mButtonRedImage.makeReady();
		mButtonGreenImage.makeReady();
		mButtonYellowImage.makeReady();
		mButtonBlueImagePressed.makeReady();
		mButtonRedImagePressed.makeReady();
		mButtonGreenImagePressed.makeReady();
		mButtonYellowImagePressed.makeReady();
		particleYellowTexture.makeReady();
		particleRedTexture.makeReady();
		particleBlueTexture.makeReady();
		particleGreenTexture.makeReady();
		particleBombTexture.makeReady();
		comboSignTexture.makeReady();
		bombSignTexture.makeReady();
		shotSignTexture.makeReady();
		mIconLevel.makeReady();
		mIconScore.makeReady();
		// Loops over ordinals 0 to 10 and skips SPECIAL (4), whose blockTextures entry is null.
		for (int i = 0; i < EBlockType.EBLOCKTYPE_END.ordinal(); i++) {
			if (EBlockType.EBLOCKTYPE_SPECIAL.ordinal() != i) {
				blockTextures[i].makeReady();
			}
		}
		AudioManager audio = (AudioManager) mGame.getSystemService(Context.AUDIO_SERVICE);
		volume = audio.getStreamVolume( AudioManager.STREAM_MUSIC );
		if(((BloxTrial)mGame).getGameMode()==BloxTrial.EGMODE.GMODE_GAME.ordinal()&&!BloxTrial.noSound&&BloxTrial.musicID==0&&!pause){
			BloxTrial.musicID=BloxTrial.soundPool.play(gameLoopSnd, volume/2, volume/2, 100, -1, 1.0f);
		}

	}

	/**
	 * Maps a block type ordinal to a particle texture: 0 red, 1 green, 2 blue, 3 yellow and 10
	 * bomb; any other value, such as SPECIAL (4), gets the red texture.
	 */
	public CBitMap getExplosionTexture(int type) {
		CBitMap texure = particleRedTexture;
		switch (type) {
		case 0:
			texure = particleRedTexture;
			break;
		case 1:
			texure = particleGreenTexture;
			break;
		case 2:
			texure = particleBlueTexture;
			break;
		case 3:
			texure = particleYellowTexture;
			break;
		case 10:
			texure = particleBombTexture;
			break;
		}

		return texure;
	}
	/**
	 * Returns false at the first present block not flagged isShoot whose realpos.y is above 222,
	 * and true otherwise, including on an empty board; update treats true as the level being
	 * cleared.
	 */
	public Boolean checkGameEnd(){
		for (int i = 0; i < rowCountBlocks; i++) {
			for (int j = 0; j < columnCountBlocks; j++) {
				if (Blocks[i][j].isThere&&!Blocks[i][j].isShoot) {

					if (Blocks[i][j].realpos.y>222) {
						return false;
					}
				}
			}
		}
		return true;

	}

	/**
	 * Picks a type: nextInt(20) == 9 gives SPECIAL, a 1 in 20 chance; otherwise nextInt(4) gives
	 * RED, GREEN, BLUE or YELLOW with equal odds.
	 */
	Boolean addBlock() {
		return addBlock(GameActivity.random.nextInt(20)==9?EBlockType.EBLOCKTYPE_SPECIAL.ordinal():GameActivity.random.nextInt(EBlockType.EBLOCKTYPE_YELLOW.ordinal()+1));
	}
	// picks a random start column and walks right to the first column with room left
	int findRandomBlockFallPosition(){
		// randx is 1 to blockColumnCount-1, so 1 to 6 with seven columns. The first column tried
		// is therefore 0 to 5, and column 6 is only reached by falling through.
		int randx = GameActivity.random.nextInt(blockColumnCount-1)+1;
		// A case whose column holds blockColumnHeight blocks falls into the next case, so the
		// search only moves right from the start and never wraps. -1 comes back when every column
		// from the start onward is full, even if a column to its left still has room.
		switch (randx) {
		// Example: randx 3 with blockArray[2] at 8 and blockArray[3] at 5 falls through into case
		// 4 and returns 3.
		case 1:
			if (blockArray[0]<blockColumnHeight) {
				return 0;
			}
			else if ((randx == 2)){
				break;
			}
		case 2:
			if (blockArray[1]<blockColumnHeight) {
				return 1;
			}
			else if ((randx == 3)){
				break;
			}
		case 3:
			if (blockArray[2]<blockColumnHeight) {
				return 2;
			}
			else if ((randx == 4)){
				break;
			}
		case 4:
			if (blockArray[3]<blockColumnHeight) {
				return 3;
			}
			else if ((randx == 5)){
				break;
			}
		case 5:
			if (blockArray[4]<blockColumnHeight) {
				return 4;
			}
			else if ((randx == 6)){
				break;
			}
		case 6:
			if (blockArray[5]<blockColumnHeight) {
				return 5;
			}
			else if ((randx == 7)){
				break;
			}
		case 7:
			if (blockArray[6]<blockColumnHeight) {
				return 6;
			}
			else if ((randx == 1)){
				break;
			}
		}
		return -1;
	}


	/**
	 * Drops one block of type itype into a column with room. blockArray holds one count per column
	 * (blockColumnCount entries for columnCountBlocks columns), and a column takes blocks only
	 * while its count is below blockColumnHeight.
	 */
	Boolean addBlock(int itype) {
		// Returns false without touching the board when every column already holds
		// blockColumnHeight blocks.
		Boolean alldone=true;
		for (int i = 0; i < blockColumnCount; i++) {
			if (blockArray[i] < blockColumnHeight) {
				alldone=false;
				break;
			}
		}
		if (alldone) {
			return false;
		}
		// A result of -1 skips placement and returns false, as a board with every column full
		// does.
		int column = findRandomBlockFallPosition();
		if(column>-1){
			// blocksCount feeds the countdown in update, which only runs above 45, and the green
			// flash in render.
			blockArray[column] += 1;
			blocksCount++;
			// Start position is x = 57 * column at y = 0, so column 4 gives x 228; tempVector2 (0,
			// 210) is passed to init as its second vector.
			tempVector1.x = blockSize * column;
			tempVector1.y = 0;
			tempVector2.x = 0;
			tempVector2.y = 210;
			// Uses the lowest-numbered free slot in the chosen column.
			for (int i = 0; i < rowCountBlocks; i++) {
				if (!Blocks[i][column].isThere) {
					Blocks[i][column].column = column;
					Blocks[i][column].init(itype, tempVector1, tempVector2);
					break;
				}
			}
		}


		return column>-1;
	}

	/**
	 * Always returns false, so this screen never reports itself finished.
	 */
	@Override
	public boolean isDone() {
		return false;
	}

	@Override
	public void init() {
		// init starts music only with sound on and nothing playing, so the loop is neither
		// restarted nor doubled.
		if(BloxTrial.musicID==0&&!BloxTrial.noSound){
			BloxTrial.musicID=BloxTrial.soundPool.play(gameLoopSnd, volume, volume, 100, -1, 1f);
		}
		// Resets per-level state; score and gameTime are only zeroed on level 1, so they
		// accumulate across levels.
		levelDone = false;
		blocksCount = 0;
		endTimer = endTime;
		endTimerScale = 1;
		comboScore.reset();
		BloxTrial.comboCounter=0;
		comboTime=0;
		comboBlocks=0;
		for (int i = 0; i < rowCountBlocks; i++) {
			for (int j = 0; j < columnCountBlocks; j++) {
				Blocks[i][j].isThere = false;
			}
		}
		for (int i = 0; i < blockColumnCount; i++) {
			blockArray[i] = 0;
		}
		for (int j = 0; j < shotCount; j++) {
			Shots[j].isThere = false;
		}
		// Seeds level + 20 blocks, capped at 30: level 4 gets 24, and level 10 and above get 30.
		int blxs=level+20;
		if(blxs>30)blxs=30;
		for (int j = 0; j < blxs; j++) {
			addBlock();
		}
		// Spawn-delay bounds in milliseconds shrink with level: level 1 gives 975 and 4825, level
		// 20 gives 500 and 1500, and at level 30 max starts at -250. The second Clamp takes
		// minEmittSpeed + 1 as its lower bound, which keeps maxEmittSpeed - minEmittSpeed positive
		// for nextInt in update.
		minEmittSpeed=1000-level*25;
		maxEmittSpeed=5000-level*175;
		minEmittSpeed=(int)MathHelper.Clamp(minEmittSpeed, 100, 1000);
		maxEmittSpeed=(int)MathHelper.Clamp(maxEmittSpeed, minEmittSpeed+1, 5000);
		destroyedBlocks=800;
		bonusTime = 90;
		backgoundZoomTime = 0;
		levelTime = 0;
		if (level == 1) {
			score = 0;
			gameTime = 0;
		}
	}

	/**
	 * Leaving the screen resets level, empties the bonus bar and hides both signs by setting their
	 * scales to 1.5.
	 */
	@Override
	public void exit() {
		level = 1;
		barWidth = 0;
		bonusShot = 0;
		bombSignScale = 1.5f;
		shotSignScale = 1.5f;
	}

	/**
	 * Draws the background, shots, blocks, player, buttons, HUD, signs, notifications and
	 * particles in that order. It switches to additive blending for the overlay and the particles
	 * and back to GL_ONE, GL_ONE_MINUS_SRC_ALPHA afterwards. Button input is acted on here, not in
	 * update.
	 */
	@Override
	public void render(float deltaTime) {
		float al;
		float shifting;
		mBackgroundImage.drawScaled(0, 0);
		// With more than 45 blocks, the background is drawn again additively in green with alpha
		// endTimerScale - 1, which is 0 at rest and up to 1 right after a countdown tick.
		if (blocksCount > 45) {
			GameActivity.glContext.glBlendFunc(GL10.GL_SRC_ALPHA,
					GL10.GL_ONE);
			GameActivity.glContext.glColor4f(0.0f, 1.0f, 0.0f, endTimerScale - 1.0f);
			mBackgroundImage.drawScaled(0, 0);
			GameActivity.glContext.glBlendFunc(GL10.GL_ONE, 
					GL10.GL_ONE_MINUS_SRC_ALPHA);

		}
		// The deltaTime argument is used as the colour and alpha value for shots and blocks.
		GameActivity.glContext.glColor4f(deltaTime, deltaTime,
				deltaTime, deltaTime);
		for (int i = 0; i < shotCount; i++) {
			Shots[i].draw(deltaTime);
		}
		for (int i = 0; i < rowCountBlocks; i++) {
			for (int j = 0; j < columnCountBlocks; j++) {
				if (Blocks[i][j].isThere) {
					Blocks[i][j].draw(deltaTime);
				}
			}
		}
		Player.draw();


		// currentTouched 0 is the bonus action, 1 to 4 are red, yellow, green and blue, and any
		// other value draws every button unpressed. Each action runs only on the frame where
		// currentTouched differs from lastTouched, so holding a button fires once.
		switch (BloxTrial.currentTouched) {
		case 0:
			// bonus button: fire the super shot or drop a bomb
			if (BloxTrial.lastTouched != BloxTrial.currentTouched) {
				// Super shot: it takes effect only if shootBlock accepts it, then it empties the
				// bar and starts both signs fading from scale 1.1.
				if (bonusShot == 1) {
					if (Player.shootBlock(EBlockType.EBLOCKTYPE_SHOT.ordinal())) {
						barWidth = 0;
						bonusShot = 0;
						shotSignScale = 1.1f;
						bombSignScale = 1.1f;
						if (!BloxTrial.noSound&&BloxTrial.sndtimer<=0) {
							BloxTrial.gameLoop.volume = ((AudioManager)((Context)BloxTrial.listener).getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
							BloxTrial.sndtimer=0.02f;	
							BloxTrial.soundPool.play(shakeSnd, volume, volume, 1, 0, 1.0f);
						}
					}
				}
				else if (bonusShot == 2) {
					// Bomb: each placed bomb costs 400 of the bar, and the bomb stays available
					// while 400 or more remains; 850 allows one bomb and leaves 450 with bonusShot
					// still 2. If addBlock fails nothing is subtracted, but a bar already under
					// 400 still clears bonusShot.
					if (addBlock(EBlockType.EBLOCKTYPE_BOMB.ordinal())) {
						barWidth -= 400;
					}
					if (barWidth < 400) {
						bonusShot = 0;
						bombSignScale = 1.1f;
					}
				}
			}
			// Buttons sit 105 scaled units from the right edge, at scaled y 20, 130, 240 and 350.
			mButtonRedImage
			.draw(mGame.getViewportWidth() - 105*GameActivity.posXFactor, 20*GameActivity.posYFactor);
			mButtonYellowImage.draw(mGame.getViewportWidth()
					- 105*GameActivity.posXFactor, 130*GameActivity.posYFactor);
			mButtonGreenImage
			.draw(mGame.getViewportWidth() - 105*GameActivity.posXFactor, 240*GameActivity.posYFactor);
			mButtonBlueImage.draw(mGame.getViewportWidth()
					- 105*GameActivity.posXFactor, 350*GameActivity.posYFactor);
			break;
		case 1:
			mButtonRedImagePressed.draw(mGame.getViewportWidth()
					- 105*GameActivity.posXFactor, 20*GameActivity.posYFactor);
			mButtonYellowImage
			.draw(mGame.getViewportWidth() - 105*GameActivity.posXFactor, 130*GameActivity.posYFactor);
			mButtonGreenImage
			.draw(mGame.getViewportWidth() - 105*GameActivity.posXFactor, 240*GameActivity.posYFactor);
			mButtonBlueImage.draw(mGame.getViewportWidth()
					- 105*GameActivity.posXFactor, 350*GameActivity.posYFactor);
			if (BloxTrial.lastTouched != BloxTrial.currentTouched) {
				Player.shootBlock(EBlockType.EBLOCKTYPE_RED.ordinal());
			}
			break;
		case 2:
			mButtonRedImage
			.draw(mGame.getViewportWidth() - 105*GameActivity.posXFactor, 20*GameActivity.posYFactor);
			mButtonYellowImagePressed.draw(mGame.getViewportWidth()
					- 105*GameActivity.posXFactor, 130*GameActivity.posYFactor);
			mButtonGreenImage
			.draw(mGame.getViewportWidth() - 105*GameActivity.posXFactor, 240*GameActivity.posYFactor);
			mButtonBlueImage.draw(mGame.getViewportWidth()
					- 105*GameActivity.posXFactor, 350*GameActivity.posYFactor);
			if (BloxTrial.lastTouched != BloxTrial.currentTouched) {
				Player.shootBlock(EBlockType.EBLOCKTYPE_YELLOW.ordinal());
			}
			break;
		case 3:
			mButtonRedImage
			.draw(mGame.getViewportWidth() - 105*GameActivity.posXFactor, 20*GameActivity.posYFactor);
			mButtonYellowImage.draw(mGame.getViewportWidth()
					- 105*GameActivity.posXFactor, 130*GameActivity.posYFactor);
			mButtonGreenImagePressed.draw(mGame.getViewportWidth()
					- 105*GameActivity.posXFactor, 240*GameActivity.posYFactor);
			mButtonBlueImage.draw(mGame.getViewportWidth()
					- 105*GameActivity.posXFactor, 350*GameActivity.posYFactor);
			if (BloxTrial.lastTouched != BloxTrial.currentTouched) {
				Player.shootBlock(EBlockType.EBLOCKTYPE_GREEN.ordinal());
			}
			break;
		case 4:
			mButtonRedImage
			.draw(mGame.getViewportWidth() - 105*GameActivity.posXFactor, 20*GameActivity.posYFactor);
			mButtonYellowImage.draw(mGame.getViewportWidth()
					- 105*GameActivity.posXFactor, 130*GameActivity.posYFactor);
			mButtonGreenImage
			.draw(mGame.getViewportWidth() - 105*GameActivity.posXFactor, 240*GameActivity.posYFactor);
			mButtonBlueImagePressed.draw(mGame.getViewportWidth()
					- 105*GameActivity.posXFactor, 350*GameActivity.posYFactor);
			if (BloxTrial.lastTouched != BloxTrial.currentTouched) {
				Player.shootBlock(EBlockType.EBLOCKTYPE_BLUE.ordinal());
			}
			break;
		default:
			mButtonRedImage
			.draw(mGame.getViewportWidth() - 105*GameActivity.posXFactor, 20*GameActivity.posYFactor);
			mButtonYellowImage.draw(mGame.getViewportWidth()
					- 105*BloxTrial.posXFactor, 130*BloxTrial.posYFactor);
			mButtonGreenImage
			.draw(mGame.getViewportWidth() - 105*BloxTrial.posXFactor, 240*BloxTrial.posYFactor);
			mButtonBlueImage.draw(mGame.getViewportWidth()
					- 105*BloxTrial.posXFactor, 350*BloxTrial.posYFactor);
		}
		mIconLevel.drawScaled(420, 142);
		mIconScore.drawScaled(420, 83);


		scoreDraw.drawFont(BloxTrial.stdFont, Integer.toString(score));
		levelDraw.drawFont(BloxTrial.stdFont, Integer.toString(level));

		comboScore.draw(deltaTime);

		// A sign is drawn while its scale is below 1.5, and the shot sign takes precedence. Alpha
		// is 1 - 2 * (scale - 1), so 0.8 at 1.1 and 0.2 at 1.4, capped at deltaTime. shifting
		// moves the sign left by half its growth to keep it centred: width 58 at scale 1.2 moves
		// it 5.8.
		if(shotSignScale<1.5f){
			shifting=(shotSignTexture.mWidth*shotSignScale-shotSignTexture.mWidth)/2;
			al=1-2*(shotSignScale-1);
			if(al>deltaTime)al=deltaTime;
			BloxTrial.glContext.glColor4f(al,al,al,al);
			shotSignTexture.drawScaled(shotSign.x-shifting, shotSign.y,0,shotSignScale,shotSignScale);
		}
		else if(bombSignScale<1.5f){ //render bomb sign only if the shot sign scale is not below 1.5
			shifting=(bombSignTexture.mWidth*bombSignScale-bombSignTexture.mWidth)/2;
			al=1-2*(bombSignScale-1);
			if(al>deltaTime)al=deltaTime;
			BloxTrial.glContext.glColor4f(al,al,al,al);
			bombSignTexture.drawScaled(bombSign.x-shifting, bombSign.y,0,bombSignScale,bombSignScale);
		}

		for (int i = 0; i < rowCountBlocks; i++) {
			for (int j = 0; j < columnCountBlocks; j++) {
				if (Blocks[i][j].isThere) {
					Blocks[i][j].drawNotify(deltaTime);
				}
			}
		}

		// Particles are drawn additively; the final glBlendFunc call restores normal alpha
		// blending.
		BloxTrial.glContext.glColor4f(1.0f, 1.0f, 1.0f, deltaTime);
		BloxTrial.glContext.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		for (int i = 0; i < maxBlocks; i++) {
			if (explosionEmitter[i].isThere) {
				explosionEmitter[i].draw(deltaTime);
			}
		}
		superShotEmitter.draw(deltaTime);
		BloxTrial.glContext.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		// While backgoundZoomTime is above 0, the background is laid over everything at alpha
		// backgoundZoomTime * 2; update counts it down to 0.
		if(backgoundZoomTime>0){
			BloxTrial.glContext.glColor4f(1.0f, 1.0f, 1.0f, backgoundZoomTime*2);
			mBackgroundImage.draw(0, 0);
			BloxTrial.glContext.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}

		BloxTrial.glContext.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Reads mGame.getDeltaTime() instead of using its argument and caps the step at 0.1 s, so a
	 * long stall advances the timers by at most 0.1. A paused frame returns before any state
	 * changes.
	 */
	@Override
	public void update(float deltaTime) {
		if(pause)return;
		deltaTime=mGame.getDeltaTime();
		if(deltaTime>0.1f) deltaTime=0.1f;
		levelTime += deltaTime;

		comboScore.update(deltaTime);
		if (destroyedBlocks <= 0) {
			levelDone = true;
		}
		// The game-over check runs before the level-done branch and repeats on every update while
		// endTimer stays at or below 0.
		if(endTimer<=0){
			((BloxTrial)mGame).SwitchGameMode(BloxTrial.EGMODE.GMODE_GAMEOVER.ordinal());
			// Every sound in this class uses the same guard: it is skipped when noSound is set or
			// sndtimer is above 0; otherwise sndtimer is set to 0.02, so other guarded sounds are
			// dropped until it is 0 or below again.
			if (!BloxTrial.noSound&&BloxTrial.sndtimer<=0) {
				BloxTrial.gameLoop.volume = ((AudioManager)((Context)BloxTrial.listener).getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
				BloxTrial.sndtimer=0.02f;	
				BloxTrial.soundPool.play(gameOverSnd, volume, volume, 1, 0, 1.0f);
			}
		}
		if (!levelDone) {
			float dl;
			// endTimerScale decays toward 1 at one unit per second and never drops below 1.
			if(endTimerScale>1)endTimerScale-=deltaTime;
			if(endTimerScale<1)endTimerScale=1;
			if (blocksCount > 45&&!levelDone) {
				dl = endTimer;
				endTimer -= deltaTime;
				// Comparing integer parts detects whole-second ticks: going from 10.0 to 9.9
				// crosses from 10 to 9 and plays the tick, while 9.5 to 9.4 does not.
				if ((int) dl > (int) endTimer) {
					if (!BloxTrial.noSound&&BloxTrial.sndtimer<=0) {
						BloxTrial.gameLoop.volume = ((AudioManager)((Context)BloxTrial.listener).getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
						BloxTrial.sndtimer=0.02f;	
						BloxTrial.soundPool.play(countDownSnd, volume, volume, 90, 0, 1.0f);
					}
					endTimerScale=2;
				}
			}
			else{
				endTimer=endTime;
			}
			earthShake=0;

			// Besides the random spawns further down, a block is added each time emmittime passes
			// 5 seconds.
			emmittime += deltaTime;
			if (emmittime > 5) {
				addBlock();
				emmittime = 0;
			}
			// A sign whose scale is between 1 and 1.5 is fading out and grows until render stops
			// drawing it at 1.5, which takes 0.4 s from 1.1.
			if(bombSignScale>1&&bombSignScale<1.5f)bombSignScale+=deltaTime;
			if(shotSignScale>1&&shotSignScale<1.5f)shotSignScale+=deltaTime;
			// A newly earned sign grows from 0.1 at 3 per second and stops at 0.99, about 0.3 s;
			// staying below 1 keeps the fade-out steps above from touching it.
			if(bonusShot==1){
				//grow signs
				if (shotSignScale < 0.99f) {	shotSignScale+=3*deltaTime;}
				if(shotSignScale>0.99f)shotSignScale=0.99f;
			}
			else if(bonusShot==2){
				if (bombSignScale < 0.99f) { bombSignScale+=3*deltaTime;}
				if(bombSignScale>0.99f)bombSignScale=0.99f;
			}
			if (backgoundZoomTime > 0) {
				backgoundZoomTime-=deltaTime;
				if (backgoundZoomTime < 0) {
					backgoundZoomTime = 0;
				}
			}
			superShotEmitter.update(deltaTime);
			for (int i = 0; i < maxBlocks; i++) {
				if (explosionEmitter[i].isThere) {
					explosionEmitter[i].update(deltaTime);
				}
			}

			// Each present shot is moved first, then tested against every present block.
			for (int s = 0; s < shotCount; s++) {
				if (Shots[s].isThere) {
					Shots[s].update(deltaTime);
					for (int i = 0; i < rowCountBlocks; i++) {
						for (int j = 0; j < columnCountBlocks; j++) {
							if (Blocks[i][j].isThere&&Shots[s].checkCollision(Blocks[i][j])) {
								// Matching colour: both objects are destroyed and the bar gains
								// 100.
								if (Blocks[i][j].type == Shots[s].type) {
									Shots[s].destroy();
									Blocks[i][j].destroy();
									float oldbw=barWidth;
									barWidth+=100;
									// Only the hit that crosses a threshold grants its bonus, and
									// since one hit adds 100 it cannot cross 400 and 900 together.
									// For example, 350 to 450 grants the bomb and 850 to 950
									// grants the super shot.
									if(oldbw<400&&barWidth>=400){
										if(bonusShot!=2){
											bonusShot=2;

											bombSignScale=0.1f;

											if (!BloxTrial.noSound&&BloxTrial.sndtimer<=0) {
												BloxTrial.gameLoop.volume = ((AudioManager)((Context)BloxTrial.listener).getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
												BloxTrial.sndtimer=0.02f;	
												BloxTrial.soundPool.play(pongSnd, volume, volume, 100, 0, 1.0f);
											}
										}


									}
									else if(oldbw<900&&barWidth>=900){
										if(bonusShot!=1){
											bonusShot=1;

											shotSignScale=0.1f;
											bombSignScale=1.1f;

											if (!BloxTrial.noSound&&BloxTrial.sndtimer<=0) {
												BloxTrial.gameLoop.volume = ((AudioManager)((Context)BloxTrial.listener).getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
												BloxTrial.sndtimer=0.02f;	
												BloxTrial.soundPool.play(pongSnd, volume, volume, 2, 0, 1.0f);
											}
										}
									}
									// A combo needs five matching hits while comboTime is at most
									// 2 s. A hit after more than 2 s restarts the count at zero,
									// this hit included, and zeroes comboCounter. A completed
									// combo scores 1000 and shows the combo sign at the block's
									// centre.
									comboBlocks+=1;	
									if(comboTime>maxComboTime){
										comboBlocks=0;
										comboTime=0;
										BloxTrial.comboCounter=0;
									}
									else if(comboBlocks>=maxComboBlocks){
										comboBlocks=0;
										comboTime=0;
										BloxTrial.comboCounter+=1;	
										if (!BloxTrial.noSound&&BloxTrial.sndtimer<=0) {
											BloxTrial.gameLoop.volume = ((AudioManager)((Context)BloxTrial.listener).getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
											BloxTrial.sndtimer=0.02f;	
											BloxTrial.soundPool.play(comboSnd, volume, volume, 2, 0, 1.0f);
										}
										score += 1000;
										comboScore.init(Blocks[i][j].realpos.x + blockTextures[EBlockType.EBLOCKTYPE_BLUE.ordinal()].mWidth/2, Blocks[i][j].realpos.y + blockTextures[EBlockType.EBLOCKTYPE_BLUE.ordinal()].mHeight/2,comboSignTexture);
									}
									// Any hit can clear the level once checkGameEnd finds no block
									// with realpos.y above 222.
									if(checkGameEnd())levelDone=true;

								} 
								else if(Blocks[i][j].type == EBlockType.EBLOCKTYPE_BOMB.ordinal()) { 
									// Bombs are detonated by any shot; a colour shot is used up,
									// while a super shot keeps going.
									Blocks[i][j].detonate();
									if(Shots[s].type!=EBlockType.EBLOCKTYPE_SHOT.ordinal()){
										Shots[s].destroy();
									}
									if(checkGameEnd())levelDone=true;

								}

								else if(Blocks[i][j].type == EBlockType.EBLOCKTYPE_SPECIAL.ordinal()) { 
									// Special blocks are destroyed by any shot, with the same rule
									// for using up the shot.
									Blocks[i][j].destroy();
									if(Shots[s].type!=EBlockType.EBLOCKTYPE_SHOT.ordinal()){
										Shots[s].destroy();
									}
									if(checkGameEnd())levelDone=true;

								}
								else{
									// Super shot on a different colour: the block is destroyed
									// only when its y plus 50 exceeds the shot's y, and the shot
									// itself is never destroyed here.
									if(Shots[s].type == EBlockType.EBLOCKTYPE_SHOT.ordinal()) { 
										if(Blocks[i][j].realpos.y+50>Shots[s].realpos.y)Blocks[i][j].destroy();
										earthShake=1;
										if(checkGameEnd())levelDone=true;
									}
									else{
										// Wrong colour: the combo count is broken, the shot is
										// used up and one extra block is dropped.
										comboBlocks=0;
										comboTime=0;
										Shots[s].destroy();
										if (!BloxTrial.noSound&&BloxTrial.sndtimer<=0) {
											BloxTrial.gameLoop.volume = ((AudioManager)((Context)BloxTrial.listener).getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
											BloxTrial.sndtimer=0.02f;	
											BloxTrial.soundPool.play(wrongSnd, volume, volume, 2, 0, 1.0f);
										}
										addBlock();
										}

								}

							}
						}
					}
				}
			}
			// Every slot is updated; a present block that reports a collision is set on top of the
			// block it hit and stopped, otherwise it is allowed to move.
			CBlocks colBlock;
			for (int i = 0; i < rowCountBlocks; i++) {
				for (int j = 0; j < columnCountBlocks; j++) {
					Blocks[i][j].update(deltaTime);
					if (Blocks[i][j].isThere) {
						colBlock = Blocks[i][j].checkCollision();
						if (colBlock != null) {
							Blocks[i][j].setBlockAtopOf(colBlock);
							Blocks[i][j].stopMove(true);
						} else {
							Blocks[i][j].stopMove(false);
						}
					}
				}
			}

			Player.update(deltaTime);
			gameTime += deltaTime;
			bonusTime -= deltaTime;
			if (bonusTime < 0) {
				bonusTime = 0;
			}

			// The bar drains 50 per second, so a full 900 empties in 18 s without hits.
			barWidth -= (deltaTime * 50);
			if (barWidth < 0) {
				barWidth = 0;
			}

			// comboTime only grows here; combos and misses reset it.
			comboTime += deltaTime;

			emittBlock += deltaTime;
			if (emittBlock > emittSpeed) {
				emittBlock = 0;
				// Next spawn delay in seconds, drawn from [min, max) milliseconds: with the level
				// 1 bounds of 975 and 4825, it lands between 0.975 and 4.824 s.
				emittSpeed = (BloxTrial.random.nextInt(maxEmittSpeed-minEmittSpeed)+minEmittSpeed) / 1000f;
				addBlock();

			}  
			if(bplayHitSnd){
				if (!BloxTrial.noSound&&BloxTrial.sndtimer<=0) {
					BloxTrial.gameLoop.volume = ((AudioManager)((Context)BloxTrial.listener).getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
					BloxTrial.sndtimer=0.02f;	
					BloxTrial.soundPool.play(hitSnd, volume, volume, 1, 0, 1.0f);
				}
				bplayHitSnd=false;
			}
		} 
		else {
			// Level cleared: plays nextLevelSnd, awards 1000, raises level and runs init again,
			// which clears levelDone, so this branch runs for a single frame.
			if (!BloxTrial.noSound&&BloxTrial.sndtimer<=0) {
				BloxTrial.gameLoop.volume = ((AudioManager)((Context)BloxTrial.listener).getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
				BloxTrial.sndtimer=0.02f;	
				 BloxTrial.soundPool.play(nextLevelSnd, volume, volume, 1, 0, 1.0f);
			}
			score += 1000;
			level+=1;
			init();
		}
	}

	

}
