/*
 * Runs the free-spins bonus round with its own reel elements and animations, read from level data,
 * and shows a welcome message with the spin count and a final win board. getLoaderList registers
 * handlers that build mBonusElementsHolder from an elements entry and then fill it from element
 * and animation entries, so the elements entry must come before them. createMainField needs the
 * holder those handlers build, because the field is drawn from a copy of the game holder carrying
 * the bonus elements. Winning data triggers a sound chosen by whether the win is a scatter, and
 * round data comes from SecretElixirBonusGameDataSource.
 */
package com.core.games.secretelixir;

import android.graphics.Color;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.field.MainField;
import com.core.engine.loader.GameHolder;
import com.core.engine.loader.GameManager;
import com.core.engine.loader.entities.ElementsHolder;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Area;
import com.core.games.interfaces.data.ISlotsDataSource;
import com.core.games.shared.bonus.FreeSpinMainFieldListener;
import com.core.games.shared.bonus.FreeSpinsBonusGame;
import com.core.games.shared.data.FreeSpinDataSource;

import java.text.MessageFormat;
import java.util.List;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.xml.sax.Attributes;

public class SecretElixirBonusGame extends FreeSpinsBonusGame {

    private ElementsHolder mBonusElementsHolder;

    @Override
    protected MainField createMainField(Area mainFieldArea) {

        // The copy is given the bonus elements, and its animations are then refreshed against the
        // activity before the field is built from it.
        GameHolder bonusHolder = mGameHolder.copy(mBonusElementsHolder);
        bonusHolder.updateAnimations(mActivity);

        return new MainField(mActivity, mainFieldArea.getWidth(), mainFieldArea.getHeight(), mainFieldArea, bonusHolder);
    }

    @Override
    protected FreeSpinDataSource createDataSource() {
        return new SecretElixirBonusGameDataSource();
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Installs MainFieldListener so that winning data plays this game's own sounds.
        mMainField.setOnMainFieldActionListener(new MainFieldListener(this));
        final VertexBufferObjectManager vbom = mActivity.getVertexBufferObjectManager();
        // For example, with mSpinsPerBonus of 10 the welcome screen reads 10 FREE GAMES.
        Text text = new Text(120f, 105f, mFont, MessageFormat.format("{0} FREE GAMES", mSpinsPerBonus),
                new TextOptions(HorizontalAlign.CENTER), vbom);
        mWelcomeScreen.attachChild(text);
    }

    @Override
    protected void onSpin() {

    }

    @Override
    protected void onShowResult() {
        // The message coordinates, 105 by 90, are relative to the board sprite it is attached to,
        // not to the scene.
        Sprite board = createAndShowImageForName("board");

        String s = MessageFormat.format("FEATURE WIN\n   {0}",
                StringUtil.formatMoney(mTotalWinScore, false));
        Text message = new Text(105f, 90f, mFont, s, new TextOptions(HorizontalAlign.CENTER),
                mActivity.getVertexBufferObjectManager());
        board.attachChild(message);
        scheduleClose(4f);
    }

    @Override
    protected IFont createFont() {
        return mActivity.getComponentFactory().createFont(26, Color.YELLOW, 1);
    }

    @Override
    public void reload(SlotActivity slotActivity) {
        super.reload(slotActivity);
        // The bonus element textures are reloaded here, because mBonusElementsHolder is private to
        // this class and the superclass cannot reach it.
        mBonusElementsHolder.reload(slotActivity.getTextureManager());
    }

    @Override
    protected List<EntityLoaderHolder> getLoaderList() {
        List<EntityLoaderHolder> list = super.getLoaderList();
        // Each elements entry creates a fresh ElementsHolder, replacing any earlier one; its rolls
        // count is taken from the main game's rolls area.
        list.add(new EntityLoaderHolder("elements", new IEntityLoader() {
            @Override
            public void onLoadEntity(String elementName, Attributes attributes) {
                GameManager gm = GameManager.getInstance();
                mBonusElementsHolder = new ElementsHolder(gm.getCurrentPath("bonus/elements"), attributes, mGameHolder.getRollsAreaHolder().getRollsCount());
            }
        }));
        list.add(new EntityLoaderHolder("element", new IEntityLoader() {
            @Override
            public void onLoadEntity(String elementName, Attributes attributes) {
                // Relies on an elements entry having already set mBonusElementsHolder.
                mBonusElementsHolder.addElement(attributes);
            }
        }));
        // The container entry carries nothing to store; its animation children are handled by the
        // next loader.
        list.add(new EntityLoaderHolder("animations", new IEntityLoader() {
            @Override
            public void onLoadEntity(String elementName, Attributes attributes) {
                // do nothing
            }
        }));
        list.add(new EntityLoaderHolder("animation", new IEntityLoader() {
            @Override
            public void onLoadEntity(String elementName, Attributes attributes) {
                mBonusElementsHolder.addAnimation(attributes);
            }
        }));
        return list;
    }

    private final class MainFieldListener extends FreeSpinMainFieldListener {

        public MainFieldListener(FreeSpinsBonusGame bonusGame) {
            super(bonusGame);
        }

        @Override
        public boolean onBeforeShowWinningData(ISlotsDataSource.WinningData data) {
            // Scatter wins play the medium sound and all other wins play the small one.
            if(data.isScatter()) {
                mActivity.getSoundHolder().playEvent("SECRET_ELIXIR_WIN_MEDIUM");
            } else {
                mActivity.getSoundHolder().playEvent("SECRET_ELIXIR_WIN_SMALL");
            }
            return true;
        }
    }
}
