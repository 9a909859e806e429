/*
 * Checks that the app's resource ids resolve, in two tests. One test starts a slot and then the
 * cashier. Meanwhile a root log4j appender collects every Resources.NotFoundException found
 * anywhere in a logged throwable's cause chain, and the test expects none. The other test scans
 * the main sources for R.type.name references and requires each to map, through both generated R
 * classes, back to a resource of that same type and entry name. The appender is added just before
 * the activities start and removed in a finally block, so later tests get the root logger
 * unchanged.
 */
package com.core.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;

import com.core.AppTest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ActivityResourcesTest extends AppTest {

    @Test
    public void lobbySlotAndCashierStartWithTheirResources() {
        // Filled by the appender, so every missing resource the app only logged is reported in one
        // failing assertion instead of passing unnoticed.
        List<String> missing = new ArrayList<>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                ThrowableInformation thrown = event.getThrowableInformation();
                // Walks the whole cause chain, because the resource error may be wrapped in
                // another exception. An event logged without a throwable starts from null and adds
                // nothing.
                for (Throwable t = thrown == null ? null : thrown.getThrowable(); t != null; t = t.getCause()) {
                    if (t instanceof Resources.NotFoundException) {
                        missing.add(t.getMessage());
                    }
                }
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getRootLogger().addAppender(appender);
        try {
            startLobbySlotAndCashier();
        } finally {
            Logger.getRootLogger().removeAppender(appender);
        }
        // Comparing with an empty list makes a failure print every collected message.
        assertEquals(List.of(), missing);
    }

    private static void startLobbySlotAndCashier() {
        // Having its main field attached directly to the engine's scene shows the slot built its
        // scene.
        SlotActivity slot = openSlot("dolphins");
        assertFalse(slot.isFinishing());
        assertSame(slot.getMainField().getParent(), slot.getEngine().getScene());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashierActivity.class);
        // The cashier is started by an explicit intent with tab id 0, not through the lobby's
        // button.
        CashierActivity cashier = launch(CashierActivity.class, intent.putExtra("tabId", 0));
        waitUntil("the cashier", () -> loaded(cashier), 60);
        assertFalse(cashier.isFinishing());
    }

    @Test
    public void everyRFieldTheCodeUsesNamesItsResource() throws Exception {
        Set<String> used = new TreeSet<>();
        // The lookbehind rejects a match preceded by a word character or a dot, so fully qualified
        // com.core.R.id.x is not counted. R.drawable.top_cashier gives group 1 drawable and group
        // 2 top_cashier.
        Pattern reference = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            files.filter(p -> p.toString().endsWith(".java")).forEach(p -> {
                Matcher m = reference.matcher(read(p));
                while (m.find()) {
                    // Kept as type/name in a sorted set, so repeated references collapse and
                    // failures come in a stable order.
                    used.add(m.group(1) + "/" + m.group(2));
                }
            });
        }
        // Guards the scan itself: a wrong working directory or pattern would find nothing and let
        // the loop below pass without checking anything.
        assertTrue(used.size() > 200);

        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Every used name is checked against both R classes, so each must exist in both.
        // Class.forName on the nested class, for example com.core.R$drawable, or getField throws
        // if it does not.
        for (Class<?> r : new Class<?>[] {com.core.R.class, com.alrarel.slot.R.class}) {
            for (String name : used) {
                String[] typeAndName = name.split("/");
                // Reads the static int constant. The two asserts then require the resource table
                // to map that id back to the same type and entry name.
                int id = Class.forName(r.getName() + "$" + typeAndName[0]).getField(typeAndName[1]).getInt(null);
                assertEquals(r.getName() + " " + name, typeAndName[0], resources.getResourceTypeName(id));
                assertEquals(r.getName() + " " + name, typeAndName[1], resources.getResourceEntryName(id));
            }
        }
    }

    private static String read(Path path) {
        try {
            return Files.readString(path);
        } catch (IOException e) {
            // Rethrown unchecked because the lambda given to forEach cannot throw IOException.
            throw new IllegalStateException(e);
        }
    }
}
