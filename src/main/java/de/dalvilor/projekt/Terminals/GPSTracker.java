package de.dalvilor.projekt.Terminals;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.dalvilor.projekt.MainActivity;

import java.util.Locale;

/**
 * Asks the LocationManager for updates from the enabled providers (GPS, network) and writes each
 * position to MainActivity, where the terminals show it and PostMessage sends it with a booking.
 */
public class GPSTracker implements LocationListener {
	private final Context mContext;
	private final LocationManager locationManager;

	public GPSTracker(Context context) {
		mContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (!permissionGranted() && context instanceof Activity) {
			// Without the permission no update arrives; once granted, the next terminal gets them.
			ActivityCompat.requestPermissions((Activity) context, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 0);
		}
		if (canGetLocation()) {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (locationManager.isProviderEnabled(provider)) {
					locationManager.requestLocationUpdates(provider, 1000, 0, this);
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null) onLocationChanged(last);
				}
			}
		}
	}

	private boolean permissionGranted() {
		return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	// True while the location permission is granted and a provider is enabled.
	public boolean canGetLocation() {
		return permissionGranted() && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		MainActivity.lastLatitude = location.getLatitude();
		MainActivity.lastLongitude = location.getLongitude();
		MainActivity.accuracy = location.getAccuracy();
		MainActivity.locationstring = String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude());
	}

	// Older Android versions have no default bodies for these.
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
