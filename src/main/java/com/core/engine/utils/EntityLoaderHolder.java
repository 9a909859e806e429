/*
 * Ties one IEntityLoader to one or more names, which are kept in insertion order, so a single
 * loader can be registered under several names.
 */
package com.core.engine.utils;

import com.core.engine.utils.level.IEntityLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Обёртка для имени загрузчика сущности уровня
 */
public class EntityLoaderHolder
{
	private final List<String> mNames = new ArrayList<String>();
	private final IEntityLoader mLoader;

	public EntityLoaderHolder(String name, IEntityLoader loader)
	{
		mNames.add(name);
		mLoader = loader;
	}

	public EntityLoaderHolder(String[] names, IEntityLoader loader)
	{
		Collections.addAll(mNames, names);
		mLoader = loader;
	}

	public String[] getNames()
	{
		// Returns a new array on each call, so callers cannot change the stored names through it.
		final String[] names = new String[mNames.size()];
		mNames.toArray(names);
		return names;
	}

	public IEntityLoader getLoader()
	{
		return mLoader;
	}
}
