/*
 * Door bonus game that adds no behaviour: a door click does nothing and the bonus door tag name is
 * null.
 */
package com.core.games.climber;

import com.core.games.shared.bonus.AbstractDoorBonusGame;

public class RockClimberDoorBonusGame extends AbstractDoorBonusGame {
    @Override
    protected void onDoorClick() {}

    @Override
    protected String getBonusDoorTagName() {
        return null;
    }
}
