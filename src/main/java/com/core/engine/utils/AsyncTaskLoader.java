/*
 * Runs each callback's doWork in order on the AsyncTask background thread, then calls every
 * onComplete on the UI thread; mParams carries the callbacks between the two steps.
 */
package com.core.engine.utils;

import android.os.AsyncTask;

public class AsyncTaskLoader extends AsyncTask<IAsyncCallback, Integer, Boolean>
{
    private IAsyncCallback[] mParams;

	@Override
	protected Boolean doInBackground( IAsyncCallback... params )
	{
	    mParams = params;
		for( IAsyncCallback param : params )
		{
			param.doWork();		
		}		
		return true;
	}

	@Override
	protected void onPostExecute( Boolean result )
	{
		for( IAsyncCallback param : mParams )
		{
			param.onComplete();		
		}		
	}
}
