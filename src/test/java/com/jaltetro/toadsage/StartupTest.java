/*
 * Starts the console as a separate process in a fresh temporary folder, as a person would, and
 * checks startup. The tests cover the registration message and default config written on first
 * start, an edited XP requirement taking effect, a spacing under 10000 read as 10000, and the
 * owner's private mode surviving a restart.
 */
package com.jaltetro.toadsage;

import static com.jaltetro.toadsage.StandIn.console;
import static com.jaltetro.toadsage.StandIn.load;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The console as a person starts it, in a folder of its own. */
class StartupTest {
    /**
     * Join line for the owner who may use /DanDSage.
     */
    private static final String OWNER = "join Dan 00000000-0000-0000-0000-000000000000";

    @TempDir
    File dir;

    /**
     * Writes a single config line before the console starts.
     */
    private void config(File folder, String line) throws Exception {
        new File(folder, "config").mkdirs();
        Files.write(new File(folder, "config/dansdsagetraining.cfg").toPath(), Collections.singletonList(line));
    }

    private static String shrine(String out) {
        Matcher m = Pattern.compile("Toad Sage Shrine is at \\[(-?\\d+), ~, (-?\\d+)\\]").matcher(out);
        assertTrue(m.find(), out);
        // Returns the whole match, both coordinates included, so the outputs of two runs can be
        // compared as strings.
        return m.group();
    }

    @Test
    void firstStartRegistersTheCommandsAndWritesTheDefaultConfig() throws Exception {
        assertTrue(console(dir, "quit").contains("[ToadSageQuest] Registered /toadsage and ToadSageShrine locate completion."));
        Properties cfg = load(new File(dir, "config/dansdsagetraining.cfg"));
        assertEquals("5250", cfg.getProperty("requiredNinjaXp"));
        assertEquals("10000", cfg.getProperty("shrineSpacingBlocks"));
        assertEquals("true", cfg.getProperty("enableAdvancements"));
    }

    @Test
    void anEditedNinjaXpRequirementIsWhatToadsageAsksFor() throws Exception {
        config(dir, "requiredNinjaXp=800");
        String out = console(dir, "join Ann", "/toadsage", "xp 800", "/toadsage");
        assertTrue(out.contains("[Ann] Requirement: Reach 800 Ninja XP (0/800)."), out);
        assertTrue(out.contains("[Ann] Objective: Find a Toad Sage Shrine and speak with Fukasaku."), out);
    }

    @Test
    void aShrineSpacingBelow10000IsReadAs10000(@TempDir File defaults) throws Exception {
        config(dir, "shrineSpacingBlocks=4000");
        // The same shrine is found as in a folder with no config, so 4000 was read as the default
        // 10000.
        assertEquals(shrine(console(defaults, "join Ann", "/locate ToadSageShrine")), shrine(console(dir, "join Ann", "/locate ToadSageShrine")));
    }

    @Test
    void danDSageModeIsKeptAcrossARestart() throws Exception {
        assertTrue(console(dir, OWNER, "/DanDSage").contains("Private Sage mode ENABLED."));
        // The second run starts with the mode enabled from the saved state, so the toggle turns it
        // off.
        assertTrue(console(dir, OWNER, "/DanDSage").contains("Private Sage mode DISABLED."));
    }
}
