// Stand-in for the GIS data engine, which cannot be had here: in memory, only what Track uses.
package com.torrerio.data;

public abstract class Dataset {
	private final DatasetType m_Type;
	final String m_Name;

	Dataset(DatasetType type, String name) {
		m_Type = type;
		m_Name = name;
	}

	public DatasetType getType() {
		return m_Type;
	}
}
