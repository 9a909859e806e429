/*
 * Keeps a bounded, oldest-first list of recent bet amounts and mirrors it to shared preferences as
 * a comma-separated string under the savedLastBets key. add drops the oldest entry at capacity and
 * then saves at once, and loadLastBets appends the saved values to the current list. sumSavedBets
 * reads the same key statically and returns 1 in place of a zero sum.
 */
package com.core.engine.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class BetsList
{
	private List< Integer > list;
	private int maxSize;

	public BetsList( int maxSize )
	{
		this.maxSize = maxSize;
		list = new ArrayList< Integer >( maxSize );
	}

	public void loadLastBets( SharedPreferences preferences )
	{
		if( list == null ) list = new ArrayList< Integer >( maxSize );

		if( preferences != null )
		{
			// With no saved value the default "0" is parsed, so the list gets a single 0 entry; a
			// non-numeric element makes Integer.valueOf throw NumberFormatException.
			final String savedBets = preferences.getString( "savedLastBets", "0" );
			if( !TextUtils.isEmpty( savedBets ) )
			{
				final String[] elements = savedBets.split( "," );
				for( String e : elements )
				{
					list.add( Integer.valueOf( e ) );
				}
			}
		}
	}

	void saveLastBets( SharedPreferences preferences )
	{
		// When list is null it is only recreated and nothing is written.
		if( list == null ) list = new ArrayList< Integer >( maxSize );
		else if( preferences != null )
		{
			final SharedPreferences.Editor editor = preferences.edit();

			final String bets = StringUtil.join( list.iterator(), "," );
			// An empty list is stored as "1", so a later load yields one entry of 1.
			if( TextUtils.isEmpty( bets ) )
			{
				editor.putString( "savedLastBets", "1" );
			}
			else
			{
				editor.putString( "savedLastBets", bets );
			}
			editor.apply();
		}
	}

	public static int sumSavedBets( SharedPreferences preferences )
	{
		int sum = 0;
		if( preferences != null )
		{
			final String savedBets = preferences.getString( "savedLastBets", "1" );

			if( !TextUtils.isEmpty( savedBets ) )
			{
				String[] elements = savedBets.split( "," );
				for( String e : elements )
				{
					sum += Integer.valueOf( e );
				}
			}
			LogUtil.w( BetsList.class,
					MessageFormat.format( "Get sum saved bets. Items: [{0}] Sum [{1}]", savedBets, sum ) ); //$NON-NLS-1$
		}

		// A zero total, for example from a saved "0" or "3,-3", is reported as 1.
		if( sum == 0 ) sum = 1;
		return sum;
	}

	public void add( Integer e, SharedPreferences preferences )
	{
		// At capacity the entry at index 0 is removed first: with maxSize 3, [5,10,20] plus 40
		// becomes [10,20,40].
		if( list.size() == maxSize )
		{
			list.remove( 0 );
		}
		list.add( e );

		saveLastBets( preferences );
	}

	public int size()
	{
		return list.size();
	}

	private void rangeCheck( int index )
	{
		if( index >= list.size() )
			throw new IndexOutOfBoundsException( MessageFormat.format( "Index: [{0}], Size: [{1}]", index, size() ) );
	}

	public Integer get( int index )
	{
		rangeCheck( index );
		return list.get( index );
	}

	public String toString()
	{
		final String bets = StringUtil.join( list.iterator(), "," );
		return MessageFormat.format( "Max size [{0}] elements [{1}]", maxSize, bets );
	}
}
