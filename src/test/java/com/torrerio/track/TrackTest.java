/*
 * Tests Track's jobs one by one on a fresh point dataset: what it writes for fixes given through
 * setGPSData, and what it writes for fixes the shadowed LocationManager delivers. Most tests count
 * the stored records after each step. The road tests make the three-fix match against a line along
 * latitude 40 (set up by the road helper) a shared starting point. Distances below use the 8.5 m
 * per 0.0001 degree of longitude given above.
 */
package com.torrerio.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoLine;
import com.torrerio.data.Point2D;
import com.torrerio.data.Recordset;
import com.torrerio.plugin.LocationManagePlugin.GPSData;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each job of Track on Robolectric's application, then the rules they rest on. At latitude 40,
 * 0.0001 degree of longitude is about 8.5 m.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {
	/**
	 * The Robolectric application, whose LocationManager deviceFix drives through its shadow.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private Track track;
	private Datasource source;
	private DatasetVector points;

	@Before
	public void setUp() {
		// Each test gets a new Track writing into a new "track" dataset, so record counts start at
		// zero.
		track = new Track(context);
		source = new Datasource();
		points = track.createDataset(source, "track");
		track.setDataset(points);
	}

	/**
	 * Feeds a fix straight to Track, skipping the device; altitude and time are fixed at 50 and
	 * 1000.
	 */
	private void fix(double lon, double lat, double speed, double bearing) {
		GPSData data = new GPSData();
		data.dLongitude = lon;
		data.dLatitude = lat;
		data.dAltitude = 50;
		data.dSpeed = speed;
		data.dBearing = bearing;
		data.lTime = 1000;
		track.setGPSData(data);
	}

	/**
	 * Delivers a fix through the device path, always at latitude 40 with speed 2.
	 */
	private void deviceFix(double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lon);
		location.setLatitude(40);
		location.setSpeed(2);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Runs what the main looper has queued, so any delivery posted there finishes before the
		// caller counts records.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int written() {
		return points.getRecordset(false, CursorType.STATIC).getRecordCount();
	}

	/** A road along latitude 40 from longitude 116 to 116.01. */
	private void road() {
		// The road sits in its own datasource and reaches Track only through setMatchDatasets.
		Datasource roads = new Datasource();
		DatasetVectorInfo info = new DatasetVectorInfo();
		info.setType(DatasetType.LINE);
		info.setName("roads");
		Recordset lines = roads.getDatasets().create(info).getRecordset(false, CursorType.DYNAMIC);
		lines.addNew(new GeoLine(new Point2D(116, 40), new Point2D(116.01, 40)));
		lines.update();
		track.setMatchDatasets(roads.getDatasets());
	}

	@Test
	public void createDatasetMakesATrackDatasetThatStartTrackAccepts() {
		// A null datasource yields no dataset.
		assertNull(track.createDataset(null, "track"));
		DatasetVector second = track.createDataset(source, "track");
		assertEquals(2, source.getDatasets().getCount());
		assertEquals(DatasetType.POINT, second.getType());
		track.setDataset(second);
		assertTrue(track.startTrack());

		// A point dataset made without Track's fields is refused by startTrack.
		DatasetVectorInfo info = new DatasetVectorInfo();
		info.setType(DatasetType.POINT);
		info.setName("bare");
		track.setDataset(source.getDatasets().create(info));
		assertFalse(track.startTrack());
	}

	@Test
	public void recordsGivenFixesUntilStopped() {
		assertTrue(track.startTrack());
		fix(116, 40, 3, 90);
		fix(116.0001, 40, 4, 95);
		track.stopTrack();
		// Given after stopTrack, so it must not be written.
		fix(116.001, 40, 4, 95);

		Recordset records = points.getRecordset(false, CursorType.STATIC);
		assertEquals(2, records.getRecordCount());
		records.moveFirst();
		assertEquals(116.0, records.getGeometry().getPoints()[0].getX(), 0);
		assertEquals(50.0, records.getFieldValue("Altitude"));
		assertEquals(3.0, records.getFieldValue("Speed"));
		assertEquals(90.0, records.getFieldValue("Bearing"));
		assertEquals(1000L, records.getFieldValue("Time"));
	}

	@Test
	public void firstFixNeedsACoordinateAndLaterOnesSpeed() {
		track.startTrack();
		// A first fix is written even at speed 0; the null fix, a later speed-0 fix and a fix at
		// longitude 0 all write nothing.
		fix(116, 40, 0, 90);
		assertEquals(1, written());
		track.setGPSData(null);
		fix(116.001, 40, 0, 90);
		fix(0, 40.001, 2, 90);
		assertEquals(1, written());

		track.stopTrack();
		track.startTrack();
		// After the restart, a fix at latitude 0 and then a speed-0 fix both write nothing.
		fix(116, 0, 2, 90);
		fix(116.001, 40, 0, 90);
		assertEquals(1, written());
	}

	@Test
	public void fixesCloserThanTheDistanceIntervalAreDropped() {
		track.startTrack();
		fix(116, 40, 2, 90);
		// 116.00005 is about 4.3 m from the first fix and is dropped; 116.0001 is about 8.5 m and
		// is written.
		fix(116.00005, 40, 2, 90);
		fix(116.0001, 40, 2, 90);
		assertEquals(2, written());

		track.setDistanceInterval(1);
		// With interval 1, only one of these, about 2.6 m and then 1.7 m apart, is written.
		fix(116.00013, 40, 2, 90);
		fix(116.00015, 40, 2, 90);
		assertEquals(3, written());
	}

	@Test
	public void recordsFixesFromTheDeviceUntilStopped() {
		track.setCustomLocation(false);
		assertTrue(track.startTrack());
		deviceFix(116);
		deviceFix(116.0001);
		assertEquals(2, written());

		track.stopTrack();
		deviceFix(116.001);
		assertEquals(2, written());
	}

	@Test
	public void timeModeOpensTheDeviceEachIntervalAndSkipsTwoFixes() {
		track.setCustomLocation(false);
		track.setTimeInterval(30);
		track.startTrack();
		// Each opening of the device skips two fixes and writes the next; the fourth fix here adds
		// nothing.
		deviceFix(116);
		deviceFix(116);
		assertEquals(0, written());
		deviceFix(116);
		deviceFix(116.0001);
		assertEquals(1, written());

		// Moves the looper clock past the 30 s interval so the timed reopening runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		deviceFix(116.0002);
		deviceFix(116.0003);
		assertEquals(1, written());
		deviceFix(116.0004);
		deviceFix(116.0005);
		assertEquals(2, written());

		track.stopTrack();
		// With custom location back on, timed openings write no device fixes, so the count stays
		// at 2.
		track.setCustomLocation(true);
		track.startTrack();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		deviceFix(116.001);
		deviceFix(116.002);
		deviceFix(116.003);
		assertEquals(2, written());
	}

	@Test
	public void timeIntervalOfTwentySecondsMeansDistanceMode() {
		track.setTimeInterval(20);
		track.startTrack();
		// A 20 s interval starts no timed opening, so even after 60 s device fixes write nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		deviceFix(116);
		deviceFix(116.0001);
		deviceFix(116.0002);
		assertEquals(0, written());
	}

	/** Three fixes on the road: the first writes no point, the third writes all three. */
	private void threeFixesOnRoad() {
		road();
		fix(116.0001, 40.00005, 5, 90);
		fix(116.0002, 40.00005, 5, 90);
		assertEquals(0, written());
		fix(116.0003, 40.00005, 5, 90);
		assertEquals(3, written());
	}

	@Test
	public void roadMatchingSnapsFixesOntoTheRoad() {
		track.startTrack();
		threeFixesOnRoad();
		fix(116.0004, 40.00005, 5, 90);

		Recordset records = points.getRecordset(false, CursorType.STATIC);
		assertEquals(4, records.getRecordCount());
		for (records.moveFirst(); !records.isEOF(); records.moveNext()) {
			// The fixes lay about 5.6 m north of the road; every stored point must sit on it.
			assertEquals(40.0, records.getGeometry().getPoints()[0].getY(), 0);
		}
	}

	@Test
	public void roadMatchingDropsAJumpOfOver150Metres() {
		track.startTrack();
		threeFixesOnRoad();
		// 116.0025 is about 187 m past the last fix and is dropped; 116.0026, about 8.5 m past it,
		// is written.
		fix(116.0025, 40, 5, 90);
		assertEquals(3, written());
		fix(116.0026, 40, 5, 90);
		assertEquals(4, written());
	}

	@Test
	public void speedDirectionFilterWritesSignificantMovesOnly() {
		track.setSpeedDirectionEnable(true);
		track.startTrack();
		fix(116, 40, 5, 90);
		assertEquals(1, written());
		// About 3.4 m on with the same bearing: dropped.
		fix(116.00004, 40, 5, 90);
		assertEquals(1, written());
		// Same place, a 10 degree turn: written.
		fix(116.00004, 40, 5, 100);
		assertEquals(2, written());
		// About 252 m on with no turn: still dropped.
		fix(116.003, 40, 5, 100);
		assertEquals(2, written());
	}

	@Test
	public void requiredDistanceGrowsWithSpeed() {
		track.setSpeedDirectionEnable(true);
		track.startTrack();
		threeFixesOnRoad();
		// From the last written fix at 116.0003, this one is about 27 m away and 116.00068 about
		// 32 m; only the latter, at the same speed 25, is written.
		fix(116.00062, 40, 25, 90);
		fix(116.00066, 40, 0.05, 200);
		assertEquals(3, written());
		fix(116.00068, 40, 25, 90);
		assertEquals(4, written());
		// At speed 60, about 85 m on with no turn is dropped, while a 9 degree turn at 116.00072
		// is written.
		fix(116.00168, 40, 60, 90);
		assertEquals(4, written());
		fix(116.00072, 40, 60, 99);
		assertEquals(5, written());
	}
}
