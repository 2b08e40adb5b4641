// Stand-in for Minecraft's EntityLiving: a mob with a navigator and a persistence flag.
package net.minecraft.entity;

import net.minecraft.pathfinding.PathNavigate;
import net.minecraft.world.World;

public abstract class EntityLiving extends EntityLivingBase {
    private final PathNavigate navigator = new PathNavigate();
    private boolean persistenceRequired;

    public EntityLiving(World world, String name, float maxHealth) {
        super(world, name, maxHealth);
    }

    public PathNavigate getNavigator() {
        return navigator;
    }

    public void enablePersistence() {
        persistenceRequired = true;
    }

    public boolean isNoDespawnRequired() {
        return persistenceRequired;
    }
}
