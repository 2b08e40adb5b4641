package com.jaltetro.toadsage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class AdvancementHelper
{
    private AdvancementHelper() {}

    public static void grant(Object player, String path)
    {
        if(!SageTrainingConfig.advancementsEnabled() || player == null || path == null) return;
        try
        {
            Class<?> rlClass = Class.forName("net.minecraft.util.ResourceLocation");
            Object id = rlClass.getConstructor(String.class).newInstance("dansdsagetraining:" + path);
            Object server = invoke0(player, new String[]{"getServer","func_184102_h"});
            if(server == null)
            {
                Object world = field(player, new String[]{"world","field_70170_p"});
                if(world != null) server = invoke0(world, new String[]{"getMinecraftServer","func_73046_m"});
            }
            if(server == null) return;
            Object manager = invoke0(server, new String[]{"getAdvancementManager","func_191949_aK"});
            if(manager == null) return;
            Object advancement = invoke1(manager, new String[]{"getAdvancement","func_192778_a"}, rlClass, id);
            if(advancement == null) return;
            Object tracker = invoke0(player, new String[]{"getAdvancements","func_192039_O"});
            if(tracker == null) return;
            Class<?> advClass = Class.forName("net.minecraft.advancements.Advancement");
            Object progress = invoke1(tracker, new String[]{"getProgress","func_192747_a"}, advClass, advancement);
            if(progress != null)
            {
                Object done = invoke0(progress, new String[]{"isDone","func_192105_a"});
                if(done instanceof Boolean && ((Boolean)done).booleanValue()) return;
            }
            Method grant = find(tracker.getClass(), new String[]{"grantCriterion","func_192750_a"}, advClass, String.class);
            grant.invoke(tracker, advancement, "granted_by_mod");
        }
        catch(Throwable ignored) {}
    }

    private static Object invoke0(Object obj, String[] names) throws Exception
    {
        Method m = find(obj.getClass(), names);
        return m.invoke(obj);
    }

    private static Object invoke1(Object obj, String[] names, Class<?> pt, Object arg) throws Exception
    {
        Method m = find(obj.getClass(), names, pt);
        return m.invoke(obj, arg);
    }

    private static Object field(Object obj, String[] names) throws Exception
    {
        Class<?> c = obj.getClass();
        while(c != null)
        {
            for(String n : names)
            {
                try
                {
                    Field f = c.getDeclaredField(n);
                    f.setAccessible(true);
                    return f.get(obj);
                }
                catch(NoSuchFieldException ignored) {}
            }
            c = c.getSuperclass();
        }
        return null;
    }

    private static Method find(Class<?> start, String[] names, Class<?>... args) throws Exception
    {
        Class<?> c = start;
        while(c != null)
        {
            for(String n : names)
            {
                try
                {
                    Method m = c.getDeclaredMethod(n, args);
                    m.setAccessible(true);
                    return m;
                }
                catch(NoSuchMethodException ignored) {}
            }
            c = c.getSuperclass();
        }
        throw new NoSuchMethodException(java.util.Arrays.toString(names));
    }
}
