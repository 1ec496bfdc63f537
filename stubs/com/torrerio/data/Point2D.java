// Stand-in for the GIS data engine, which cannot be had here: in memory, only what Track uses.
package com.torrerio.data;

public class Point2D {
	private double m_X;
	private double m_Y;

	public Point2D(double x, double y) {
		m_X = x;
		m_Y = y;
	}

	public double getX() {
		return m_X;
	}

	public double getY() {
		return m_Y;
	}

	public void setX(double x) {
		m_X = x;
	}

	public void setY(double y) {
		m_Y = y;
	}
}
