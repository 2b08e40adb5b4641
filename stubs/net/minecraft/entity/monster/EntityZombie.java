// Stand-in for Minecraft's EntityZombie: an ordinary hostile mob.
package net.minecraft.entity.monster;

import net.minecraft.entity.EntityLiving;
import net.minecraft.world.World;

public class EntityZombie extends EntityLiving {
    public EntityZombie(World world) {
        super(world, "Zombie", 20F);
    }
}
