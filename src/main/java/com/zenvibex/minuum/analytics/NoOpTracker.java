/*
 * Tracker that accepts every AnalyticsTracker call and does nothing. Each chaining method returns
 * the tracker itself, so it can stand wherever a real tracker is expected. The given Context is
 * kept in a protected field for subclasses; no method here reads it.
 */
package com.zenvibex.minuum.analytics;

import android.app.Activity;
import android.content.Context;

import com.zenvibex.minuum.analytics.usage.ConfigKey;

public class NoOpTracker implements AnalyticsTracker {
	
	protected Context context;
	public NoOpTracker(Context context) {
		this.context = context;
	}

	@Override
	public void setEnabled(boolean value) {
		//Do nothing
	}
	
	@Override
	public AnalyticsTracker startSession(Activity where) {
		//Do nothing
		return this;
	}
	@Override
	public AnalyticsTracker stopSession(Activity where) {
		//Do nothing
		return this;
	}

	@Override
	public AnalyticsTracker sendPending() {
		//Do nothing
		return this;
	}

	@Override
	public AnalyticsTracker dispatch() {
		//Do nothing
		return this;
	}
	
	
	/**
	 * AnalyticsTracker does not declare this method, so only a NoOpTracker-typed reference can
	 * reach it, and CompositeTracker never forwards it.
	 */
	public AnalyticsTracker setFlagWithCount(String key, boolean value, int count) {
		//Do nothing
		return this;
	}
	
	@Override
	public AnalyticsTracker setFlag(String key, boolean value) {
		//Do nothing
		return this;
	}

	@Override
	public AnalyticsTracker trackEvent(AnalyticsEvent label) {
		//Do nothing
		return this;
	}
	
	@Override
	public AnalyticsTracker trackEventWithLabel(AnalyticsEvent label, String value) {
		// Do nothing
		return this;
	}
	

	@Override
	public AnalyticsTracker trackEventStart(AnalyticsEvent label) {
		//Do nothing
		return this;
	}

	

	@Override
	public AnalyticsTracker trackTiming(ConfigKey label, long elapsed) {
		// Do nothing
		return this;
	}

	@Override
	public AnalyticsTracker trackView(ConfigKey label,String path) {
		// Do nothing
		return this;
	}

	@Override
	public AnalyticsTracker trackException(Exception e, String message) {
		//Do nothing
		return this;
	}

	/**
	 * Nothing is ever queued here, so reportUsage and closeSession have nothing to send or close.
	 */
	@Override
	public AnalyticsTracker reportUsage() {
		return this;//No op
	}

	@Override
	public AnalyticsTracker closeSession() {
		return this;//No op
	}

	@Override
	public AnalyticsTracker trackScrollDepth(TutorialEvent label, int elapsed) {
		// Do nothing
		return this;
	}

}
