package com.jaltetro.toadsage;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;

/** Registers /DanDSage through a dynamic proxy of the given command interface. */
public final class OwnerModeCommand
{
    private OwnerModeCommand() {}

    public static void register(Object dispatcher, Class<?> commandInterface, java.lang.reflect.Method register)
    {
        try
        {
            InvocationHandler h = new InvocationHandler()
            {
                @Override
                public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) throws Throwable
                {
                    String n = method.getName();
                    Class<?> ret = method.getReturnType();
                    Class<?>[] params = method.getParameterTypes();
                    int ap = args == null ? 0 : args.length;
                    if(n.equals("getName") || n.equals("func_71517_b") || (ret == String.class && params.length == 0)) return "DanDSage";
                    if(n.equals("getUsage") || n.equals("func_71518_a") || (ret == String.class && params.length == 1)) return "/DanDSage";
                    if(n.equals("getAliases") || n.equals("func_71514_a") || (List.class.isAssignableFrom(ret) && params.length == 0)) return Collections.emptyList();
                    if(n.equals("checkPermission") || n.equals("func_71519_b") || (ret == boolean.class && params.length == 2 && params[1] != int.class)) return Boolean.valueOf(OwnerMode.isOwner(ap > 1 ? args[1] : null));
                    if(n.equals("isUsernameIndex") || n.equals("func_82358_a") || (ret == boolean.class && params.length == 2 && params[1] == int.class)) return Boolean.FALSE;
                    if(n.equals("getTabCompletions") || n.equals("func_184883_a") || (List.class.isAssignableFrom(ret) && params.length >= 3)) return Collections.emptyList();
                    if(n.equals("execute") || n.equals("func_184881_a") || (ret == void.class && params.length == 3 && params[2].isArray()))
                    {
                        Object sender = ap > 1 ? args[1] : null;
                        if(!OwnerMode.isOwner(sender)) { send(sender, "\u00a7cYou do not have permission to use this command."); return null; }
                        boolean on = OwnerMode.toggle();
                        send(sender, on ? "\u00a76[DanDSage] \u00a7aPrivate Sage mode ENABLED. \u00a77Only you may complete Sage training; Ninja XP gains are doubled." : "\u00a76[DanDSage] \u00a7cPrivate Sage mode DISABLED. \u00a77Normal Sage eligibility and Ninja XP gain restored.");
                        return null;
                    }
                    if(n.equals("compareTo")) return 0;
                    if(n.equals("toString")) return "DanDSageCommand";
                    if(n.equals("hashCode")) return System.identityHashCode(proxy);
                    if(n.equals("equals")) return ap > 0 && proxy == args[0];
                    if(ret == boolean.class) return Boolean.FALSE;
                    if(ret == int.class) return 0;
                    return null;
                }
            };
            Object command = Proxy.newProxyInstance(OwnerModeCommand.class.getClassLoader(), new Class<?>[]{commandInterface}, h);
            register.invoke(dispatcher, command);
        }
        catch(Throwable t)
        {
            System.out.println("[DansDSageTraining] Could not register private command: " + t);
        }
    }

    private static void send(Object sender, String text)
    {
        if(sender == null) return;
        try
        {
            Class<?> c = Class.forName("net.minecraft.util.text.TextComponentString");
            Object component = c.getConstructor(String.class).newInstance(text);
            for(java.lang.reflect.Method m : sender.getClass().getMethods())
            {
                if((m.getName().equals("sendMessage") || m.getName().equals("func_145747_a")) && m.getParameterTypes().length == 1)
                {
                    m.invoke(sender, component);
                    return;
                }
            }
        }
        catch(Throwable ignored) {}
    }
}
