/*
 * Takes two players to the final talk and overlaps their awakenings, so the first to finish
 * becomes the only Toad Sage and the other is turned away with no claim or reward. It then checks
 * how Fukasaku, Shima and /toadsage treat a third player and the Sage.
 */
package com.jaltetro.toadsage;

import static com.jaltetro.toadsage.StandIn.nearFukasaku;
import static com.jaltetro.toadsage.StandIn.nearShima;
import static com.jaltetro.toadsage.StandIn.run;
import static com.jaltetro.toadsage.StandIn.toStage4;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OneSageTest {
    @BeforeAll
    static void start() throws Exception {
        StandIn.start();
    }

    @Test
    void theFirstToFinishIsTheWorldsOnlyToadSage() throws Exception {
        toStage4("Sara");
        toStage4("Alex");
        // Alex, the current player after toStage4, starts first; 10 ticks later Sara starts, so
        // Alex's 180 ticks end first.
        run("use fukasaku", "tick 10", "join Sara", nearFukasaku(), "use fukasaku");
        assertTrue(run("tick 170").contains("[Sara] Alex has mastered the power of Nature Energy"));
        // These 10 ticks end Sara's awakening after Alex already holds the title.
        String late = run("tick 10");
        assertTrue(late.contains("[Sara] Another shinobi completed the Toad Sage path before you."), late);
        assertFalse(late.contains("has mastered"));
        // The loser's per-player quest stage is dropped from the claims file.
        assertFalse(StandIn.load(new File("config/toadsagequest-claims.properties")).toString().contains(".quest."));
        assertEquals("Sara carries nothing.\n", run("inv"));

        run("join Bob", nearFukasaku());
        assertTrue(run("use fukasaku").contains("[Bob] Fukasaku: \"Alex is this world's Toad Sage.\""));
        assertTrue(run(nearShima(), "use shima").contains("[Bob] Shima: \"You're too late, dear. Alex completed Pa's training first.\""));

        run("join Alex", nearFukasaku());
        String back = run("use fukasaku");
        assertTrue(back.contains("[Alex] Fukasaku: \"You've returned, Alex. How goes your training, young Sage?\""), back);
        assertTrue(back.contains("[Alex] The toads recognize you as this world's chosen Toad Sage."), back);
        String status = run("/toadsage");
        assertTrue(status.contains("[Alex] Current Toad Sage: Alex\n[Alex] Nearest shrine: X " + StandIn.shrine[0] + " / Z " + StandIn.shrine[2]
                + "\n[Alex] The shrine recognizes you as its chosen Sage."), status);
    }
}
