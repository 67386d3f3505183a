/*
 * A floating combo popup, centred on a point by init. Over one second it rises at 100 units per
 * second, fades out and grows from scale 0 to 2. When the second is up, update adds 10 to the game
 * loop's bonusTime and hides it.
 */
package com.prilanor.bloxtrial;

import com.badlogic.gamedev.tools.GameActivity;

public class CComboScore {

CBitMap texture;

        Vector2 realPos=new Vector2(0,0);
        Vector2 initPos=new Vector2(0,0);
        CGameLoop mGameLoop;
        boolean isThere;
        float runtime;
        GameActivity mGame;

        public CComboScore(GameActivity game,CGameLoop gameloop)
        {
        mGameLoop=gameloop;
        mGame=game;
        }
        public void init(float xpos,float ypos,CBitMap tex)
        {
        isThere=true;
        realPos.x=xpos;
        realPos.y=ypos;
        // Offsets by half the texture size so the popup is centred on the given point.
        realPos.x-=tex.mWidth/2;
        realPos.y-=tex.mHeight/2;
        runtime=0;
        texture=tex;
        }
        public void reset()
        {
        runtime=0;
        isThere=false;
        }
        public void update(float time)
        {
        if (this.isThere)
        {
        realPos.y-=100*time;
        runtime+=time;
        if (runtime>=1)
        {
        this.mGameLoop.bonusTime+=10;
        this.isThere=false;
        }
        }
        }
        public void draw(float alpha)
        {
        if (this.isThere)
        {
        // Alpha and scale follow runtime linearly: at runtime 0.5 with alpha 1 the colour is 0.5
        // and the scale is 1.
        GameActivity.glContext.glColor4f(alpha-(runtime*alpha),alpha-(runtime*alpha),alpha-(runtime*alpha),alpha-(runtime*alpha));
        this.texture.drawScaled(realPos.x, realPos.y,0,runtime*2,runtime*2);
        }
        }




}
