// Stand-in for the GIS data engine, which cannot be had here: in memory, only what Track uses.
package com.torrerio.data;

import java.util.ArrayList;
import java.util.List;

public class Datasets {
	private final List<Dataset> m_Datasets = new ArrayList<Dataset>();

	/** @return the name, or the name with the first free suffix when a dataset has it */
	public String getAvailableDatasetName(String name) {
		String available = name;
		for (int i = 1; indexOf(available) != -1; i++) {
			available = name + "_" + i;
		}
		return available;
	}

	private int indexOf(String name) {
		for (int i = 0; i < m_Datasets.size(); i++) {
			if (m_Datasets.get(i).m_Name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** Adds an empty dataset of the info's type and name. */
	public DatasetVector create(DatasetVectorInfo info) {
		DatasetVector dataset = new DatasetVector(info.m_Type, info.m_Name);
		m_Datasets.add(dataset);
		return dataset;
	}

	public int getCount() {
		return m_Datasets.size();
	}

	public Dataset get(int index) {
		return m_Datasets.get(index);
	}
}
