package com.torrerio.track;

import com.torrerio.data.Geometry;
import com.torrerio.data.Point2D;

/**
 * Base of Track: reaches the data engine's geometries for TrackToolKitNative.
 */
public class TrackBase {
	/**
	 * @return the geometry's points, which TrackToolKitNative reads as a line
	 */
	protected static Point2D[] getHandle(Geometry geometry) {
		return geometry.getPoints();
	}
}
