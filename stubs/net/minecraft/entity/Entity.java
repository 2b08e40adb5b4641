// Stand-in for Minecraft's Entity: world, position, motion, yaw, entity data, UUID, name, riding and messages.
package net.minecraft.entity;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.command.ICommandSender;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;

public abstract class Entity implements ICommandSender {
    public World world;
    public double posX;
    public double posY;
    public double posZ;
    public double motionX;
    public double motionY;
    public double motionZ;
    public float rotationYaw;
    public float rotationPitch;
    protected UUID entityUniqueID = UUID.randomUUID();
    private final String name;
    private final NBTTagCompound entityData = new NBTTagCompound();
    private boolean invulnerable;
    private Entity ridingEntity;

    public Entity(World world, String name) {
        this.world = world;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueID() {
        return entityUniqueID;
    }

    public NBTTagCompound getEntityData() {
        return entityData;
    }

    public MinecraftServer getServer() {
        return world.getMinecraftServer();
    }

    /** Entities other than players ignore chat. */
    public void sendMessage(ITextComponent component) {
    }

    public void setPosition(double x, double y, double z) {
        posX = x;
        posY = y;
        posZ = z;
    }

    public void setPositionAndRotation(double x, double y, double z, float yaw, float pitch) {
        setPosition(x, y, z);
        rotationYaw = yaw;
        rotationPitch = pitch;
    }

    public double getDistance(Entity other) {
        double dx = posX - other.posX, dy = posY - other.posY, dz = posZ - other.posZ;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public void setEntityInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean getIsInvulnerable() {
        return invulnerable;
    }

    public Entity getRidingEntity() {
        return ridingEntity;
    }

    public void startRiding(Entity vehicle) {
        dismountRidingEntity();
        // This stub sets the vehicle with no check and no update to the passenger list, unlike
        // Minecraft's startRiding.
        ridingEntity = vehicle;
    }

    public void dismountRidingEntity() {
        Entity vehicle = ridingEntity;
        ridingEntity = null;
        if (vehicle != null) vehicle.removePassenger(this);
    }

    protected void removePassenger(Entity passenger) {
    }

    public void setDead() {
        // This stub removes the entity from the world at once, while Minecraft's setDead only sets
        // isDead and the world drops the entity later.
        world.removeEntity(this);
    }

    /** Prints what a client near the entity would hear. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        // This stub only prints, while Minecraft plays the sound to nearby players.
        System.out.println("* sound " + sound.getSoundName() + " at " + describePosition());
    }

    public String describePosition() {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", posX, posY, posZ);
    }
}
