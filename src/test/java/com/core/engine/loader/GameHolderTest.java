/*
 * Tests how GameHolder reads a game's XML description from a file. The description helper writes
 * the given text to a temporary file that is removed when the JVM exits. A well-formed description
 * fills the holder, giving defaults for every attribute it lacks and passing over unknown tags,
 * even nested ones. A malformed one makes loadLocalData throw an IOException without touching the
 * holder's state.
 */
package com.core.engine.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.core.AppTest;
import com.core.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

public class GameHolderTest extends AppTest {

    private static File description(String xml) throws IOException {
        File file = File.createTempFile("description", ".xml");
        file.deleteOnExit();
        Files.writeString(file.toPath(), xml);
        return file;
    }

    @Test
    public void aDescriptionFillsTheHolderWithDefaultsAndSkipsUnknownTags() throws IOException {
        // The unknown later element comes before loading, so reading has to skip its whole subtree
        // to reach the known tag.
        GameHolder holder = new GameHolder(description("<game id=\"reef\" version=\"3\" gameType=\"fun\">"
                + "<later kind=\"x\"><deeper/></later><loading background=\"bg.png\" width=\"800\" height=\"480\" lineX=\"12\" lineY=\"34\"/></game>"));

        assertEquals(GameHolder.State.Local, holder.getState());
        assertEquals("reef", holder.getId());
        assertEquals(3, holder.getVersion());
        // No description version is given, so the default is 1; the game's own version 3 is kept
        // apart from it.
        assertEquals(1, holder.getDescriptionVersion());
        assertEquals("", holder.getName());
        assertEquals(0, holder.getMinLevel());
        assertFalse(holder.isDebug() || holder.isComingSoon() || holder.isNewSlot() || holder.isUpdated());
        // gameType fun marks the game as for fun only.
        assertTrue(holder.isForFun() && !holder.isForReal());
        assertEquals(Constants.PROJECT_FULL_FOLDER + "reef/loading/", holder.getPath("loading"));
        assertEquals(34, holder.getLoadingLinesCoordinate().getY(), 0);
    }

    @Test
    public void aMalformedDescriptionThrowsAndLeavesTheHoldersState() throws IOException {
        GameHolder holder = new GameHolder(description("<game id=\"reef\" version=\"3\"/>"));
        holder.setState(GameHolder.State.Installing);
        try {
            // The lines element is never closed, which makes the XML malformed.
            holder.loadLocalData(description("<game id=\"reef\" version=\"4\"><lines></game>"));
            fail("a malformed description was read");
        } catch (IOException expected) {
            // as install() expects
        }
        assertEquals(GameHolder.State.Installing, holder.getState());
    }
}
