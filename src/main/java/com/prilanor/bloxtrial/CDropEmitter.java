/*
 * Keeps a fixed pool of drops and gives each emit call to the first idle slot, with a random
 * position, velocity and scale taken from the ranges set by init. init must run before emitt,
 * update or draw, because it creates the pool and sets isThere. update advances the live drops
 * each frame and, when self-destruct is on, switches the emitter off once no drop is live.
 */
package com.prilanor.bloxtrial;

import com.badlogic.gamedev.tools.GameActivity;

// Pixel Drops

public class CDropEmitter {
	
	/**
	 * Pool size: init allocates this many drops, and every loop scans all of them.
	 */
	static int maxDrops = 10;
	
	CDrop[] drops;
	GameActivity mGame;
	CBitMap texture;
	Vector2 aPosition = new Vector2(0,0);
	Vector2 bPosition = new Vector2(0,0);
	Vector2 aVelocity = new Vector2(0,0);
	Vector2 bVelocity = new Vector2(0,0);
	public boolean isThere;
	/**
	 * When false, update clears isThere once no drop is live; selfDestruct(true) sets it false.
	 */
	boolean neverDestroy;
	
	float maxScale;
	float minScale;
	float maxLifeTime;
	
	/**
	 * Scratch vectors reused for every emit instead of allocating new ones.
	 */
	Vector2 tempVector1 = new Vector2(0,0);
	Vector2 tempVector2 = new Vector2(0,0);
	
	public void selfDestruct(boolean value) {
		neverDestroy = !value;
	}
	
	public CDropEmitter() {
		neverDestroy = true;
	}
	
	public void init(GameActivity game, CBitMap tex, Vector2 apos, Vector2 bpos, Vector2 avel, Vector2 bvel) {
		// Uses a fixed scale of 1 and a lifetime of 0.
		init(game, tex,apos,bpos,avel,bvel,1f,1f,0f);
	}
	
	public void init(GameActivity game, CBitMap tex, Vector2 apos, Vector2 bpos, Vector2 avel, Vector2 bvel, float minscale, float maxscale, float lifeTime) {
		// Running init again replaces the whole pool, which discards any live drops.
		drops = new CDrop[maxDrops];
		for(int i = 0; i < maxDrops; i++) {
			drops[i] = new CDrop(game);
		}
		
		mGame = game;
		maxLifeTime = lifeTime;
		texture = tex;
		// Copies the components, so later changes to the caller's vectors do not affect the
		// emitter.
		aPosition.x = apos.x;
		aPosition.y = apos.y;
		bPosition.x = bpos.x;
		bPosition.y = bpos.y;
			
		aVelocity.x = avel.x;
		aVelocity.y = avel.y;
		bVelocity.x = bvel.x;
		bVelocity.y = bvel.y;	
		minScale = minscale;
		maxScale = maxscale;
		
		isThere = true;
	}
	
	public void emitt(Vector2 pos) {
		if(isThere) {
			for(int i = 0; i < maxDrops; i++) {
				// The first idle slot is used; if all maxDrops are live, the emit does nothing.
				if(!drops[i].isThere) {
					tempVector1.x = GameActivity.random.nextInt((int)bVelocity.x) + (int)aVelocity.x*2;
					tempVector1.y = GameActivity.random.nextInt((int)bVelocity.y) + (int)aVelocity.y*2;
					// Scale is nextInt(maxScale*1000) plus twice minScale*1000, divided by 1000;
					// with both scales at 1 this gives 2.000 to 2.999.
					drops[i].init(texture, pos, tempVector1, (GameActivity.random.nextInt((int)(maxScale*1000))+(int)(minScale*1000)*2)/1000f,maxLifeTime);
					return;
				}
			}
		}
	}
	
	public void emitt() {
		if(isThere) {
			for(int i = 0; i < maxDrops; i++) {
				if(!drops[i].isThere) {
					// Each axis is drawn between the a and b bounds, truncated to int; scales 0.5
					// to 1.5 become randomNext(500,1500)/1000.
					tempVector1.x = GameActivity.randomNext((int)aPosition.x,(int)bPosition.x);
					tempVector1.y = GameActivity.randomNext((int)aPosition.y, (int)bPosition.y);
					tempVector2.x = GameActivity.randomNext((int)aVelocity.x, (int)bVelocity.x);
					tempVector2.y = GameActivity.randomNext((int)aVelocity.y, (int)bVelocity.y);
					drops[i].init(texture, tempVector1, tempVector2, GameActivity.randomNext((int)(minScale*1000),(int)(maxScale*1000))/1000f,maxLifeTime);
					return;
				}
			}
		}
	}
	
	public void update(float time) {
		if(isThere) {
			// isThere is cleared first and set again by any live drop, so a self-destructing
			// emitter goes inactive on the first update with no live drops; after that, emitt does
			// nothing.
			if(!neverDestroy) {
				isThere = false;
			}
			for(int i = 0; i < maxDrops; i++) {
				if(drops[i].isThere) {
					isThere = true;
					drops[i].update(time);
				}
			}
		}
	}
	
	public void draw(float alpha) {
		if(isThere) {
			for(int i = 0; i < maxDrops; i++) {
				if(drops[i].isThere)
					drops[i].draw(alpha);
			}
		}
	}
}
