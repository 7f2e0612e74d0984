/*
 * Checks how eating fills the player's two power slots. A first fruit takes slot one. A dark fruit
 * eaten after it pushes the held power into slot two. Any other fruit replaces the first power and
 * leaves slot two empty. Each case checks the chat texts and that the stored slots match the
 * latest HUD message sent to the client.
 */
package com.dorlelia;

import static com.dorlelia.JobSteps.*;
import static org.junit.jupiter.api.Assertions.*;

import example.Session;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The two fruit slots as eating a fruit fills them (QuakeFruitItem, when eating finishes). */
class FruitSlotsTest {
    @Test
    void darkAloneThenAnotherJoinsAsSecond() {
        Session s = new Session();
        try {
            s.eat("dark_fruit");
            assertEquals(List.of("You ate the Dark Fruit!", "Use the six move keys to cast Dark moves."), said(s, 0));
            assertSlots(s, "dark", "");
            // Marks where the next eat's messages begin, so said(s, n) returns only what that eat
            // printed.
            int n = s.player.messages.size();
            s.eat("quake_fruit");
            assertSlots(s, "dark", "quake");
            assertEquals(List.of("You ate the Quake Fruit!", "Use the six move keys to cast Quake moves.", "Second power: Quake"), said(s, n));
            // one already held, in either slot, changes nothing but still syncs the HUD
            for (String held : new String[]{"quake", "dark"}) {
                // Kept to compare by identity, since the new HUD message has the same contents and
                // only a fresh delivery tells them apart.
                Net.Hud before = last(Net.Hud.class);
                n = s.player.messages.size();
                s.eat(held + "_fruit");
                assertEquals(List.of("You already have this power."), said(s, n));
                assertSlots(s, "dark", "quake");
                assertNotSame(before, last(Net.Hud.class));
            }
        } finally {
            s.close();
        }
    }

    @Test
    void aNormalFruitReplacesAndDarkKeepsTheSwallowedOne() {
        Session s = new Session();
        try {
            s.eat("quake_fruit");
            int n = s.player.messages.size();
            s.eat("magma_fruit");
            assertSlots(s, "magma", "");
            assertEquals("Your old power is gone.", said(s, n).get(0));
            // Quake is dropped, not moved to slot two, so no "Second power" line appears.
            assertFalse(said(s, n).stream().anyMatch(t -> t.startsWith("Second power")));
            n = s.player.messages.size();
            // Dark keeps the magma already held by moving it to slot two, as quake was moved in
            // the first test.
            s.eat("dark_fruit");
            assertSlots(s, "dark", "magma");
            assertEquals(List.of("You ate the Dark Fruit!", "Use the six move keys to cast Dark moves.", "Second power: Magma"), said(s, n));
        } finally {
            s.close();
        }
    }

    /** The slots as the mod stores them and as the last HUD sync told the client. */
    private static void assertSlots(Session s, String first, String second) {
        assertEquals(first, DorleLia.fruit(s.player));
        assertEquals(second, DorleLia.fruit2(s.player));
        // last returns null when no HUD message has been delivered, so this check fails on a
        // missing sync.
        Net.Hud hud = last(Net.Hud.class);
        assertEquals(first, hud.fruit);
        assertEquals(second, hud.fruit2);
    }
}
