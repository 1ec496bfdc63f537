// Stand-in for the GIS data engine, which cannot be had here: in memory, only what Track uses.
package com.torrerio.data;

public class Rectangle2D {
	private final double m_Left;
	private final double m_Right;
	private final double m_Bottom;
	private final double m_Top;

	/** The rectangle of the size, centred on the point. */
	public Rectangle2D(Point2D center, Size2D size) {
		m_Left = center.getX() - size.m_Width / 2;
		m_Right = center.getX() + size.m_Width / 2;
		m_Bottom = center.getY() - size.m_Height / 2;
		m_Top = center.getY() + size.m_Height / 2;
	}

	/** @return whether the segment from a to b has a part in the rectangle (Liang-Barsky clipping) */
	boolean crosses(Point2D a, Point2D b) {
		double dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
		double[] p = { -dx, dx, -dy, dy };
		double[] q = { a.getX() - m_Left, m_Right - a.getX(), a.getY() - m_Bottom, m_Top - a.getY() };
		double enter = 0, leave = 1;
		for (int i = 0; i < 4; i++) {
			if (p[i] == 0) {
				if (q[i] < 0) {
					return false;
				}
			} else if (p[i] < 0) {
				enter = Math.max(enter, q[i] / p[i]);
			} else {
				leave = Math.min(leave, q[i] / p[i]);
			}
		}
		return enter <= leave;
	}
}
