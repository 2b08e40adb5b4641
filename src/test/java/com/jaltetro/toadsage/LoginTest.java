/*
 * Runs the console as a separate process several times in the same temporary folder, so only what
 * the mod saved to disk survives between runs. One test checks that quest progress saved in an
 * earlier run is announced and restored at the next login. The other writes a claims file by hand
 * and checks that a Sage with an older reward version gets the reward made again, and only once.
 */
package com.jaltetro.toadsage;

import static com.jaltetro.toadsage.StandIn.console;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Logging in after a restart of the console. */
class LoginTest {
    /**
     * The claims key for the console's world, built from its name and seed.
     */
    private static final String WORLD = "world:world:seed:1122";

    @TempDir
    File dir;

    @Test
    void storedProgressIsRestoredAtLoginAfterARestart() throws Exception {
        // This first run only learns the shrine's position, and nothing has been saved yet to
        // restore.
        String first = console(dir, "join Ann", "/locate ToadSageShrine");
        assertFalse(first.contains("restored"));
        // Pulls the shrine's x and z out of the /locate reply.
        Matcher m = Pattern.compile("at \\[(-?\\d+), ~, (-?\\d+)\\]").matcher(first);
        assertTrue(m.find(), first);
        // Same offset as StandIn.nearFukasaku: 11 blocks toward negative x and 5 toward negative z
        // from the shrine centre.
        String toFukasaku = "tp " + (Integer.parseInt(m.group(1)) - 11) + " 66 " + (Integer.parseInt(m.group(2)) - 5);
        // The second talk accepts the training, and that stage must be saved before this process
        // ends.
        assertTrue(console(dir, "join Ann", "xp 6000", toFukasaku, "use fukasaku", "use fukasaku").contains("NEW OBJECTIVE"));
        String again = console(dir, "join Ann", "/toadsage");
        assertTrue(again.contains("[Ann] [Toad Sage Training] Your quest progress has been restored.\n"), again);
        assertTrue(again.contains("[Ann] Objective: Bring 1x White Zetsu Flesh to Fukasaku."), again);
    }

    @Test
    void theSageIsRecognisedAtLoginAndAnOlderRewardIsMadeAgainOnce() throws Exception {
        // The test relies on the console giving a joined player the offline-style UUID derived
        // from this name.
        String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Sage".getBytes(StandardCharsets.UTF_8)).toString();
        Properties claims = new Properties();
        claims.setProperty(WORLD, uuid);
        claims.setProperty(WORLD + ".claimantName", "Sage");
        // Version 2 is older than the current 3, so the next login must rebuild the reward.
        claims.setProperty(WORLD + ".rewardVersion", "2");
        File file = new File(dir, "config/toadsagequest-claims.properties");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            claims.store(out, null);
        }
        String out = console(dir, "join Sage", "inv");
        assertTrue(out.contains("[Sage] [Toad Sage] The toads still recognize you as this world's Toad Sage.\n"
                + "[Sage] [Toad Sage] Your Sage Mode and Toad Summoning Contract have been restored.\n"), out);
        assertTrue(out.contains("slot 0: 1x narutomod:senjutsu {CurrentJutsu=sagemode, OwnerId=" + uuid + ", SageType=TOAD, sagemodeEnabled=true}\n"
                + "slot 1: 1x narutomod:summoning_contract {CurrentJutsu=summontoad, OwnerId=" + uuid + ", summontoadEnabled=true}\n"), out);
        // The rebuild raises the stored version, which is why the second login below hands out
        // nothing.
        assertEquals("3", StandIn.load(file).getProperty(WORLD + ".rewardVersion"));
        out = console(dir, "join Sage", "inv");
        assertTrue(out.contains("[Sage] [Toad Sage] The toads still recognize you as this world's Toad Sage.\nSage carries nothing."), out);
    }
}
