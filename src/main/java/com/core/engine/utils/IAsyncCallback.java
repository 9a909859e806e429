/*
 * Pairs a background work step with a completion step, which AsyncTaskLoader invokes in turn.
 */
package com.core.engine.utils;

public interface IAsyncCallback
{
	public void doWork();
	public void onComplete();
}
