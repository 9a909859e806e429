/*
 * Answers bonus queries over the BonusData list given at construction, where a bonus counts as
 * available when it is found and not yet obtained. Lookups by type go through findByName, which
 * matches on the system name. Separately, the static methods keep raw JSON strings keyed by system
 * name in the BonusInfo shared-preferences file, writing with commit and rebuilding BonusInfo
 * objects when read.
 */
package com.core.engine.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.core.engine.server.entity.v2.BonusData;
import com.core.engine.server.entity.v2.BonusInfo;
import com.core.engine.server.entity.v2.BonusType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BonusDataHelper
{
	public static final String BONUS_INFO = "BonusInfo"; //$NON-NLS-1$
	
	/**
	 * May be null; lookups then find nothing and getAvailable returns only the default entry.
	 */
	private final List< BonusData > bonusDataList;
	
	public BonusDataHelper( List< BonusData > bonusDataList )
	{
		this.bonusDataList = bonusDataList;
	}
	
	private static SharedPreferences getPreferences(Context context)
	{
		return context.getSharedPreferences( BONUS_INFO, Context.MODE_MULTI_PROCESS );
	}
	
	public boolean isBonusAvailable( BonusType type )
	{
		boolean result = false;
		if( type != null )
		{
			final BonusData data = findByName( type.getName() );
			result = ( data != null && data.isObtained() == false );
		}
		
		return result;
	}
	
	public boolean isBonusAvailable( BonusData data )
	{
		return ( data != null && data.isObtained() == false );
	}
	
	public float getBonusProgress( BonusType type )
	{
		final BonusData bonus = findByName( type.getName() );
		return ( bonus != null ? bonus.getProgress() : 0 );
	}
	
	public BonusData findByName( String sysName )
	{
		BonusData result = null;
		
		if( bonusDataList != null )
		{
			for( BonusData bonusData : bonusDataList )
			{
				// Returns the first match; sysName must be non-null because equals is called on
				// it.
				if( sysName.equals( bonusData.getSysName() ) )
				{
					result = bonusData;
					break;
				}
			}
		}
		
		return result;
	}
	
	public List< BonusData > getAvailable()
	{
		final List< BonusData > result = new ArrayList< BonusData >();

		if( bonusDataList != null )
		{
			for( BonusData bonusData : bonusDataList )
			{
				if( bonusData.isObtained() == false )
				{
					result.add( bonusData );
				}
			}
		}
		
		// A synthetic lvlupDefault entry, built with -1 as its second argument, is always
		// appended, so the result is never empty.
		result.add( new BonusData( "lvlupDefault", -1 ) );
		// The default level-up bonus always goes last
		Collections.sort( result, new Comparator<BonusData>()
		{
			@Override
			public int compare( BonusData lhs, BonusData rhs )
			{
				// Treats lvlupDefault as greater than anything else and all other pairs as equal;
				// since Collections.sort is stable, the other entries keep their list order.
				return ("lvlupDefault".equals(lhs.getSysName()) ? 1 
						: ("lvlupDefault".equals(rhs.getSysName()) ? -1 : 0));
			}
		});
		
		return result;
	}
	
	public static BonusInfo getBonusInfo( Context context, String sysName )
	{		
        final String str = getPreferences( context ).getString( sysName, null );

        BonusInfo result = null;
        if ( str != null )
        {
        	// A stored string that is not valid JSON is reported with printStackTrace and yields
        	// null, the same as a missing key.
        	try
			{
				result = new BonusInfo( sysName, new JSONObject( str ) );
			}
			catch( JSONException e )
			{
				e.printStackTrace();
			}
        }
        
        return result;
	}
	
	public static void addBonusInfo( Context context, String sysName, String jsonValue )
	{
		final SharedPreferences preferences = getPreferences( context );
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString( sysName, jsonValue );
		// commit writes synchronously, so the value is stored by the time this returns.
		editor.commit();						
	}
	
	public static void clearBonusInfo( Context context )
	{
		final SharedPreferences preferences = getPreferences( context );
		final SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();						
	}
}
