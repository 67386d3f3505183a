package com.prilanor.bloxtrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.badlogic.gamedev.tools.GameActivity;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Holds one decoded bitmap, its GL texture id and the crop rect that selects the part drawn with
 * glDrawTexfOES.
 */
public class CBitMap 
{
	
	// this class is for handling my Bitmap to openGl and drawing it

	int texture = -1;
	int mWidth = 0;
	int mHeight = 0;
	int mRealWidth = 0;
	int mRealHeight = 0;
	Bitmap bitmap = null;
	boolean cropped = true;
	private boolean scaled = false;
	private boolean drawScaled = false;
	
	GameActivity mGame = null;
	int[] cropRect;
	int mXOffset;
	int mYOffSet;
	
		
	CBitMap(GameActivity game)
	{

		mGame = game;
		// Four ints in the order x, y, width, height, as GL_TEXTURE_CROP_RECT_OES expects them.
		cropRect = new int[4];
	}

	// calculate the next power of two for a given resolution  
	int getNextOGLSize(int size)
	{
		int i = 4;
		if(size>=4)
		{
			while(size!=i)
			{
				if(size<i)
				{
					size=i;
					break;
				}
				else
				{
					i*=2;
				}
			}
		}
		else
		{
			size=i;
		}
		return size;
	}
	
	/**
	 * Shortcuts if you need bitmap not scaled
	 * @param in Filename
	 * @return Success 
	 */
	public boolean loadBitMap(String in)
	{
		// The scaled flag stays set after the call, so later loads through other overloads inherit
		// it.
		scaled= false;
		return loadBitMap(in,0,0);
	}
	/**
	 * Shortcuts if you want to scale your bitmap
	 * @param in  Filename
	 * @return Success
	 */
	public boolean loadScaledBitMap(String in)
	{
		scaled= true;
		return loadBitMap(in,0,0);
	}
	/**
	 * Shortcut if you want to scale your bitmap with a given size
	 * 
	 * @param in Filename
	 * @param width
	 * @param height
	 * @return Success
	 */
	public boolean loadScaledBitMap(String in,int width, int height)
	{
		scaled= true;
		return loadBitMap(in,width,height);
	}
	
	public boolean loadScaledBitMap(String in,int width, int height,int xOffSet, int yOffSet)
	{
		scaled= true;
		return loadBitMap(in,width,height,xOffSet,yOffSet);
	}
	
	
	public boolean loadBitMap(String in,float scale, int xOffSet, int yOffSet)
	{
		try
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inScaled=false;
			// RGB_565 has no alpha channel; dithering softens the banding from fewer colour bits.
			// inScaled=false keeps the file's pixel size whatever the screen density.
			opt.inPreferredConfig= Bitmap.Config.RGB_565;
			opt.inDither = true;
			InputStream stream = mGame.getAssets().open(in);
			bitmap = BitmapFactory.decodeStream(stream,null,opt);
			stream.close();
			// scaling of method for loading image
			
			return loadBitMap((int)(bitmap.getWidth()*scale),(int)(bitmap.getHeight()*scale),xOffSet,yOffSet); 
		} 
		catch (Exception e) 
		{
		}
		return false;
	}
	
	public boolean loadBitMap(String in,float scale)
	{
		try
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inScaled=false;
			opt.inPreferredConfig= Bitmap.Config.RGB_565;
			opt.inDither = true;
			InputStream stream = mGame.getAssets().open(in);
			
			bitmap = BitmapFactory.decodeStream(stream,null,opt);
			stream.close();
			// scaling of method for loading image
			cropped=false;
			return loadBitMap((int)(bitmap.getWidth()*scale),(int)(bitmap.getHeight()*scale),0,0); 
		} 
		catch (Exception e) 
		{
		}
		return false;
	}
	
	public boolean loadBitMap(String in,int width, int height,int xoffSet, int yoffSet)
	{
		try
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inScaled= false;
			opt.inPreferredConfig= Bitmap.Config.RGB_565;
			opt.inDither = true;
			InputStream stream = mGame.getAssets().open(in);
			bitmap = BitmapFactory.decodeStream(stream,null,opt);
			

			stream.close();
			return loadBitMap(width,height,xoffSet,yoffSet);
		}
		catch(Exception ex)
		{
			
		}
		
		return false;
	}
	
	public boolean loadBitMap(String in,int width, int height)
	{
		try
		{
			// Unlike the other loaders, this one keeps the decoder's default pixel format.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inScaled= false;
			
			
			InputStream stream = mGame.getAssets().open(in);
			
			bitmap = BitmapFactory.decodeStream(stream,null,opt);
			

			stream.close();
			return loadBitMap(width,height,0,0);
		}
		catch(Exception ex)
		{
			
		}
		
		return false;
	}

	
	
	public boolean loadBitMap(int width,int height,int xoffSet, int yoffSet)
	{
		try
		{
			// init fields
			mXOffset=xoffSet;
			mYOffSet=yoffSet;
			// If either is 0, the whole bitmap size is used for both.
			if(width==0||height==0)
			{	
				width=bitmap.getWidth();
				height= bitmap.getHeight();

			}
			// crop false means the real size of the image is given, not the offset
			mRealWidth=width;
			mRealHeight=height;

			//scale image in pixel for the GUI
			float scale=1.0f;
			if(scaled)
				scale=GameActivity.scalefactor;

			// Example: width 100 with scalefactor 1.5 draws 150 pixels wide.
			mWidth=(int)(width*scale);
			mHeight=(int)(height*scale);


			int textures[] = new int[1];
			GameActivity.glContext.glGenTextures(1, textures, 0);
			texture = textures[0]; 
			// Parameters and the crop rect apply to the bound texture, so the bind must come
			// first.
			GameActivity.glContext.glBindTexture(GL10.GL_TEXTURE_2D, texture);
			GameActivity.glContext.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			GameActivity.glContext.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GameActivity.glContext.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			GameActivity.glContext.glTexParameterf(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			// set source rect settings for the offset
			if(cropped)
			{
				cropRect[0]=xoffSet; 
				// GL rows start at the bottom, so the crop starts at the far edge, offset plus
				// height, and a negative height reads back to the offset. Example: yoffSet 7,
				// height 32 gives y=39, h=-32, covering image rows 7 to 38.
				cropRect[1]=yoffSet+mRealHeight;
				cropRect[2]=mRealWidth;
				cropRect[3]=-mRealHeight;
			}
			else
			{

				cropRect[0]=xoffSet; 
				cropRect[1]=bitmap.getHeight()-yoffSet;
				cropRect[2]=bitmap.getWidth();
				cropRect[3]=-bitmap.getHeight();

			}
			((GL11) GameActivity.glContext).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES,cropRect,0);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

			
			return true;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}	

	// recreate the texture from the loaded bitmap
    public void makeReady()
    {
           
           int[] textures = new int[1];
           GameActivity.glContext.glGenTextures(1, textures, 0);
           texture = textures[0];
           GameActivity.glContext.glBindTexture(GL10.GL_TEXTURE_2D, texture);
           
           GameActivity.glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
           GameActivity.glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
           GameActivity.glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
           GameActivity.glContext.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
           
           
           ((GL11) GameActivity.glContext).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES,cropRect,0);
          GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
           
    }

	 // dispose resources of the bitmap 
     public void dispose()
     {
            // -1 marks "no texture"; resetting it keeps a second call from deleting again.
            if(texture != -1)
           {
                  int[] textures = {texture};
                  GameActivity.glContext.glDeleteTextures(1, textures, 0);
                       
                  texture = -1;
           }
     }

	 // draw bitmap on coordinate with the real size
  public void draw(float x, float y)
  {
         draw(x,y,0,1.0f,1.0f);
  }
  // draw bitmap at x and y in pixel the will unscaled to the 
  //GUI size values
  public void drawScaled(float x, float y)
  {
         // The flag only lasts for this call, so plain draw calls stay unscaled.
         drawScaled=true;
         draw(x,y,0,1.0f,1.0f);
         drawScaled=false;
  }
  //draw bitmap at x and y with GUI size and the given scale; rotation is not applied
  public void drawScaled(float x, float y,float rotation,float scaleX,float scaleY)
  {
         drawScaled=true;
         draw(x,y,rotation,scaleX,scaleY);
         drawScaled=false;
  }

  //draw bitmap at x and y with the given scale; rotation is not applied
	public void draw(float x, float y,float rotation,float scaleX,float scaleY)
   {
          // Converts GUI coordinates into screen pixels.
          if (drawScaled)
           {
                  x*= GameActivity.scalefactor;
                  y*= GameActivity.scalefactor;
           }
          
          float drawW = mWidth;
          float drawH = mHeight;
          if (scaleX != 1.0f || scaleY != 1.0f)
           {
                  drawW *= scaleX;
                  drawH *= scaleY;
           }
          
          // glDrawTexfOES works in window coordinates with y going up from the bottom, so y is
          // turned around with the screen height.
          GameActivity.bindTexture(texture);
          ((GL11Ext)GameActivity.glContext).glDrawTexfOES(x, GameActivity.metrics.heightPixels - mHeight - y, 1.0f, drawW, drawH);
          
           
          
   }
	
	
}
