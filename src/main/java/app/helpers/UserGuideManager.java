/*
 * Picks which one-time user guide to show next. Guides are bit flags, and the ones already shown
 * are kept OR-ed together in the "prefUserGuide" preference. showNextGuide takes flags in order
 * from UserGuideOrder's queue and skips any that are already shown, unregistered, or whose
 * condition object has been collected. It stops at the first condition that returns true or when
 * the queue returns 0. Polling removes flags from the queue, and within this code the queue is
 * filled only once, in UserGuideOrder's constructor. So a guide whose condition declined is not
 * offered again by a later call.
 */
package app.helpers;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.prefs.PrefStore;

public class UserGuideManager {
	private static class InstanceHolder {
		private static volatile UserGuideManager INSTANCE;

		static {
			INSTANCE = new UserGuideManager();
		}

		public static UserGuideManager getInstance() {
			return INSTANCE;
		}
	}
	public static UserGuideManager getInstance() {
		return InstanceHolder.getInstance();
	}

	public interface GuideCondition {
		boolean shouldShowGuide(int flag);
	}

	private HashMap<Integer, WeakReference<GuideCondition>> guideHolders = new HashMap<Integer, WeakReference<GuideCondition>>();

	public void showNextGuide() {
		int guideFlags = PrefStore.getInstance().getInt("prefUserGuide");
		boolean isGuideShowing = false;
		while (!isGuideShowing) {
			int flag = UserGuideOrder.getInstance().pollNextGuide();
			if (flag == 0) {
				break;
			}
			// Example: stored flags 9 (8 | 1) skip guides 8 and 1 and try 4 next.
			if ((guideFlags & flag) != 0) {
				continue; // user-guide has been shown
			}
			WeakReference<GuideCondition> guideHolderRef = guideHolders.get(flag);
			if (guideHolderRef != null) {
				GuideCondition guideHolder = guideHolderRef.get();
				if (guideHolder == null) {
					continue;
				}
				// A false answer moves on to the next flag; that flag has already been removed
				// from the queue.
				boolean showNextGuide = guideHolder.shouldShowGuide(flag);
				if (showNextGuide) {
					isGuideShowing = true;
					break;
				}
			}
		}
	}

	public void markGuideShown(int flag) {
		int guideFlags = PrefStore.getInstance().getInt("prefUserGuide");
		PrefStore.getInstance().putInt("prefUserGuide", guideFlags | flag);
	}

	public boolean isGuideShown(int flag) {
		int guideFlags = PrefStore.getInstance().getInt("prefUserGuide");
		// Every bit of flag must be set, so a combined flag such as 5 is true only if both 1 and 4
		// were marked.
		return ((guideFlags & flag) == flag);
	}

	/**
	 * Conditions are held weakly, so registering one does not keep it alive. Registering the same
	 * flag again replaces the earlier holder.
	 */
	public void registerGuides(GuideCondition guideCondition, int ... guideFlags) {
		if (guideCondition == null || guideFlags == null) {
			return;
		}
		for (int flag : guideFlags) {
			guideHolders.put(flag, new WeakReference<GuideCondition>(guideCondition));
		}
	}
}
