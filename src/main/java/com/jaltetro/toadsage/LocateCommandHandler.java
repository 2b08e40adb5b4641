package com.jaltetro.toadsage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Command intercept for /locate ToadSageShrine: cancels the vanilla command
 * and reports the nearest custom shrine.
 */
public class LocateCommandHandler
{
    @SubscribeEvent
    public void onCommand(CommandEvent e)
    {
        if(e == null || e.getCommand() == null) return;
        boolean mine = false;
        try
        {
            Object name = mcp(e.getCommand(), "getName", "func_71517_b");
            if(!"locate".equalsIgnoreCase(name == null ? "" : String.valueOf(name))) return;
            String[] args = e.getParameters();
            if(args == null || args.length != 1 || !"ToadSageShrine".equalsIgnoreCase(args[0])) return;
            mine = true;
            ICommandSender sender = e.getSender();
            if(!(sender instanceof EntityPlayer))
            {
                send(sender, "\u00a7c/locate ToadSageShrine must currently be run by a player.");
                e.setCanceled(true);
                return;
            }
            EntityPlayer p = (EntityPlayer)sender;
            World w = getWorld(p);
            int x = (int)Math.floor(coord(p, "posX", "field_70165_t"));
            int z = (int)Math.floor(coord(p, "posZ", "field_70161_v"));
            int[] pos = ShrineWorldGenerator.findNearestShrine(w, x, z);
            e.setCanceled(true);
            if(pos == null) send(sender, "\u00a7cCould not find a suitable Toad Sage Shrine within the search radius.");
            else send(sender, "\u00a7aThe nearest \u00a76Toad Sage Shrine \u00a7ais at \u00a7f[" + pos[0] + ", ~, " + pos[2] + "] \u00a77(Y \u2248 " + pos[1] + ")");
        }
        catch(Throwable t)
        {
            if(mine)
            {
                try { e.setCanceled(true); send(e.getSender(), "\u00a7cToad Sage Shrine locate failed. Check latest.log."); } catch(Throwable ignored) {}
                t.printStackTrace();
            }
        }
    }

    private static void send(Object sender, String text)
    {
        if(sender == null) return;
        try
        {
            Class<?> csClass = Class.forName("net.minecraft.util.text.TextComponentString");
            Object component = csClass.getConstructor(String.class).newInstance(text);
            Class<?> iTextClass = Class.forName("net.minecraft.util.text.ITextComponent");
            Method send = findMethod(sender.getClass(), new String[]{"sendMessage","func_145747_a"}, iTextClass);
            send.invoke(sender, component);
        }
        catch(Throwable ignored) {}
    }

    private static World getWorld(EntityPlayer p)
    {
        try
        {
            Field f = findField(p.getClass(), "world", "field_70170_p");
            Object w = f.get(p);
            return w instanceof World ? (World)w : null;
        }
        catch(Throwable ignored) { return null; }
    }

    private static double coord(Object p, String a, String b)
    {
        try { return findField(p.getClass(), a, b).getDouble(p); }
        catch(Throwable ignored) { return 0.0D; }
    }

    private static Object mcp(Object o, String mcp, String srg) throws Exception
    {
        return findMethod(o.getClass(), new String[]{mcp, srg}).invoke(o);
    }

    private static Method findMethod(Class<?> start, String[] names, Class<?>... args) throws Exception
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

    private static Field findField(Class<?> start, String... names) throws Exception
    {
        Class<?> c = start;
        while(c != null)
        {
            for(String n : names)
            {
                try
                {
                    Field f = c.getDeclaredField(n);
                    f.setAccessible(true);
                    return f;
                }
                catch(NoSuchFieldException ignored) {}
            }
            c = c.getSuperclass();
        }
        throw new NoSuchFieldException(java.util.Arrays.toString(names));
    }
}
