/*
 * Single shared tracker that forwards every AnalyticsTracker call to each tracker added through
 * addTrackers, in the order they were added. It keeps no analytics state of its own. Each method
 * loops over the list, calls the same method with the same arguments, ignores what the delegates
 * return and returns itself so calls chain. With no trackers added, every call does nothing.
 */
package com.zenvibex.minuum.analytics;

import android.app.Activity;

import com.zenvibex.minuum.analytics.usage.ConfigKey;

import java.util.ArrayList;
import java.util.List;

public class CompositeTracker implements AnalyticsTracker {

	/**
	 * The instance is created eagerly when the class loads, and getInstance always returns this
	 * one object; the private constructor stops others from being made.
	 */
	static CompositeTracker instance = new CompositeTracker();
	
	public static CompositeTracker getInstance(){
		return instance;
	}
	
	private CompositeTracker(){};
	/**
	 * The list is raw, so each loop casts its elements back to AnalyticsTracker. Nothing removes
	 * entries, and a tracker added twice receives every call twice.
	 */
	private List trackers = new ArrayList();
	
	/**
	 * Appends each argument in order. A null element is stored as is and makes the first forwarded
	 * call throw. Add trackers during setup, because the ArrayList is not synchronized.
	 */
	public void addTrackers(AnalyticsTracker ...tracker){
		for (AnalyticsTracker tr : tracker){
			trackers.add(tr);
		}
	}
	
	@Override
	public void setEnabled(boolean value) {
		for (Object tr:trackers){
			((AnalyticsTracker)tr).setEnabled(value);
		}
	}

	@Override
	public AnalyticsTracker startSession(Activity activity) {
		for (Object tr:trackers){
			((AnalyticsTracker)tr).startSession(activity);
		}
		return this;
	}

	@Override
	public AnalyticsTracker stopSession(Activity activity) {
		for (Object tr:trackers){
			((AnalyticsTracker)tr).stopSession(activity);
		}
		return this;
	}

	@Override
	public AnalyticsTracker sendPending() {
		for (Object tr:trackers){
			((AnalyticsTracker)tr).sendPending();
		}
		return this;
	}

	@Override
	public AnalyticsTracker dispatch() {
		for (Object tr:trackers){
			((AnalyticsTracker)tr).dispatch();
		}
		return this;
	}

	@Override
	public AnalyticsTracker reportUsage() {
		for (Object tr:trackers){
			((AnalyticsTracker)tr).reportUsage();
		}
		return this;
	}

	@Override
	public AnalyticsTracker closeSession() {
		for (Object tr:trackers){
			((AnalyticsTracker)tr).closeSession();
		}
		return this;
	}

	@Override
	public AnalyticsTracker setFlag(String key, boolean flag) {
		for (Object tr:trackers){
			((AnalyticsTracker)tr).setFlag(key,flag);
		}
		return this;
	}

	@Override
	public AnalyticsTracker trackEvent(AnalyticsEvent ae) {
		// If a delegate throws, the exception leaves the loop and later trackers miss the call;
		// this holds for every forwarding method here.
		for (Object tr:trackers){
			((AnalyticsTracker)tr).trackEvent(ae);
		}
		return this;
	}

	@Override
	public AnalyticsTracker trackEventWithLabel(AnalyticsEvent ae, String label) {
		for (Object tr:trackers){
			((AnalyticsTracker)tr).trackEventWithLabel(ae,label);
		}
		return this;
	}

	@Override
	public AnalyticsTracker trackEventStart(AnalyticsEvent ae) {
		for (Object tr:trackers){
			((AnalyticsTracker)tr).trackEventStart(ae);
		}
		return this;
	}

	@Override
	public AnalyticsTracker trackTiming(ConfigKey key, long time) {
		for (Object tr:trackers){
			((AnalyticsTracker)tr).trackTiming(key,time);
		}
		return this;
	}

	@Override
	public AnalyticsTracker trackView(ConfigKey key, String view) {
		for (Object tr:trackers){
			((AnalyticsTracker)tr).trackView(key,view);
		}
		return this;
	}

	@Override
	public AnalyticsTracker trackException(Exception e, String message) {
		for (Object tr:trackers){
			((AnalyticsTracker)tr).trackException(e,message);
		}
		return this;
	}

	@Override
	public AnalyticsTracker trackScrollDepth(TutorialEvent category, int value) {
		for (Object tr:trackers){
			((AnalyticsTracker)tr).trackScrollDepth(category,value);
		}
		return this;
	}

}
