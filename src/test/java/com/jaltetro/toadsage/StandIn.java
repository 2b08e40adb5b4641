package com.jaltetro.toadsage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import net.minecraft.server.MinecraftServer;

/**
 * Runs the mod as the stand-in server loads it: in this JVM (one server per test class, as the mod
 * keeps its state in statics), or as a console process of its own.
 */
final class StandIn {
    /**
     * Shared by every test of a class; start replaces it.
     */
    static MinecraftServer server;
    /** The shrine nearest the spawn: x, surface y before it is built, z. */
    static int[] shrine;

    private StandIn() {}

    /** Empties the config folder, writes the given config lines, then loads the mod into a new server. */
    static void start(String... config) throws Exception {
        // The config folder is relative to the working directory and is wiped, so no test class
        // sees files left by another.
        File dir = new File("config");
        delete(dir);
        dir.mkdirs();
        // With no lines given, no config is written and the mod writes and uses its defaults.
        if (config.length > 0) Files.write(new File(dir, "dansdsagetraining.cfg").toPath(), Arrays.asList(config));
        server = new MinecraftServer(MinecraftServer.DEFAULT_SEED);
        server.loadMod(ToadSageQuestMod.class.getName());
        // Shrine nearest 0,0, found before any player comes near, so its y is the unbuilt surface.
        shrine = ShrineWorldGenerator.findNearestShrine(server.getEntityWorld(), 0, 0);
    }

    /** Runs console lines and returns what they printed. */
    static String run(String... lines) {
        // The server prints to System.out, so output is captured there and restored in finally
        // even if a line throws.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(buf, true, "UTF-8"));
            for (String line : lines) server.runLine(line);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setOut(old);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    static String nearFukasaku() {
        // Two blocks east of Fukasaku's home at x-13, z-5.
        return "tp " + (shrine[0] - 11) + " 66 " + (shrine[2] - 5);
    }

    static String nearShima() {
        return "tp " + (shrine[0] + 11) + " 66 " + (shrine[2] - 5);
    }

    /** Joins (or switches to) the player and takes the quest up to the talk that starts the awakening. */
    static String toStage4(String name) {
        // Leaves the named player current and ready for the talk that starts the 180-tick
        // awakening.
        return run("join " + name, "xp 6000", nearFukasaku(), "use fukasaku", "use fukasaku", "give narutomod:whitezetsuflesh",
                "use fukasaku", "tick 1201", "summon wither", "attack wither 1000");
    }

    /** Starts the console in the folder, types the lines, and returns all it printed. */
    static String console(File dir, String... lines) throws Exception {
        // Same JVM and class path; UTF-8 file encoding keeps non-ASCII output readable when
        // decoded below.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
                "-cp", System.getProperty("java.class.path"), MinecraftServer.class.getName(), ToadSageQuestMod.class.getName())
                .directory(dir).redirectErrorStream(true).start();
        // Closing the stream ends the input, so the console can stop after the last line.
        try (Writer in = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write(String.join("\n", lines) + "\n");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream from = p.getInputStream()) {
            byte[] b = new byte[8192];
            // Reads until end of stream; read returns -1 there and never 0 for a non-empty buffer.
            for (int n; (n = from.read(b)) > 0; ) out.write(b, 0, n);
        }
        // The test fails if the process has not ended within 60 seconds.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Properties load(File file) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
        }
        return p;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // listFiles gives null for a file or a missing path, so the recursion stops there.
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
