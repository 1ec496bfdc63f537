// Stand-in for the GIS data engine, which cannot be had here: in memory, only what Track uses.
package com.torrerio.data;

public class GeoPoint extends Geometry {
	public GeoPoint(double x, double y) {
		super(new Point2D(x, y));
	}
}
