/*
 * Holds a text position, converting it to screen pixels with y measured from the bottom of the
 * screen, and draws CFont strings there.
 */
package com.prilanor.bloxtrial;

import com.badlogic.gamedev.tools.GameActivity;

public class CDraw {
    GameActivity Game;
    int xPos, yPos;

    CDraw(GameActivity game) {
        this.Game = game;
        xPos = 0;
        yPos = 0;
    }

    /**
     * Example: scalefactor 1.5, screen height 720, input (10, 100) gives xPos 15 and yPos 720 -
     * 150 = 570.
     */
    void setScaledPos(int x, int y) {
        xPos = (int) (x * GameActivity.scalefactor);
        yPos = (int) (y * GameActivity.scalefactor);
        yPos = GameActivity.metrics.heightPixels - yPos;
    }

    void setPos(int x, int y) {
        xPos = x;
        yPos = GameActivity.metrics.heightPixels - y;
    }

    void drawFont(CFont font, String string) {
        font.drawString(string, xPos, yPos, 1.0f);
    }

    void drawFont(CFont font, String string, float scale) {
        font.drawString(string, xPos, yPos, scale);
    }

}
