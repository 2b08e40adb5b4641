// Stand-in for Minecraft's EntityLivingBase: health, jumping, and damage that posts LivingAttackEvent and LivingDeathEvent.
package net.minecraft.entity;

import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class EntityLivingBase extends Entity {
    protected boolean isJumping;
    private final float maxHealth;
    private float health;

    public EntityLivingBase(World world, String name, float maxHealth) {
        super(world, name);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public void setHealth(float health) {
        this.health = Math.max(0F, Math.min(maxHealth, health));
    }

    public void setJumping(boolean jumping) {
        isJumping = jumping;
    }

    /** A cancelled attack or an invulnerable target takes no damage; at zero health the entity dies and leaves the world. */
    public boolean attackEntityFrom(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this)) || getIsInvulnerable() || health <= 0F) return false;
        // No LivingHurtEvent, armour or hurt cooldown here, unlike Minecraft.
        setHealth(health - amount);
        if (health <= 0F) {
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
            setDead();
        }
        return true;
    }
}
