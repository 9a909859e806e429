/*
 * Draws cards for the Haunter five-card double game from two extra texture lists: bank images and
 * number images. Both are filled when the level loader meets the "banks" and "number" entities.
 * reload refreshes them along with the base textures. showCard builds a card from a bank sprite
 * with a number sprite attached as its child and places it either as the dealer card or in a field
 * card area.
 */
package com.core.games.haunter.doubles;

import com.core.engine.activities.SlotActivity;
import com.core.engine.utils.CardUtil;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.holders.TextureListHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.shared.doubles.FiveCardsDoubleGame;

import java.text.MessageFormat;
import java.util.List;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.xml.sax.Attributes;

public class HaunterDoubleGame extends FiveCardsDoubleGame {

    /**
     * Null until the "banks" entity is loaded, which is why reload checks it.
     */
    protected TextureListHolder mBankImages;
    protected TextureListHolder mNumberImages;

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        // Extends the base loader list rather than replacing it, so the base entities still load.
        List<EntityLoaderHolder> rc = super.getLoaderList();
        rc.add(new EntityLoaderHolder("banks", new IEntityLoader() {
            @Override
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                mBankImages = loadTextureListWithFormat(pAttributes);
            }
        }));
        rc.add(new EntityLoaderHolder("number", new IEntityLoader() {
            @Override
            public void onLoadEntity(String pEntityName, Attributes pAttributes) {
                mNumberImages = loadTextureListWithFormat(pAttributes);
            }
        }));
        return rc;
    }

    @Override
    public void reload(SlotActivity activity) {
        super.reload(activity);
        // Without an activity there is no texture manager, so only the base reload runs.
        if(activity != null){
            if(mBankImages != null){
                mBankImages.reload(activity.getTextureManager());
            }
            if(mNumberImages != null){
                mNumberImages.reload(activity.getTextureManager());
            }
        }
    }

    @Override
    protected Sprite showCard(int ind) {
        int index;
        // An argument of -1 selects the dealer card; any other value is a field position passed to
        // the data source.
        if(ind == -1){
            index = mDataSource.getDealerCard();
        }else{
            index = mDataSource.getFieldCard(ind);
        }
        Sprite rc;
        // Jokers use the shared joker sprite. Other cards take the suit index to pick the bank
        // image and the card index to pick the number image.
        if(CardUtil.isValidIndex(index)){
            if(CardUtil.isJoker(index)){
                rc = mJoker.getSprite(new Coordinate(), mDimensions, mActivity.getVertexBufferObjectManager());
            }else{
                int nominal = CardUtil.getCardIndex(index);
                int bank = CardUtil.getSuitIndex(index);
                rc = mBankImages.getSprite(bank, mActivity.getVertexBufferObjectManager());
                Sprite number = mNumberImages.getSprite(nominal, mActivity.getVertexBufferObjectManager());
                // The number sprite is positioned relative to its parent bank sprite, at the
                // nominal coordinate from the card structure.
                number.setPosition(mCardStructure.getNominalCoordinate().getX(), mCardStructure.getNominalCoordinate().getY());
                rc.attachChild(number);
            }
        }else{
            // An invalid index yields null, and nothing is attached below.
            LogUtil.w(this, MessageFormat.format("Invalid card index {0} provided.", ind));
            rc = null;
        }
        // The dealer card is attached to this entity at the start coordinate. Field cards become
        // children of the card area rectangle at the same position in mCardAreas.
        if(ind == -1){
            if(rc != null){
                attachChild(rc);
                rc.setPosition(mStartCoordinate.getX(), mStartCoordinate.getY());
            }
        }else{
            Rectangle rect = mCardAreas.get(ind);
            if(rc != null){
                rect.attachChild(rc);
            }
        }

        return rc;
    }
}
