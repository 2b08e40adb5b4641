// Stand-in for NarutoMod's summoned animals: a summon's age and the life span it may reach.
package net.narutomod.entity;

import net.minecraft.entity.EntityLiving;
import net.minecraft.world.World;

public abstract class EntitySummonAnimal extends EntityLiving {
    public int lifeSpan = 1200;
    private int age;

    public EntitySummonAnimal(World world, String name) {
        super(world, name, 20F);
    }

    public void setAge(int age) {
        this.age = age;
    }
}
