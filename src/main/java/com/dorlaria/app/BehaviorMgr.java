/*
 * Adds device details to user-behavior records and routes them by network state. The first save
 * caches the model, vendor, screen size and OS version; each record is then stamped with them.
 * When a network is available, records collect in an in-memory queue, and once it holds five or
 * more they are sent together as "actions" with request key 450. When offline, each record gets
 * behaviorId -1 and is pushed to the DB handler queue for creation. Any exception during routing
 * is caught and ignored.
 */
package com.dorlaria.app;

import com.dorlaria.beans.gen.MpUserBehavior;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.utils.DimensionUtils;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class BehaviorMgr {
	/**
	 * Pending online records; the queue is cleared each time a batch is sent.
	 */
	private List<MpUserBehavior> queue = new ArrayList<>();
	private String model;
	private String vendor;
	private long width;
	private long height;
	private String osVersion;
	
	private void initSysInfo() {
		// A null model means device info has not been collected yet; after the first call these
		// values are reused.
		if (model == null) {
			model = android.os.Build.MODEL;
			vendor = android.os.Build.MANUFACTURER;
			width = DimensionUtils.getScreenWidth(BaseApp.getInstance().getApplicationInstance());
			height = DimensionUtils.getScreenHeight(BaseApp.getInstance().getApplicationInstance());
			osVersion = "Android" + android.os.Build.VERSION.RELEASE;
		}
	}
	
	public void saveUserBehavior(MpUserBehavior behavior) {
		initSysInfo();
		if (behavior != null) {
			behavior.phoneModel = model;
			behavior.phoneVendor = vendor;
			behavior.widthResolution = width;
			behavior.heightResolution = height;
			behavior.osVersion = osVersion;
		}
		try {
			if (NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
				// A null behavior is queued here as well. Offline, the id assignment on a null
				// throws, and the catch ignores it.
				queue.add(behavior);
				if (queue.size() >= 5) {
					// 发送消息
					List<MpUserBehavior> data = new ArrayList<>();
					data.addAll(queue);
					queue.clear();
					BaseApp.sendRequest(450, "actions", data);
				}
			} else {
				// -1 marks the record as saved offline.
				behavior.behaviorId = -1L;// 设置id -1代表是离线数据
				BaseApp.getInstance().getDbHandlerQueue().push(DAOUtils.MODE_CREATE, behavior);
			}
		} catch (Exception e) {
		}
	}
	
	public void saveUserBehavior(List<MpUserBehavior> behaviors) {
		if (behaviors != null && behaviors.size() > 0) {
			initSysInfo();
			for (MpUserBehavior b : behaviors) {
				if (b != null) {
					b.phoneModel = model;
					b.phoneVendor = vendor;
					b.widthResolution = width;
					b.heightResolution = height;
					b.osVersion = osVersion;
				}
			}
			try {
				if (NetworkUtils.checkNet(BaseApp.getInstance().getApplicationInstance())) {
					// The threshold is a minimum, not a batch size: 3 queued plus 4 new sends all
					// 7 together.
					queue.addAll(behaviors);
					if (queue.size() >= 5) {
						// 发送消息
						List<MpUserBehavior> data = new ArrayList<>();
						data.addAll(queue);
						queue.clear();
						BaseApp.sendRequest(450, "actions", data);
					}
				} else {
					// Offline, null elements are skipped rather than stored.
					for (MpUserBehavior b : behaviors) {
						if (b != null) {
							b.behaviorId = -1L;
							BaseApp.getInstance().getDbHandlerQueue().push(DAOUtils.MODE_CREATE, b);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	}
}
