package com.torrerio.plugin;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens and closes the device's GPS and hands each fix to its listeners.
 */
public class LocationManagePlugin {
	/**
	 * A position fix.
	 */
	public static class GPSData {
		public double dLongitude;
		public double dLatitude;
		public double dAltitude;
		public double dSpeed;
		public double dBearing;
		/** The fix's time, in milliseconds. */
		public long lTime;
	}

	private final List<LocationChangedListener> m_Listeners = new ArrayList<LocationChangedListener>();
	private LocationManager m_OpenManager = null;
	private GPSData m_Previous = new GPSData();

	private final LocationListener m_GpsListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			GPSData current = new GPSData();
			current.dLongitude = location.getLongitude();
			current.dLatitude = location.getLatitude();
			current.dAltitude = location.getAltitude();
			current.dSpeed = location.getSpeed();
			current.dBearing = location.getBearing();
			current.lTime = location.getTime();
			for (LocationChangedListener listener : m_Listeners) {
				listener.locationChanged(m_Previous, current);
			}
			m_Previous = current;
		}
	};

	public void addLocationChangedListener(LocationChangedListener listener) {
		m_Listeners.add(listener);
	}

	/**
	 * Asks the manager for GPS updates, unless the device is open already.
	 */
	public void openGpsDevice(LocationManager manager) {
		if (m_OpenManager == null) {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, m_GpsListener);
			m_OpenManager = manager;
		}
	}

	/**
	 * Stops the GPS updates, if the device is open.
	 */
	public void closeGpsDevice() {
		if (m_OpenManager != null) {
			m_OpenManager.removeUpdates(m_GpsListener);
			m_OpenManager = null;
		}
	}
}
