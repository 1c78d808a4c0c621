/*
 * Lists the languages and layouts the keyboard can use, and handles downloading, uninstalling and
 * choosing layouts. While the screen is resumed, it asks for a remote update, registers for local
 * pack-change, remote-update and progress broadcasts, and binds the pack update service; onPause
 * undoes the binding and the registration. Taps on list rows either open the language selector,
 * open the layout chooser, or start an install, which goes through network checks and, on metered
 * networks, a confirmation dialog. Dialog choices are handled by listener classes that receive
 * this activity.
 */
package com.zenvibex.minuum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.zenvibex.minuum.analytics.CompositeTracker;
import com.zenvibex.minuum.languages.LanguageItemView;
import com.zenvibex.minuum.languages.LanguageListAdapter;
import com.zenvibex.minuum.languages.LanguagePackManager;
import com.zenvibex.minuum.languages.LanguagePackStatus;
import com.zenvibex.minuum.languages.LanguagePackUpdateService;
import com.zenvibex.minuum.layout.Layout;
import com.zenvibex.minuum.layout.LayoutLoader;
import com.zenvibex.minuum.layout.LayoutSet;
import com.zenvibex.minuum.logging.MinuumLogger;
import com.zenvibex.minuum.ui.DialogHolder;
import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuumfree.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageDownloadActivity extends Activity implements ExpandableListView.OnChildClickListener {
	
	ExpandableListView languageList; 
	LanguageListAdapter languageAdapter;
	LanguagePackManager languageManager;
	private MinuumApplication application;
	private ConnectivityManager connectivityManager;
	LanguagePackUpdateService updateService;
	private ServiceConnection serviceConnection;
	private BroadcastReceiver updateReceiver;
	private IntentFilter updateFilter;
	private DialogHolder themeHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		if(BuildFlags.isWear)
		{
            setTheme(android.R.style.Theme_DeviceDefault_Light);
		}
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_language);
		
		application = ((MinuumApplication) getApplication());
		
		languageManager = application.getLanguageManager();
		languageAdapter = new LanguageListAdapter(this, application.getKeyboardLayouts(), languageManager);
		themeHelper = new DialogHolder(this, application.getUiController());
		
		languageList = (ExpandableListView) findViewById(R.id.language_list);
		languageList.setAdapter(languageAdapter);
		
		languageList.setOnChildClickListener(this);
		
		// These are the local broadcasts delivered to DownloadProgressReceiver, which happens only
		// between onResume and onPause.
		updateFilter = new IntentFilter();
		updateFilter.addAction("packs_changed");
		updateFilter.addAction("remote_updated");
		updateFilter.addAction("dl_progress");

		updateReceiver = new DownloadProgressReceiver(this);

		serviceConnection = new LanguageServiceConnection(this);
		
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		if ( !BuildFlags.isWear )
		{
			getActionBar().setHomeButtonEnabled(true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean response;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			response = true;
			break;
		default:
			response = super.onOptionsItemSelected(item);
			break;
		}
		return response; 
	}
	
	
	@Override
	public void onStart() {
		
		super.onStart();
		
		CompositeTracker.getInstance().startSession(this);
	}

	@Override
	public void onResume() {

		super.onResume();

		// The list is refreshed on every resume so that packs changed while the screen was away
		// are shown.
		languageManager.requestRemoteUpdate();
		languageAdapter.notifyDataSetChanged();

		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, updateFilter);

		// Binding on every resume and unbinding on every onPause keep the two calls paired.
		bindUpdateService();

		if ( BuildFlags.isWear )
		{
			Toast.makeText(this, R.string.no_languages_on_wear_yet, Toast.LENGTH_LONG).show();
		}
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(6);
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(updateReceiver);
		unbindService(serviceConnection);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(6);
	}
	
	@Override
	public void onStop() {
		
		super.onStop();
		
		CompositeTracker.getInstance().stopSession(this);
	}
	
	/**
	 * This wraps a single language in a list so it can use the multi-language chooser.
	 */
	public void showLayoutChooserFor(String shortname) {
		ArrayList<String> shortNames = new ArrayList<String>();
		shortNames.add(shortname);
		showLayoutChooser(shortNames);
	}
	
	// Select the initial base keyboard layout for a given language, e.g. QWERTY/AZERTY
	public void showLayoutChooser(List<String> shortNames) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutSet languageLayouts[] = new LayoutSet[shortNames.size()];
		LayoutLoader loader =  application.getKeyboardLayouts();
		
		int i = 0;
		for (String shortName: shortNames ) {
			languageLayouts[i] = loader.getLanguage(shortName).getLayoutSet();
			i++;
		}

		String userLayoutName = AppSettings.getLayoutPreference(AppSettings.joinLanguages(shortNames));
		if (userLayoutName == null) {
			userLayoutName = loader.getLayoutForLanguage(shortNames.get(0)).getId();
		}
		
		int defaultLayoutIndex = -1;
		int index = 0;
		
		ArrayList<Layout> layouts = new ArrayList<Layout>();
		ArrayList<String> layoutNames = new ArrayList<String>();
		
        for (LayoutSet ll : languageLayouts) {
        	// Languages whose layout set is null are skipped.
        	if ( ll != null ) {
				for (Layout rawLayout : ll) {
					boolean seenThis = false;
					String layoutClass = rawLayout.getLabel();

					for (Layout l : layouts) {
						seenThis = l.equals(rawLayout);
						if (seenThis) break;
					}
					if (!seenThis) {
						// A layout without a label is listed under its id, and a warning is
						// logged.
						if ( layoutClass == null ) {
							layoutClass = rawLayout.getId();
							MinuumLogger.instance.warn("No human readable name for layout: " + layoutClass);
						}
						layouts.add(rawLayout);
						layoutNames.add(layoutClass);

						if (rawLayout.getId().equals(userLayoutName))
							defaultLayoutIndex = index;

						index++;
					}
				}
			}
		}

		// When no layout was found, a null layout with an error label is added, so the dialog
		// still opens and shows the problem.
		if (layoutNames.size() == 0) {
			layouts.add(null);
			layoutNames.add("Error loading layouts");
		}
		Layout[] layoutsForArray = layouts.toArray(new Layout[0]);
		String[] layoutNamesForArray = layoutNames.toArray(new String[0]);
		
		if (layoutNamesForArray.length > 0){
			builder.setTitle(R.string.select_layout_title)
			.setSingleChoiceItems(layoutNamesForArray, defaultLayoutIndex, 
					new LayoutChoiceClickListener(this, layoutsForArray, shortNames));
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else {
			MinuumLogger.instance.warn("Warning no layouts available for language: " + shortNames);
		}
		
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Only rows that are exactly LanguageItemView are handled; subclasses and other rows
		// return false so the default handling applies.
		if(v.getClass().equals(LanguageItemView.class)){
			LanguageItemView lv = (LanguageItemView)v;
			if (lv.isShowingCurrentLanguage()) {
				application.getUiController().showLanguageSelector(themeHelper, false, false, new LanguageListListener(this));
			}
			else if (lv.isShowingCurrentLayout()) {
				showLayoutChooser(AppSettings.getLanguages());
			}
			else {
				LanguagePackStatus info = lv.getInfo();
				
				// Handle download of new languages
				if (!info.isInstalled() ) {
					startLanguageInstall(info);
					languageAdapter.notifyDataSetChanged();
				}
				
				// Display layout options
				else {
					showLayoutChooserFor(info.getShortName());
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The button's tag must be the pack's status object. This path always asks for confirmation,
	 * whatever the network type.
	 */
	public void onUpdateClicked(View v) {
	    if (v.getTag().getClass().equals(LanguagePackStatus.class)) {
	        confirmDownload((LanguagePackStatus) v.getTag());
        }
   	}
	
	
	/**
	 * The checks run in a fixed order. With no service yet, it only binds, so the user has to tap
	 * again to install. A download already running or no network connection produces a message
	 * instead. Wi-Fi or Ethernet starts the download directly, and any other network asks first.
	 */
	private void startLanguageInstall(LanguagePackStatus info) {
		if (updateService==null) {
			bindUpdateService();
		}
		else if (updateService.isDownloading()) {
			Toast.makeText(this, R.string.download_language_busy, Toast.LENGTH_LONG)
			.show();
		}
		else if (!isNetworkConnected()) {
			Toast.makeText(this, R.string.download_language_no_network, Toast.LENGTH_LONG)
			.show();
		}
		else if (isUnmeteredNetwork()) {
			languageManager.startDownload(this, info.getShortName());
		}
		else {
			confirmDownload(info);
		}
		
	}
	
	private void confirmDownload(LanguagePackStatus info) {
		AlertDialog.Builder builder = ViewUtils.createAlertBuilder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(R.string.download_language_dialog_title)
		.setMessage(R.string.download_language_dialog_message)
		.setPositiveButton(R.string.download_language_dialog_positive, new LanguagePackClickListener(this, info))
		.setNegativeButton(R.string.download_language_dialog_negative, null);
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	private boolean isNetworkConnected() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	/**
	 * Only Wi-Fi and Ethernet count as unmetered; every other connection type, such as mobile
	 * data, leads to the confirmation dialog.
	 */
	private boolean isUnmeteredNetwork() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && (info.getType()==ConnectivityManager.TYPE_WIFI ||
						info.getType()==ConnectivityManager.TYPE_ETHERNET);
	}
	
	private void bindUpdateService() {
		// BIND_AUTO_CREATE starts the service if it is not already running; the result arrives
		// through LanguageServiceConnection.
		bindService(new Intent(this, LanguagePackUpdateService.class), serviceConnection, BIND_AUTO_CREATE);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	/**
	 * The positive button deletes the named pack through LanguageDeleteClickListener, and the
	 * negative button uses EmptyDialogClickListener.
	 */
	public void confirmUninstall(String shortName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.uninstall_language_dialog_message);
		builder.setPositiveButton(R.string.uninstall_language_dialog_positive, new LanguageDeleteClickListener(this, shortName));
		builder.setNegativeButton(R.string.uninstall_language_dialog_negative, new EmptyDialogClickListener(this));
		builder.show();
	}
}
