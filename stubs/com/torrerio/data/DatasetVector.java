// Stand-in for the GIS data engine, which cannot be had here: in memory, only what Track uses.
package com.torrerio.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A dataset of geometries with field values, kept in memory. */
public class DatasetVector extends Dataset {
	/** A stored geometry with its field values. */
	static class Record {
		final Geometry geometry;
		final Map<String, Object> values = new HashMap<String, Object>();

		Record(Geometry geometry) {
			this.geometry = geometry;
		}
	}

	private final FieldInfos m_FieldInfos = new FieldInfos();
	final List<Record> m_Records = new ArrayList<Record>();
	private PrjCoordSys m_PrjCoordSys;

	DatasetVector(DatasetType type, String name) {
		super(type, name);
	}

	public void setPrjCoordSys(PrjCoordSys prjCoordSys) {
		m_PrjCoordSys = prjCoordSys;
	}

	public FieldInfos getFieldInfos() {
		return m_FieldInfos;
	}

	/**
	 * Track asks with empty false; both cursors behave alike in memory.
	 * @return a recordset over all records, which also sees the records added later
	 */
	public Recordset getRecordset(boolean empty, CursorType cursor) {
		return new Recordset(this, m_Records);
	}

	/** @return a recordset over the records whose geometry crosses or lies in the rectangle */
	public Recordset query(Rectangle2D bounds, CursorType cursor) {
		List<Record> found = new ArrayList<Record>();
		for (Record record : m_Records) {
			if (record.geometry.crosses(bounds)) {
				found.add(record);
			}
		}
		return new Recordset(this, found);
	}
}
