/*
 * Builds AndEngine Line entities from a start point plus a length, or from paired coordinate
 * lists, and applies the given color and width to each.
 */
package com.core.engine.utils;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.primitive.Line;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class LineFactory
{
	public static Line horizontal( float x, float y, float width, float lineWidth, Color color, VertexBufferObjectManager manager )
	{
		Line line = new Line(x, y, x + width, y, lineWidth, manager);
		line.setColor( color );
		return line;
	}
	
	public static Line vertical( float x, float y, float height, float lineWidth, Color color, VertexBufferObjectManager manager )
	{
		Line line = new Line(x, y, x, y + height, lineWidth, manager);
		line.setColor( color );
		return line;
	}
	
	/**
	 * Point i is (x[i], y[i]); n points yield n - 1 segments, each starting where the previous one
	 * ended. x must be non-empty and y at least as long as x; a single point returns an empty
	 * list.
	 */
	public static List< Line > polyline( List< Float >x, List< Float > y, float lineWidth, Color color, VertexBufferObjectManager vertexBufferObjectManager )
	{
		List< Line > result = new ArrayList< Line >();
		
		float startX = x.get( 0 );
		float startY = y.get( 0 );
		Line line;
		for( int idx = 1; idx < x.size(); ++idx )
		{
			line = new Line( startX, startY, x.get( idx ), y.get( idx )
				, lineWidth, vertexBufferObjectManager );
			line.setColor( color );
			result.add( line );
			startX = x.get( idx );
			startY = y.get( idx );
		}
		
		return result;
	}
}
