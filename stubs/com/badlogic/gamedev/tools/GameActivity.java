/*
 * Stand-in for the gamedev tools' base activity, which no package registry serves: a small working
 * replacement written from this game's calls. It shows a GLSurfaceView with itself as renderer and
 * touch listener, measures the display, times the frames and hands them to the GameListener.
 */
package com.badlogic.gamedev.tools;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class GameActivity extends Activity implements GLSurfaceView.Renderer, View.OnTouchListener {
	public enum EAspectRatio { EA854, EA800, EA480, EA320 }

	// width:height of each layout, in the order of EAspectRatio
	static final float[] RATIOS = { 854f / 480f, 800f / 480f, 480f / 320f, 320f / 240f };

	public static DisplayMetrics metrics = new DisplayMetrics();
	public static float scalefactor = 1, posXFactor = 1, posYFactor = 1;
	public static EAspectRatio aspectRatio = EAspectRatio.EA854;
	public static GL10 glContext;
	public static GL11 glContext11;
	public static GameListener listener;
	public static Random random = new Random();

	GLSurfaceView glSurface;
	int viewportWidth;
	long lastFrameTime;
	float deltaTime;
	boolean touched;
	int touchX, touchY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// the game is laid out for a height of 480
		scalefactor = posXFactor = posYFactor = metrics.heightPixels / 480f;
		float ratio = (float) metrics.widthPixels / metrics.heightPixels;
		aspectRatio = EAspectRatio.EA854;
		for (EAspectRatio candidate : EAspectRatio.values()) {
			if (Math.abs(ratio - RATIOS[candidate.ordinal()]) < Math.abs(ratio - RATIOS[aspectRatio.ordinal()]))
				aspectRatio = candidate;
		}
		glSurface = new GLSurfaceView(this);
		glSurface.setRenderer(this);
		glSurface.setOnTouchListener(this);
		setContentView(glSurface);
	}

	@Override
	protected void onPause() {
		super.onPause();
		glSurface.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glSurface.onResume();
	}

	public void setGameListener(GameListener gameListener) {
		listener = gameListener;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		glContext = gl;
		glContext11 = (GL11) gl;
		lastFrameTime = SystemClock.elapsedRealtimeNanos();
		listener.setup(this, gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		viewportWidth = width;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.elapsedRealtimeNanos();
		deltaTime = (now - lastFrameTime) / 1000000000f;
		lastFrameTime = now;
		listener.mainLoopIteration(this, gl);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				touched = true;
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				touched = false;
				break;
		}
		return true;
	}

	public boolean isTouched() {
		return touched;
	}

	public int getTouchX() {
		return touchX;
	}

	public int getTouchY() {
		return touchY;
	}

	public int getViewportWidth() {
		return viewportWidth;
	}

	/**
	 * Seconds between the last two frames.
	 */
	public float getDeltaTime() {
		return deltaTime;
	}

	/**
	 * A random int from min to max, both included.
	 */
	public static int randomNext(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	public static void bindTexture(int texture) {
		glContext.glBindTexture(GL10.GL_TEXTURE_2D, texture);
	}

	// The parsers give 0 or false where the attribute is missing or not a number.
	public float parseFloatOfNamedNodeMapItem(NamedNodeMap attribs, String name) {
		return parseFloat(valueOf(attribs, name));
	}

	public int parseIntegerOfNamedNodeMapItem(NamedNodeMap attribs, String name) {
		return parseInteger(valueOf(attribs, name));
	}

	public boolean parseBooleanOfNamedNodeMapItem(NamedNodeMap attribs, String name) {
		return Boolean.parseBoolean(valueOf(attribs, name));
	}

	public float parseFloatOfElementAttribute(Element element, String name) {
		return parseFloat(element.getAttribute(name));
	}

	public int parseIntegerOfElementAttribute(Element element, String name) {
		return parseInteger(element.getAttribute(name));
	}

	public boolean parseBooleanOfElementAttribute(Element element, String name) {
		return Boolean.parseBoolean(element.getAttribute(name));
	}

	static String valueOf(NamedNodeMap attribs, String name) {
		Node item = attribs.getNamedItem(name);
		return item == null ? "" : item.getNodeValue();
	}

	static float parseFloat(String value) {
		try {
			return Float.parseFloat(value);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	static int parseInteger(String value) {
		try {
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}
}
