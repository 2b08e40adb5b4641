/*
 * Protects toad entities whose entity data carries a true ToadSageShrineNPC flag. Attacks on them
 * are cancelled. At the end of each server world tick, every loaded entity is checked, and each
 * flagged toad is given a permanent summon lifetime, full health, invulnerability and persistence.
 * Its movement is then cleared, and it is moved back to its stored home point when it strays.
 * Members are reached reflectively by trying each listed name up the class hierarchy, and most
 * failures only skip the affected step. makeShrineToadPermanent applies the same lock once,
 * outside the tick loop.
 */
package com.jaltetro.toadsage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Shrine-NPC protection. Cancels attacks on marked shrine toads and keeps
 * them invulnerable, persistent and close to their stored home position.
 *
 * NarutoMod entity members are reached through reflection.
 */
public class ShrineNpcHandler {

    @SubscribeEvent
    public void onShrineToadAttacked(LivingAttackEvent event) {
        // A null target is left alone; otherwise the attack is cancelled only when isShrineNpc
        // confirms both the toad class and the stored flag.
        if (event.getEntityLiving() == null) return;
        if (isShrineNpc(event.getEntityLiving())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onWorldTick(TickEvent.WorldTickEvent event) {
        // Only the END phase on the server side is handled; isClient returns false when isRemote
        // cannot be read, so such a world is processed as a server world.
        if (event.phase != TickEvent.Phase.END || event.world == null || isClient(event.world)) return;
        Iterable<?> list = loadedEntities(event.world);
        if (list == null) return;
        // The loop runs over a copy of the world's list, so it walks a fixed set of entities
        // rather than the live list while entity methods are invoked on its members.
        List<Object> snapshot = new ArrayList<Object>();
        for (Object obj : list) snapshot.add(obj);
        for (Object obj : snapshot) {
            keepAtShrine(obj);
        }
    }

    private static void keepAtShrine(Object obj) {
        // Only runtime class names containing one of the two toad EntityCustom names pass; the
        // flag check below then narrows this to toads marked as shrine NPCs.
        if (!(obj instanceof Entity)) return;
        String cls = obj.getClass().getName();
        if (!cls.contains("EntityToadFukasaku$EntityCustom") && !cls.contains("EntityToadShima$EntityCustom")) return;
        try {
            Object data = invoke(obj, new String[]{"getEntityData"}, new Class[0]);
            if (data == null) return;
            // A missing key or a non-Boolean result means the toad is not a shrine NPC, and
            // nothing is changed.
            Object shrine = invoke(data, new String[]{"getBoolean", "func_74767_n"}, new Class[]{String.class}, "ToadSageShrineNPC");
            if (!(shrine instanceof Boolean) || !((Boolean) shrine).booleanValue()) return;

            setSummonLifetimePermanent(obj);
            makeInvulnerable(obj);
            // Guarded on its own so that a missing persistence method does not abort the
            // home-position correction below.
            try { invoke(obj, new String[]{"enablePersistence", "func_110163_bv"}, new Class[0]); } catch (Throwable ignored) {}

            double hx = toDouble(invoke(data, new String[]{"getDouble", "func_74769_h"}, new Class[]{String.class}, "ToadSageHomeX"));
            double hy = toDouble(invoke(data, new String[]{"getDouble", "func_74769_h"}, new Class[]{String.class}, "ToadSageHomeY"));
            double hz = toDouble(invoke(data, new String[]{"getDouble", "func_74769_h"}, new Class[]{String.class}, "ToadSageHomeZ"));
            double radius = toDouble(invoke(data, new String[]{"getDouble", "func_74769_h"}, new Class[]{String.class}, "ToadSageHomeRadius"));
            // A zero or negative stored radius falls back to 2.25 blocks, giving a squared
            // horizontal limit of 5.0625.
            if (radius <= 0.0D) radius = 2.25D;

            // Unlike the yaw read, a missing position field throws here and ends the method
            // through the outer catch, so no correction happens.
            double x = readDoubleField(obj, "posX", "field_70165_t");
            double y = readDoubleField(obj, "posY", "field_70163_u");
            double z = readDoubleField(obj, "posZ", "field_70161_v");
            double dx = x - hx;
            double dz = z - hz;

            // Stop any in-progress pathing/jump before positional correction.
            stopJumpingAndWalking(obj);

            // Horizontal drift is compared in squared form. With radius 2.25, dx = 2 and dz = 1.5
            // give 6.25 > 5.0625, so the toad is moved back. Vertical drift alone also triggers a
            // reset once it exceeds 0.65 blocks.
            if ((dx * dx + dz * dz) > radius * radius || Math.abs(y - hy) > 0.65D) {
                // Keeps the current yaw, or 0 if it is unreadable, and sets pitch to 0 while
                // teleporting to the exact home point.
                float yaw = readFloatField(obj, 0.0F, "rotationYaw", "field_70177_z");
                invoke(obj, new String[]{"setPositionAndRotation", "func_70012_b"},
                        new Class[]{double.class, double.class, double.class, float.class, float.class}, hx, hy, hz, yaw, 0.0F);
                // Cleared again so the toad is left at its new position with an empty path and no
                // horizontal motion.
                stopJumpingAndWalking(obj);
            }
        } catch (Throwable ignored) {}
    }

    /** One-shot lock: permanent lifetime, invulnerable, persistent and stationary. */
    public static void makeShrineToadPermanent(Object entity) {
        // Each step has its own guard, so a failure in one still lets the later steps run.
        try { setSummonLifetimePermanent(entity); } catch (Throwable ignored) {}
        try { makeInvulnerable(entity); } catch (Throwable ignored) {}
        try { invoke(entity, new String[]{"enablePersistence", "func_110163_bv"}, new Class[0]); } catch (Throwable ignored) {}
        try { stopJumpingAndWalking(entity); } catch (Throwable ignored) {}
    }

    /**
     * Uses the same class-name and ToadSageShrineNPC checks as keepAtShrine; any reflection
     * failure yields false, and the attack then goes through.
     */
    private static boolean isShrineNpc(Object obj) {
        if (!(obj instanceof Entity)) return false;
        String cls = obj.getClass().getName();
        if (!cls.contains("EntityToadFukasaku$EntityCustom") && !cls.contains("EntityToadShima$EntityCustom")) return false;
        try {
            Object data = invoke(obj, new String[]{"getEntityData"}, new Class[0]);
            Object shrine = data == null ? null : invoke(data, new String[]{"getBoolean", "func_74767_n"}, new Class[]{String.class}, "ToadSageShrineNPC");
            return shrine instanceof Boolean && ((Boolean) shrine).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void makeInvulnerable(Object obj) {
        // Sets the invulnerable flag, then refills health to the current maximum; each part is
        // tried independently and skipped if its method is not found.
        try { invoke(obj, new String[]{"setEntityInvulnerable", "func_189654_d"}, new Class[]{boolean.class}, Boolean.TRUE); } catch (Throwable ignored) {}
        try {
            Object max = invoke(obj, new String[]{"getMaxHealth", "func_110138_aP"}, new Class[0]);
            if (max instanceof Number) invoke(obj, new String[]{"setHealth", "func_70606_j"}, new Class[]{float.class}, Float.valueOf(((Number) max).floatValue()));
        } catch (Throwable ignored) {}
    }

    /**
     * Resets the summon's age (via setAge(int), falling back to the ageTicks
     * field) and sets a very large lifeSpan so it does not expire. Missing
     * members are ignored.
     */
    private static void setSummonLifetimePermanent(Object obj) throws Exception {
        // The ageTicks field is written only when setAge(int) cannot be found or its call fails.
        try {
            Method setAge = findMethod(obj.getClass(), new String[]{"setAge"}, int.class);
            setAge.invoke(obj, Integer.valueOf(100));
        } catch (Throwable primary) {
            try {
                Field ageTicks = findField(obj.getClass(), "ageTicks");
                ageTicks.setInt(obj, 100);
            } catch (Throwable ignored) {}
        }
        try {
            Field lifeSpan = findField(obj.getClass(), "lifeSpan");
            lifeSpan.setInt(obj, 2147473647);
        } catch (Throwable ignored) {}
    }

    /**
     * Clears the standard navigator's path and, if present, the getToadNavigator path. It also
     * turns jumping off both by method and by field, and zeroes horizontal motion. Vertical motion
     * is reset only when it is upward, so a falling toad keeps falling.
     */
    private static void stopJumpingAndWalking(Object obj) {
        try {
            Object nav = invoke(obj, new String[]{"getNavigator", "func_70661_as"}, new Class[0]);
            if (nav != null) invoke(nav, new String[]{"clearPath", "func_75499_g"}, new Class[0]);
        } catch (Throwable ignored) {}
        try {
            Object toadNav = invoke(obj, new String[]{"getToadNavigator"}, new Class[0]);
            if (toadNav != null) invoke(toadNav, new String[]{"clearPath", "func_75499_g"}, new Class[0]);
        } catch (Throwable ignored) {}
        try { invoke(obj, new String[]{"setJumping", "func_70637_d"}, new Class[]{boolean.class}, Boolean.FALSE); } catch (Throwable ignored) {}
        try { findField(obj.getClass(), "isJumping", "field_70703_bu").setBoolean(obj, false); } catch (Throwable ignored) {}
        try { findField(obj.getClass(), "motionX", "field_70159_w").setDouble(obj, 0.0D); } catch (Throwable ignored) {}
        try { findField(obj.getClass(), "motionZ", "field_70179_y").setDouble(obj, 0.0D); } catch (Throwable ignored) {}
        try {
            Field motionY = findField(obj.getClass(), "motionY", "field_70181_x");
            if (motionY.getDouble(obj) > 0.0D) motionY.setDouble(obj, 0.0D);
        } catch (Throwable ignored) {}
    }

    private static Iterable<?> loadedEntities(World world) {
        try {
            // Null here makes onWorldTick skip the tick; this happens when the field is missing or
            // holds something that is not Iterable.
            Object entities = findField(world.getClass(), "loadedEntityList", "field_72996_f").get(world);
            return entities instanceof Iterable ? (Iterable<?>) entities : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean isClient(World world) {
        try { return findField(world.getClass(), "isRemote", "field_72995_K").getBoolean(world); }
        catch (Throwable ignored) { return false; }
    }

    /**
     * Unlike readFloatField, this has no fallback and throws when no listed field exists.
     */
    private static double readDoubleField(Object obj, String... names) throws Exception {
        return findField(obj.getClass(), names).getDouble(obj);
    }

    private static float readFloatField(Object obj, float fallback, String... names) {
        try { return findField(obj.getClass(), names).getFloat(obj); } catch (Throwable ignored) { return fallback; }
    }

    private static double toDouble(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
    }

    /**
     * The types array must match the declared parameter types exactly; boxed arguments such as
     * Boolean.TRUE are unwrapped by Method.invoke for primitive parameters.
     */
    private static Object invoke(Object target, String[] names, Class<?>[] types, Object... args) throws Exception {
        Method method = findMethod(target.getClass(), names, types);
        return method.invoke(target, args);
    }

    /**
     * Every name is tried at one class level before moving to the superclass, so a subclass
     * declaration wins. getDeclaredMethod with setAccessible also reaches private and protected
     * members.
     */
    private static Method findMethod(Class<?> cls, String[] names, Class<?>... types) throws Exception {
        Class<?> cur = cls;
        while (cur != null) {
            for (String name : names) {
                try {
                    Method method = cur.getDeclaredMethod(name, types);
                    method.setAccessible(true);
                    return method;
                } catch (NoSuchMethodException ignored) {}
            }
            cur = cur.getSuperclass();
        }
        // Reached only after every class up the chain has been tried with every name; the message
        // lists the names.
        throw new NoSuchMethodException(Arrays.toString(names));
    }

    /**
     * Same search order as findMethod, matching by name alone.
     */
    private static Field findField(Class<?> cls, String... names) throws Exception {
        Class<?> cur = cls;
        while (cur != null) {
            for (String name : names) {
                try {
                    Field field = cur.getDeclaredField(name);
                    field.setAccessible(true);
                    return field;
                } catch (NoSuchFieldException ignored) {}
            }
            cur = cur.getSuperclass();
        }
        throw new NoSuchFieldException(Arrays.toString(names));
    }
}
