package com.core.games.fruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.core.engine.activities.SlotActivity;
import com.core.games.ChoiceBonusSupport;
import com.core.games.fruit.bonus.FruitBonusGame;

import java.util.List;
import java.util.Map;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.Test;

/**
 * Fruit: the ring bonus. Seed 9 gives a spin that wins 100 on a line and shows 4 bonus symbols (2
 * lives); its steps lose a life, win on two small reels, win, win and lose the last life.
 */
public class FruitBonusTest extends ChoiceBonusSupport {

    @Test
    @SuppressWarnings("unchecked")
    public void ringRunsUntilTheLivesAreGoneAndTheWinIsShownInTheSlot() {
        SlotActivity slot = open("fruit");
        Map<String, Object> spin = spin(slot, 9);
        assertTrue(spin.containsKey("bonusgame"));
        FruitBonusGame game = bonus(slot, FruitBonusGame.class);
        assertImagesShown(game);
        assertEquals("2", ((List<Text>) field(game, "mStarTexts")).get(0).getText().toString());

        waitUntil("a step won on two reels", () -> Double.valueOf(90).equals(server().lastGameAnswer().get("scores")), 60);
        Map<String, Object> step = server().lastGameAnswer();
        IEntity framed = field(game, "mAreaWin");
        waitUntil("the two symbols framed", () -> framed.getChildCount() == 2, 20);
        assertEquals(step.get("shift"), field(game, "mCurrentIndex"));

        waitUntil("the last life lost", () -> Integer.valueOf(0).equals(server().lastGameAnswer().get("lifes")), 60);
        backToSlot(slot, spin, 30);
    }
}
