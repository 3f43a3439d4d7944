package com.baidu.mapapi.search.route;

/**
 * Stand-in for Baidu route search: one driving route, its length in metres.
 */
public class DrivingRouteLine {

	private final int distance;

	DrivingRouteLine(int distance) {
		this.distance = distance;
	}

	public int getDistance() {
		return distance;
	}
}
