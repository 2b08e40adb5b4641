// Stand-in for Minecraft's PathNavigate: the stand-in's mobs have no AI, so no path is ever set.
package net.minecraft.pathfinding;

public class PathNavigate {
    public void clearPath() {
    }
}
