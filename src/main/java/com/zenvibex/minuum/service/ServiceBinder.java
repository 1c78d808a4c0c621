/*
 * Binder that gives bound clients the NotificationHelperService it was created with.
 */
package com.zenvibex.minuum.service;

import android.os.Binder;

public class ServiceBinder extends Binder {

	final NotificationHelperService service;

	public ServiceBinder(NotificationHelperService service) {
		this.service = service;
	}
}
