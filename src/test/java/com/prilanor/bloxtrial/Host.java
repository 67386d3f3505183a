package com.prilanor.bloxtrial;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import glstub.StubGL;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The host's part under Robolectric, for Play and the tests: launches BloxTrial, gives it a GL
 * surface of the GL stand-in, runs frames of 1/60 s on Robolectric's clock and touches its view.
 */
class Host {
	static final Duration FRAME = Duration.ofNanos(1000000000L / 60);
	final GL10 gl = StubGL.create();
	ActivityController<BloxTrial> controller;
	BloxTrial activity;

	Host open() {
		controller = Robolectric.buildActivity(BloxTrial.class).setup();
		activity = controller.get();
		surface();
		return this;
	}

	/** A new GL surface, as after the app comes back to the front. */
	void surface() {
		activity.onSurfaceCreated(gl, null);
		activity.onSurfaceChanged(gl, BloxTrial.metrics.widthPixels, BloxTrial.metrics.heightPixels);
	}

	void leave() {
		controller.pause().stop().destroy();
	}

	void frame() {
		ShadowSystemClock.advanceBy(FRAME);
		shadowOf(Looper.getMainLooper()).idle();
		activity.onDrawFrame(gl);
	}

	void frames(float seconds) {
		for (int i = 0; i < Math.round(seconds * 60); i++)
			frame();
	}

	/** A button of the New/Continue dialog, if it shows; its click runs on the looper. */
	void press(int which) {
		if (activity.NewContinueGamebox.isShowing()) {
			activity.NewContinueGamebox.getButton(which).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).dispatchTouchEvent(event);
		event.recycle();
	}

	/** Touch down, one frame, touch up, one frame. */
	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}
}
