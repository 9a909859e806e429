package com.core.games.resident;

import com.core.engine.activities.SlotActivity;
import com.core.games.RiskAndTakeSupport;
import com.core.games.resident.bonus.ResidentDoorBonusGame;
import com.core.games.resident.bonus.ResidentSafeBonusGame;
import com.core.games.resident.doubles.ResidentDoubleGame;

import java.util.List;

import org.andengine.entity.IEntity;
import org.junit.Test;

public class ResidentBonusTest extends RiskAndTakeSupport {

    /** Seed 16: the first card beats the dealer's. Seed 1394: it ties (the prize stays), then loses. */
    @Test
    public void theFiveCardDoubleIsWonAndTakenThenTiedAndLost() {
        SlotActivity slot = open("resident");
        spinWin(slot, 16);
        ResidentDoubleGame cards = openDouble(slot);
        risk(slot, cards, card(cards, 0), "70p.");
        take(slot);

        spinWin(slot, 1394);
        ResidentDoubleGame tied = openDouble(slot);
        risk(slot, tied, card(tied, 0), "35p.");
        risk(slot, tied, card(tied, 0), null);
    }

    /** Seed 36: a safe pays 4 x the bet, the next one's dynamite is put out, the third one's goes off. */
    @Test
    public void theSafeGameEndsWhenTheDynamiteGoesOff() {
        SlotActivity slot = open("resident");
        ResidentSafeBonusGame safes = spinBonus(slot, 36, "bonusgame");
        pick(slot, safes, 0, 1, 2);
        assertPrizeTaken(slot, "180p.");
    }

    /** Seed 12: four safes pay, the fifth one's dynamite is put out and opens the door game; the door pays 5 x. */
    @Test
    public void fiveSafesLeadToTheDoorGame() {
        SlotActivity slot = open("resident");
        ResidentSafeBonusGame safes = spinBonus(slot, 12, "bonusgame");
        pick(slot, safes, 0, 1, 2, 3, 4);
        ResidentDoorBonusGame doors = field(safes, "mDoorBonusGame");
        waitUntil("the door game", () -> doors.isShown() && !safes.isShown() && !blocked(doors), 20);
        pick(slot, doors, 0);
        assertPrizeTaken(slot, "810p.");
    }

    private static IEntity card(ResidentDoubleGame game, int index) {
        return ((List<IEntity>) field(game, "mCardAreas")).get(index);
    }
}
