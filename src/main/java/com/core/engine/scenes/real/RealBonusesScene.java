/*
 * Lists the player's bonuses in a scrolling table of four columns (name, sum, date, and either a
 * details button or a progress bar) under a header image. The constructor wraps each BonusData in
 * a LocalBonusData, which formats the display strings. fillLayout builds one row per item inside a
 * content entity and then hands that entity to a ScrollingEntity. The scroller is attached to the
 * background and also set as the scene's touch listener, so drags on the scene scroll the table.
 */
package com.core.engine.scenes.real;

import android.graphics.Color;

import com.core.R;
import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.controls.entity.ScrollingEntity;
import com.core.engine.scenes.AbstractChildScene;
import com.core.engine.server.entity.v2.BonusData;
import com.core.engine.utils.AndroidUtil;
import com.core.engine.utils.LogUtil;
import com.core.engine.utils.NumberUtil;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.SessionData;
import com.core.engine.utils.primitives.Area;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;

public class RealBonusesScene extends AbstractChildScene {

    /**
     * These parts are joined in getLink into the absolute address that the details button opens.
     */
    private static final String HTTP = "http";
    private static final String HOST_FIRST = "games";
    private static final String HOST_SECOND = "portal";
    private static final String HOST_THIRD = "host";
    private static final String TLD = "example";

    /**
     * CONTENT_WIDTH equals the sum of COLUMNS_WIDTHS (213 + 124 + 152 + 186 = 675), so the last
     * column ends exactly at the scroller's right edge.
     */
    private static final float CONTENT_WIDTH = 675;
    private static final float ITEM_HEIGHT = 57;
    private static final float[] COLUMNS_WIDTHS = { 213, 124, 152, 186 };

    /**
     * Holds the wrapped bonuses in the same order as the list given to the constructor, and that
     * order is the row order.
     */
    private final List<LocalBonusData> mItems = new ArrayList<RealBonusesScene.LocalBonusData>();
    private ScrollingEntity mScroller;

    public RealBonusesScene(ComponentFactory componentFactory, List<BonusData> items) {
        super(componentFactory);
        for (BonusData bonusData : items) {
            mItems.add(new LocalBonusData(bonusData));
        }
    }
    
    /**
     * Places one cell whose left edge is xAdd and whose top is yAdd, and returns the left edge of
     * the next column. Text is fitted and centered in the width by ITEM_HEIGHT area, and any other
     * shape is centered by offsets. With the widths in order, the columns start at 0, 213, 337 and
     * 489.
     */
    private float createCell(IEntity parent, RectangularShape di, float width, float xAdd, float yAdd) {
        if (di != null) {
            if (di instanceof Text) {
                ComponentFactory.fitText((Text) di, new Area(xAdd, yAdd, width, ITEM_HEIGHT),
                        HorizontalAlignment.Center, 0, VerticalAlignment.Middle, 0);
            } else {
                di.setPosition(
                        PositionUtil.getCenterOffset(width, di.getWidth()) + xAdd,
                        PositionUtil.getCenterOffset(ITEM_HEIGHT, di.getHeight()) + yAdd);
            }

            // Buttons made by the factory are already attached to the content. AndEngine rejects
            // attaching an entity that has a parent, so only shapes without one are attached here.
            if (!di.hasParent()) {
                parent.attachChild(di);
            }
        }
        // A null shape still advances by the column width, leaving that cell empty.
        return xAdd + width;
    }

    private float createCell(IEntity parent, String text, int color,
            float width, float xAdd, float yAdd) {
        final Text di = mFactory.createText(16, color, text);
        return createCell(parent, di, width, xAdd, yAdd);
    }

    @Override
    protected void fillLayout() {
        // create headers
        float x = PositionUtil.getCenterOffset(mBackground.getWidth(), CONTENT_WIDTH) - 6;
        final Sprite headers = mFactory.createSprite(mBackground, R.drawable.bonuses_popup_headers,
                x, 110);

        final IEntity content = new Entity();
        final int count = mItems.size();
        LogUtil.d(this, MessageFormat.format("Number of bonuses: {0}", count));
        float yAdd = 0;
        float xAdd = 0;
        // Each row is ITEM_HEIGHT (57) tall, so row i starts at y = 57 * i. After the loop yAdd is
        // the total content height, for example 5 rows give 285, and 0 items give 0.
        for (int i = 0; i < count; i++) {
            xAdd = 0;
            // The stripe image goes only behind even rows (0, 2, 4, …), which makes the rows
            // alternate.
            if (i % 2 == 0) {
                mFactory.createSprite(content, R.drawable.bonuses_popup_line,
                        xAdd, yAdd);
            }
            final LocalBonusData item = mItems.get(i);
            // Obtained bonuses are drawn in white and the rest in grey. The same flag also picks
            // the last column and whether the sum gets an asterisk.
            int color = item.isObtained() ? Color.WHITE : Color.GRAY;
            
            xAdd = createCell(content, item.getName(), color, COLUMNS_WIDTHS[0],
                    xAdd, yAdd);

            xAdd = createCell(content, item.getSum(), color, COLUMNS_WIDTHS[1],
                    xAdd, yAdd);

            xAdd = createCell(content, item.getDate(), color, COLUMNS_WIDTHS[2],
                    xAdd, yAdd);

            final double progress = item.getProgress();
            final RectangularShape da;
            // A bonus that is not obtained gets a details button that opens its link. An obtained
            // bonus gets a progress bar showing its percentage.
            if (!item.isObtained()) {
                da = mFactory.createButton(RealBonusesScene.this, content,
                        new int[] { 1, 1 },
                        R.drawable.button_details,
                        new ButtonSprite.OnClickListener() {
                            @Override
                            public void onClick(ButtonSprite buttonSprite,
                                    float pTouchAreaLocalX, float pTouchAreaLocalY) {
                                AndroidUtil.openUrl(mFactory.getActivity(), item.getLink());
                            }
                        });
                // The button is still created and takes up its cell when hidden, so the row layout
                // stays the same whether or not the cashier is enabled.
                da.setVisible(SessionData.getInstance().isCashierEnabled());
            } else {
                // The progress is mapped from the 0 to 100 range onto one of 18 tiles, which
                // matches the 2 by 9 grid of the progress sheet.
                final int index = NumberUtil.getProgressLineIndex((float) progress, 0, 100, 18);
                final TiledSprite progressLine = mFactory.createTiledSprite(new int[] { 2, 9 },
                        R.drawable.bonus_progress_lines);
                progressLine.setCurrentTileIndex(index);
                // MessageFormat formats the double with the default locale's number format, so
                // 42.5 shows as "42.5%" in an English locale and the decimal separator follows the
                // device locale.
                Text text = mFactory.createText(14, Color.WHITE, MessageFormat.format("{0}%", progress));
                progressLine.attachChild(text);
                PositionUtil.alignWithParent(text, HorizontalAlignment.Center, VerticalAlignment.Middle);
                da = progressLine;
            }
            
            createCell(content, da, COLUMNS_WIDTHS[3], xAdd, yAdd);

            yAdd += ITEM_HEIGHT;
        }

        // The viewport is 228 px high, which shows four 57 px rows at once. It sits directly below
        // the headers, shifted 1 px right of them, and scrolls content whose full height is yAdd.
        mScroller = new ScrollingEntity(x + 1f, headers.getY() + headers.getHeight(), CONTENT_WIDTH, 228,
                content, CONTENT_WIDTH, yAdd);
        mBackground.attachChild(mScroller);
        setOnSceneTouchListener(mScroller);

        // The footnote explains the asterisk that getSum appends to bonuses that are not obtained.
        // It is placed 5 px below the bottom of the scroller.
        Text smallText = mFactory.createText(10, Color.GRAY, "* - указан максимальный размер бонуса");
        mBackground.attachChild(smallText);
        smallText.setPosition(x, mScroller.getY() + 228 + 5);

        addCloseButton(20, 2);
    }

    @Override
    protected int getBgId() {
        return R.drawable.bonuses_popup_bg;
    }

    /**
     * Immutable snapshot of one BonusData that turns its fields into the strings the table shows.
     */
    private static class LocalBonusData {

        /**
         * A single static formatter is shared by all instances and prints day, month and year as
         * dd.MM.yyyy.
         */
        private static final SimpleDateFormat sFormat = new SimpleDateFormat("dd.MM.yyyy", Locale
                .getDefault());

        private final String mId;
        private final String mLink;
        private final String mSum;
        private final Date mDate;
        private final String mName;
        private final double mProgress;
        private final boolean mIsObtained;

        public LocalBonusData(BonusData bonusData) {
            mId = bonusData.getId();
            mName = bonusData.getTitle();
            mLink = bonusData.getLink();
            mSum = bonusData.getSum();
            mDate = bonusData.getDate();
            mProgress = bonusData.getProgress();
            mIsObtained = bonusData.isObtained();
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return MessageFormat.format("\"{0}\"", mName);
        }

        public String getLink() {
            // The result is the scheme, then "://", the three host parts joined by hyphens, a dot
            // and the top-level part, with mLink appended directly as the path. mLink therefore
            // needs its own leading slash.
            return MessageFormat.format("{0}://{1}-{2}-{3}.{4}{5}", HTTP, HOST_FIRST, HOST_SECOND, HOST_THIRD, TLD,
                    mLink);
        }

        public String getSum() {
            String sum = mSum;
            // The asterisk marks the sum as a maximum, which the footnote text refers to.
            if (!mIsObtained) {
                sum += "*";
            }
            return sum;
        }

        public boolean isObtained() {
            return mIsObtained;
        }

        public String getDate() {
            // A fixed placeholder text is returned when the bonus has no date.
            String date = "не определена";
            if (null != mDate) {
                date = sFormat.format(mDate);
            }
            return date;
        }

        public double getProgress() {
            return mProgress;
        }
    }
}
