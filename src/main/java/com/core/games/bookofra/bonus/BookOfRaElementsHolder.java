/*
 * Remaps element ids before the standard lookups so the wild card and its shifted counterpart
 * trade images: ids at or above the bonus shift read the entry shift below them, and the wild
 * card's id reads the entry shift above it.
 */
package com.core.games.bookofra.bonus;

import com.core.engine.loader.entities.ElementHolder;
import com.core.engine.loader.entities.ElementsHolder;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.xml.sax.Attributes;

public class BookOfRaElementsHolder extends ElementsHolder {
    private final int mBonusShift;
    private int mWildCard;

    public BookOfRaElementsHolder(String root, Attributes attributes, int bonusShift, int rollsCount) {
        super(root, attributes, rollsCount);
        mBonusShift = bonusShift;
    }

    /**
     * With a shift of 10 and wild card 3, id 13 returns entry 3, id 3 returns entry 13 and id 5
     * stays 5; the shift check runs first.
     */
    @Override
    public ElementHolder getElement(int id) {
        if (id >= mBonusShift) {
            return super.getElement(id - mBonusShift);
        } else if (id == mWildCard) {
            return super.getElement(mBonusShift + id);
        } else {
            return super.getElement(id);
        }
    }

    @Override
    public ITextureRegion getElementPart(int id, float heightPercent, float yPercent, float safetyZone) {
        if (id >= mBonusShift) {
            return super.getElementPart(id - mBonusShift, heightPercent, yPercent, safetyZone);
        } else if (id == mWildCard) {
            return super.getElementPart(id + mBonusShift, heightPercent, yPercent, safetyZone);
        } else {
            return super.getElementPart(id, heightPercent, yPercent, safetyZone);
        }
    }

    /**
     * Until this runs mWildCard is 0, so id 0 takes the wild-card branch.
     */
    public void setWildCard(int wildCard) {
        mWildCard = wildCard;
    }
}
