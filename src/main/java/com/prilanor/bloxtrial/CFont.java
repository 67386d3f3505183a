/*
 * Draws text from a bitmap that holds a 16 by 16 grid of glyphs, advancing by per-character widths
 * read from a text table. The constructor builds one crop rectangle per cell and parses
 * index=width lines that follow a [Char Widths] header. makeReady prepares the bitmap. drawString
 * walks the string and draws each character through drawChar, which uses the OpenGL ES
 * crop-rectangle and draw-texture extension.
 */
package com.prilanor.bloxtrial;

import com.badlogic.gamedev.tools.GameActivity;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

public class CFont {

	int mWidth = 0;
	int mHeight = 0;
	int mRealWidth = 0;
	int mRealHeight = 0;
	CBitMap bitMap;
	GameActivity Game;
	/**
	 * Widths are already multiplied by GameActivity.scalefactor.
	 */
	int[] charWidth = new int[256];
	
	/**
	 * For each cell: x, y, width and height for GL_TEXTURE_CROP_RECT_OES; y sits at the cell's far
	 * edge and the height is negative, so the cell is sampled in reverse vertical order.
	 */
	int cropRect[][] = new int[256][4];
	
	
	CFont(GameActivity game, CBitMap map, InputStream table) {	
		
		int currPos = 0;
		int currIntegerPos = 0;
		
		// Cell size is the bitmap size divided by 16; mWidth/mHeight set the drawn size, and
		// mRealWidth/mRealHeight set the crop size.
		mWidth = map.mWidth / 16;
		mHeight = map.mHeight / 16;
		mRealHeight = map.mRealHeight / 16;
		mRealWidth = map.mRealWidth / 16; 
		
		bitMap = map;
		Game = game;
		byte[] buffer = new byte[4096];
			
		
		// crop rectangles for the 16x16 character grid
		for(int yrect = 0; yrect < 16; yrect++) {
			for(int xrect = 0; xrect < 16; xrect++) {
				int index = xrect + yrect * 16;
				cropRect[index][0] = mRealWidth * xrect;
				cropRect[index][1] = (yrect + 1) * mRealHeight;
				cropRect[index][2] = mRealWidth;
				cropRect[index][3] = -mRealHeight;
			}
		}
		
		
		
		try {
			// This single read takes in at most 4096 bytes of the table.
			table.read(buffer);
			String string = new String(buffer, "ASCII");
			if(string.indexOf("[Char Widths]")!=-1) {
				// Reads entries 0 to 254, so entry 255 keeps width 0. Each search starts where the
				// previous one ended, so the entries must be in ascending order. For "65=20"
				// followed by CR LF, endpos stops before the CR and "20" is parsed.
				for(int i = 0; i < 255; i++) {
					
					String currenIdent = String.format("%d=", currIntegerPos);
					
					currPos = string.indexOf(currenIdent, currPos);
					int endpos = string.indexOf("\n",currPos) - 1;
					currPos += currenIdent.length();
					char[] integerBuffer = new char[endpos - currPos];
					string.getChars(currPos, endpos, integerBuffer, 0);
					String currIntegerString = String.copyValueOf(integerBuffer);
					int width = Integer.parseInt(currIntegerString);
					charWidth[currIntegerPos] = (int)(width * GameActivity.scalefactor);
					currIntegerPos++;
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
	}
	
	void makeReady() {
		bitMap.makeReady();
	}
	
	void drawChar(float x, float y, int num, float scale) {
		

		float width = mWidth;
		float height = mHeight;
		if(scale != 1f) {
			width = width * scale;
			height = height * scale;
		}
		// Masks the code to 0..255 so it fits the 256-entry tables.
		num = num&255;
		
		// Skips spaces (32 or 160) and any y at or below -8 without drawing.
		if((num&127)!= 32 && !(y <= -8)) {
			// The high nibble is the row and the low nibble is the column: 'A' (65) is row 4,
			// column 1.
			int row = num >> 4;
			int col = num & 15;
			
			GameActivity.bindTexture(bitMap.texture);
		
			GameActivity.glContext11.glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect[row * 16 + col], 0);
			((GL11Ext) GameActivity.glContext).glDrawTexfOES(x, y, 1f, width, height);
		}
	}
	
	void drawString(String string, int ix, int iy) {
		drawString(string,ix,iy,1f);
	}
	
	void drawString(String string, int ix, int iy, float scale) {
		int x = ix;
		int y = iy;
		int i = 0;
		int lenght = string.length();
		while(i < lenght) {
			drawChar(x, y, string.charAt(i),scale);
			// Advance is half this width plus half the next, so widths 20 and 10 move x by 15.
			x += charWidth[string.charAt(i)]/2;
			
			
			i++;
			if(i == lenght)
				break;
			x += charWidth[string.charAt(i)]/2;
			
			// A newline resets x to ix and lowers y by one cell height; the newline itself is
			// skipped and not drawn.
			if(string.charAt(i) == '\n') {
				x = ix;
				y -= mHeight;
				if(string.charAt(i) == '\n')
					i++;
			}
		}
	}
	
}
