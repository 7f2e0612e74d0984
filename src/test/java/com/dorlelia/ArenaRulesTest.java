package com.dorlelia;

import static org.junit.jupiter.api.Assertions.*;

import example.Session;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Who may build a colosseum by command, and the radius it may have. */
class ArenaRulesTest {
    @Test
    void colosseumNeedsLevelTwoAndARadiusFrom30To150() {
        Session s = new Session();
        try {
            List<Arena.A> arenas = Arena.Data.get(s.level).list;
            assertEquals(0, s.server.execute(s.player, "/devilfruit colosseum"));
            s.server.op(s.player, 1);
            assertEquals(0, s.server.execute(s.player, "/devilfruit colosseum"));
            s.server.op(s.player, 2);
            assertEquals(0, s.server.execute(s.player, "/devilfruit colosseum 29"));
            assertEquals(0, s.server.execute(s.player, "/devilfruit colosseum 151"));
            assertTrue(arenas.isEmpty());
            // each build at the same spot replaces the last; no radius means 60; the height is at least 32
            String[] radius = {" 30", " 150", ""};
            int[][] built = {{30, 32}, {150, 105}, {60, 42}};
            for (int i = 0; i < radius.length; i++) {
                assertEquals(1, s.server.execute(s.player, "/devilfruit colosseum" + radius[i]));
                assertEquals(1, arenas.size());
                assertEquals(built[i][0], arenas.get(0).r);
                assertEquals(built[i][1], arenas.get(0).h);
            }
            assertEquals("Building the arena...", s.player.messages.get(s.player.messages.size() - 1).text().getString());
        } finally {
            s.close();
        }
    }
}
