/*
 * Drives Track from setDataset through startTrack, feeds five fixes with setGPSData and stops it,
 * then reads every record back from the dataset and prints each one's point with its Altitude,
 * Speed, Bearing and Time fields.
 */
package com.torrerio.track;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.Point2D;
import com.torrerio.data.Recordset;
import com.torrerio.plugin.LocationManagePlugin.GPSData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Records a few fixes into a new track dataset and prints each written point.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackExample {
	@Test
	public void recordATrack() {
		Track track = new Track(RuntimeEnvironment.getApplication());
		DatasetVector dataset = track.createDataset(new Datasource(), "track");
		track.setDataset(dataset);
		track.startTrack();
		for (int i = 0; i < 5; i++) {
			GPSData fix = new GPSData();
			// Each step is 0.00003 degree of longitude, about 2.6 m at this latitude, so the
			// distance interval may keep some of these fixes out of the dataset.
			fix.dLongitude = 116.3 + i * 0.00003;
			fix.dLatitude = 39.9;
			fix.dAltitude = 44;
			fix.dSpeed = 1.5;
			fix.dBearing = 90;
			// Fixes are 2000 ms apart, and the Time field prints this millisecond value.
			fix.lTime = 1700000000000L + i * 2000;
			track.setGPSData(fix);
		}
		track.stopTrack();

		Recordset records = dataset.getRecordset(false, CursorType.STATIC);
		for (records.moveFirst(); !records.isEOF(); records.moveNext()) {
			Point2D point = records.getGeometry().getPoints()[0];
			// The ID is the one update gave the record, counting from 1.
			System.out.printf("point %d: x=%.6f y=%.6f Altitude=%s Speed=%s Bearing=%s Time=%s%n",
					records.getGeometry().getID(), point.getX(), point.getY(), records.getFieldValue("Altitude"),
					records.getFieldValue("Speed"), records.getFieldValue("Bearing"), records.getFieldValue("Time"));
		}
	}
}
