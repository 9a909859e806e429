package com.core.db.service;

import com.core.db.dto.Notification;

import java.util.List;

/**
 * Notification storage, adding a bulk insert, a bulk delete and a whole-table clear to the base
 * contract.
 */
public interface NotificationService extends BaseService<Notification> {

    /**
     * Remove all messages from db
     */
    public void removeAll();

    /**
     * Insert list of messages to db
     */
    public void batchInsert(final List<Notification> notifications);

    /**
     * Delete messages with the given ids from db
     */
    public void batchDelete(final int[] delMessageIDs);

    public List<Notification> getAll();
}
