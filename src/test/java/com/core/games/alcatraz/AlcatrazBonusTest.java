package com.core.games.alcatraz;

import static org.junit.Assert.assertEquals;

import com.core.engine.activities.SlotActivity;
import com.core.games.ChoiceBonusSupport;
import com.core.games.alcatraz.bonus.AlcatrazDoorBonusGame;
import com.core.games.alcatraz.bonus.AlcatrazSafeBonusGame;
import com.core.games.shared.Game;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.andengine.entity.IEntity;
import org.junit.Test;

/**
 * Alcatraz: the stone game, and the door game five stones lead to. Seed 1 gives the keyword and
 * stones won, lost (a life), won, won and lost; seed 5 five stones won and doors won, won, lost.
 */
public class AlcatrazBonusTest extends ChoiceBonusSupport {

    @Test
    public void stonesArePickedUntilTheLivesAreGoneAndTheWinIsShownInTheSlot() {
        SlotActivity slot = open("alcatraz");
        Map<String, Object> spin = spin(slot, 1);
        AlcatrazSafeBonusGame safe = bonus(slot, AlcatrazSafeBonusGame.class);
        assertImagesShown(safe);
        List<IEntity> stones = doors(safe);
        int picks = 0;
        while (!pick(slot, () -> ready(safe), stones.get(picks++)).get("lifes").equals(0)) {
            // the next stone
        }
        assertEquals(5, picks);
        backToSlot(slot, spin, 20);

        // the next bonus in the same game: a won stone takes one of its own walls away
        List<IEntity> walls = field(safe, "mWallList");
        List<IEntity> earlier = new ArrayList<>(walls);
        spin(slot, 1);
        bonus(slot, AlcatrazSafeBonusGame.class);
        pick(slot, () -> ready(safe), doors(safe).get(0));
        waitUntil("a wall taken away", () -> walls.stream().anyMatch(w -> !earlier.contains(w) && !w.hasParent()), 10);
    }

    @Test
    public void fiveStonesOpenTheDoorGamePlayedUntilADoorLoses() {
        SlotActivity slot = open("alcatraz");
        Map<String, Object> spin = spin(slot, 5);
        AlcatrazSafeBonusGame safe = bonus(slot, AlcatrazSafeBonusGame.class);
        for (IEntity stone : doors(safe)) {
            pick(slot, () -> ready(safe), stone);
        }
        assertEquals(1, server().lastGameAnswer().get("startDoor"));
        AlcatrazDoorBonusGame door = field(safe, "mAlcatrazDoorBonusGame");
        waitUntil("the door game", door::isShown, 10);
        assertImagesShown(door);
        int picks = 1;
        while (!pick(slot, () -> ready(door), doors(door).get(0)).get("scores").equals(0.0)) {
            picks++;
        }
        assertEquals(3, picks);
        backToSlot(slot, spin, 20);
    }

    private static boolean ready(Game game) {
        return (Boolean) field(game, "isCanSelect") && !blocked(game);
    }
}
