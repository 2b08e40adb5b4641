/*
 * Plays one player through the whole Fukasaku quest in one long test: the XP gate, accepting
 * training, handing over White Zetsu Flesh, the 60-second stillness training, a boss kill and the
 * final awakening with its reward. After each step it checks the /toadsage objective. It also
 * checks that a full inventory blocks the reward without claiming the world, and what the claims
 * file holds once Alex becomes the Sage.
 */
package com.jaltetro.toadsage;

import static com.jaltetro.toadsage.StandIn.nearFukasaku;
import static com.jaltetro.toadsage.StandIn.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.item.ItemStack;
import net.narutomod.item.ItemSenjutsu;
import net.narutomod.item.ItemWhiteZetsuFlesh;

class FukasakuQuestTest {
    @BeforeAll
    static void start() throws Exception {
        StandIn.start();
    }

    private static void assertObjective(String objective) {
        assertTrue(run("/toadsage").contains("[Alex] Objective: " + objective), objective);
    }

    @Test
    void fukasakuLeadsFromTheFirstTalkToTheReward() throws Exception {
        // Bob joins first, so Alex is player index 1 and the one acting; Bob stays online to
        // receive the broadcast at the end.
        run("join Bob", "join Alex", nearFukasaku());
        String out = run("use fukasaku");
        assertTrue(out.contains("[Alex] Fukasaku: \"Return when you have accumulated at least 5250 Ninja XP.\"\n[Alex] Ninja XP: 0 / 5250"), out);
        run("xp 6000");
        assertTrue(run("use fukasaku").contains("So... you've come all this way seeking the power of Senjutsu?"));
        assertObjective("Speak with Fukasaku again to accept his training.");
        assertTrue(run("use fukasaku").contains("[Alex] NEW OBJECTIVE \u2014 Obtain 1x White Zetsu Flesh and return to Fukasaku."));
        assertTrue(run("use fukasaku").contains("[Alex] Fukasaku: \"You have not brought the White Zetsu Flesh yet.\""));
        assertObjective("Bring 1x White Zetsu Flesh to Fukasaku.");

        // Three pieces are given so that the inventory check below can show exactly one is taken.
        run("give narutomod:whitezetsuflesh 3");
        assertTrue(run("use fukasaku").contains("[Alex] NATURE ENERGY TRAINING \u2014 Remain completely still for 60 seconds."));
        assertEquals("slot 0: 2x narutomod:whitezetsuflesh\n", run("inv"));
        // Starting the training seats Alex on the sit platform entity.
        assertTrue(StandIn.server.getPlayerList().getPlayers().get(1).getRidingEntity() instanceof ItemSenjutsu.EntitySitPlatform);
        // At 20 ticks a second, 40% of 60 seconds is 480 ticks, which 600 ticks pass.
        assertTrue(run("tick 600").contains("[Alex] Nature Energy: 40%"));
        // A teleport followed by one tick disrupts the training and starts it over.
        assertTrue(run(nearFukasaku(), "tick").contains("[Alex] Nature Energy disrupted! Remain still to begin again."));
        // After the reset, 1201 ticks are run; the lines from 20% to 80% show that progress is
        // counted again from zero.
        out = run("tick 1201");
        assertTrue(out.contains("Nature Energy: 20%\n[Alex] Nature Energy: 40%\n[Alex] Nature Energy: 60%\n[Alex] Nature Energy: 80%\n[Alex] NATURE ENERGY MASTERED!"), out);
        assertObjective("Personally defeat any boss-classed entity.");

        // A zombie kill leaves the objective unchanged; only the wither, a boss, moves the stage
        // on.
        run("summon zombie", "attack zombie 20");
        assertObjective("Personally defeat any boss-classed entity.");
        run("summon wither");
        assertTrue(run("attack wither 1000").contains("[Alex] You defeated Wither and proved your strength."));
        assertObjective("Return to Fukasaku for your final judgement.");

        // With one free slot the reward does not fit: nothing is handed out and nothing is claimed.
        List<ItemStack> slots = StandIn.server.getPlayerList().getPlayers().get(1).inventory.mainInventory;
        while (slots.size() < 35) slots.add(new ItemStack(ItemWhiteZetsuFlesh.block, 64));
        // This talk begins the awakening; the reward is only attempted when its 180 ticks run out.
        run("use fukasaku");
        out = run("tick 180", "inv");
        assertTrue(out.contains("[Alex] Could not create the complete AHZNB Toad Sage reward.") && !out.contains("senjutsu"), out);
        // No claim key for the world means the failed reward left the Sage title free.
        assertEquals(null, StandIn.load(new File("config/toadsagequest-claims.properties")).getProperty("world:world:seed:1122"));
        // Slot 0 keeps the two flesh pieces; clearing the rest frees room for the two reward
        // items.
        slots.subList(1, slots.size()).clear();

        assertTrue(run("use fukasaku").contains("[Alex] TOAD SAGE AWAKENING"));
        // One tick short of 180 must not yet finish the awakening.
        out = run("tick 179");
        assertFalse(out.contains("become the Toad Sage"));
        out = run("tick");
        assertTrue(out.contains("[Alex] Alex has mastered the power of Nature Energy") && out.contains("[Bob] Alex has mastered the power of Nature Energy"), out);
        String uuid = StandIn.server.getPlayerList().getPlayers().get(1).getUniqueID().toString();
        // Both reward items carry Alex's UUID in their tags.
        assertEquals("slot 0: 2x narutomod:whitezetsuflesh\n"
                + "slot 1: 1x narutomod:senjutsu {CurrentJutsu=sagemode, OwnerId=" + uuid + ", SageType=TOAD, sagemodeEnabled=true}\n"
                + "slot 2: 1x narutomod:summoning_contract {CurrentJutsu=summontoad, OwnerId=" + uuid + ", summontoadEnabled=true}\n", run("inv"));
        Properties claims = StandIn.load(new File("config/toadsagequest-claims.properties"));
        // The claim is keyed by world name and seed; reward version 3 is recorded and the
        // per-player quest stage is removed.
        assertEquals(uuid, claims.getProperty("world:world:seed:1122"));
        assertEquals("Alex", claims.getProperty("world:world:seed:1122.claimantName"));
        assertEquals("3", claims.getProperty("world:world:seed:1122.rewardVersion"));
        assertEquals(null, claims.getProperty("world:world:seed:1122.quest." + uuid + ".stage"));
    }
}
