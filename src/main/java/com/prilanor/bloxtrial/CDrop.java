/*
 * A simple sprite particle with two modes chosen by maxLifeTime. When it is positive, the sprite
 * moves at constant velocity and fades out until its life runs out. When it is zero or less,
 * displacement grows with age and the sprite vanishes once y reaches 480. update reports whether
 * it is still alive.
 */
package com.prilanor.bloxtrial;

import com.badlogic.gamedev.tools.GameActivity;

public class CDrop {
    CBitMap mTexture;
    Vector2 realPos = new Vector2(0, 0);
    Vector2 velocity = new Vector2(0, 0);
    public boolean isThere = false;
    float scale, lifeTime, maxLifeTime;
    GameActivity mGame;

    public CDrop(GameActivity game) {
        mGame = game;
    }

    public void init(CBitMap tex, Vector2 ipos, Vector2 vel) {
        this.init(tex, ipos, vel, 1, 0);
    }

    public void init(CBitMap tex, Vector2 ipos, Vector2 vel, float iscale, float imaxLifeTime) {
        mTexture = tex;
        realPos.x = ipos.x;
        realPos.y = ipos.y;
        velocity.x = vel.x;
        velocity.y = vel.y;
        isThere = true;
        scale = iscale;
        lifeTime = 0;
        maxLifeTime = imaxLifeTime;

        // Moves the position by half the size growth on both axes (width 32 at scale 1.5 gives 8).
        float shifting = ((mTexture.mWidth * scale) - mTexture.mWidth) / 2.0f;
        realPos.x += (int) shifting;
        realPos.y += (int) shifting;
    }

    public boolean update(float time) {
        boolean ret = false;
        lifeTime += time;
        // Timed drops live while lifeTime is within maxLifeTime; untimed ones run until they fall
        // past y 480.
        if (maxLifeTime <= 0 || lifeTime <= maxLifeTime) {
            if (maxLifeTime > 0) {
                realPos.x += velocity.x * time;
                realPos.y += velocity.y * time;
            }
            else {
                // Multiplying by lifeTime makes speed rise linearly with age: at 0.5 s the drop
                // covers half its velocity per second.
                realPos.x += (velocity.x * lifeTime) * time;
                realPos.y += (velocity.y * lifeTime) * time;
                if (realPos.y >= 480) {
                    isThere = false;
                    return false;
                }
            }
            ret = true;
        }
        else {
            isThere = false;
        }
        return ret;
    }

    public void draw(float alpha) {
        float f = alpha;
        if (maxLifeTime > 0) {
            // Alpha falls linearly with age; at half its lifetime the drop is drawn at half
            // opacity.
            f = alpha - (lifeTime / maxLifeTime) * alpha;
        }
        GameActivity.glContext.glColor4f(1, 1, 1, f);
        mTexture.drawScaled(realPos.x, realPos.y);
    }
}
