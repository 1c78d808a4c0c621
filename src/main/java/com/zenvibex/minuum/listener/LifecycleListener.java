package com.zenvibex.minuum.listener;

import com.zenvibex.minuum.input.InputController;

public interface LifecycleListener {
	public void onModelChanged(InputController controller);
	public void onStart2();
	public void onStop2();
	public void onRelease();
}
