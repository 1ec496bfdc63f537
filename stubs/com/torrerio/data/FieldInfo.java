// Stand-in for the GIS data engine, which cannot be had here: in memory, only what Track uses.
package com.torrerio.data;

public class FieldInfo {
	private FieldType m_Type;
	String m_Name;
	private String m_Caption;
	private String m_DefaultValue;

	public FieldInfo() {
	}

	FieldInfo(FieldInfo other) {
		m_Type = other.m_Type;
		m_Name = other.m_Name;
		m_Caption = other.m_Caption;
		m_DefaultValue = other.m_DefaultValue;
	}

	public void setType(FieldType type) {
		m_Type = type;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public void setCaption(String caption) {
		m_Caption = caption;
	}

	public void setDefaultValue(String defaultValue) {
		m_DefaultValue = defaultValue;
	}
}
