package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for Baidu route search (not served; it needs Baidu's servers). A driving search answers
 * one route whose length is the great-circle distance between the two points times 1.3 (roads are
 * longer than the straight line), delivered to the listener on the main thread.
 */
public class RoutePlanSearch {

	private static final double EARTH_RADIUS_M = 6371000;
	private static final double ROAD_FACTOR = 1.3;

	private OnGetRoutePlanResultListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final OnGetRoutePlanResultListener target = listener;
		final DrivingRouteResult result = new DrivingRouteResult();
		if (option.from == null || option.to == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			double lat1 = Math.toRadians(option.from.location.latitude);
			double lat2 = Math.toRadians(option.to.location.latitude);
			double dLat = lat2 - lat1;
			double dLng = Math.toRadians(option.to.location.longitude - option.from.location.longitude);
			double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
			double straight = 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
			result.getRouteLines().add(new DrivingRouteLine((int) Math.round(straight * ROAD_FACTOR)));
		}
		if (target != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					target.onGetDrivingRouteResult(result);
				}
			});
		}
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
