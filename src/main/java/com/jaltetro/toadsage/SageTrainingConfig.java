package com.jaltetro.toadsage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public final class SageTrainingConfig
{
    private static final Properties P = new Properties();
    private static boolean loaded = false;
    private static File file;
    private SageTrainingConfig() {}

    private static synchronized void load()
    {
        if(loaded) return;
        loaded = true;
        try
        {
            Class<?> loader = Class.forName("net.minecraftforge.fml.common.Loader");
            Object inst = loader.getMethod("instance").invoke(null);
            File dir = (File)loader.getMethod("getConfigDir").invoke(inst);
            file = new File(dir, "dansdsagetraining.cfg");
            if(file.isFile())
            {
                try(FileInputStream in = new FileInputStream(file))
                {
                    P.load(in);
                }
            }
            putDefault("requiredNinjaXp", "5250");
            putDefault("shrineSpacingBlocks", "10000");
            putDefault("enableAdvancements", "true");
            save();
        }
        catch(Throwable t)
        {
            System.out.println("[DansDSageTraining] Could not load config: " + t);
        }
    }

    private static void putDefault(String k, String v)
    {
        if(!P.containsKey(k)) P.setProperty(k, v);
    }

    private static synchronized void save()
    {
        if(file == null) return;
        // Written to a temporary file first, so that a failed write leaves the old config whole.
        File tmp = new File(file.getPath() + ".tmp");
        try
        {
            try(FileOutputStream out = new FileOutputStream(tmp))
            {
                P.store(out, "Dan's D Sage Training V1.2\nrequiredNinjaXp = minimum AHZNB Ninja XP needed to begin Toad Sage training\nshrineSpacingBlocks = approximate spacing between shrine regions (minimum/default 10000)\nenableAdvancements = enable the custom Sage Training advancements");
            }
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch(Throwable t)
        {
            System.out.println("[DansDSageTraining] Could not save config: " + t);
        }
    }

    public static int requiredNinjaXp()
    {
        load();
        try { return Math.max(0, Integer.parseInt(P.getProperty("requiredNinjaXp", "5250").trim())); }
        catch(Throwable t) { return 5250; }
    }

    public static int shrineSpacingBlocks()
    {
        load();
        try { return Math.max(10000, Math.min(65536, Integer.parseInt(P.getProperty("shrineSpacingBlocks", "10000").trim()))); }
        catch(Throwable t) { return 10000; }
    }

    public static int shrineSpacingChunks()
    {
        return Math.max(64, (shrineSpacingBlocks() + 15) / 16);
    }

    public static boolean advancementsEnabled()
    {
        load();
        return Boolean.parseBoolean(P.getProperty("enableAdvancements", "true"));
    }
}
