/*
 * Copies each list element, in order, into a new JSONArray with put.
 */
package com.core.engine.utils;

import java.util.List;

import org.json.JSONArray;

public class JSONUtil
{
	public static < T > JSONArray toJSONArray( List< T > list )
	{		
		JSONArray a = new JSONArray();
		
		for( T item : list )
			 a.put( item );
		
		return a;
	}
}
