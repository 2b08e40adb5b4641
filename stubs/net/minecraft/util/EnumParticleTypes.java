// Stand-in for Minecraft's EnumParticleTypes: the particles the mod shows.
package net.minecraft.util;

public enum EnumParticleTypes {
    VILLAGER_HAPPY, SPELL_MOB, TOTEM
}
