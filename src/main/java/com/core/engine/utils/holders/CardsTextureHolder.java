/*
 * Process-wide holder for card art: rank glyphs in red and black, plus large and small suit icons,
 * used to build composite card sprites. initialize creates the instance once, parses
 * shared/cards/description.xml to set up the four texture lists, and reloads textures on every
 * call. getInstance returns null until initialize has run. getCardSprite maps a card index through
 * CardUtil to a joker sprite or a ready-made face sprite. Otherwise it stacks a blank card with
 * rank, small suit and large suit children, plus a picture image for ranks 9 to 11, at positions
 * taken from the card structure.
 */
package com.core.engine.utils.holders;

import android.content.Context;
import android.content.res.Resources;

import com.core.engine.loader.entities.CardStructure;
import com.core.engine.utils.CardUtil;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.level.LevelLoader;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;

import java.io.IOException;
import java.text.MessageFormat;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class CardsTextureHolder {
    
    /**
     * Null until initialize runs.
     */
    private static CardsTextureHolder sInstance;

    private AssetTextureListHolder mRedCards;
    private AssetTextureListHolder mBlackCards;
    private AssetTextureListHolder mSuits;
    private AssetTextureListHolder mSuitsSmall;
    
    // количества и размеры (одинаковы для красных и черных)
    private Dimensions mNominalsDimensions;
    /**
     * Set when the nominals element is parsed and read later by the red and black loaders, so in
     * the XML nominals must come before red and black.
     */
    private int mNominalsCount;

    private CardsTextureHolder() {
    }
    
    public static void initialize(Context context, TextureManager textureManager, Resources resources) {
        // Only the first call parses the description; later calls just reload textures with the
        // managers passed in.
        if (sInstance == null) {
            sInstance = new CardsTextureHolder();
            sInstance.load(context);
        }
        sInstance.reload(textureManager, resources);
    }
    
    public static CardsTextureHolder getInstance() {
        return sInstance;
    }
    
    public void reload(TextureManager textureManager, Resources resources) {
        // All four lists must have been created by load, because an element missing from the
        // description leaves its field null.
        mSuits.reload(textureManager, resources);
        mSuitsSmall.reload(textureManager, resources);
        mBlackCards.reload(textureManager, resources);
        mRedCards.reload(textureManager, resources);
    }
    
    public Sprite getCardSprite(TextureListHolder mImages, int index, Coordinate coordinate, Dimensions cardSize,
                                CardStructure cardStructure, TextureHolder mCard, TextureHolder mJoker, VertexBufferObjectManager vboManager) {
        Sprite cardSprite = null;

        // An invalid index logs a warning and returns null.
        if (CardUtil.isValidIndex(index)) {
            if (CardUtil.isJoker(index)) {
                cardSprite = mJoker.getSprite(coordinate, cardSize, vboManager);
            } else {
                // A set of exactly 53 images holds ready-made faces, and the card index is shifted
                // down by two to index into it.
                if (mImages.getCount() == 53) {
                    cardSprite = mImages.getSprite(index - 2, coordinate, vboManager); // поскольку без джокеров
                } else {
                    int faceIndex = CardUtil.getCardIndex(index);
                    int suitIndex = CardUtil.getSuitIndex(index);

                    // карта
                    cardSprite = mCard.getSprite(coordinate, cardSize, vboManager);

                    // номинал
                    Sprite nominalSprite;

                    // Rank colour follows the suit: black suits use the black glyphs and all
                    // others use the red ones.
                    if (CardUtil.isSuitBlack(suitIndex)) {
                        nominalSprite = mBlackCards.getSprite(faceIndex, vboManager);
                    } else {
                        nominalSprite = mRedCards.getSprite(faceIndex, vboManager);
                    }

                    // Attached children are positioned relative to the card sprite, at coordinates
                    // from the card structure.
                    nominalSprite.setPosition(cardStructure.getNominalCoordinate().getX(),
                                              cardStructure.getNominalCoordinate().getY());
                    cardSprite.attachChild(nominalSprite);

                    // маленькая масть
                    Sprite smallSuitSprite = mSuitsSmall.getSprite(suitIndex, vboManager);

                    smallSuitSprite.setPosition(cardStructure.getSmallSuitCoordinate().getX(),
                                                cardStructure.getSmallSuitCoordinate().getY());
                    cardSprite.attachChild(smallSuitSprite);

                    // большая масть
                    Sprite suitSprite = mSuits.getSprite(suitIndex, vboManager);

                    suitSprite.setPosition(cardStructure.getSuitCoordinate().getX(),
                                           cardStructure.getSuitCoordinate().getY());
                    cardSprite.attachChild(suitSprite);

                    // изображение для карты
                    if (faceIndex >= 9 && faceIndex <= 11) {
                        // The pictures are stored three per suit, in suit order. For example,
                        // faceIndex 10 in suit 2 gives 10 - 9 + 2 * 3 = 7.
                        int imageIndex = faceIndex - 9 + suitIndex * 3;
                        Sprite sprite = mImages.getSprite(imageIndex, vboManager);
                        sprite.setPosition(cardStructure.getImageCoordinate().getX(),
                                           cardStructure.getImageCoordinate().getY());
                        cardSprite.attachChild(sprite);
                    }
                }
            }
        } else {
            LogUtil.w(this, MessageFormat.format("Invalid card index {0} provided.", index));
        }
        return cardSprite;
    }

    public void load(Context context) {
        try {
            // Asset names read from the XML are resolved under shared/cards/.
            LevelLoader levelLoader = new LevelLoader("shared/cards/");
            // The cards element is accepted but carries nothing used here.
            levelLoader.registerEntityLoader("cards", new IEntityLoader() {
                @Override
                public void onLoadEntity(String name, Attributes attributes) {
                    // не обрабатывается
                }
            });
            levelLoader.registerEntityLoader(new String[]{"suits", "suitsSmall"}, new IEntityLoader() {
                @Override
                public void onLoadEntity(String name, Attributes attributes) {
                    // Passes an empty fallback format, so count, startIndex, format and size all
                    // come from the element's attributes.
                    AssetTextureListHolder tempSprites = new AssetTextureListHolder(attributes, "shared/cards/", "");
                    if ("suits".equals(name)) {
                        mSuits = tempSprites;
                    } else {
                        mSuitsSmall = tempSprites;
                    }
                }
            });
            levelLoader.registerEntityLoader("nominals", new IEntityLoader() {
                @Override
                public void onLoadEntity(String name, Attributes attributes) {
                    mNominalsDimensions = new Dimensions(attributes);
                    mNominalsCount = SAXUtils.getIntAttribute(attributes, "count", 0);
                }
            });
            levelLoader.registerEntityLoader(new String[]{"red", "black"}, new IEntityLoader() {
                @Override
                public void onLoadEntity(String name, Attributes attributes) {
                    String nameFormat = SAXUtils.getAttribute(attributes, "format", ""); 
                    // Names start at index 0. If nominals has not been parsed yet, count is 0 and
                    // the size is null.
                    AssetTextureListHolder cards = new AssetTextureListHolder("shared/cards/", nameFormat, 0,
                                                           mNominalsCount, mNominalsDimensions);
                    if ("red".equals(name)) {
                        mRedCards = cards;
                    } else {
                        mBlackCards = cards;
                    }
                }
            });
            // Elements without a registered loader are ignored.
            levelLoader.setDefaultEntityLoader(new IEntityLoader() {
                @Override
                public void onLoadEntity(String name, Attributes attributes) {
                }
            });
            levelLoader.loadLevelFromAsset(context.getAssets(), "description.xml");
        } catch (IOException e) {
            // Errors are only logged, which leaves the list fields null for the reload that
            // initialize runs next.
            LogUtil.e(this, "Error loading settings", e);
        }
    }

}
