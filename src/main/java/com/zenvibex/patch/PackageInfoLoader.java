/*
 * Looks up a package's PackageInfo by name on a background thread and passes it to the listener
 * once the task finishes. Successful lookups also go into a static LRU cache shared by all
 * loaders, which getCachedPackageInfo reads without starting a task. The first execute parameter
 * must be the package name.
 */
package com.zenvibex.patch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.LruCache;

public final class PackageInfoLoader extends AsyncTask
{
	private Context context;
	private final PackageInfoListener listener;

	/**
	 * Holds at most 64 entries, keyed by package name.
	 */
	private final static LruCache cache = new LruCache(16*4);

	@Override
	protected Object doInBackground(Object... params) {
		return loadPackageInfo((String)params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((PackageInfo)result);
	}

	public static PackageInfo getCachedPackageInfo(String location) {
		return location == null ? null : (PackageInfo)cache.get(location);
	}

	public PackageInfoLoader(Context ctx, PackageInfoListener listener)
	{
		context = ctx;
		this.listener = listener;
	}

    protected PackageInfo loadPackageInfo(String... uri)
    {
    	PackageManager pm = context.getPackageManager();
		// The context is dropped as soon as its PackageManager has been obtained.
		context = null;
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(uri[0], 0);
			cache.put(uri[0], packageInfo);
		} catch (PackageManager.NameNotFoundException e) {
			// Unknown packages are not cached, and the listener receives null.
			packageInfo = null;
		}
		return packageInfo;
    }

    protected void deliverResult(PackageInfo result)
    {
    	listener.onPackageInfoLoaded(result);
    }
}
