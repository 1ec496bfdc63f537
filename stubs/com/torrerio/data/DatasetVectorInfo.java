// Stand-in for the GIS data engine, which cannot be had here: in memory, only what Track uses.
package com.torrerio.data;

public class DatasetVectorInfo {
	DatasetType m_Type;
	String m_Name;

	public void setType(DatasetType type) {
		m_Type = type;
	}

	public void setName(String name) {
		m_Name = name;
	}
}
