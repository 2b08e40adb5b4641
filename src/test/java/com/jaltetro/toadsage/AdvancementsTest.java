/*
 * Walks one player through every quest step and checks that each advancement appears at its own
 * step and that repeating the step's action grants nothing more.
 */
package com.jaltetro.toadsage;

import static com.jaltetro.toadsage.StandIn.nearFukasaku;
import static com.jaltetro.toadsage.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AdvancementsTest {
    @BeforeAll
    static void start() throws Exception {
        StandIn.start();
    }

    /**
     * Keeps only the advancement lines printed by the given console lines, so an empty string
     * means none was granted.
     */
    private static String made(String... lines) {
        List<String> made = new ArrayList<String>();
        for (String line : run(lines).split("\n")) if (line.contains("has made the advancement")) made.add(line);
        return String.join("\n", made);
    }

    @Test
    void eachStepGrantsItsAdvancementOnce() {
        run("join Ann", nearFukasaku());
        assertEquals("[Ann] Ann has made the advancement [Sage Training]", made("use fukasaku"));
        // Reaching the XP and talking once unlocks nothing; the next talk, which accepts the task,
        // grants the second advancement.
        assertEquals("", made("xp 6000", "use fukasaku"));
        assertEquals("[Ann] Ann has made the advancement [Fukasaku's First Task]", made("use fukasaku"));
        assertEquals("", made("give narutomod:whitezetsuflesh", "use fukasaku"));
        assertEquals("[Ann] Ann has made the advancement [Nature Energy]", made("tick 1201"));
        assertEquals("", made("summon wither", "attack wither 1000", "use fukasaku"));
        assertEquals("[Ann] Ann has made the advancement [Toad Sage]", made("tick 180"));
    }
}
