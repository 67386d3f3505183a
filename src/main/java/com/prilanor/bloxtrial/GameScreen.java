/*
 * Contract for screens: per-frame update and render, plus lifecycle hooks.
 */
package com.prilanor.bloxtrial;

public interface GameScreen {
	void update (float dt); 
	public void render(float dt);
	boolean isDone(); 
	void init(); 
	void exit();
}
