package com.core.engine.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

/**
 * Some more class utils
 */
public class ClassUtil
{
	/**
	 * Creates an instance of class whose name was supplied
	 * 
	 * @param className
	 *            Name of the '.class' file
	 * @param baseClass
	 *            A base class that the created class must extend
	 * @return Instance of the class or 'null' if the class doesn't extend
	 *         the base class or can't be instantiated
	 */
	public static Object createObject( String className, Class< ? > baseClass )
	{
		Object o = null;

		if( className != null )
		{
			Exception ex = null;
			try
			{
				LogUtil.d( ClassUtil.class, MessageFormat.format( "Loading class: {0}, base: {1}", className, baseClass ) ); //$NON-NLS-1$
				Class< ? > clazz = Class.forName( className );

				// Classes that don't extend baseClass are skipped silently and give null. The
				// class needs a public no-argument constructor.
				if( baseClass.isAssignableFrom( clazz ) )
				{
					Constructor< ? > ctor = clazz.getConstructor();
					o = ctor.newInstance();
				}
			}
			catch( ClassNotFoundException e )
			{
				ex = e;
			}
			catch( SecurityException e )
			{
				ex = e;
			}
			catch( NoSuchMethodException e )
			{
				ex = e;
			}
			catch( IllegalArgumentException e )
			{
				ex = e;
			}
			catch( InstantiationException e )
			{
				ex = e;
			}
			catch( IllegalAccessException e )
			{
				ex = e;
			}
			catch( InvocationTargetException e )
			{
				ex = e;
			}

			if( ex != null )
			{
				LogUtil.e( ClassUtil.class, MessageFormat.format( "Error creating object of class '{0}'", className ), ex ); //$NON-NLS-1$
			}
		}

		return o;
	}

	/**
	 * Returns the name of calling method.
	 * 
	 * @param depth
	 *            Depth in the stack (0 means current method, 1 means call
	 *            method, ...)
	 * @return String The name of the method
	 */
	public static String getMethodName( int depth, boolean isReverseStack )
	{
		// The array holds the stack frames of this thread, including getStackTrace and this
		// method.
		final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		// With isReverseStack, depth counts from the outermost frame instead of the innermost.
		return ste[ isReverseStack ? ste.length - 1 - depth : depth ].getMethodName();
	}
}
