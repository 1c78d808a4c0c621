/*
 * Enumerates outside web pages the app can open, each with a string name, a parsed URI and an
 * optional usage event that open records before handing the URI to a viewer.
 */
package com.zenvibex.minuum;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenvibex.minuum.analytics.usage.EventType;
import com.zenvibex.minuum.analytics.usage.UsageTracker;

public enum ExternalLink {
    GET_DANGO("get_dango", "https://play.google.com/store/apps/details?id=co.dango.emoji.gif", null),
    TWITTER("twitter", "https://twitter.com/keyboardapp/", EventType.TWITTER_FOLLOW),
    FLOATING_VIDEO("floating_video", "https://www.youtube.com/watch?v=PVSADve6gXo", null);

    final String name;
    final Uri uri;
    final EventType event;

    /**
     * Parses the string once, when the enum constants are initialised, then delegates to the Uri
     * constructor.
     */
    ExternalLink(String name, String uri, EventType event) {
        this(name, Uri.parse(uri), event);
    }

    ExternalLink(String name, Uri uri, EventType event) {
        this.name = name;
        this.uri = uri;
        this.event = event;
    }

    public String getName() {
        return name == null ? toString() : name;
    }

    public void open(Activity activity) {
        if (event != null) UsageTracker.getInstance().recordEvent(event);
        // Needs an Activity because no FLAG_ACTIVITY_NEW_TASK is added here.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
