package com.core.db.service;

import android.database.Cursor;

/**
 * The contract every entity service keeps for storing and reading one entity type.
 */
public interface BaseService<T> {

    /**
     * Save or update entity
     */
    public void insertOrUpdate(T entity);

    /**
     * Remove entity
     */
    public void remove(T entity);

    /**
     * Get entity by id
     */
    public T getById(int id);

    /**
     * Convert cursor row to entity
     */
    public T fromCursor(Cursor cursor);
}
