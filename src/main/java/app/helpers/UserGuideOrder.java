/*
 * Holds the display order of user-guide flags as a queue that UserGuideManager drains with
 * pollNextGuide. The order group is read from "prefUserGuideOrderGroup"; a negative value means no
 * group is assigned yet. In that case a group is taken from AppUtil, stored, and reported once as
 * an experiment event. The group then chooses one of two fixed orders.
 */
package app.helpers;

import android.os.Bundle;

import com.pelmetro.callfilter.MyApplication;
import com.pelmetro.callfilter.util.AppUtil;

import java.util.LinkedList;
import java.util.Queue;

import app.analytics.Analytics;
import app.prefs.PrefStore;

public class UserGuideOrder {
	private static class InstanceHolder {
		private static volatile UserGuideOrder INSTANCE;

		static {
			INSTANCE = new UserGuideOrder();
		}

		public static UserGuideOrder getInstance() {
			return INSTANCE;
		}
	}
	public static UserGuideOrder getInstance() {
		return InstanceHolder.getInstance();
	}

	private Queue<Integer> guideOrder;

	public UserGuideOrder() {
		int group = PrefStore.getInstance().getInt("prefUserGuideOrderGroup");
		// The group is stored before it is logged, so later instances read the stored group and do
		// not log the event again.
		if (group < 0) {
			group = AppUtil.getBatteryTutorialGroup();
			PrefStore.getInstance().putInt("prefUserGuideOrderGroup", group);
			Bundle params = new Bundle();
			params.putString("experiment_key", "ignore_battery_optimization_tutorial");
			params.putInt("group", group);
			Analytics.logPurchaseEvent(MyApplication.getAppContext(), "Experiment_Engaged", params);
		}
		initOrder(group);
	}

	public int pollNextGuide() {
		if (guideOrder == null) {
			return 0;
		}
		Integer guideFlag = guideOrder.poll();
		// 0 marks the end of the queue, which showNextGuide treats as its stop signal.
		return guideFlag != null ? guideFlag : 0;
	}

	// guide flags in display order; group 2 swaps the second and third guide
	private void initOrder(int group) {
		guideOrder = new LinkedList<Integer>();
		// Any group other than 2, including unknown values, gets the default order 8, 1, 4, 2;
		// group 2 gives 8, 4, 1, 2.
		switch (group) {
			case 0:
			case 1:
			default: {
				guideOrder.offer(8);
				guideOrder.offer(1);
				guideOrder.offer(4);
				guideOrder.offer(2);
				break;
			}
			case 2:{
				guideOrder.offer(8);
				guideOrder.offer(4);
				guideOrder.offer(1);
				guideOrder.offer(2);
				break;
			}
		}
	}
}
