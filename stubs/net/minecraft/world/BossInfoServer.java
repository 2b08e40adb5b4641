// Stand-in for Minecraft's BossInfoServer: the boss bar a boss entity holds.
package net.minecraft.world;

public class BossInfoServer {
}
