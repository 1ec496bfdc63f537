// Stand-in for the GIS data engine, which cannot be had here: in memory, only what Track uses.
package com.torrerio.data;

/** An empty in-memory datasource. */
public class Datasource {
	private final Datasets m_Datasets = new Datasets();

	public Datasets getDatasets() {
		return m_Datasets;
	}
}
