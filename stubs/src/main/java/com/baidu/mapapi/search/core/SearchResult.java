package com.baidu.mapapi.search.core;

/**
 * Stand-in for Baidu route search's result base: error is NO_ERROR when a route was found.
 */
public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
