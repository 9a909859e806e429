/*
 * Callback that hands a loader an entity name together with its SAX attributes.
 */
package com.core.engine.utils.level;

import org.xml.sax.Attributes;

public interface IEntityLoader {
    void onLoadEntity(final String entityName, final Attributes pAttributes);

}
