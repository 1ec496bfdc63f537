package com.torrerio.plugin;

import com.torrerio.plugin.LocationManagePlugin.GPSData;

/**
 * Receives the fixes of a {@link LocationManagePlugin}.
 */
public interface LocationChangedListener {
	/**
	 * A new fix arrived.
	 * @param oldLocation the fix before it, all zero at first
	 * @param newLocation the new fix
	 */
	void locationChanged(GPSData oldLocation, GPSData newLocation);

	/**
	 * A new fix arrived, with whether it is offset.
	 */
	void locationChanged(GPSData oldLocation, GPSData newLocation, boolean offset);
}
