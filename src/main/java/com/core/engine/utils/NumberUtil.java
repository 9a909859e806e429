/*
 * Small numeric helpers: truncating rounding, dot-separated formatting for JSON, mapping a
 * progress value to an element index, clamping, and equality within a tolerance.
 */
package com.core.engine.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberUtil
{
	public static final double EPSILON = 0.00001;
	
	public static double roundFloat( float value, int precision )
	{		
		double pow = Math.pow(10.0, precision);
	    // floor truncates toward negative infinity instead of rounding: roundFloat(2.789f, 2)
	    // gives 2.78 and roundFloat(-2.781f, 2) gives -2.79.
	    double tmp = Math.floor(value * pow);
	    
		return tmp / pow;
	}
	
	public static void putDouble( JSONObject jsonObject, String name, double value ) throws JSONException 
	{
	    jsonObject.put(name, formatDouble(value));
	}			
	
	public static String formatDouble( double value )
	{
		final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator( '.' );

		// At most two decimals, with trailing zeros dropped and '.' as the separator in any
		// locale: 3.0 gives "3" and 3.456 gives "3.46".
		final DecimalFormat df = new DecimalFormat( "#.##", symbols ); //$NON-NLS-1$
		return df.format( value );
	}
	
	public static int getProgressLineIndex( float progress, float min, float max, int elementCount )
	{
		float coeff = ( progress - min ) / ( max - min );
		// Scales into 0..elementCount - 1 and truncates: progress 50 in 0..100 with 5 elements
		// gives (int)(0.5 * 4) = 2; the cap keeps values above max at the last index.
		int index = (int) ( coeff * ( elementCount - 1 ) );
		return Math.min( index, elementCount - 1 );
	}
	
	public static int getProgressLineIndex( float pct, int elementCount )
	{
		float coeff = pct / 100;
		int index = (int) ( coeff * ( elementCount - 1 ) );
		return Math.min( index, elementCount - 1 );
	}
	
	public static float limit( float value, float lowerLimit, float upperLimit )
	{
		return Math.min( Math.max( value, lowerLimit ), upperLimit );
	}
	
	public static int limit( int value, int lowerLimit, int upperLimit )
	{
		return Math.min( Math.max( value, lowerLimit ), upperLimit );
	}
	
	public static boolean equals( double lhs, double rhs )
	{
		return ( Math.abs( lhs - rhs ) < EPSILON );
	}
}
