// Stand-in for the GIS data engine, which cannot be had here: in memory, only what Track uses.
package com.torrerio.data;

/** A geometry made of points, with the ID of the record that stores it. */
public abstract class Geometry {
	private final Point2D[] m_Points;
	int m_ID = 0;

	Geometry(Point2D... points) {
		m_Points = points;
	}

	public int getID() {
		return m_ID;
	}

	public Point2D[] getPoints() {
		return m_Points;
	}

	/** @return whether a point, or a segment of a line, lies in or crosses the rectangle */
	boolean crosses(Rectangle2D bounds) {
		for (int i = 0; i < m_Points.length; i++) {
			if (bounds.crosses(m_Points[Math.max(i - 1, 0)], m_Points[i])) {
				return true;
			}
		}
		return false;
	}
}
