/*
 * Tests the slot's main field: the order in which its rolls start and stop, and where it takes
 * touches. The recorder listener turns each callback into a short string, so the order of events
 * can be compared as one list. shown reads the indices a stopped roll displays from its animation.
 * Spinning begins with startSpin and carries on with no data; fill then hands in one column of
 * element indices per roll, and the rolls stop on them. The touch test maps a point in the field's
 * own design coordinates to the screen through the field's position and scale.
 */
package com.core.engine.controls.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.core.AppTest;
import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.field.listeners.OnMainFieldActionListener;
import com.core.engine.controls.field.rolls.Roll;
import com.core.engine.controls.field.rolls.RollsArea;
import com.core.engine.loader.entities.RollsAreaHolder;
import com.core.games.interfaces.data.ISlotsDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MainFieldTest extends AppTest {

    /** Records what the main field reports, as SlotActivity's listener hears it. */
    private static OnMainFieldActionListener recorder(final List<String> heard) {
        return new OnMainFieldActionListener() {
            public void onRollStarted(int rollIndex) {
                heard.add("start" + rollIndex);
            }

            public void onRollStopped(int rollIndex) {
                heard.add("stop" + rollIndex);
            }

            public void onAllRollsStopped() {
                heard.add("all");
            }

            public void onRollsAreaTouched() {
                heard.add("touch");
            }

            public boolean onBeforeShowWinningData(ISlotsDataSource.WinningData data) {
                return true;
            }

            public void onAfterShowWinningData(ISlotsDataSource.WinningData data) {
            }

            public void onWinAnimationStopped() {
            }
        };
    }

    /** The element indices a stopped roll shows in its visible rows (the first entry is the hidden one above). */
    private static List<Integer> shown(Roll roll) {
        List<Integer> indices = field(field(roll, "mAnimation"), "mIndices");
        // For the 3-row data used below, the list holds 4 entries and the slice keeps the last 3.
        return indices.subList(1, indices.size());
    }

    @Test
    public void rollsSpinUntilTheDataComesThenTheirTimersStopThemOnIt() {
        SlotActivity slot = openSlot("dolphins");
        MainField mainField = slot.getMainField();
        RollsArea rolls = field(mainField, "mRollsArea");
        List<String> heard = new ArrayList<>();
        mainField.setOnMainFieldActionListener(recorder(heard));

        mainField.startSpin();
        // With no result the rolls keep spinning, and the field refuses a restart meanwhile.
        run(1);
        assertTrue(rolls.isSpinning());
        assertFalse(mainField.canRestart());
        // Every roll reports its start, in index order, before any data arrives.
        assertEquals("[start0, start1, start2, start3, start4]", heard.toString());

        // One row of this array per roll, top to bottom, so roll 3 must stop showing 9, 0, 1.
        Integer[][] data = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {9, 0, 1}, {2, 3, 4}};
        mainField.fill(data);
        waitUntil("the rolls to stop", () -> !rolls.isSpinning(), 5);
        for (int i = 0; i < data.length; i++) {
            assertEquals("roll " + i, Arrays.asList(data[i]), shown(rolls.getRoll(i)));
        }
        // The first five entries are the starts checked above; the stops follow in roll order, and
        // the all-stopped event comes last, once.
        assertEquals("[stop0, stop1, stop2, stop3, stop4, all]", heard.subList(5, heard.size()).toString());
        assertTrue(mainField.canRestart());
        // Running on a while checks that the last roll stays on its data and does not move on.
        run(1);
        assertEquals(Arrays.asList(data[4]), shown(rolls.getRoll(4)));
    }

    @Test
    public void aTapOnTheReelsReachesTheListenerAndOneBesideThemDoesNot() {
        SlotActivity slot = openSlot("dolphins");
        MainField mainField = slot.getMainField();
        RollsAreaHolder area = mainField.mGameHolder.getRollsAreaHolder();
        List<String> heard = new ArrayList<>();
        mainField.setOnMainFieldActionListener(recorder(heard));

        // The middle of the last roll's bottom cell, then just right of the last roll, in the 800x480 design.
        float width = area.getElementDimensions().getWidth(), height = area.getElementDimensions().getHeight();
        // The last roll's left edge is the area's start plus one element width and margin per
        // earlier roll; with five rolls that is four steps.
        float lastX = area.getCoordinate().getX() + (area.getRollsCount() - 1) * (width + area.getXMargin());
        float bottomY = area.getCoordinate().getY() + (area.getElementsPerRoll() - 1) * (height + area.getYMargin());
        tapField(slot, mainField, lastX + width / 2, bottomY + height / 2);
        assertEquals("[touch]", heard.toString());
        // Three units right of the last roll's right edge falls outside every roll, so the
        // listener hears nothing new.
        tapField(slot, mainField, lastX + width + 3, bottomY + height / 2);
        assertEquals("[touch]", heard.toString());
    }

    private static void tapField(SlotActivity slot, MainField mainField, float x, float y) {
        // The field is scaled and placed on screen, so design coordinates are multiplied by its
        // scale and shifted by its position.
        tap(slot, mainField.getX() + x * mainField.getScaleX(), mainField.getY() + y * mainField.getScaleY());
    }
}
