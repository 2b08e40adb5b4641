/*
 * Checks the owner's private mode: while it is on, both toads refuse other players and the owner's
 * Ninja XP gains count double; turning it off opens the training again.
 */
package com.jaltetro.toadsage;

import static com.jaltetro.toadsage.StandIn.nearFukasaku;
import static com.jaltetro.toadsage.StandIn.nearShima;
import static com.jaltetro.toadsage.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OwnerModeTest {
    private static final String DAN = "join Dan 00000000-0000-0000-0000-000000000000";

    @BeforeAll
    static void start() throws Exception {
        StandIn.start();
    }

    @Test
    void privateModeTurnsOthersAwayAndDoublesTheOwnersNinjaXpUntilDisabled() {
        run("join Eve", "xp 6000", DAN, "/DanDSage");
        // Adding 100 XP shows 200 in the requirement line, which proves the owner's gain was
        // doubled.
        String status = run("tick", "xp 100", "tick", "/toadsage");
        assertTrue(status.contains("[Dan] Requirement: Reach 5250 Ninja XP (200/5250)."), status);
        assertTrue(run("xp 6000", nearFukasaku(), "use fukasaku").contains("[Dan] Fukasaku: \"So... you've come all this way"));

        assertTrue(run("join Eve", nearFukasaku(), "use fukasaku").contains("[Eve] Fukasaku: \"The path of Sage training is closed to you.\""));
        assertTrue(run(nearShima(), "use shima").contains("[Eve] Shima: \"Pa isn't taking any other students right now.\""));
        String xp = run("tick", "xp 100", "tick", "xp 0");
        // Eve's total stays 6100 across a tick after adding 100, so her gain was not doubled.
        assertTrue(xp.contains("Eve has 6100.0 Ninja XP\nRan 1 tick.\nEve has 6100.0 Ninja XP"), xp);

        run(DAN, "/DanDSage", "join Eve", nearFukasaku());
        assertTrue(run("use fukasaku").contains("[Eve] Fukasaku: \"So... you've come all this way"));
    }
}
