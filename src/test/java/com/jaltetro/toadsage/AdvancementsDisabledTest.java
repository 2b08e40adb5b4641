/*
 * Checks that with enableAdvancements=false in the config, finishing the quest still broadcasts
 * the mastery line but prints no advancement line.
 */
package com.jaltetro.toadsage;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AdvancementsDisabledTest {
    @BeforeAll
    static void start() throws Exception {
        StandIn.start("enableAdvancements=false");
    }

    @Test
    void noAdvancementIsGrantedWhenTheyAreDisabled() {
        // toStage4's output is joined with the awakening talk and its 180 ticks, so both
        // assertions scan the whole run.
        String out = StandIn.toStage4("Ann") + StandIn.run("use fukasaku", "tick 180");
        assertTrue(out.contains("[Ann] Ann has mastered the power of Nature Energy"), out);
        assertFalse(out.contains("has made the advancement"), out);
    }
}
