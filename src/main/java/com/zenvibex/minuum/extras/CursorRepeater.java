/*
 * Runnable that repeats one cursor action while a button is held. start arms it, the panel posts
 * it, and each run reposts itself on the panel's handler until stop clears the active flag.
 */
package com.zenvibex.minuum.extras;

public class CursorRepeater implements Runnable {

	private CursorAction action;
	private boolean active;
	private int repeatCount;
	
	final CursorControlPanel owner;
	
	public CursorRepeater(CursorControlPanel owner) {
		this.owner = owner;
	}
	
	public void start(CursorAction action) {
		this.action = action;
		this.active = true;
		this.repeatCount = 0;
	}

	public void stop() {
		this.active = false;
	}
	
	@Override
	public void run() {
		if(active) {
			owner.performAction(action);

            // Keeps the keyboard fully opaque for the whole hold, as onTouch does on press-down.
            owner.model.setOpacity(1.0F);
            owner.model.setFadeStep(0);
			
			// repeat faster the longer the button is held
			long delay = 500;
			// The count is raised before choosing the delay. Run 1 waits 500 ms, runs 2 to 5 wait
			// 200, runs 6 to 10 wait 100, and run 11 on waits 50.
			repeatCount++;
            if(repeatCount > 10) {
            	delay = 50;
            } else if(repeatCount > 5) {
            	delay = 100;
            } else if(repeatCount >= 2) {
            	delay = 200;
            }
			
			owner.handler.postDelayed(this, delay);
		}
	}

}
