// Stand-in for the GIS data engine, which cannot be had here: in memory, only what Track uses.
package com.torrerio.data;

public enum PrjCoordSysType {
	PCS_EARTH_LONGITUDE_LATITUDE
}
