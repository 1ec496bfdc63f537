/*
 * Records a moving device's positions as points in a point dataset that has Altitude, Speed,
 * Bearing and Time fields. Fixes come either from the location plugin's listener, when custom
 * location is off and startTrack opens the device, or from setGPSData. Both reach forwardLocation
 * and then handleOneLocation, which filters the fix. It then either records it when it moved far
 * enough, or snaps it onto the nearest line of the match datasets and records it per line.
 * setDataset must name a valid dataset before startTrack opens the dynamic recordset that
 * addRecord writes to, and stopTrack disposes that recordset and resets the line state.
 */
package com.torrerio.track;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.Point2D;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Size2D;
import com.torrerio.plugin.LocationChangedListener;
import com.torrerio.plugin.LocationManagePlugin;
import com.torrerio.plugin.LocationManagePlugin.GPSData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * 轨迹记录类。设置轨迹点数据集,开始记录轨迹后,收集一系列位置信息,生成轨迹数据。
 * </p>
 */
public class Track extends TrackBase {
	/**
	 * Target point dataset; startTrack accepts it only if hasTrackFields passes.
	 */
	private Dataset m_Dataset;
	/**
	 * Line datasets for road matching; snapToNearestLine casts each element to DatasetVector and
	 * each geometry to GeoLine.
	 */
	private Datasets m_MatchDatasets;
	/**
	 * Minimum spacing in metres between written points; the setter raises it to at least 3, and
	 * values above 70 turn road matching off.
	 */
	private double m_DistanceInterval = 5.0;
	/**
	 * Seconds between timed GPS openings; 0 means distance-based collection, because the setter
	 * stores only values above 20.
	 */
	private int m_CollectTimeInterval = 0;
	/**
	 * Open only between a successful startTrack and stopTrack; addRecord writes nothing while it
	 * is null.
	 */
	private Recordset m_Recordset = null;
	private LocationManagePlugin locationPlugin = null;
	private LocationChangedListener locationListener = null;
	private LocationManager m_LocationManager;
	/**
	 * Last written point, the reference for distance and bearing checks; stopTrack replaces it
	 * with a fresh GPSData.
	 */
	private GPSData m_LastPoint;
	/**
	 * Reference for the road-matching jump check; stopTrack does not reset it.
	 */
	private GPSData m_PrePoint;
	private boolean m_EnableSpeedDirection = false;
	/**
	 * -1 until a candidate line exists; startNewBuffer sets it to a line id and clearPending sets
	 * it to 0.
	 */
	private long m_PreLineID;
	private long m_CurrentLineID;
	/**
	 * Counts fixes dropped after the device opens in timed mode; reset when handleOneLocation
	 * closes the device.
	 */
	private int m_SkipNum;
	/**
	 * Points snapped to a candidate line, held until three confirm it.
	 */
	private List<GPSData> m_PendingPoints = new ArrayList<GPSData>();// 采集点缓存;
	/**
	 * When true, startTrack opens neither the GPS device nor the timer, and fixes must come
	 * through setGPSData.
	 */
	boolean customLocation=true;// 是否自定义定位，默认是true，即不需要程序自动定位
	/**
	 * Set by startTrack so the first fix is kept even with zero speed.
	 */
	private boolean m_FirstPoint = false;
    /**
     * <p>构造函数。</p>
     * @param con Track对象传入的安卓应用上下文。
     */
	public Track(Context con) {
		m_LastPoint = new GPSData();
		m_PreLineID = -1;
		m_SkipNum = 0;
		m_CurrentLineID = 0;
		m_LocationManager = (LocationManager) con
				.getSystemService(Context.LOCATION_SERVICE);
		locationPlugin = new LocationManagePlugin();
		// The three-argument overload is ignored; only the two-argument callback feeds the track.
		locationListener = new LocationChangedListener() {
			@Override
			public void locationChanged(GPSData oldLocation,
					GPSData newLocation, boolean offset) {
			}

			@Override
			public void locationChanged(GPSData oldLocation, GPSData newLocation) {
				// In timed mode, the first two fixes after each device opening are dropped, so
				// collection waits for later fixes.
				if (m_CollectTimeInterval > 0 && m_SkipNum < 2) {
					m_SkipNum++;
					return;
				}

				forwardLocation(newLocation);
			}

		};
		// Registering opens nothing; the device opens only in startTrack or the timer task.
		locationPlugin.addLocationChangedListener(locationListener);
	}
	/**
	 * 接收GPSData并处理
	 * @param location
	 */
	void forwardLocation(GPSData location){
		// A copy is passed on because snapToNearestLine overwrites the coordinates, and the object
		// may be kept as m_LastPoint or in m_PendingPoints.
		GPSData cloned = new GPSData();
		cloned.dAltitude = location.dAltitude;
		cloned.dBearing = location.dBearing;
		cloned.dLatitude = location.dLatitude;
		cloned.dLongitude = location.dLongitude;
		cloned.dSpeed = location.dSpeed;
		cloned.lTime = location.lTime;
		
		handleOneLocation(cloned);
	}
	/**
	 * 设置是否关闭插件的定位，如果为ture，则调用startTrack()后，需要自己获取Location并调用setGPSData()保证Track的数据正确
	 * */
	public void setCustomLocation(boolean custom){
		customLocation=custom;
	}
	/**
	 * 获取当前轨迹对象是否需要自定义定位
	 * @return
	 */
	public boolean getCustomLocation(){
		return customLocation;
	}
	/**
	 * Null is ignored. These fixes skip the listener's skip count, and they are written only while
	 * the recordset is open.
	 */
	public void setGPSData(GPSData location){
		if(location!=null){
			forwardLocation(location);
		}
	}
	/**
	 * <p>
	 * 创建点数据集。
	 * </p>
	 * 
	 * @param datasource
	 *            点数据集所处的数据源
	 * @param datasetName
	 *            点数据集名称
	 * @return 创建的数据集对象，数据源为空时返回null
	 */
    public DatasetVector createDataset(Datasource datasource, String datasetName)
    { 
    	// Stays null when datasource is null, and nothing is created.
    	DatasetVector dataset = null;
    	if(datasource != null)
    	{
    		// 创建一个新的矢量数据集
    		DatasetVectorInfo info = new DatasetVectorInfo();
    		info.setType(DatasetType.POINT);
    		// 取数据源中可用的数据集名称
    		datasetName = datasource.getDatasets().getAvailableDatasetName(datasetName); 
    		info.setName(datasetName); 
    		dataset = datasource.getDatasets().create(info);
    		// 设置数据集投影信息
    		PrjCoordSys prj = new PrjCoordSys();
    		prj.setType(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);
    		dataset.setPrjCoordSys(prj);
    		
    		FieldInfos infos = dataset.getFieldInfos();
    		// One FieldInfo object is reconfigured and added four times: Altitude, Speed, Bearing,
    		// then Time.
    		FieldInfo fi = new FieldInfo();
    		fi.setType(FieldType.DOUBLE);
    		fi.setName("Altitude");
    		fi.setCaption("Altitude");
    		fi.setDefaultValue("0");
    		infos.add(fi);
    		
    		fi.setType(FieldType.DOUBLE);
    		fi.setName("Speed");
    		fi.setCaption("Speed");
    		fi.setDefaultValue("0");
    		infos.add(fi);
    		
    		fi.setType(FieldType.DOUBLE);
    		fi.setName("Bearing");
    		fi.setCaption("Bearing");
    		fi.setDefaultValue("0");
    		infos.add(fi);
    		
    		// Time is INT64 because addRecord writes GPSData.lTime into it.
    		fi.setType(FieldType.INT64);
    		fi.setName("Time");
    		fi.setCaption("Time");
    		fi.setDefaultValue("0");
    		infos.add(fi);
    	}    	
    	return dataset;
    }


	/**
	 * <p>
	 * 设置要记录的点数据集。数据集字段必须包括：
	 * </p>
	 * <p>
	 * 点的x和y坐标。
	 * </p>
	 * <p>
	 * 点的方位角Bearing.
	 * </p>
	 * <p>
	 * 点的高度Altitude。
	 * </p>
	 * <p>
	 * 点的速度Speed。
	 * </p>
	 * <p>
	 * 点的时间Time。
	 * </p>
	 * 
	 * @param data
	 *            点数据集。
	 * 
	 */
	public void setDataset(Dataset data) {
		m_Dataset = data;
	}

	/**
	 * 返回采集点数据集。
	 * 
	 * @return 返回Dataset对象。
	 */
	public Dataset getDataset() {
		return m_Dataset;
	}

	/**
	 * True only for a non-null POINT dataset that has all four fields; the cast below relies on
	 * the type check.
	 */
	private boolean hasTrackFields(Dataset data) {
		boolean isTrue = false;
		if (data == null) {
			isTrue = false;
		} else {
			if (DatasetType.POINT == data.getType()) {
				DatasetVector vector = (DatasetVector) data;
				FieldInfos info = vector.getFieldInfos();

				if (info.indexOf("Altitude") != -1
						&& info.indexOf("Speed") != -1
						&& info.indexOf("Bearing") != -1
						&& info.indexOf("Time") != -1) {
					isTrue = true;
				}
			}
		}

		return isTrue;
	}

	/**
	 * <p>
	 * 设置于移动追踪配对的被追踪数据集。数据集需包括线网络数据集。
	 * </p>
	 * 
	 * @param matchdt
	 *            被追踪数据集列表。
	 */
	public void setMatchDatasets(Datasets matchdt) {
		m_MatchDatasets = matchdt;
	}

	/**
	 * <p>
	 * 返回于移动追踪配对的被追踪数据集列表。
	 * </p>
	 * 
	 * @return Datasets对象。
	 */
	public Datasets getMatchDatasets() {
		return m_MatchDatasets;
	}

	/**
	 * <p>
	 * 开始记录轨迹。
	 * </p>
	 * 
	 * @return 轨迹是否成功开始。
	 */
	public boolean startTrack() {
		// On false, no recordset, timer or device is opened.
		boolean isTrue = hasTrackFields(m_Dataset);

		if (isTrue) {

			// The dynamic recordset stays open for every addRecord until stopTrack disposes it.
			m_Recordset = ((DatasetVector) m_Dataset).getRecordset(false,
					CursorType.DYNAMIC);

			if (m_CollectTimeInterval > 0 && !customLocation) {
				// The first reopening comes one interval later; for example, 30 seconds posts
				// 30000 ms.
				m_Handler.postDelayed(m_TimerTask,
						m_CollectTimeInterval * 1000);
			}

			if(!customLocation){
				locationPlugin.openGpsDevice(m_LocationManager);
			}

			m_FirstPoint = true;
		}
		return isTrue;
	}

	/**
	 * <p>
	 * 停止记录轨迹。
	 * </p>
	 */
	public void stopTrack() {
		// Closes the device even when custom location is on.
		if (locationPlugin != null) {
			locationPlugin.closeGpsDevice();
		}
		if (m_PendingPoints != null) {
			m_PendingPoints.clear();
		}
		if (m_Handler != null) {
			m_Handler.removeCallbacks(m_TimerTask);
		}
		if (m_Recordset != null) {
			m_Recordset.dispose();
			m_Recordset = null;
		}

		// m_PrePoint and m_FirstPoint are not reset here; startTrack sets m_FirstPoint again.
		m_PreLineID = -1;
		m_CurrentLineID = 0;

		m_LastPoint = new GPSData();

		m_SkipNum = 0;
	}
	
    private void handleOneLocation(GPSData newLocation)
	{
    	/* 清除位置为空的数据
    	 * 第一个点只要位置不为空就记录
    	 * 不是第一个点，需要保证速度>0，即gps工作才记录
    	 * **/
    	if(m_FirstPoint)
    	{
    		m_FirstPoint = false;
    		// A zero coordinate is treated as having no fix, even for the first point.
    		if(newLocation.dLongitude == 0 || newLocation.dLatitude == 0){
    			return;
    		}
    	}
    	else
    	{
    		// Later fixes also need positive speed.
    		if(newLocation.dLongitude == 0 || newLocation.dLatitude == 0 || newLocation.dSpeed <= 0)
    		{
	    		return;
    		}
    	}	
    	
    	if (IsNeedMatchRoad())
    	{
    		// Fixes more than 150 m from the reference are dropped before any snapping.
    		if(isFarFromPrevious(newLocation)){
    			return;
    		}
    		
    		// Snapping overwrites the fix's coordinates with the nearest point on the line and
    		// returns -1 when nothing is found.
    		int lineId = snapToNearestLine(newLocation);
			if (isSameLine(lineId)) {

				// On the confirmed line, points are written only after the distance or
				// speed-direction check.
				recordIfMoved(newLocation);
			} else if (isPreviousLine(lineId)) {
				// A fix on the candidate line grows the buffer toward the three points that switch
				// lines.
				bufferOnLine(newLocation, lineId);
			} else {
				// Any other line starts a new candidate and drops the old buffer.
				startNewBuffer(newLocation, lineId);
			}
    	}
    	else
    	{
    		// In timed mode, the device closes after every fix that passed the filters, even if
    		// nothing was written, until the timer reopens it.
    		recordIfMoved(newLocation);
    		
    		if (m_CollectTimeInterval > 0) {
        		locationPlugin.closeGpsDevice();
        		m_SkipNum = 0;
        	} 
    	}
    	
	}
    
    /**
     * For example, interval 0, distance 50 and one match dataset give true; distance 80 or
     * interval 30 give false.
     */
    private boolean IsNeedMatchRoad()
	{
    	// 按距离采集、距离间隔不超过70米且设置了被追踪数据集时才靠路
    	if (m_CollectTimeInterval <= 0 && !(m_DistanceInterval > 70)
    			&& m_MatchDatasets != null && m_MatchDatasets.getCount() >= 1)
    	{
    		return true;
    	}
    	
    	return false;
	}
    
    /**
	 * <p>
	 * 设置采集时间间隔。
	 * </p>
	 * 
	 * @param interval
	 *            时间间隔，单位：秒。
	 */
	public void setTimeInterval(int interval) {
		// For example, 20 stores 0 (distance mode) and 21 stores 21; changing it after startTrack
		// does not start the timer.
		if (interval > 20) {
			m_CollectTimeInterval = interval;
		} else {
			m_CollectTimeInterval = 0;
		}
	}

	/**
	 * <p>
	 * 返回采集时间间隔。
	 * </p>
	 * 
	 * @return 采集时间间隔,单位：秒。
	 */
	public int getTimeInterval() {
		return m_CollectTimeInterval;
	}

	/**
	 * <p>
	 * 设置采集距离间隔。
	 * </p>
	 * 
	 * @param dInterval
	 *            距离间隔。
	 */
	public void setDistanceInterval(double dInterval) {
		// For example, 1 becomes 3.
		if (dInterval < 3) {
			m_DistanceInterval = 3;
		} else {
			m_DistanceInterval = dInterval;
		}
	}

	/**
	 * <p>
	 * 返回距离间隔。
	 * </p>
	 * 
	 * @return 距离间隔,单位：米。
	 */
	public double getDistanceInterval() {
		return m_DistanceInterval;
	}

	private void recordIfMoved(GPSData newLocation) {
		// The distance is in metres and is measured from the last written point, not the last fix.
		double distance = TrackToolKitNative.jni_GetSpheroidDistance(
				newLocation.dLongitude, newLocation.dLatitude,
				m_LastPoint.dLongitude, m_LastPoint.dLatitude);

		if (m_EnableSpeedDirection) {
			if (isSignificantMove(newLocation, distance)) {
				m_LastPoint = newLocation;
				addRecord(newLocation);
			}

		} else {
			// For example, with interval 5, a 4.9 m move is not written, while 5.1 m is.
			if (distance > m_DistanceInterval) {
				m_LastPoint = newLocation;
				addRecord(newLocation);
			}
		}
	}

	private void addRecord(GPSData newLocation) {
		if (m_Recordset != null) {
			GeoPoint g = new GeoPoint(newLocation.dLongitude,
					newLocation.dLatitude);
			// addNew, then the field values, then update, which commits the row.
			m_Recordset.addNew(g);
			m_Recordset.setFieldValue("Altitude", newLocation.dAltitude);
			m_Recordset.setFieldValue("Speed", newLocation.dSpeed);
			m_Recordset.setFieldValue("Bearing", newLocation.dBearing);
			m_Recordset.setFieldValue("Time", newLocation.lTime);
			m_Recordset.update();
		}
	}

	/**
	 * <p>
	 * 返回采集的点是否对速度和方向有要求。
	 * </p>
	 * 
	 * @return Boolean，true：要求速度和方向,false：不要求速度和方向
	 */
	public boolean isSpeedDirectionEnable() {
		return m_EnableSpeedDirection;
	}

	/**
	 * <p>
	 * 设置采集的点是否对速度和方向有要求。
	 * </p>
	 * 
	 * @param isChoose
	 *            Boolean，true：要求速度和方向,false：不要求速度和方向
	 */
	public void setSpeedDirectionEnable(boolean isChoose) {
		m_EnableSpeedDirection = isChoose;

		// Both intervals are reset whatever the flag is, so set custom intervals after this call.
		m_CollectTimeInterval = 0;
		m_DistanceInterval = 3;
	}

	private boolean isSignificantMove(GPSData newLocation, double distance) {
		boolean result = false;

		final double MAX_JUMP = 150;
		// Jumps over 150 m and speeds of 0.1 or less never count. Otherwise the required distance
		// grows with speed. The first matching band wins, so speed 25 needs more than 30 m. Speeds
		// of 50 or more pass only through the bearing check. Before a point is written, m_LastPoint
		// is the zero point and there is no jump.
		if (distance > MAX_JUMP && m_LastPoint.dLongitude != 0 && m_LastPoint.dLatitude != 0) {
			return false;
		}

		if (newLocation.dSpeed <= 0.1) {
			return false;
		}

		// 根据移动方向  移动速度 移动的距离 确定移动距离是否有效
	
		if (isBearingChanged(newLocation.dBearing) && distance > 2.5) {
			result = true;
		} else if (newLocation.dSpeed <= 6 && distance > 6) {
			result = true;
		} else if (newLocation.dSpeed > 6 && newLocation.dSpeed <= 10
				&& distance > 12) {
			result = true;
		} else if (newLocation.dSpeed > 10 && newLocation.dSpeed <= 15
				&& distance > 20) {
			result = true;
		} else if (newLocation.dSpeed > 15 && newLocation.dSpeed <= 25
				&& distance > 30) {
			result = true;
		} else if (newLocation.dSpeed >= 25 && newLocation.dSpeed < 50
				&& distance > 50) {
			result = true;
		}

		return result;
	}

	private boolean isBearingChanged(double bearing) {
		// Compares with the bearing of the last written point, not the previous fix.
		if (Math.abs(bearing - m_LastPoint.dBearing) > 8) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isFarFromPrevious(GPSData newLocation) {
		boolean result = false;
		if (m_PrePoint != null) {
			double distance = TrackToolKitNative.jni_GetSpheroidDistance(
					newLocation.dLongitude, newLocation.dLatitude,
					m_PrePoint.dLongitude, m_PrePoint.dLatitude);
			// The reference moves only on a jump. With reference A, a fix 100 m away passes and A
			// stays; a fix 200 m from A is dropped and becomes the new reference.
			if (distance > 150) {
				result = true;
				m_PrePoint = newLocation;
			}
		} else {
			m_PrePoint = newLocation;
		}

		return result;
	}

	private int snapToNearestLine(GPSData newLocation) {
		int lineID = -1;
		Point2D ptQuery = new Point2D(newLocation.dLongitude,
				newLocation.dLatitude);
		// 计算搜索容限
		Size2D size = new Size2D(0.0002341384503227386,
				0.0001801250067546878);
		// 构造查询矩形
		Rectangle2D rcQuery = new Rectangle2D(ptQuery, size);

		// Any real distance beats this start value; on ties the earlier line wins.
		double minDis = 10000;// 记录点到矢量线段最短距离
		Point2D withinPointMin = new Point2D(0.0, 0.0);

		for (int i = 0; i < m_MatchDatasets.getCount(); i++) {
			DatasetVector dt = (DatasetVector) m_MatchDatasets.get(i);
			// 获取线对象
			Recordset re = dt.query(rcQuery, CursorType.STATIC);

			re.moveFirst();
			while (!re.isEOF()) {
				GeoLine ge = (GeoLine) (re.getGeometry());
				if (ge != null) {
					double[] result = new double[3];
					// result holds the nearest x, the nearest y and the distance to the line.
					if (TrackToolKitNative.jni_NearestPointToVertex(
							ptQuery.getX(), ptQuery.getY(),
							TrackBase.getHandle(ge),
							result)) {
						// 点到线间的最短距离
						if (result[2] < minDis) {
							minDis = result[2];
							withinPointMin.setX(result[0]);
							withinPointMin.setY(result[1]);
							lineID = ge.getID();
						}
					}
				}

				re.moveNext();
			}
			// Each query recordset is disposed before the next dataset is read.
			re.dispose();
		}

		// Coordinates change only when some line was found.
		if (lineID != -1) {
			newLocation.dLongitude = withinPointMin.getX();
			newLocation.dLatitude = withinPointMin.getY();
		}

		return lineID;
	}

	private boolean isSameLine(int lineID) {
		return lineID == m_CurrentLineID;
	}

	private boolean isPreviousLine(int lineID) {
		return lineID == m_PreLineID;
	}

	private void bufferOnLine(GPSData newLocation, int lineID) {
		m_PendingPoints.add(newLocation);

		// The third buffered point writes all three without a distance check, then makes that line
		// current.
		if (m_PendingPoints.size() == 3) {
			Iterator<GPSData> it = m_PendingPoints.iterator();
			while (it.hasNext()) {
				GPSData data = it.next();
				addRecord(data);
			}

			m_LastPoint = newLocation;
			m_CurrentLineID = lineID;

			clearPending();
		}

	}

	private void clearPending() {
		m_PendingPoints.clear();
		// After clearing, the previous-line id is 0 rather than -1.
		m_PreLineID = 0;
	}

	private void startNewBuffer(GPSData newLocation, int lineID) {
		clearPending();
		m_PendingPoints.add(newLocation);

		m_PreLineID = lineID;
	}

	/**
	 * Posts delayed timer tasks on the Looper of the thread that builds Track; a message with what
	 * set to 1 does nothing.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				break;
			}
		}
	};
	/**
	 * Reopens the device every interval and posts itself again until stopTrack removes it.
	 */
	private Runnable m_TimerTask = new Runnable() {

		@Override
		public void run() {
			locationPlugin.openGpsDevice(m_LocationManager);
			// 按采集时间间隔定时重新打开定位
			m_Handler.postDelayed(this, m_CollectTimeInterval * 1000);
		}
	};
}
