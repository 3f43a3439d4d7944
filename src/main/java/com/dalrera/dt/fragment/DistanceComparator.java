package com.dalrera.dt.fragment;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders ParkFragment's parks by driving distance ("DISTANCE" in km), nearest first; parks whose
 * distance is unknown go last.
 */
public class DistanceComparator implements Comparator<Map<String, String>> {

	private final ParkFragment fragment;

	public DistanceComparator(ParkFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int compare(Map<String, String> a, Map<String, String> b) {
		return Double.compare(km(a), km(b));
	}

	private static double km(Map<String, String> park) {
		try {
			return Double.parseDouble(park.get("DISTANCE"));
		} catch (RuntimeException e) {
			return Double.MAX_VALUE;
		}
	}
}
