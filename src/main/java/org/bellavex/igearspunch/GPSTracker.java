package org.bellavex.igearspunch;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device's position from LocationManager: the last known fix, kept current by updates. The
 * provider follows tbl_setting.gps_mode (1: GPS, 0: network). 0, 0 while there is no fix.
 */
public class GPSTracker implements LocationListener {
	private Context mContext;
	private LocationManager locationManager;
	private String provider = LocationManager.GPS_PROVIDER;
	private Location location;
	private boolean listening = false;

	public GPSTracker(Context context) {
		mContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		DataAdapter mDbHelper = new DataAdapter(context);
		mDbHelper.createDatabase();
		mDbHelper.open("write");
		Cursor cursor = mDbHelper.getsetting();
		if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("gps_mode")) == 0) {
			provider = LocationManager.NETWORK_PROVIDER;
		}
		cursor.close();
		mDbHelper.close();
		canGetLocation();
	}

	/**
	 * Whether the provider is on and permitted. The first time it is, this takes the last known
	 * fix and starts listening for new ones.
	 */
	public boolean canGetLocation() {
		if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				|| !locationManager.isProviderEnabled(provider)) {
			return false;
		}
		if (!listening) {
			location = locationManager.getLastKnownLocation(provider);
			locationManager.requestLocationUpdates(provider, 0, 0, this);
			listening = true;
		}
		return true;
	}

	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}
}
