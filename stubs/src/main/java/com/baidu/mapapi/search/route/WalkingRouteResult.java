package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for Baidu route search: a result type the listener declares (only driving searches are made).
 */
public class WalkingRouteResult extends SearchResult {
}
