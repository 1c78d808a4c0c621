/*
 * Shows a progress dialog only after a delay, using a daemon thread that loops, without sleeping,
 * until stop clears running. After 250 ms it posts the fragment's show runnable, and after 5000 ms
 * it makes the dialog cancelable. On exit it dismisses the dialog unless cancel was used. stop
 * blocks the caller until the thread ends, and start calls stop first, so only one thread runs.
 */
package com.zenvibex.minuum;

class DelayedProgressDialog implements Runnable {
    volatile long startTime;
    volatile boolean cancelled;
    Thread thread;
    final MinuumPreferenceFragment activity;
    volatile boolean running;
    DialogPhase phase;

	DelayedProgressDialog(MinuumPreferenceFragment activity) {
		this.activity = activity;
		running = false;
		phase = DialogPhase.NONE;
	}

	public void start() {
		stop();
		running = true;
		cancelled = false;
		thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		if (running) {
			running = false;
		}
		while (thread != null && thread.isAlive()) {
			Thread.yield();
		}
	}

	public void cancel() {
		cancelled = true;
		stop();
	}

	public void showSoon() {
		// Backdates the start by 300 ms, past the 250 ms threshold, so the next loop pass posts
		// the dialog.
		startTime = System.currentTimeMillis() - 300;
	}

	@Override
	public void run() {
		phase = DialogPhase.NONE;
		startTime = System.currentTimeMillis();
		while (running) {
			if (phase == DialogPhase.NONE && System.currentTimeMillis() - startTime > 250) {
				MinuumPreferenceFragment.handler.post(activity.showProgressRunnable);
				phase = DialogPhase.SHOWN;
			}
			if (phase == DialogPhase.SHOWN && System.currentTimeMillis() - startTime > 5000) {
				activity.progressDialog.setCancelable(true);
				phase = DialogPhase.CANCELABLE;
			}
		}
		if (!cancelled) {
			activity.progressDialog.dismiss();
		}
		phase = DialogPhase.NONE;
	}
}
