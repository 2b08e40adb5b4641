// Stand-in for Minecraft's SoundCategory: the category the mod plays its sounds in.
package net.minecraft.util;

public enum SoundCategory {
    PLAYERS
}
