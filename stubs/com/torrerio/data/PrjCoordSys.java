// Stand-in for the GIS data engine, which cannot be had here: in memory, only what Track uses.
package com.torrerio.data;

public class PrjCoordSys {
	private PrjCoordSysType m_Type;

	public void setType(PrjCoordSysType type) {
		m_Type = type;
	}
}
