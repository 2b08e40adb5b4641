/*
 * Registers server commands as java.lang.reflect.Proxy instances of ICommand. Each handler answers
 * a call when it matches a readable method name, a second name, or a return and parameter shape.
 * register builds the /toadsage proxy and finds a one-argument registration method on the starting
 * event. It uses that method for /toadsage, then for a wrapper named locate, then passes it to
 * OwnerModeCommand. /toadsage replies to a player with help text or QuestHandler.statusLines. The
 * locate wrapper forwards every call to the existing locate command, adding ToadSageShrine to its
 * tab completions.
 */
package com.jaltetro.toadsage;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;

/**
 * Registers the /toadsage command and extends /locate tab completion through
 * dynamic ICommand proxies.
 */
public final class ToadSageCommandRegistrar {

    private ToadSageCommandRegistrar() {}

    public static void register(FMLServerStartingEvent event) {
        try {
            Class<?> commandClass = Class.forName("net.minecraft.command.ICommand");
            Object command = Proxy.newProxyInstance(
                    ToadSageCommandRegistrar.class.getClassLoader(),
                    new Class[]{commandClass},
                    new InvocationHandler() {
                        // Checks run top to bottom and the first match answers. The two String
                        // methods are told apart by parameter count, and the two two-argument
                        // boolean methods by whether the second parameter is an int.
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            String name = method.getName();
                            Class<?> ret = method.getReturnType();
                            Class<?>[] pt = method.getParameterTypes();
                            int n = args == null ? 0 : args.length;
                            if (name.equals("getName") || name.equals("func_71517_b") || ret == String.class && pt.length == 0) return "toadsage";
                            if (name.equals("getUsage") || name.equals("func_71518_a") || ret == String.class && pt.length == 1) return "/toadsage [help]";
                            if (name.equals("getAliases") || name.equals("func_71514_a") || List.class.isAssignableFrom(ret) && pt.length == 0) return Collections.emptyList();
                            // Grants permission to every sender.
                            if (name.equals("checkPermission") || name.equals("func_71519_b") || ret == boolean.class && pt.length == 2 && pt[1] != int.class) return Boolean.TRUE;
                            if (name.equals("isUsernameIndex") || name.equals("func_82358_a") || ret == boolean.class && pt.length == 2 && pt[1] == int.class) return Boolean.FALSE;
                            if (name.equals("getTabCompletions") || name.equals("func_184883_a") || List.class.isAssignableFrom(ret) && pt.length >= 3) {
                                String[] a = findStringArray(args);
                                // Offers help when nothing is typed yet or the last word is a
                                // case-insensitive prefix of help; for example "He" gives [help]
                                // and "x" gives an empty list.
                                if (a == null || a.length == 0 || "help".startsWith(a[a.length - 1].toLowerCase(Locale.ROOT))) return Collections.singletonList("help");
                                return Collections.emptyList();
                            }
                            if (name.equals("execute") || name.equals("func_184881_a") || ret == void.class && pt.length == 3 && pt[2].isArray() && pt[2].getComponentType() == String.class) {
                                // The sender is read as the second argument, matching an
                                // execute(server, sender, args) shape. The String array is found
                                // by type, and a missing one becomes an empty array.
                                Object sender = n > 1 ? args[1] : null;
                                String[] a = findStringArray(args);
                                handle(sender, a == null ? new String[0] : a);
                                return null;
                            }
                            // Orders against another command by the result of its public getName.
                            if (name.equals("compareTo")) {
                                try {
                                    Object other = n > 0 ? args[0] : null;
                                    if (other == null) return 0;
                                    Method get = null;
                                    for (Method m : other.getClass().getMethods()) if (m.getReturnType() == String.class && m.getParameterTypes().length == 0 && (m.getName().equals("getName") || m.getName().equals("func_71517_b"))) { get = m; break; }
                                    if (get != null) return "toadsage".compareTo(String.valueOf(get.invoke(other)));
                                } catch (Throwable ignored) {}
                                return 0;
                            }
                            if (name.equals("toString")) return "ToadSageCommand";
                            // Identity-based hashCode and equals agree with each other: the proxy
                            // equals only itself.
                            if (name.equals("hashCode")) return Integer.valueOf(System.identityHashCode(proxy));
                            if (name.equals("equals")) return Boolean.valueOf(n > 0 && proxy == args[0]);
                            // Any other method gets a neutral default of false, 0 or null.
                            if (ret == boolean.class) return Boolean.FALSE;
                            if (ret == int.class) return Integer.valueOf(0);
                            return null;
                        }
                    });

            Method register = null;
            for (Method m : event.getClass().getMethods()) {
                // Takes the first one-argument method, not one of Object's such as equals, whose
                // name or parameter type fits an ICommand, falling back to registerServerCommand
                // by exact signature.
                if (m.getParameterTypes().length == 1 && m.getDeclaringClass() != Object.class && (m.getName().equals("registerServerCommand") || m.getParameterTypes()[0].isAssignableFrom(commandClass) || commandClass.isAssignableFrom(m.getParameterTypes()[0]))) { register = m; break; }
            }
            // If this exact signature is absent too, getMethod throws; the outer catch then prints
            // the failure, and nothing below runs.
            if (register == null) register = event.getClass().getMethod("registerServerCommand", commandClass);
            register.invoke(event, command);
            // The locate wrapper and OwnerModeCommand are registered only after /toadsage
            // succeeds, and both reuse the same registration method.
            registerLocateWrapper(event, commandClass, register);
            OwnerModeCommand.register(event, commandClass, register);
            System.out.println("[ToadSageQuest] Registered /toadsage and ToadSageShrine locate completion.");
        } catch (Throwable t) {
            System.out.println("[ToadSageQuest] Failed to register /toadsage");
            t.printStackTrace();
        }
    }

    /**
     * Returns the first String[] among the arguments, or null when there is none.
     */
    private static String[] findStringArray(Object[] args) {
        if (args == null) return null;
        for (Object arg : args) if (arg instanceof String[]) return (String[]) arg;
        return null;
    }

    private static void handle(Object sender, String[] args) {
        // Any non-player sender, null included, is refused; because send ignores a null recipient,
        // a null sender receives nothing.
        if (!(sender instanceof EntityPlayer)) {
            send(sender, "\u00a7c/toadsage must currently be run by a player.");
            return;
        }
        EntityPlayer player = (EntityPlayer) sender;
        if (args.length > 0 && "help".equalsIgnoreCase(args[0])) {
            send(player, "\u00a76/toadsage \u00a7f\u2014 show your quest objective, current Toad Sage and shrine location.");
            send(player, "\u00a76/toadsage help \u00a7f\u2014 show this help.");
            return;
        }
        String[] lines = QuestHandler.statusLines(player);
        for (String line : lines) send(player, line);
    }

    /**
     * Builds a TextComponentString by class name and passes it to the first one-argument
     * sendMessage method found; any failure drops the message without output.
     */
    private static void send(Object recipient, String text) {
        if (recipient == null) return;
        try {
            Class<?> componentClass = Class.forName("net.minecraft.util.text.TextComponentString");
            Constructor<?> c = componentClass.getConstructor(String.class);
            Object component = c.newInstance(text);
            Method send = null;
            for (Method m : recipient.getClass().getMethods()) {
                if ((m.getName().equals("sendMessage") || m.getName().equals("func_145747_a")) && m.getParameterTypes().length == 1) { send = m; break; }
            }
            if (send != null) send.invoke(recipient, component);
        } catch (Throwable ignored) {}
    }

    /**
     * Walks from the event to the server through its first no-argument MinecraftServer-returning
     * method, then to the command manager. From there it takes the first no-argument Map that
     * contains a locate key. If any step comes up empty, no wrapper is registered.
     */
    private static void registerLocateWrapper(FMLServerStartingEvent event, Class<?> commandClass, final Method register) {
        try {
            Object server = null;
            for (Method m : event.getClass().getMethods()) if (m.getParameterTypes().length == 0 && m.getReturnType().getName().equals("net.minecraft.server.MinecraftServer")) { server = m.invoke(event); break; }
            if (server == null) return;
            Object commandManager = null;
            for (Method m : server.getClass().getMethods()) if (m.getParameterTypes().length == 0 && m.getReturnType().getName().contains("ICommandManager")) { commandManager = m.invoke(server); break; }
            if (commandManager == null) return;
            Map commands = null;
            for (Method m : commandManager.getClass().getMethods()) if (m.getParameterTypes().length == 0 && Map.class.isAssignableFrom(m.getReturnType())) { Object v = m.invoke(commandManager); if (v instanceof Map && ((Map) v).containsKey("locate")) { commands = (Map) v; break; } }
            if (commands == null) return;
            final Object locate = commands.get("locate");
            if (locate == null) return;
            Object wrapper = Proxy.newProxyInstance(
                    ToadSageCommandRegistrar.class.getClassLoader(),
                    new Class[]{commandClass},
                    new InvocationHandler() {
                        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                            String name = m.getName();
                            Class<?> ret = m.getReturnType();
                            Class<?>[] pt = m.getParameterTypes();
                            if (name.equals("getName") || name.equals("func_71517_b") || ret == String.class && pt.length == 0) return "locate";
                            if (name.equals("getTabCompletions") || name.equals("func_184883_a") || List.class.isAssignableFrom(ret) && pt.length >= 3) {
                                ArrayList<String> result = new ArrayList<String>();
                                try {
                                    // The original command's completions come first.
                                    // ToadSageShrine is appended when the last typed word is a
                                    // case-insensitive prefix of it and the name is not already
                                    // listed. For example, "toad" adds it and "vill" does not; an
                                    // empty or missing word always adds it.
                                    Object prior = m.invoke(locate, args);
                                    if (prior instanceof List) result.addAll((List<String>) prior);
                                } catch (Throwable ignored) {}
                                String[] a = findStringArray(args);
                                String last = a == null || a.length <= 0 ? "" : a[a.length - 1];
                                if ("ToadSageShrine".toLowerCase(Locale.ROOT).startsWith(last.toLowerCase(Locale.ROOT)) && !result.contains("ToadSageShrine")) result.add("ToadSageShrine");
                                return result;
                            }
                            // Every other call goes to the original locate command, and the cause
                            // of a wrapped exception is rethrown in place of the
                            // InvocationTargetException.
                            try { return m.invoke(locate, args); } catch (InvocationTargetException e) { throw e.getCause(); }
                        }
                    });
            register.invoke(event, wrapper);
        } catch (Throwable t) {
            System.out.println("[ToadSageQuest] Could not extend /locate tab completion: " + t);
        }
    }
}
