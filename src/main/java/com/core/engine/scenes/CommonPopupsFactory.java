/*
 * Static entry points for the shared reconnect, update-info and update-app popups; each method
 * passes the factory to RealPopupsFactory and returns its SimplePopupScene.
 */
package com.core.engine.scenes;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.scenes.real.RealPopupsFactory;

public class CommonPopupsFactory {

    public static SimplePopupScene createReconnectPopup(final ComponentFactory factory) {
        return RealPopupsFactory.createReconnectPopup(factory);
    }

    public static SimplePopupScene createUpdateInfoPopup(final ComponentFactory factory) {
        return RealPopupsFactory.createUpdateInfoPopup(factory);
    }

    public static SimplePopupScene createUpdateAppPopup(final ComponentFactory factory) {
        return RealPopupsFactory.createUpdateAppPopup(factory);
    }
}
