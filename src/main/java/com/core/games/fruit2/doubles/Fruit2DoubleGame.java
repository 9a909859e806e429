/*
 * Adds this game's visuals to the five-card double game: a "double to" banner with a number view
 * showing twice the total prize, and a forward, lose or win image once the result is known.
 * Textures come from level entities registered in getLoaderList, so those loaders must run before
 * prepare or reload touch the holders. When the result shows, the banner and number are detached,
 * and hide clears the number view for the next round.
 */
package com.core.games.fruit2.doubles;

import com.core.engine.activities.SlotActivity;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.fruit2.NumberView;
import com.core.games.shared.doubles.FiveCardsDoubleGame;

import java.util.List;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.xml.sax.Attributes;

public class Fruit2DoubleGame extends FiveCardsDoubleGame {

    /**
     * Resolved at construction and declared before mNumberView, whose initializer reads it; field
     * initializers run in declaration order.
     */
    private final String mPath = GameManager.getInstance().getCurrentPath("double");

    private Sprite mDoubleToSprite;
    private TextureHolder mDoubleTo, mForward, mLose, mWin;

    private NumberView mNumberView = new NumberView(mPath, "numbers-png", 32, 49, 12, 1);

    @Override
    public void reload(final SlotActivity pActivity) {
        super.reload(pActivity);

        mNumberView.reload(pActivity.getTextureManager());
        // Reloads the extra textures alongside the base ones; each holder is null until its loader
        // entity has been read.
        mDoubleTo.reload(pActivity.getTextureManager());

        mForward.reload(pActivity.getTextureManager());
        mLose.reload(pActivity.getTextureManager());
        mWin.reload(pActivity.getTextureManager());
    }

    @Override
    protected void prepare() {
        super.prepare();
        VertexBufferObjectManager vertexManager = mActivity.getVertexBufferObjectManager();

        mDoubleToSprite = mDoubleTo.getSprite(vertexManager);
        attachChild(mDoubleToSprite);

        mNumberView.prepare();
        mNumberView.setPosition(290, 313);
        attachChild(mNumberView);
        // Shows the amount a correct guess would pay: a total prize of 15 displays 30.
        mNumberView.setScoreChange(getDataSource().getTotalPrize() * 2, mActivity.getVertexBufferObjectManager(),
                new Coordinate());
    }

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        List<EntityLoaderHolder> list = super.getLoaderList();
        // Each entity name in the level file fills one texture field from its texture attribute.
        list.add(new EntityLoaderHolder("forward", new IEntityLoader() {

            @Override
            public void onLoadEntity(final String pEntityName, final Attributes pAttributes) {
                mForward = loadTexture(pAttributes, "texture");
            }
        }));
        list.add(new EntityLoaderHolder("lose", new IEntityLoader() {

            @Override
            public void onLoadEntity(final String pEntityName, final Attributes pAttributes) {
                mLose = loadTexture(pAttributes, "texture");
            }
        }));
        list.add(new EntityLoaderHolder("win", new IEntityLoader() {

            @Override
            public void onLoadEntity(final String pEntityName, final Attributes pAttributes) {
                mWin = loadTexture(pAttributes, "texture");
            }
        }));
        list.add(new EntityLoaderHolder("doubleTo", new IEntityLoader() {

            @Override
            public void onLoadEntity(final String pEntityName, final Attributes pAttributes) {
                // Unlike the others, this one reads fileName under the double folder path.
                mDoubleTo = new TextureHolder(pAttributes, mPath, "fileName", true);
            }
        }));

        return list;
    }

    @Override
    protected void showAll() {
        super.showAll();
        hideDoubleInfo();
        Sprite sprite = null;
        // Forward, Lose and Win each map to their own texture; a fresh sprite is created on every
        // call.
        switch (getDataSource().getWinResult()) {
            case Forward:
                sprite = mForward.getSprite(mActivity.getVertexBufferObjectManager());
                break;
            case Lose:
                sprite = mLose.getSprite(mActivity.getVertexBufferObjectManager());
                break;
            case Win:
                sprite = mWin.getSprite(mActivity.getVertexBufferObjectManager());
                break;
        }
        attachChild(sprite);
    }

    private void hideDoubleInfo() {
        mDoubleToSprite.detachSelf();
        mNumberView.detachSelf();
    }

    @Override
    public void hide() {
        super.hide();
        // Clears the digits so the next prepare starts with an empty number view.
        mNumberView.clearScores();

    }

}
