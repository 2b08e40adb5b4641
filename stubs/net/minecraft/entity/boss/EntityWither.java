// Stand-in for Minecraft's EntityWither: a boss, known as one by its boss bar.
package net.minecraft.entity.boss;

import net.minecraft.entity.EntityLiving;
import net.minecraft.world.BossInfoServer;
import net.minecraft.world.World;

public class EntityWither extends EntityLiving {
    private final BossInfoServer bossInfo = new BossInfoServer();

    public EntityWither(World world) {
        super(world, "Wither", 300F);
    }
}
