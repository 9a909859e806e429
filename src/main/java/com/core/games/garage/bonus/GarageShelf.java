/*
 * Holds one box column: how many boxes it has and the entities drawn for it. The count and the
 * list change independently, so callers must keep them in step, as checkShelf does by resetting
 * both.
 */
package com.core.games.garage.bonus;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;

public class GarageShelf {

    private int count;
    private List<IEntity> mEntityList;

    public GarageShelf(int pCount) {
        count = pCount;
        mEntityList = new ArrayList<IEntity>();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<IEntity> getEntityList() {
        return mEntityList;
    }

    public void setEntityList(List<IEntity> entityList) {
        mEntityList = entityList;
    }

    public void addEntity(IEntity entity) {
        mEntityList.add(entity);
    }
}
