// Stand-in for the GIS data engine, which cannot be had here: in memory, only what Track uses.
package com.torrerio.data;

public class Size2D {
	final double m_Width;
	final double m_Height;

	public Size2D(double width, double height) {
		m_Width = width;
		m_Height = height;
	}
}
