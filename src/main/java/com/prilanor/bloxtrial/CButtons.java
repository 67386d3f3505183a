/*
 * A rectangular image button: setProperties fixes both the draw position and a screen-pixel hit
 * box, isPointed tests a touch against that box, and draw renders the loaded bitmap.
 */
package com.prilanor.bloxtrial;

import com.badlogic.gamedev.tools.GameActivity;

public class CButtons {
    CBitMap image;
    int minX, maxX, minY, maxY;
    int x, y;
    GameActivity mGame = null;

    CButtons(GameActivity game, String assets) {
        mGame = game;
        image = new CBitMap(game);
        image.loadScaledBitMap(assets);


    }

    void makeReady() {
        image.makeReady();
    }

    void draw() {
        image.drawScaled(x, y);
    }

    /**
     * Bounds are strict, so a touch exactly on an edge pixel misses.
     */
    boolean isPointed(int tx, int ty) {
        if ((tx > minX
                && tx < maxX)
                && (ty > minY && ty < maxY)) {
            return true;
        }
        else return false;
    }

    /**
     * The hit box origin is ix, iy times scale, and its size is the raw size times
     * BloxTrial.scalefactor. The draw position is the scaled origin divided back by scalefactor.
     * Example: ix 100, scale 1.5, scalefactor 1.5 and sizex 64 give minX 150, maxX 246 and x 100.
     */
    void setProperties(int ix, int iy, int sizex, int sizey, float scale) {
        x = ix;
        y = iy;
        minX = (int) (x * scale);
        maxX = minX + (int) (sizex * BloxTrial.scalefactor);
        minY = (int) (y * scale);
        maxY = minY + (int) (sizey * BloxTrial.scalefactor);

        x = (int) (x * scale);
        y = (int) (y * scale);
        x = (int) (x / BloxTrial.scalefactor);
        y = (int) (y / BloxTrial.scalefactor);

    }
}
