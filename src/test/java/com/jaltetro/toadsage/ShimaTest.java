/*
 * Moves one player through each quest stage and checks Shima's hint at every stage. It also checks
 * that the /toadsage objective printed after her words is still the one for that stage, so talking
 * to Shima never advances the quest.
 */
package com.jaltetro.toadsage;

import static com.jaltetro.toadsage.StandIn.nearFukasaku;
import static com.jaltetro.toadsage.StandIn.nearShima;
import static com.jaltetro.toadsage.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ShimaTest {
    @BeforeAll
    static void start() throws Exception {
        StandIn.start();
    }

    /** Shima's words, then the objective that must still stand after them. */
    private static void assertShima(String hint, String objective) {
        // Shima is asked first and the status second, so the objective reflects any change her
        // talk might have made.
        String out = run(nearShima(), "use shima", "/toadsage");
        assertTrue(out.contains("[Sara] Shima: \"" + hint), out);
        assertTrue(out.contains("[Sara] " + objective), out);
    }

    @Test
    void shimaHintsAtEachStageAndNeverChangesIt() {
        run("join Sara", "xp 6000");
        String toPa = "If you're serious about Sage training, talk to Pa.";
        assertShima(toPa, "Objective: Find a Toad Sage Shrine");
        run(nearFukasaku(), "use fukasaku");
        assertShima(toPa, "Objective: Speak with Fukasaku again");
        run(nearFukasaku(), "use fukasaku");
        assertShima("Pa asked for White Zetsu Flesh", "Objective: Bring 1x White Zetsu Flesh");
        run("give narutomod:whitezetsuflesh", nearFukasaku(), "use fukasaku");
        assertShima("Quit fidgeting!", "Objective: Complete 60 seconds");
        // More than the 1200 ticks of training run, so the stage has moved on before Shima is
        // asked.
        run("tick 1202");
        assertShima("You've done the quiet part.", "Objective: Personally defeat any boss");
        run("summon wither", "attack wither 1000");
        assertShima("Well? What are you standing here for?", "Objective: Return to Fukasaku");
    }
}
