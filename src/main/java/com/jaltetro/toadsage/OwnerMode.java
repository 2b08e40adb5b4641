package com.jaltetro.toadsage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/** Hidden/private state behind the /DanDSage toggle. */
public final class OwnerMode
{
    private static final String OWNER_UUID = "00000000-0000-0000-0000-000000000000";
    private static final Properties P = new Properties();
    private static final Map<String,Double> LAST_XP = new ConcurrentHashMap<String,Double>();
    private static boolean loaded = false;
    private static File file;
    private OwnerMode() {}

    private static synchronized void load()
    {
        if(loaded) return;
        loaded = true;
        try
        {
            Class<?> loader = Class.forName("net.minecraftforge.fml.common.Loader");
            Object inst = loader.getMethod("instance").invoke(null);
            File dir = (File)loader.getMethod("getConfigDir").invoke(inst);
            file = new File(dir, ".dansdsage-private.dat");
            if(file.isFile()) { FileInputStream in = new FileInputStream(file); P.load(in); in.close(); }
        }
        catch(Throwable ignored) {}
    }

    private static synchronized void save()
    {
        if(file == null) return;
        try { FileOutputStream out = new FileOutputStream(file); P.store(out, "Private Dan_D_Sage toggle state"); out.close(); }
        catch(Throwable ignored) {}
    }

    public static boolean isOwner(Object player)
    {
        if(player == null) return false;
        try
        {
            String uuid = String.valueOf(find(player.getClass(), new String[]{"getUniqueID","func_110124_au"}).invoke(player));
            return OWNER_UUID.equalsIgnoreCase(uuid);
        }
        catch(Throwable ignored) { return false; }
    }

    public static boolean enabled() { load(); return Boolean.parseBoolean(P.getProperty("enabled", "false")); }
    public static boolean toggle() { load(); boolean v = !enabled(); P.setProperty("enabled", Boolean.toString(v)); LAST_XP.clear(); save(); return v; }
    public static boolean blocksPlayer(Object player) { return enabled() && !isOwner(player); }

    public static double getNinjaXp(Object player)
    {
        if(player == null) return 0.0D;
        try
        {
            Class<?> tracker = Class.forName("net.narutomod.PlayerTracker");
            for(java.lang.reflect.Method m : tracker.getDeclaredMethods())
            {
                if(m.getName().equals("getBattleXp") && m.getParameterTypes().length == 1 && m.getReturnType() == double.class)
                {
                    m.setAccessible(true);
                    return ((Double)m.invoke(null, player)).doubleValue();
                }
            }
        }
        catch(Throwable ignored) {}
        return 0.0D;
    }

    /** Owner-only: Ninja XP gained since the previous call is added once more, doubling the gain. */
    public static void tickDoubleXp(Object player)
    {
        if(!enabled() || !isOwner(player) || player == null) { if(player != null) LAST_XP.remove(uuid(player)); return; }
        try
        {
            String id = uuid(player);
            double now = getNinjaXp(player);
            Double prevObj = LAST_XP.get(id);
            if(prevObj == null) { LAST_XP.put(id, Double.valueOf(now)); return; }
            double prev = prevObj.doubleValue();
            if(now > prev + 0.000001D)
            {
                double diff = now - prev;
                Class<?> tracker = Class.forName("net.narutomod.PlayerTracker");
                java.lang.reflect.Method add = null;
                for(java.lang.reflect.Method m : tracker.getDeclaredMethods())
                {
                    if(m.getName().equals("addBattleXp") && m.getParameterTypes().length == 2 && m.getParameterTypes()[1] == double.class) { add = m; break; }
                }
                if(add != null)
                {
                    add.setAccessible(true);
                    add.invoke(null, player, Double.valueOf(diff));
                    now = getNinjaXp(player);
                    LAST_XP.put(id, Double.valueOf(now));
                    return;
                }
            }
            LAST_XP.put(id, Double.valueOf(now));
        }
        catch(Throwable ignored) {}
    }

    private static String uuid(Object player)
    {
        try { return String.valueOf(find(player.getClass(), new String[]{"getUniqueID","func_110124_au"}).invoke(player)); } catch(Throwable t) { return ""; }
    }

    private static java.lang.reflect.Method find(Class<?> start, String[] names, Class<?>... args) throws Exception
    {
        Class<?> c = start;
        while(c != null)
        {
            for(String n : names)
            {
                try { java.lang.reflect.Method m = c.getDeclaredMethod(n, args); m.setAccessible(true); return m; }
                catch(NoSuchMethodException ignored) {}
            }
            c = c.getSuperclass();
        }
        throw new NoSuchMethodException(java.util.Arrays.toString(names));
    }
}
