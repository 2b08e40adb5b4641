// Stand-in for Minecraft's WorldInfo: the world's save name.
package net.minecraft.world.storage;

public class WorldInfo {
    private final String worldName;

    public WorldInfo(String worldName) {
        this.worldName = worldName;
    }

    public String getWorldName() {
        return worldName;
    }
}
