/*
 * A pooled falling block for a column-based puzzle board. Each frame, update moves it under
 * gravity, runs the bomb countdown or the special block's colour cycle, and stops it on the floor.
 * checkCollision and setBlockAtopOf let it land on the nearest block below it in its column of
 * mGameLoop.Blocks. destroy removes it, starts an explosion, updates the shared counters in
 * CGameLoop, and can chain into clearing a whole colour (destroy(int)) or a radius (destroyArea).
 * saveBlock and loadBlock carry its state through XML attributes, and init resets it for reuse.
 */
package com.prilanor.bloxtrial;

import android.content.Context;
import android.media.AudioManager;

import com.badlogic.gamedev.tools.GameActivity;

import org.w3c.dom.NamedNodeMap;
import org.xmlpull.v1.XmlSerializer;

public class CBlocks {
    /**
     * Top-left position; y grows downward, since gravity adds to velocity.y and the floor sits at
     * y 470.
     */
    public Vector2 realpos = new Vector2(0, 0);
    public Vector2 velocity = new Vector2(0, 0);
    /**
     * Speed restored by reset and on landing; a landing more than 100 faster than its y triggers
     * the shake and hit sound.
     */
    public Vector2 initVelocity = new Vector2(0, 0);
    int blockSizeX, blockSizeY;
    /**
     * shake 1 and 2 are the two frames of a 10-unit up-then-down jolt in update, then it returns
     * to 0; type holds a CGameLoop.EBlockType ordinal.
     */
    public int shake, type;
    /**
     * bombtime counts seconds up from 0: a bomb fires at bombtimer (5), a special block settles at
     * specialtimer (16); notifySwitched is a 0..1 fade set to 1 on a colour change and decayed at
     * 2 per second.
     */
    float bombtime, bombtimer = 5, specialtimer = 16, notifySwitched;
    /**
     * For special blocks, the colour currently shown, the explosion texture, and the type cleared
     * board-wide when it is destroyed.
     */
    public int bombtype;
    /**
     * Second index into mGameLoop.Blocks and into blockArray; checkCollision only looks in this
     * column. init does not set it.
     */
    public int column;
    /**
     * Offset into the special colour cycle, drawn from 0 up to but excluding the YELLOW ordinal.
     */
    int randomSpecialStart = 0;
    public boolean isExploded, isShoot;

    /**
     * While true, update skips movement, gravity and the floor check, but timers still run.
     */
    boolean bstopMove;

    /**
     * Scratch vectors reused on each call instead of allocating.
     */
    Vector2 tempVector1 = new Vector2(0, 0);
    Vector2 tempVector2 = new Vector2(0, 0);
    Vector2 tempVector3 = new Vector2(0, 0);

    CGameLoop mGameLoop;
    CDraw textPos;
    GameActivity mGame;

    public CBlocks(CGameLoop gameloop, GameActivity game) {
        mGameLoop = gameloop;
        textPos = new CDraw(game);
        mGame = game;
    }

    /**
     * Axis-aligned overlap test. On x, edges that only touch do not count (size 40: x 0 and x 40
     * give false). On y, touching counts: a block at y 100 and one at y 140 give true, so a
     * resting stack still registers.
     */
    boolean collision2D(CBlocks block) {
        if (this.realpos.x > block.realpos.x + block.blockSizeX - 1) return false;
        if (this.realpos.y > (block.realpos.y) + block.blockSizeY) return false;
        if ((block.realpos.x) > this.realpos.x + this.blockSizeX - 1) return false;
        if (block.realpos.y > this.realpos.y + this.blockSizeY) return false;
        return true;

    }

    /**
     * Setting bombtime to bombtimer makes the next bomb update explode; other types are left
     * alone.
     */
    public void detonate() {
        if (this.type == CGameLoop.EBlockType.EBLOCKTYPE_BOMB.ordinal()) {
            this.bombtime = this.bombtimer;
        }
    }

    public void init(int typ, Vector2 vec, Vector2 vel) {
        this.init(typ, vec, vel, false);
    }

    /**
     * Clears every per-life field so a pooled instance can be reused; size comes from the game
     * loop's current blockSize.
     */
    public void init(int typ, Vector2 vec, Vector2 vel, boolean isShoot) {
        this.type = typ;
        this.shake = 0;
        this.isExploded = false;
        this.isShoot = isShoot;
        bstopMove = false;
        this.isThere = true;
        this.realpos.x = vec.x;
        this.realpos.y = vec.y;
        this.bombtime = 0;
        this.blockSizeX = this.blockSizeY = mGameLoop.blockSize;
        randomSpecialStart = BloxTrial.random.nextInt(CGameLoop.EBlockType.EBLOCKTYPE_YELLOW.ordinal());
        initVelocity.x = vel.x;
        initVelocity.y = vel.y;
        velocity.x = initVelocity.x;
        velocity.y = initVelocity.y;
    }

    /**
     * Finds what this block would land on. It scans its column for other present blocks at or
     * below its y that overlap it or share its truncated y, and keeps the one with the smallest y.
     * Example with size 40 and this at y 200: candidates at y 230 and 260; only 230 overlaps, so
     * 230 is returned. Returns null if none qualify.
     */
    public CBlocks checkCollision() {
        float ypos = 99999;
        int colBlockIndex = -1;
        for (int i = 0;i < mGameLoop.rowCountBlocks;i++) {
            if (mGameLoop.Blocks[i][this.column].isThere) {
                if (mGameLoop.Blocks[i][this.column] != this) {
                    // Blocks above this one are ignored, since y grows downward.
                    if (!(mGameLoop.Blocks[i][this.column].realpos.y < this.realpos.y)) {
                        if (((int) (this.realpos.y) == (int) (mGameLoop.Blocks[i][this.column].realpos.y) || (mGameLoop.Blocks[i][this.column].collision2D(this)))) {
                            if (mGameLoop.Blocks[i][this.column].realpos.y < ypos) {
                                ypos = mGameLoop.Blocks[i][this.column].realpos.y;
                                colBlockIndex = i;
                            }
                        }
                    }
                }
            }
        }
        return colBlockIndex > -1 ? mGameLoop.Blocks[colBlockIndex][this.column] : null;
    }

    /**
     * True only when both blocks are present and collision2D reports overlap; both isShoot
     * branches run the same test.
     */
    public Boolean checkCollision(CBlocks block) {
        if (block.isThere && this.isThere) {
            if (!(this.isShoot || block.isShoot)) {
                if (block.collision2D(this)) {
                    return true;
                }
            } else {
                if (block.collision2D(this)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rests this block directly on the given one (block at y 300, size 40 gives y 260) and freezes
     * it. A hard landing first starts the shake and plays the hit sound.
     */
    public void setBlockAtopOf(CBlocks block) {
        if ((this.velocity.y > this.initVelocity.y + 100)) {
            this.shake = 1;
            mGameLoop.playHitSnd();
        }
        this.velocity.y = this.initVelocity.y;
        this.realpos.y = block.realpos.y - (mGameLoop.blockSize);
        bstopMove = true;
    }

    /**
     * Claims the first idle emitter from the pool of maxBlocks and bursts 10 particles from the
     * block centre, with velocities between -100 and 100 on each axis. Special blocks use their
     * current colour's texture. If every emitter is busy, nothing is emitted and isExploded stays
     * unchanged.
     */
    public void explosion() {
        CBitMap particleTexture;

        for (int c = 0;c < mGameLoop.maxBlocks;c++) {
            if (!mGameLoop.explosionEmitter[c].isThere) {
                if (this.type == CGameLoop.EBlockType.EBLOCKTYPE_SPECIAL.ordinal()) {
                    particleTexture = mGameLoop.getExplosionTexture(this.bombtype);
                }
                else {
                    particleTexture = mGameLoop.getExplosionTexture(this.type);
                }
                tempVector1.x = this.realpos.x + mGameLoop.blockSize / 2.0f;
                tempVector1.y = this.realpos.y + mGameLoop.blockSize / 2.0f;
                tempVector2.x = -100;
                tempVector2.y = -100;
                tempVector3.x = 100;
                tempVector3.y = 100;
                mGameLoop.explosionEmitter[c].init(mGame, particleTexture, this.realpos, tempVector1, tempVector2, tempVector3, 0.1f, 0.5f, 0.3f);
                this.isExploded = true;
                for (int i = 0;i < 10;i++) {
                    mGameLoop.explosionEmitter[c].emitt();
                }
                break;
            }
        }

    }

    public void stopMove(Boolean stop) {
        bstopMove = stop;
    }

    public void reset() {
        this.velocity.x = this.initVelocity.x;
        this.velocity.y = this.initVelocity.y;
        this.shake = 0;
    }

    public void destroy() {
        // Cleared first, so the colour sweep in destroy(int) skips this block and cannot destroy
        // it twice.
        this.isThere = false;
        explosion();
        // Shot blocks give no score and are not counted in the board tallies.
        if (!this.isShoot) {
            mGameLoop.score += 10;
            mGameLoop.blockArray[this.column]--;
            mGameLoop.blocksCount--;
            mGameLoop.destroyedBlocks--;
        }

        // A special block also clears every board block of its current colour.
        if (this.type == CGameLoop.EBlockType.EBLOCKTYPE_SPECIAL.ordinal()) {
            mGameLoop.backgoundZoomTime = .5f;
            this.destroy(this.bombtype);
        }

        // Restores the initial velocity and clears shake so the pooled block starts clean.
        this.reset();
    }

    /**
     * Destroys every present, non-shot block whose type equals itype. For a non-special block it
     * then destroys this block too; a special block arrives here from destroy() and is already
     * gone. Blocks already destroyed have isThere false, so each block is hit once.
     */
    public void destroy(int itype) {

        for (int i = 0;i < mGameLoop.rowCountBlocks;i++) {

            for (int j = 0;j < mGameLoop.columnCountBlocks;j++) {
                if (mGameLoop.Blocks[i][j].isThere) {
                    if (mGameLoop.Blocks[i][j].type == itype) {
                        if (!mGameLoop.Blocks[i][j].isShoot) {
                            mGameLoop.Blocks[i][j].destroy();
                        }
                    }
                }
            }
        }
        if (this.type != CGameLoop.EBlockType.EBLOCKTYPE_SPECIAL.ordinal()) {
            destroy();
        }
        // Sound plays only once BloxTrial.sndtimer has run down to 0, then rearms it to 0.02, so a
        // chain of destroys in one burst makes one sound. Volume is re-read from the music stream
        // each time.
        if (!BloxTrial.noSound) {
            if (BloxTrial.sndtimer <= 0) {
                BloxTrial.gameLoop.volume = ((AudioManager) ((Context) BloxTrial.listener).getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
                BloxTrial.sndtimer = .02f;
                BloxTrial.soundPool.play(mGameLoop.pengSnd, mGameLoop.volume, mGameLoop.volume, 1, 0, 1f);
            }
        }
    }

    /**
     * Bomb blast. It plays the sound, then checks every other present block in this column or
     * either neighbour. Any whose top-left lies closer than radius to this one's is hit: bombs are
     * primed to fire on their next update, giving chain reactions, and everything else is
     * destroyed at once. With radius 100 and size 40, a diagonal neighbour (about 56.6) and a
     * block two rows down (80) are hit, but three rows down (120) is not.
     */
    public void destroyArea(float radius) {
        if (!BloxTrial.noSound) {
            if (BloxTrial.sndtimer <= 0) {
                BloxTrial.gameLoop.volume = ((AudioManager) ((Context) BloxTrial.listener).getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
                BloxTrial.sndtimer = .02f;
                BloxTrial.soundPool.play(mGameLoop.pengSnd, mGameLoop.volume, mGameLoop.volume, 1, 0, 1f);
            }
        }
        for (int i = 0;i < mGameLoop.rowCountBlocks;i++) {
            for (int j = 0;j < mGameLoop.columnCountBlocks;j++) {

                if (mGameLoop.Blocks[i][j].isThere) {
                    if (mGameLoop.Blocks[i][j] != this) {
                        if (this.column <= mGameLoop.Blocks[i][j].column + 1 && column >= mGameLoop.Blocks[i][j].column - 1) {
                            float lenght;
                            tempVector1.x = mGameLoop.Blocks[i][j].realpos.x - this.realpos.x;
                            tempVector1.y = mGameLoop.Blocks[i][j].realpos.y - this.realpos.y;
                            lenght = tempVector1.Length();
                            if (lenght < radius) {
                                if (mGameLoop.Blocks[i][j].type == CGameLoop.EBlockType.EBLOCKTYPE_BOMB.ordinal()) {
                                    mGameLoop.Blocks[i][j].bombtime = this.bombtimer;
                                }
                                else {
                                    mGameLoop.Blocks[i][j].destroy();
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Per-frame step; time is the elapsed seconds.
     */
    public void update(double time) {
        if (this.isThere) {
            if (this.type == CGameLoop.EBlockType.EBLOCKTYPE_SHOT.ordinal()) {
                // Shot-type blocks leave a particle trail while alive.
                mGameLoop.superShotEmitter.emitt(this.realpos);
            }
            if (notifySwitched > 0) {
                notifySwitched -= 2 * time;
            }
            if (notifySwitched < 0) {
                notifySwitched = 0;
            }

            if (this.type == CGameLoop.EBlockType.EBLOCKTYPE_BOMB.ordinal()) {
                bombtime += time;
                // Explodes the area first, then removes itself, then lets the game loop decide
                // whether the level is finished.
                if (bombtime >= bombtimer) {
                    destroyArea(100);
                    mGameLoop.backgoundZoomTime = .5f;
                    destroy();
                    if (mGameLoop.checkGameEnd()) {
                        mGameLoop.levelDone = true;
                    }
                }
            }
            else if (this.type == CGameLoop.EBlockType.EBLOCKTYPE_SPECIAL.ordinal()) {
                bombtime += time;

                // Once the timer runs out the block becomes a plain block of its last shown
                // colour, which stops the cycle.
                if (bombtime >= specialtimer) {
                    this.type = this.bombtype;
                }
                else {
                    // The colour advances every 2 seconds. For example, start 1 and bombtime 5
                    // give (2.5 + 1) % 4 = 3.5, truncated to 3; the clamp keeps it within
                    // RED..YELLOW.
                    int newBt = (int) ((bombtime / 2 + randomSpecialStart) % 4);
                    newBt = (int) MathHelper.Clamp(newBt, CGameLoop.EBlockType.EBLOCKTYPE_RED.ordinal(), CGameLoop.EBlockType.EBLOCKTYPE_YELLOW.ordinal());
                    if (newBt != bombtype) {
                        bombtype = newBt;
                        notifySwitched = 1;
                    }
                }
            }

            if (!bstopMove) {
                this.realpos.x += this.velocity.x * time;
                this.realpos.y += this.velocity.y * time;

                // During the two shake frames the position is nudged up 10 and back down 10 and
                // gravity pauses; otherwise velocity.y grows by 350 per second.
                if (shake > 0) {
                    if (shake == 1) {
                        this.realpos.y -= 10;
                    }
                    if (shake == 2) {
                        this.realpos.y += 10;
                    }
                    this.shake++;
                    if (this.shake == 3) this.shake = 0;

                }
                else {
                    this.velocity.y += 350 * time;
                }
                // A block pushed a full block width past the left edge is destroyed.
                if (this.realpos.x < -mGameLoop.blockSize) {
                    destroy();
                }
                // Shot blocks stop falling at the paddle line but keep moving sideways (bstopMove
                // stays false). Other blocks rest on the floor at 470 - blockSize, with velocity
                // reset and movement frozen.
                if (isShoot) {
                    if (this.realpos.y >= 470 - mGameLoop.paddleSizeHeight) {
                        if ((this.velocity.y > this.initVelocity.y + 100)) {
                            this.shake = 1;
                            mGameLoop.playHitSnd();
                        }
                        this.velocity.y = 0;
                        this.realpos.y = 470 - mGameLoop.paddleSizeHeight;
                    }
                }
                else {
                    if (this.realpos.y >= 470 - mGameLoop.blockSize) {
                        if ((this.velocity.y > this.initVelocity.y + 100)) {
                            this.shake = 1;
                            mGameLoop.playHitSnd();
                        }
                        this.velocity.y = this.initVelocity.y;
                        bstopMove = true;
                        this.realpos.y = 470 - mGameLoop.blockSize;
                    }
                }
            }
        }
    }

    /**
     * For special blocks only. As notifySwitched fades from 1 to 0, the new colour's overlay grows
     * from scale 1 to 1.35 and fades out; shifting keeps it centred (0.5 gives scale 1.175 and, at
     * size 40, a shift of 3.5). The GL colour is restored to alpha afterwards. The countdown is
     * truncated to whole seconds and padded to two digits (16 - 9.3 gives "06").
     */
    public void drawNotify(float alpha) {
        if (this.type == CGameLoop.EBlockType.EBLOCKTYPE_SPECIAL.ordinal()) {
            if (notifySwitched > 0) {
                float scale = 1.35f - notifySwitched * .35f;
                float shifting = ((this.blockSizeX * scale) - this.blockSizeX) / 2.0f;
                float al = notifySwitched;

                BloxTrial.glContext.glColor4f(al, al, al, al);
                mGameLoop.blockTextures[bombtype].drawScaled(this.realpos.x - shifting, this.realpos.y + shifting, 0, scale, scale);
                BloxTrial.glContext.glColor4f(alpha, alpha, alpha, alpha);
            }
            String str = Integer.toString((int) (specialtimer - bombtime));
            textPos.setScaledPos((int) (this.realpos.x + 4), (int) (this.realpos.y + 55));
            if (str.length() > 1) {
                textPos.drawFont(BloxTrial.stdFont, str);
            }
            else {
                textPos.drawFont(BloxTrial.stdFont, "0" + str);
            }
        }
    }

    /**
     * Special blocks show their current colour. Shot blocks map types 0–3 to the coloured shot
     * textures and type 5 to the plain shot texture; any other shot type draws no texture. Bombs
     * also show their remaining whole seconds.
     */
    public void draw(float alpha) {
        if (this.isThere) {

            if (this.type == CGameLoop.EBlockType.EBLOCKTYPE_SPECIAL.ordinal()) {
                mGameLoop.blockTextures[bombtype].drawScaled(this.realpos.x, this.realpos.y);
            }
            else {
                if (this.isShoot) {
                    switch (this.type) {
                        case 0:
                            mGameLoop.blockTextures[CGameLoop.EBlockType.EBLOCKTYPE_SHOTRED.ordinal()].drawScaled(this.realpos.x, this.realpos.y);
                            break;
                        case 1:
                            mGameLoop.blockTextures[CGameLoop.EBlockType.EBLOCKTYPE_SHOTGREEN.ordinal()].drawScaled(this.realpos.x, this.realpos.y);
                            break;
                        case 2:
                            mGameLoop.blockTextures[CGameLoop.EBlockType.EBLOCKTYPE_SHOTBLUE.ordinal()].drawScaled(this.realpos.x, this.realpos.y);
                            break;
                        case 3:
                            mGameLoop.blockTextures[CGameLoop.EBlockType.EBLOCKTYPE_SHOTYELLOW.ordinal()].drawScaled(this.realpos.x, this.realpos.y);
                            break;
                        case 5:
                            mGameLoop.blockTextures[CGameLoop.EBlockType.EBLOCKTYPE_SHOT.ordinal()].drawScaled(this.realpos.x, this.realpos.y);
                            break;
                    }
                }
                else {
                    mGameLoop.blockTextures[this.type].drawScaled(this.realpos.x, this.realpos.y);
                }
            }
            if (this.type == CGameLoop.EBlockType.EBLOCKTYPE_BOMB.ordinal()) {
                textPos.setScaledPos((int) (this.realpos.x + 13), (int) (this.realpos.y + 55));
                textPos.drawFont(BloxTrial.stdFont, Integer.toString((int) (bombtimer - bombtime)));
            }
        }

    }

    /**
     * Writes the state as attributes on the serializer's current element, using the names
     * loadBlock reads back. Any exception from the serializer is caught and ignored.
     */
    public void saveBlock(XmlSerializer serializer) {
        try {

            serializer.attribute("", "realposX", Float.toString(realpos.x));
            serializer.attribute("", "realposY", Float.toString(realpos.y));
            serializer.attribute("", "velocityX", Float.toString(velocity.x));
            serializer.attribute("", "velocityY", Float.toString(velocity.y));
            serializer.attribute("", "initVelocityX", Float.toString(initVelocity.x));
            serializer.attribute("", "initVelocityY", Float.toString(initVelocity.y));
            serializer.attribute("", "bstopMove", Boolean.toString(bstopMove));
            serializer.attribute("", "isExploded", Boolean.toString(isExploded));
            serializer.attribute("", "type", Integer.toString(type));
            serializer.attribute("", "isShoot", Boolean.toString(isShoot));
            serializer.attribute("", "shake", Integer.toString(shake));
            serializer.attribute("", "column", Integer.toString(column));
            serializer.attribute("", "bombtimer", Float.toString(bombtimer));
            serializer.attribute("", "specialtimer", Float.toString(specialtimer));
            serializer.attribute("", "bombtime", Float.toString(bombtime));
            serializer.attribute("", "randomSpecialStart", Integer.toString(randomSpecialStart));

        }
        catch (Exception e) {
        }

    }

    /**
     * Whether the block is live; update, draw and both collision checks skip blocks where it is
     * false.
     */
    public boolean isThere = false;

    /**
     * Restores the fields written by saveBlock. Size comes from the current game loop rather than
     * the file, and the block is marked present.
     */
    public void loadBlock(NamedNodeMap attribs) {
        realpos.x = mGame.parseFloatOfNamedNodeMapItem(attribs, "realposX");
        realpos.y = mGame.parseFloatOfNamedNodeMapItem(attribs, "realposY");
        velocity.x = mGame.parseFloatOfNamedNodeMapItem(attribs, "velocityX");
        velocity.y = mGame.parseFloatOfNamedNodeMapItem(attribs, "velocityY");
        initVelocity.x = mGame.parseFloatOfNamedNodeMapItem(attribs, "initVelocityX");
        initVelocity.y = mGame.parseFloatOfNamedNodeMapItem(attribs, "initVelocityY");
        bstopMove = mGame.parseBooleanOfNamedNodeMapItem(attribs, "bstopMove");
        isExploded = mGame.parseBooleanOfNamedNodeMapItem(attribs, "isExploded");
        type = mGame.parseIntegerOfNamedNodeMapItem(attribs, "type");
        isShoot = mGame.parseBooleanOfNamedNodeMapItem(attribs, "isShoot");
        shake = mGame.parseIntegerOfNamedNodeMapItem(attribs, "shake");
        column = mGame.parseIntegerOfNamedNodeMapItem(attribs, "column");
        bombtimer = mGame.parseFloatOfNamedNodeMapItem(attribs, "bombtimer");
        specialtimer = mGame.parseFloatOfNamedNodeMapItem(attribs, "specialtimer");
        bombtime = mGame.parseFloatOfNamedNodeMapItem(attribs, "bombtime");
        randomSpecialStart = mGame.parseIntegerOfNamedNodeMapItem(attribs, "randomSpecialStart");
        blockSizeX = blockSizeY = mGameLoop.blockSize;
        isThere = true;
    }


}
