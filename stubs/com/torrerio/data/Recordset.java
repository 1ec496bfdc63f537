// Stand-in for the GIS data engine, which cannot be had here: in memory, only what Track uses.
package com.torrerio.data;

import java.util.List;

import com.torrerio.data.DatasetVector.Record;

/** Walks records of a dataset and adds new ones to it. */
public class Recordset {
	private final DatasetVector m_Dataset;
	private final List<Record> m_Records;
	private int m_Position = 0;
	private Record m_New = null;

	Recordset(DatasetVector dataset, List<Record> records) {
		m_Dataset = dataset;
		m_Records = records;
	}

	/** Starts a new record with the geometry; update() stores it. */
	public void addNew(Geometry geometry) {
		m_New = new Record(geometry);
	}

	/** Sets a field of the new record; a field the dataset lacks is not kept. */
	public void setFieldValue(String name, Object value) {
		if (m_Dataset.getFieldInfos().indexOf(name) != -1) {
			m_New.values.put(name, value);
		}
	}

	/** Stores the new record in the dataset, with the next ID, counting from 1. */
	public void update() {
		List<Record> stored = m_Dataset.m_Records;
		m_New.geometry.m_ID = stored.size() + 1;
		stored.add(m_New);
		m_New = null;
	}

	public int getRecordCount() {
		return m_Records.size();
	}

	public void moveFirst() {
		m_Position = 0;
	}

	public void moveNext() {
		m_Position++;
	}

	public boolean isEOF() {
		return m_Position >= m_Records.size();
	}

	public Geometry getGeometry() {
		return m_Records.get(m_Position).geometry;
	}

	public Object getFieldValue(String name) {
		return m_Records.get(m_Position).values.get(name);
	}

	/** Drops a record that was started and not stored; memory holds nothing else to release. */
	public void dispose() {
		m_New = null;
	}
}
