package com.jaltetro.toadsage;

import static com.jaltetro.toadsage.StandIn.load;
import static com.jaltetro.toadsage.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandsTest {
    @BeforeAll
    static void start() throws Exception {
        StandIn.start();
    }

    @Test
    void toadsageShowsTheObjectiveAndHelpToPlayersOnly() {
        run("join Ann");
        // The status frame is fixed; only the middle line changes, from the XP requirement below
        // 5250 to the shrine objective once the XP is reached.
        String status = "[Ann] ----------------------------------------\n[Ann] \ud83d\udc38 TOAD SAGE STATUS\n%s"
                + "[Ann] /toadsage help \u2014 show command help\n[Ann] ----------------------------------------\n";
        assertEquals(String.format(status, "[Ann] Requirement: Reach 5250 Ninja XP (0/5250).\n"), run("/toadsage"));
        run("xp 6000");
        assertEquals(String.format(status, "[Ann] Objective: Find a Toad Sage Shrine and speak with Fukasaku.\n"), run("/toadsage"));
        assertEquals("[Ann] /toadsage \u2014 show your quest objective, current Toad Sage and shrine location.\n"
                + "[Ann] /toadsage help \u2014 show this help.\n", run("/toadsage help"));
        assertEquals("/toadsage must currently be run by a player.\n", run("console /toadsage"));
        // Completion offers help for the prefix h and nothing for an unknown prefix.
        assertEquals("help\n(no completions)\n", run("tab /toadsage h", "tab /toadsage x"));
    }

    @Test
    void locateFindsTheToadSageShrineNearThePlayerAndLeavesVanillaNamesAlone() {
        run("join Lea", "tp 23000 64 -7000");
        int[] pos = ShrineWorldGenerator.findNearestShrine(StandIn.server.getEntityWorld(), 23000, -7000);
        // The shrine found from far out must differ from the one near spawn, which shows that
        // locate searches around the player rather than returning a fixed spot.
        assertTrue(pos[0] != StandIn.shrine[0] || pos[2] != StandIn.shrine[2]);
        assertEquals("[Lea] The nearest Toad Sage Shrine is at [" + pos[0] + ", ~, " + pos[2] + "] (Y \u2248 " + pos[1] + ")\n",
                run("/locate ToadSageShrine"));
        assertEquals("/locate ToadSageShrine must currently be run by a player.\n", run("console /locate ToadSageShrine"));
        // A vanilla structure name gets the vanilla failure text, showing the mod leaves those
        // names alone.
        assertEquals("[Lea] Unable to locate that feature\n", run("/locate Village"));
        // ToadSageShrine is merged into the vanilla completions for T in sorted order, and S still
        // gets only the vanilla name.
        assertEquals("Temple, ToadSageShrine\nStronghold\n", run("tab /locate T", "tab /locate S"));
    }

    @Test
    void danDSageRefusesOthersAndTogglesForTheOwner() throws Exception {
        run("join Moe");
        assertEquals("[Moe] You do not have permission to use this command.\n", run("/DanDSage"));
        // Moe is refused, while Dan, joined with an explicit UUID, may toggle; each toggle is
        // announced and also written to the private state file.
        run("join Dan 00000000-0000-0000-0000-000000000000");
        File state = new File("config/.dansdsage-private.dat");
        assertTrue(run("/DanDSage").contains("[Dan] [DanDSage] Private Sage mode ENABLED."));
        assertEquals("true", load(state).getProperty("enabled"));
        assertTrue(run("/DanDSage").contains("[Dan] [DanDSage] Private Sage mode DISABLED."));
        assertEquals("false", load(state).getProperty("enabled"));
    }
}
