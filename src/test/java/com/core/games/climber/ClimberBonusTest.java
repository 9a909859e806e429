package com.core.games.climber;

import static org.junit.Assert.assertEquals;

import com.core.engine.activities.SlotActivity;
import com.core.games.ChoiceBonusSupport;

import java.util.List;
import java.util.Map;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.Test;

/**
 * Rock climber: the rope game, one life and no door stage. Seed 1 gives its keyword, a rope climbed (x4)
 * and then a fall; seed 5 five ropes climbed.
 */
public class ClimberBonusTest extends ChoiceBonusSupport {

    @Test
    @SuppressWarnings("unchecked")
    public void ropesAreClimbedUntilAFallAndTheWinIsShownInTheSlot() {
        SlotActivity slot = open("climber");
        Map<String, Object> spin = spin(slot, 1);
        RockClimberSafeBonusGame game = bonus(slot, RockClimberSafeBonusGame.class);
        assertImagesShown(game);
        List<IEntity> ropes = doors(game);
        assertEquals(180.0, pick(slot, () -> !blocked(game), ropes.get(0)).get("scores"));
        // The climb ends with the other ropes shown again and the rope's multiplier at its top.
        waitUntil("the climb", () -> ropes.get(1).hasParent() && !blocked(game), 20);
        assertEquals("4", ((List<Text>) field(game, "mScoreTextList")).get(0).getText().toString());
        assertEquals(0.0, pick(slot, () -> true, ropes.get(1)).get("scores"));
        waitUntil("the fall", () -> !game.isShown(), 30);
        assertImagesShown(game);
        backToSlot(slot, spin, 5);
        assertRoundClosed(game);
    }

    @Test
    public void fiveRopesClimbedEndTheGameWithNoDoorStage() {
        SlotActivity slot = open("climber");
        Map<String, Object> spin = spin(slot, 5);
        RockClimberSafeBonusGame game = bonus(slot, RockClimberSafeBonusGame.class);
        for (IEntity rope : doors(game)) {
            assertEquals(0, pick(slot, () -> rope.hasParent() && !blocked(game), rope).get("startDoor"));
        }
        waitUntil("the final win", () -> !game.isShown(), 30);
        backToSlot(slot, spin, 5);
        assertRoundClosed(game);
    }
}
