// Stand-in for the GIS data engine, which cannot be had here: in memory, only what Track uses.
package com.torrerio.data;

import java.util.ArrayList;
import java.util.List;

public class FieldInfos {
	private final List<FieldInfo> m_Infos = new ArrayList<FieldInfo>();

	/** Stores a copy, so the caller may reuse the FieldInfo. */
	public void add(FieldInfo info) {
		m_Infos.add(new FieldInfo(info));
	}

	/** @return the field's index, or -1 when there is none of that name */
	public int indexOf(String name) {
		for (int i = 0; i < m_Infos.size(); i++) {
			if (m_Infos.get(i).m_Name.equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
