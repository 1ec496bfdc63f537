package com.torrerio.track;

import android.location.Location;

import com.torrerio.data.Point2D;

/**
 * The geometric computations of Track.
 */
class TrackToolKitNative {
	/**
	 * @return the distance in metres between two longitude/latitude points on the WGS84 spheroid
	 */
	static double jni_GetSpheroidDistance(double lon1, double lat1, double lon2, double lat2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}

	/**
	 * Finds the point of a line nearest to (x, y), on its segments.
	 * @param handle the line's points, from TrackBase.getHandle
	 * @param result receives the point's x and y and its distance to (x, y)
	 * @return false when the handle gives no line
	 */
	static boolean jni_NearestPointToVertex(double x, double y, Point2D[] handle, double[] result) {
		if (handle == null || handle.length < 2) {
			return false;
		}
		result[2] = Double.MAX_VALUE;
		for (int i = 1; i < handle.length; i++) {
			double ax = handle[i - 1].getX(), ay = handle[i - 1].getY();
			double dx = handle[i].getX() - ax, dy = handle[i].getY() - ay;
			double length2 = dx * dx + dy * dy;
			double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - ax) * dx + (y - ay) * dy) / length2));
			double px = ax + t * dx, py = ay + t * dy;
			double distance = Math.hypot(x - px, y - py);
			if (distance < result[2]) {
				result[0] = px;
				result[1] = py;
				result[2] = distance;
			}
		}
		return true;
	}
}
