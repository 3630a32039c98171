/*
 * Shows the web settings screen and wires one click handler, for the cache-clear entry: onCreate
 * either closes a duplicate launch at once or hosts SettingFragment in the content area. Clicking
 * that entry opens a confirmation dialog, and its OK button runs clearWebCache. clearWebCache
 * removes cookies, WebView cache folders and databases, form and login data, and most files in the
 * app's webview directory, then records the clear through LTSharedPreferences. The flag set by a
 * duplicate launch in onCreate is read and reset in onDestroy so that instance takes a short
 * teardown path.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;

import java.io.File;

import jp.quavirel.px02.stationtv.App;
import jp.quavirel.px02.stationtv.common.preferences.BasePreferenceFragment;
import jp.quavirel.px02.stationtv.commonLib.android.DefaultSharedPreferences;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.views.dialogs.AlertDialogFragment;
import jp.quavirel.px02.stationtv.localtuner.custom.LTSharedPreferences;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;

public class PreferenceWebSettingActivity extends TransPreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When AppUtility reports a matching instance of this activity under these conditions,
		// this launch is treated as a duplicate and closed.
		boolean isPropriate = AppUtility.isFoundActivityAppropriateForConditions(
				ClassResolver.getType(new PreferenceWebSettingActivity[0]), false, null, null, false);
		if(isPropriate) {
			mIsNoProcessForCreateAndDestroy = true;
			// super.onCreate must still run before finish(), since Android raises an error if an
			// activity skips it; the flag makes onDestroy take its short path.
			super.onCreate(savedInstanceState);
			finish();
			Logger.d("out: PreferenceWebSettingActivity already exists, so do nothing");
			return;
		}
		super.onCreate(savedInstanceState);

		// While the app is restarting, neither the action bar nor the fragment is set up, leaving
		// the screen empty.
		if(App.getInstance().isRestarting()) return;

		ActionBar actionBar = getActionBar();
		if(actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		
		// Using replace means a fragment restored from savedInstanceState is swapped for a new one
		// rather than stacked on top of it.
		FragmentTransaction t = getFragmentManager().beginTransaction();
		t.replace(android.R.id.content, new SettingFragment());
		t.commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(App.getInstance().isRestarting()) return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(App.getInstance().isRestarting()) return;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(App.getInstance().isRestarting()) return;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(App.getInstance().isRestarting()) return;
	}

	@Override
	protected void onDestroy() {
		// Set only by the duplicate path in onCreate; reset here so the value does not carry over.
		if(mIsNoProcessForCreateAndDestroy) {
			super.onDestroy();
			mIsNoProcessForCreateAndDestroy = false;
			Logger.d("out: do nothing");
			return;
		}
		super.onDestroy();
	}

	@Override
	public void sdUnmount() {
		Logger.v("sdUnmount");
		finish();
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
        	// The action-bar Up button behaves like Back and closes this screen; the item is still
        	// passed to the superclass afterwards.
        	onBackPressed();
        }
        return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	    // finish() closes the activity whatever the superclass does on Back.
	    finish();
	}
	
	public static class SettingFragment extends BasePreferenceFragment {
		@Override
		public void create(Bundle savedInstanceState) {
			PreferenceManager manager = getPreferenceManager();
			// The file name and mode must be set before addPreferencesFromResource so the inflated
			// preferences read and write that shared-preferences file instead of the default one.
			manager.setSharedPreferencesName(DefaultSharedPreferences.getName());
			manager.setSharedPreferencesMode(DefaultSharedPreferences.getMode());
			addPreferencesFromResource(R.xml.settings_preference_web_setting);
			PreferenceScreen pref = (PreferenceScreen)findPreference(getString(R.string.preference_key_web_clear_cache));
			// If the key is absent from the XML, no click handler is attached and the entry does
			// nothing.
			if(pref != null) {
				pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		            @Override
		            public boolean onPreferenceClick(Preference preference) {
		                onClearWebCache();
		                return true;
		            }
		        });
			}
		}
		
		private void onClearWebCache() {
			// Nothing is cleared until the user presses OK; Cancel or a touch outside the dialog
			// dismisses it without action.
			AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
			builder.setMessage(R.string.label_web_cache_clear_message);
			builder.setPositiveButton(R.string.label_general_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface pDialog, final int pId) {
							clearWebCache();
						}
					});
			builder.setNegativeButton(R.string.label_general_cancel, null);
			AppUtility.setCanceledOnTouchOutside(builder, true);
			builder.setTitle(R.string.label_web_cache_clear);
			AlertDialogFragment.show(getActivity(), builder);
		}
		
		@SuppressWarnings("deprecation")
		private void clearWebCache() {
			Logger.v("clearWebCache");
			Activity activity = getActivity();
			CookieManager cookieManager = CookieManager.getInstance();
			if(cookieManager != null) {
				cookieManager.removeAllCookie();
			}
			
			String cacheDir = activity.getCacheDir().toString();
			deleteFile(new File(cacheDir + "/webviewCacheChromium/"));
			deleteFile(new File(cacheDir + "/webviewCacheChromiumStaging/"));
			String path = "/data/data/" + activity.getPackageName() + "/database";
			deleteFile(new File(path));
			path = cacheDir + "/webCache";
			deleteFile(new File(path));

			// Each WebViewDatabase clear has its own try, so a failure in one still lets the later
			// steps and the final flag run.
			try {
				WebViewDatabase.getInstance(activity).clearFormData();
			} catch (Exception e) {}

			try {
				WebViewDatabase.getInstance(activity).clearUsernamePassword();
			} catch (Exception e) {}

			try {
				WebViewDatabase.getInstance(activity).clearHttpAuthUsernamePassword();
			} catch (Exception e) {}

			// deleteDatabase returns false rather than throwing when a name is absent, so each
			// name is tried regardless of which ones exist.
			activity.deleteDatabase("webview.db");
			activity.deleteDatabase("webview.db-jornal");
			activity.deleteDatabase("webviewCache.db");
			activity.deleteDatabase("webviewCookiesChromium.db");
			activity.deleteDatabase("webviewCookiesChromiumPrivate.db");

			// getDir creates the webview directory if it does not exist, so this pass may walk an
			// empty folder.
			File appCacheDir = activity.getApplicationContext().getDir("webview", Activity.MODE_PRIVATE);
			if (appCacheDir != null){
				deleteAppWebViewFiles(appCacheDir);
			}
			// Reached only when no earlier step threw; the WebViewDatabase steps cannot stop it
			// because their exceptions are swallowed.
			LTSharedPreferences.getInstance().setClearWebCache(activity, true);
		}

		/**
		 * Deletes depth-first: children go before their directory because File.delete fails on a
		 * directory that still has entries. A missing target is ignored.
		 */
		private void deleteFile(File target) {
			if (!target.exists()) {
				return;
			}
			if (target.isFile()) {
				target.delete();
			}
			if (target.isDirectory()) {
				File[] files = target.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
				target.delete();
			}
		}

		// Deletes files under the WebView directory, keeping cookies and web data
		private void deleteAppWebViewFiles(File target) {
			if (target.exists() == false) { return; }
			
			if (target.isFile() == true) {
				final String filename = target.getName();
				// Names are matched case-insensitively, so "cookies" or "WEB DATA" are kept too;
				// directories are only walked, never deleted, so the folder tree remains.
				if(filename.compareToIgnoreCase("Cookies") != 0 && 
						filename.compareToIgnoreCase("Cookies-journal") != 0 &&
						filename.compareToIgnoreCase("Web Data") != 0 &&
						filename.compareToIgnoreCase("Web Data-journal") != 0){
					Logger.d("delete " + filename);
					target.delete();
				}
			}
			if (target.isDirectory() == true) {
				final File[] files = target.listFiles();
				for (int n = 0; n < files.length; n++) {
					deleteAppWebViewFiles(files[n]);
				}
			}
		}
	}
}
