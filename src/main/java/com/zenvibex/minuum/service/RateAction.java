package com.zenvibex.minuum.service;

/**
 * The choices a user can make in the rate, share and mailing-list prompts.
 */
public enum RateAction {
	ACTION_NEVER_RATE, // User declined to rate the application.
	ACTION_RATE, // User agreed to rate the application.
	ACTION_DEFER_RATE, // User declined to rate the application at this moment.
	ACTION_RATED_SHARE, // User accepted sharing.
	ACTION_RATED_SHARE_REJECT, // User rejected sharing.
	ACTION_MAILINGNAG_JOIN, // User joined the mailing list.
	ACTION_MAILINGNAG_REJECT, // User declined to join the mailing list.
}
