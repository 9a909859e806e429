/*
 * Logs through log4j when the logger for the sender's class has the requested level enabled, and
 * otherwise falls back to android.util.Log under the fixed com.core tag. Each level method uses
 * the same check-then-fallback shape, so a message goes to one of the two sinks and never both.
 * The helper methods render a stack trace to text or capture the current stack.
 */
package com.core.engine.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LogUtil
{	
	private static final String APP_TAG = "com.core"; //$NON-NLS-1$

	/**
	 * The sender may be an object or a Class; because of the level check, a disabled log4j level
	 * still reaches logcat instead of being dropped.
	 */
	public static void v( Object sender, String message )
	{
		Logger log = getLogger( sender );
		if( log != null && log.isEnabledFor(Level.TRACE) )
		{
			log.trace( message );
		}
		else
		{
			Log.v( APP_TAG, message );
		}
	}

	public static void d( Object sender, String message )
	{
		Logger log = getLogger( sender );
		if( log != null && log.isEnabledFor(Level.DEBUG) )
		{
			log.debug( message );
		}
		else
		{
			Log.d( APP_TAG, message );
		}
	}	

	public static void i( Object sender, String message )
	{
		Logger log = getLogger( sender );
		if( log != null && log.isEnabledFor(Level.INFO) )
		{
			log.info( message );
		}
		else
		{
			Log.i( APP_TAG, message );
		}
	}

	public static void w( Object sender, String message )
	{
		Logger log = getLogger( sender );
		if( log != null && log.isEnabledFor(Level.WARN) )
		{
			log.warn( message );
		}
		else
		{
			Log.w( APP_TAG, message );
		}
	}
	
	public static void w( Object sender, String message, Throwable e )
	{
		Logger log = getLogger( sender );
		if( log != null && log.isEnabledFor(Level.WARN) )
		{
			log.warn( message, e );
		}
		else
		{
			Log.w( APP_TAG, message, e );
		}
	}

	/**
	 * Uses the throwable's localized message as the text, which may be null.
	 */
	public static void w( Object sender, Throwable e )
	{
		Logger log = getLogger( sender );
		if( log != null && log.isEnabledFor(Level.WARN) )
		{
			log.warn( e.getLocalizedMessage(), e );
		}
		else
		{
			Log.w( APP_TAG, e.getLocalizedMessage(), e );
		}
	}
	
	public static void e( Object sender, String message )
	{
		Logger log = getLogger( sender );
		if( log != null && log.isEnabledFor(Level.ERROR) )
		{
			log.error( message );
		}
		else
		{
			Log.e( APP_TAG, message );
		}
	}	

	public static void e( Object sender, String message, Throwable e )
	{
		Logger log = getLogger( sender );
		if( log != null && log.isEnabledFor(Level.ERROR) )
		{
			log.error( message, e );
		}
		else
		{
			Log.e( APP_TAG, message, e );
		}
	}

	public static void e( Object sender, Throwable e )
	{
		Logger log = getLogger( sender );
		if( log != null && log.isEnabledFor(Level.ERROR) )
		{
			log.error( e.getLocalizedMessage(), e );
		}
		else
		{
			Log.e( APP_TAG, e.getLocalizedMessage(), e );
		}
	}

	public static String getStackTrace( Throwable throwable )
	{
		Writer result = new StringWriter();
		PrintWriter printWriter = new PrintWriter( result );
		// printStackTrace writes into the StringWriter, whose contents become the returned text.
		throwable.printStackTrace( printWriter );
		return result.toString();
	}	
	
	private static Logger getLogger( Object sender )
	{
		// A Class sender is used as is and any other sender by its runtime class, so sender must
		// be non-null.
		return Logger.getLogger( sender instanceof Class< ? > ? (Class< ? >) sender : sender.getClass() );
	}

	public static void logStack( Object initiator, String msg )
	{
		try
		{
			// The exception is thrown and caught only to capture the current call stack, which w
			// then logs at warn level with msg as its message.
			throw new Exception( msg );
		}
		catch( Exception e )
		{
			w( initiator, e );
		}
	}
}
