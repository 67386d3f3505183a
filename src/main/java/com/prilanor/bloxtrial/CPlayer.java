/*
 * Models the shooter that launches shots into the game loop's shared Shots pool. A cooldown timer,
 * advanced by update, limits how often shootBlock can fire. The timer is the only state saved to
 * and restored from XML.
 */
package com.prilanor.bloxtrial;

import android.content.Context;
import android.media.AudioManager;

import org.w3c.dom.NamedNodeMap;
import org.xmlpull.v1.XmlSerializer;

public class CPlayer{
	static float shootduration = 0.1f;
	Vector2 realpos = new Vector2(0,0);
	Vector2 tmpvec = new Vector2(0,0);
	Vector2 tmp2vec = new Vector2(0,0);
	float shoottime;
	CGameLoop mGameLoop;
	
    public CPlayer(Vector2 vec,CGameLoop gameloop)
    {
    	realpos.x=vec.x;
    	realpos.y=vec.y;
    	// Starts with a full cooldown, so the first shot can fire immediately.
    	shoottime = shootduration;
    	mGameLoop = gameloop;
    }
    public void savePlayer(XmlSerializer serializer)
    {
    	try {
			serializer.attribute("", "shoottime", Float.toString(shoottime));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
    public void loadPlayer(NamedNodeMap attrib)
    {
  		// Restores the saved cooldown, so a cooldown in progress resumes.
  		shoottime = mGameLoop.mGame.parseFloatOfNamedNodeMapItem(attrib, "shoottime");
    }
    
    public boolean shootBlock(int typ)
    {
    	// Refuses while fewer than 0.1 seconds have passed. For example, with dt = 0.05 it takes
    	// two updates after a shot before firing again.
    	if(shoottime<shootduration)
    		return false;
    	// The cooldown restarts before the slot search, so it is spent even when every slot is
    	// busy and false is returned.
    	shoottime = 0.0f;
    	for(int i=0;i<mGameLoop.shotCount;i++)
    		if(!mGameLoop.Shots[i].isThere)
    		{
    			tmpvec.x = realpos.x;
    			tmpvec.y = realpos.y + 250;
    			tmp2vec.x = -700;
    			tmp2vec.y = 180;
           		mGameLoop.Shots[i].init(typ,tmpvec,tmp2vec,true);
           		mGameLoop.Shots[i].isShoot = true;
           		// Plays a sound only when sound is on, the global sound timer has run out and the
           		// block is not of the shot type; setting sndtimer to 0.02 then throttles repeated
           		// sounds.
           		if(!BloxTrial.noSound &&BloxTrial.sndtimer<=0.0f && typ!=CGameLoop.EBlockType.EBLOCKTYPE_SHOT.ordinal())
           		{
           			BloxTrial.gameLoop.volume = ((AudioManager)((Context)BloxTrial.listener).getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
           			BloxTrial.sndtimer = 0.02f;
           			BloxTrial.soundPool.play(mGameLoop.swingSnd, mGameLoop.volume, mGameLoop.volume, 99, 0, 1.0f);
           		}
           		return true;
    		}
       return false;
    }
    public void update(float deltaTime)
    {
    	shoottime += deltaTime;
    }
    public void draw()
    {
    	
    }
}
