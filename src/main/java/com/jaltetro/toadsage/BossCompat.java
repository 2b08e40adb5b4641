package com.jaltetro.toadsage;

import java.lang.reflect.Field;

/** Detects a BossInfoServer field by type name, walking the class hierarchy via reflection. */
public final class BossCompat
{
    private BossCompat() {}

    public static boolean hasBossInfoServerField(Object entity)
    {
        if(entity == null) return false;
        Class<?> c = entity.getClass();
        while(c != null)
        {
            Field[] fields;
            try { fields = c.getDeclaredFields(); }
            catch(Throwable ignored) { fields = null; }
            if(fields != null)
            {
                for(Field f : fields)
                {
                    try
                    {
                        Class<?> t = f.getType();
                        if(t != null && "net.minecraft.world.BossInfoServer".equals(t.getName())) return true;
                    }
                    catch(Throwable ignored) {}
                }
            }
            c = c.getSuperclass();
        }
        return false;
    }
}
