/*
 * Finds the preset area nearest to the device's current position and hands its name to a caller.
 * startMeasuring checks that GPS or network location is enabled, shows a cancellable progress
 * dialog, makes sure the area CSV has been copied from the assets into the app's files directory,
 * registers this object for location updates and starts a 20-second timeout. The first fix reaches
 * onLocationChanged, which calls stopMeasuring. That unregisters, sorts the area points read from
 * the asset CSV by distance to the fix, and passes the nearest entry's name to the success
 * callback. The cancel button, the timeout and start-up failures all go through cancelMeasuring,
 * which tears down the same state and runs the cancel callback. Context, callbacks, location
 * manager and timer are instance fields of the single instance, and each start overwrites them.
 */
package jp.quavirel.px02.stationtv.localtuner.custom;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.quavirel.px02.stationtv.common.dialogs.BaseDialogFragment;
import jp.quavirel.px02.stationtv.commonLib.IDelegate;
import jp.quavirel.px02.stationtv.commonLib.android.log.Logger;
import jp.quavirel.px02.stationtv.commonLib.android.log.LoggerRTM;
import jp.quavirel.px02.stationtv.localtuner.full.app.R;
import jp.quavirel.px02.stationtv.localtuner.full.services.reservation.common.Toaster;

public class GpsMeasuringManager implements LocationListener{

	/**
	 * Created eagerly; the private constructor makes this the only instance, which the dialog
	 * reaches through getInstance.
	 */
	private static GpsMeasuringManager mInstance = new GpsMeasuringManager();

	private Context mContext = null;
	/**
	 * Success callback; stopMeasuring invokes it with the area name and then clears it, so it runs
	 * at most once per start.
	 */
	private IDelegate.IAction1<String> mAction = null;
	/**
	 * Cancel callback; cancelMeasuring invokes it and then clears it.
	 */
	private IDelegate.IAction mCancelAction = null;
	private LocationManager mLocationManager;
	/**
	 * Cached area points, filled on first use; while it stays empty, every stopMeasuring reads the
	 * asset again.
	 */
	private List<Location> mList = new ArrayList<Location>();
	private CountDownTimer mGpsMeasuringTimer = null;
	/**
	 * Used both as the asset name and as the name of the copy in the app's files directory.
	 */
	private static final String FILE_NAME = "locationlist.csv";
	private static final int BUFFER_SIZE = 1024;
	/**
	 * The line counter starts at 1, so a value of 2 skips the first CSV line and parses from the
	 * second line on.
	 */
	private static final int DATA_FIRST = 2;

	private GpsMeasuringManager() {
	}

	public static GpsMeasuringManager getInstance(){
		return mInstance;
	}	

	/**
	 * 現在の位置情報を取得する
	 * 
	 * @param context
	 * @return true is succeed, false is failure
	 */
	public boolean startMeasuring(Context context, IDelegate.IAction1<String> action, IDelegate.IAction cancelAction) {

		// (px) Obtain the current location information
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if(mLocationManager == null) {
			return false;
		}
		boolean gpsIsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkIsEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// (px) If neither GPS nor network is enabled, shows an error toast
		if(!gpsIsEnabled && !networkIsEnabled) {
			// Neither provider is usable, so no dialog is shown and nothing is registered.
			Toaster.showShort(context, R.string.bml_err_message_notify_err_positioning_operation);
			return false;
		}

		// (px) Start acquisition
		DialogFragment f = new GpsMeasuringDialog();
		// The dialog is shown only for an Activity context; executePendingTransactions makes it
		// findable by tag at once, so an immediate cancel or failure can dismiss it.
		if (context instanceof Activity) {
			f.show(((Activity) context).getFragmentManager(), GpsMeasuringDialog.class.getSimpleName());
			((Activity) context).getFragmentManager().executePendingTransactions();
		}
		
		// Stored before copyFiles so that cancelMeasuring on a copy failure can find the dialog
		// through mContext and run the new cancel callback.
		mContext = context;
		mAction = action;
		mCancelAction = cancelAction;
		if(!copyFiles(context)){
			cancelMeasuring();
			return false;
		}
		
		// Before Android 6 the permission is checked against this process's pid and uid; from
		// Android 6 on, ContextCompat checks the runtime grant. GPS needs fine location and
		// network needs coarse location. If neither is granted, nothing is registered and only the
		// timeout ends the measurement.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ){
			try {
				if(gpsIsEnabled){
					if(context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED){
						// Minimum time 0 ms and minimum distance 1000 m; only the first fix
						// matters, because onLocationChanged stops the measurement.
						mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1000, this);
					}
				}
				if(networkIsEnabled){
					if(context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED){
						mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1000, this);
					}
				}
			} catch (Exception e) {
				LoggerRTM.e("requestLocationUpdates() error : " + e.getMessage());
				cancelMeasuring();
				return false;
			}
		}else{
			//Android6
			try {
				if(gpsIsEnabled){
					if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
						mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 1000, this);
					}
				}
				if(networkIsEnabled){
					if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
						mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 1000, this);
					}
				}
			} catch (Exception e) {
				LoggerRTM.e("requestLocationUpdates() error : " + e.getMessage());
				cancelMeasuring();
				return false;
			}

		}

		//Setting for Timer
		if(mGpsMeasuringTimer != null){
			mGpsMeasuringTimer.cancel();
			mGpsMeasuringTimer = null;
		}
		// Duration and interval are both 20 seconds; onTick does nothing and only onFinish acts.
		mGpsMeasuringTimer = new CountDownTimer(20000, 20000) {

			@Override
			public void onTick(long remain) {
			}

			@Override
			public void onFinish() {
				Logger.v("gps measuring timer timeout");
				// On timeout, cancelMeasuring dismisses the dialog and runs the cancel callback
				// before the error toast appears.
				cancelMeasuring();
				// (px) Time out toast to return an error e.g., during GPS search
				Toaster.showShort(mContext, R.string.bml_err_message_notify_err_positioning_operation);
			}
		}.start();
		return true;
	}

	/**
	 * 緯度経度を地域名に変更し、GPSマネージャを終了する<br>
	 * 
	 * @param location
	 */
	public void stopMeasuring(Location location) {
		// Same teardown as cancelMeasuring, done before the area lookup so that no further fixes
		// re-enter this method.
		if(mGpsMeasuringTimer != null){
			mGpsMeasuringTimer.cancel();
			mGpsMeasuringTimer = null;
		}
		if(mLocationManager != null){
			mLocationManager.removeUpdates(this);
			mLocationManager = null;
		}
		// Relies on mContext having been set by startMeasuring.
		List<Location> list = getLocationList(mContext.getResources().getAssets());
		GpsDataComparator gpsDataComparator = new GpsDataComparator();
		// The reference point must be set before sorting, because compare reads it for every pair.
		gpsDataComparator.set(location);
		Collections.sort(list, gpsDataComparator);

		String presetArea = null;
		// With no parsed areas, presetArea stays null and the callback receives null.
		if (!list.isEmpty()) {
			Location presetLocation = list.get(0);
			// The provider field carries the area name taken from the first CSV column.
			presetArea = presetLocation.getProvider();
		}

		Logger.d("current latitude : " + location.getLatitude());
		Logger.d("current longitude : " + location.getLongitude());
		Logger.d("preset area : " + presetArea);

		Dialog dialogFragment = findDialogFragmentByTag(GpsMeasuringDialog.class.getSimpleName());
		if (dialogFragment != null) {
			dialogFragment.dismiss();
		}
		
		if (mAction != null) {
			mAction.invoke(presetArea);
			mAction = null;
		}
	}

	/**
	 * 位置情報取得をキャンセルする<br>
	 */
	public void cancelMeasuring() {
		if(mGpsMeasuringTimer != null){
			mGpsMeasuringTimer.cancel();
			mGpsMeasuringTimer = null;
		}
		if(mLocationManager != null){
			mLocationManager.removeUpdates(this);
			mLocationManager = null;
		}
		
		Dialog dialogFragment = findDialogFragmentByTag(GpsMeasuringDialog.class.getSimpleName());
		if (dialogFragment != null) {
			dialogFragment.dismiss();
		}
		
		if (mCancelAction != null) {
			mCancelAction.invoke();
			mCancelAction = null;
		}
	}

	/**
	 * GPS メニュー名を文字列で返します。<br>
	 * 
	 * @param context Context
	 * @return GPS メニュー名
	 */
	public String getChannelScanGpsMenu(Context context) {
		// A null context yields an empty string rather than throwing.
		String menu = "";
		if (context == null) {
			Logger.d("context == null");
			return menu;
		}

		menu = context.getResources().getString(R.string.label_channel_scan_gps);
		return menu;
	}

	private boolean copyFiles(Context context) {
		String path = context.getFilesDir() + File.separator + FILE_NAME;
		File file = new File(path);

		// An existing copy is kept, so the asset is copied only once.
		if(file.exists() == true){
			Logger.d("GpsMeasuringManager#copyFiles : gps file is exist");
			return true;
		}

		AssetManager as = context.getResources().getAssets();
		FileOutputStream os = null;

		try {
			os = new FileOutputStream(file);
			// Failures inside copyData come back as RuntimeException and are caught by the generic
			// catch below; copyData also closes the asset stream.
			copyData(as.open(FILE_NAME), os);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try
				{
					os.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// Reached only on failure; removing the partial file makes the next start retry the copy
		// instead of seeing it as present.
		file.delete();
		return false;
	}

	/**
	 * Closes the input stream itself; writeData closes the output through its buffered wrapper.
	 */
	private static void copyData(InputStream in, OutputStream out) {
		BufferedInputStream bufferedInputStream = new BufferedInputStream(in);
		try {
			writeData(bufferedInputStream, out);
		} catch(Exception e) {
			LoggerRTM.e("GpsMeasuringManager#copyData error : " + e.getMessage());
			throw new RuntimeException(e);
		} finally {
			try {
				bufferedInputStream.close();
			} catch(IOException e) {
				;
			}
		}
	}

	private static void writeData(InputStream in, OutputStream out) {
		byte buf[] = new byte[BUFFER_SIZE];
		BufferedOutputStream bufferedOutputStream = null;
		int size = 0;

		try {
			bufferedOutputStream = new BufferedOutputStream(out);
			// Loops until read returns -1 at end of stream, writing exactly the bytes read each
			// time.
			while((size = in.read(buf, 0, buf.length)) > 0) {
				bufferedOutputStream.write(buf, 0, size);
			}
			// Flush before close so that the buffered tail reaches the file.
			bufferedOutputStream.flush();
		} catch(Exception e) {
			LoggerRTM.e("GpsMeasuringManager#writeData error : " + e.getMessage());
			throw new RuntimeException(e);
		} finally {
			try {
				if(bufferedOutputStream != null) {
					bufferedOutputStream.close();
				}
			} catch(IOException e) {
				;
			}
		}
	}

	/**
	 * Reads the CSV through the AssetManager, not from the copy in the files directory.
	 */
	private List<Location> getLocationList(final AssetManager assetManager) {
		if (mList.isEmpty()) {
			mList = createLocationListFromAsset(assetManager, FILE_NAME);
		}
		return mList;
	}

	/**
	 * APKのアセットフォルダのCSVファイルから、位置情報リストを作成する.
	 */
	private ArrayList<Location> createLocationListFromAsset(final AssetManager assetManager, final String fileName) {

		ArrayList<Location> locationList = new ArrayList<Location>();
		BufferedReader reader = null;

		try {
			InputStream is = assetManager.open(fileName);
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line;
			int cnt = 1;
			while ((line = reader.readLine()) != null) {
				Logger.i(line);
				if (DATA_FIRST <= cnt) {
					// For the line "A,35.5,139.5", this makes a Location with provider "A",
					// latitude 35.5 and longitude 139.5. A line with fewer than three fields or a
					// non-numeric value throws; the catch below ends parsing but keeps the entries
					// already added.
					String[] dat = line.split(",");
					String areaString = dat[0];
					double latitude = Double.parseDouble(dat[1]);
					double longitude = Double.parseDouble(dat[2]);
					Location li = new Location(areaString);
					li.setLatitude(latitude);
					li.setLongitude(longitude);
					locationList.add(li);
				}
				cnt ++;
			}
		} catch(FileNotFoundException e) {
			Logger.i("FileNotFoundException : " + e.getMessage());
		} catch(IOException e) {
			Logger.i("IOException : " + e.getMessage());
		} catch (Exception e) {
			Logger.i("Exception : " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Logger.i("IOException : " + e.getMessage());
				}
			}
		}
		return locationList;
	}

	/** GPS Information Acquisition Dialog */
	public static final class GpsMeasuringDialog extends BaseDialogFragment implements DialogInterface.OnClickListener, DialogInterface.OnKeyListener {

		@Override
		public Dialog createDialog(Bundle savedInstanceState) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View viewLayout = inflater.inflate(R.layout.dialog_gps_measuring, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
			.setView(viewLayout)
			.setNegativeButton(R.string.label_general_cancel, this)
			.setOnKeyListener(this);
			AlertDialog dialog = builder.create();
			// Touching outside the dialog does not dismiss it, so it can only be left through the
			// cancel button or by the manager.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The cancel button cancels the whole measurement, not just the dialog.
			if(which == DialogInterface.BUTTON_NEGATIVE) {
				GpsMeasuringManager.getInstance().cancelMeasuring();
			}
		}

		/**
		 * Returning true consumes the key, so Back and every other key except volume up and down
		 * are swallowed while measuring.
		 */
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// only the volume keys pass through
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return false;
			default:
				return true;
			}
		}
	}

	private static class GpsDataComparator implements Comparator<Location>{

		private Location mDataGps= null;

		/**
		 * @param gps
		 */
		public void set(Location gps){
			mDataGps= gps;
		}

		/* (非 Javadoc)
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(Location lhs, Location rhs) {
			// Squared difference in degrees, with no square root because squaring keeps the order.
			// For a reference point at (35, 139), an entry at (36, 139) scores 1 and one at (35,
			// 141) scores 4, so the first sorts ahead.
			double lhsSum= Math.pow((lhs.getLatitude() - mDataGps.getLatitude()), 2) + Math.pow((lhs.getLongitude() - mDataGps.getLongitude()), 2);
			double rhsSum= Math.pow((rhs.getLatitude()- mDataGps.getLatitude()), 2) + Math.pow((rhs.getLongitude() - mDataGps.getLongitude()), 2);

			// Entries are ordered by squared distance; only exactly equal distances count as
			// equally near.
			return Double.compare(lhsSum, rhsSum);
		}

	}

	/**
	 * Returns the dialog only if the fragment exists, is a DialogFragment and its dialog is
	 * currently showing; otherwise it returns null, so callers can skip the dismiss.
	 */
	private Dialog findDialogFragmentByTag(String tag) {
		if (!(mContext instanceof Activity)) {
			return null;
		}

		final Activity a = (Activity) mContext;
		Fragment f = a.getFragmentManager().findFragmentByTag(tag);
		if (f == null) {
			return null;
		}

		if (!(f instanceof DialogFragment)) {
			return null;
		}

		DialogFragment df = (DialogFragment) f;
		Dialog d = df.getDialog();
		if (d == null) {
			return null;
		}

		if (!d.isShowing()) {
			return null;
		}

		return d;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Any update, from either provider, ends the measurement with that fix.
		stopMeasuring(location);
	}

	@Override
	public void onProviderDisabled(String provider) {
		return;
	}

	@Override
	public void onProviderEnabled(String provider) {
		return;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		return;
	}
}
