// Stand-in for Minecraft's dedicated server: one world, its players and commands, and the console (main) a person runs the mod in.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.AdvancementManager;
import net.minecraft.command.CommandHandler;
import net.minecraft.command.CommandLocate;
import net.minecraft.command.ICommandManager;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.boss.EntityWither;
import net.minecraft.entity.monster.EntityZombie;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.narutomod.PlayerTracker;

public class MinecraftServer implements ICommandSender {
    /** The seed a console run uses unless given one, so that a restart finds the same world. */
    public static final long DEFAULT_SEED = 1122L;
    private static final double REACH = 6.0D;
    private static final String VERBS = "join NAME [UUID], leave, /COMMAND ARGS, console /COMMAND ARGS, tab /COMMAND ARGS, tp X Y Z, look,"
            + " block X Y Z, give ITEM [COUNT], xp AMOUNT, summon wither|zombie, use NAME, attack NAME [DAMAGE], tick [N], inv, quit";

    private final CommandHandler commandManager = new CommandHandler(this);
    private final PlayerList playerList = new PlayerList();
    private final AdvancementManager advancementManager = new AdvancementManager();
    /** Players who left are kept, as a server keeps their saved data, and come back as they were. */
    private final Map<UUID, EntityPlayer> playerData = new HashMap<UUID, EntityPlayer>();
    private final World world;
    private EntityPlayer acting;

    public MinecraftServer(long seed) {
        world = new World(this, "world", seed, 0);
        // This stub registers only /locate, while Minecraft's server registers all the vanilla
        // commands.
        commandManager.registerCommand(new CommandLocate());
    }

    /** Arguments: the @Mod class to load, then optionally the world seed. Reads console lines until quit or end of input. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage: MinecraftServer MOD_CLASS [SEED]");
            return;
        }
        MinecraftServer server = new MinecraftServer(args.length > 1 ? Long.parseLong(args[1]) : DEFAULT_SEED);
        server.loadMod(args[0]);
        System.out.println("Stand-in server ready, world seed " + server.world.getSeed() + ". Commands: " + VERBS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.runLine(line)) {
            // each line is run by runLine
        }
    }

    /**
     * Constructs the mod, prepares the spawn area as a server loads its world, then calls the mod's
     * @Mod.EventHandler methods that take the server starting event.
     */
    public void loadMod(String className) throws Exception {
        Class<?> c = Class.forName(className);
        Mod mod = c.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(className + " is not a @Mod class");
        Object instance = c.getConstructor().newInstance();
        world.populateAround(0.5D, 0.5D);
        FMLServerStartingEvent event = new FMLServerStartingEvent(this);
        // This stub runs only the handlers that take the server starting event, while Forge first
        // calls a mod's construction, pre-init, init and post-init handlers.
        for (Method m : c.getMethods()) {
            if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterTypes().length == 1 && m.getParameterTypes()[0].isInstance(event)) {
                m.invoke(instance, event);
            }
        }
        System.out.println("Loaded " + mod.name() + " " + mod.version() + " (" + mod.modid() + ")");
    }

    /** Runs one console line; false on quit. */
    public boolean runLine(String line) {
        String[] w = line.trim().split("\\s+");
        String rest = line.trim().replaceFirst("^\\S+\\s*", "");
        try {
            switch (w[0]) {
                case "": break;
                case "quit": return false;
                case "join": join(w[1], w.length > 2 ? UUID.fromString(w[2]) : null); break;
                case "leave": leave(); break;
                case "console": command(this, rest); break;
                case "tab":
                    List<String> completions = tab(rest);
                    System.out.println(completions.isEmpty() ? "(no completions)" : String.join(", ", completions));
                    break;
                case "tp": tp(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])); break;
                case "look": look(); break;
                case "block": block(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])); break;
                case "give": give(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1); break;
                case "xp": xp(Double.parseDouble(w[1])); break;
                case "summon": summon(w[1]); break;
                case "use": use(w[1]); break;
                case "attack": attack(w[1], w.length > 2 ? Float.parseFloat(w[2]) : 1F); break;
                case "tick": tick(w.length > 1 ? Integer.parseInt(w[1]) : 1); break;
                case "inv": inv(); break;
                default:
                    if (!w[0].startsWith("/")) throw new IllegalArgumentException("Unknown console command '" + w[0] + "'.");
                    command(player(), line.trim());
            }
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            System.out.println("Could not read '" + line.trim() + "'. Commands: " + VERBS);
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage() + " Commands: " + VERBS);
        } catch (IllegalStateException e) {
            System.out.println(e.getMessage());
        }
        return true;
    }

    private EntityPlayer player() {
        if (acting == null) throw new IllegalStateException("No player is acting: type join NAME first.");
        return acting;
    }

    /** Logs a player in at the spawn, or where they left; the UUID is taken from the name unless given.
     * That player acts next, as does one of that name already online. */
    public EntityPlayer join(String name, UUID uuid) {
        UUID id = uuid != null ? uuid : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        EntityPlayer player = playerData.get(id);
        for (EntityPlayer online : playerList.getPlayers()) if (uuid == null && online.getName().equals(name)) player = online;
        if (player != null && playerList.getPlayers().contains(player)) {
            acting = player;
            System.out.println(player.getName() + " is already online, and now acting");
            return player;
        }
        if (player == null) {
            player = new EntityPlayer(world, name, id);
            player.setPosition(0.5D, world.getHeight(new BlockPos(0, 0, 0)).getY(), 0.5D);
            playerData.put(id, player);
        }
        playerList.getPlayers().add(player);
        world.spawnEntity(player);
        acting = player;
        System.out.println(player.getName() + " joined the game at " + player.describePosition());
        world.populateAround(player.posX, player.posZ);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Logs the acting player out; the player who joined before them acts next. */
    public void leave() {
        EntityPlayer player = player();
        player.dismountRidingEntity();
        world.removeEntity(player);
        // This stub posts no PlayerLoggedOutEvent, unlike Forge, which posts one when a player
        // leaves.
        playerList.getPlayers().remove(player);
        List<EntityPlayer> online = playerList.getPlayers();
        acting = online.isEmpty() ? null : online.get(online.size() - 1);
        System.out.println(player.getName() + " left the game" + (acting == null ? "" : "; " + acting.getName() + " is acting"));
    }

    public void command(ICommandSender sender, String line) {
        commandManager.executeCommand(sender, line);
    }

    public List<String> tab(String line) {
        return commandManager.getTabCompletions(acting != null ? acting : this, line, null);
    }

    /** Moves the acting player (off anything it rides) and populates the chunks around. */
    public void tp(double x, double y, double z) {
        EntityPlayer player = player();
        player.dismountRidingEntity();
        player.setPosition(x, y, z);
        System.out.println(player.getName() + " teleported to " + player.describePosition());
        world.populateAround(x, z);
    }

    public void look() {
        EntityPlayer player = player();
        boolean any = false;
        for (Entity e : world.loadedEntityList) {
            if (e == player || e.getDistance(player) > 16D) continue;
            any = true;
            System.out.println(e.getName() + " at " + e.describePosition() + (e instanceof EntityLivingBase ? " health " + health((EntityLivingBase) e) : ""));
        }
        if (!any) System.out.println("Nothing within 16 blocks of " + player.getName() + ".");
    }

    public void block(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        System.out.println(world.getBlockState(pos) + " at " + pos);
    }

    public void give(String id, int count) {
        EntityPlayer player = player();
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) throw new IllegalArgumentException("Unknown item '" + id + "'.");
        if (count < 1) throw new IllegalArgumentException("The count must be at least 1.");
        boolean added = player.inventory.addItemStackToInventory(new ItemStack(item, count));
        System.out.println(added ? "Gave " + count + " " + id + " to " + player.getName() : player.getName() + "'s inventory is full.");
    }

    /** Adds Ninja XP, standing in for NarutoMod's combat. */
    public void xp(double amount) {
        EntityPlayer player = player();
        PlayerTracker.addBattleXp(player, amount);
        System.out.println(player.getName() + " has " + PlayerTracker.getBattleXp(player) + " Ninja XP");
    }

    public void summon(String what) {
        EntityPlayer player = player();
        EntityLivingBase mob;
        if (what.equalsIgnoreCase("wither")) mob = new EntityWither(world);
        else if (what.equalsIgnoreCase("zombie")) mob = new EntityZombie(world);
        else throw new IllegalArgumentException("Only wither and zombie can be summoned.");
        mob.setPosition(player.posX + 2D, player.posY, player.posZ);
        world.spawnEntity(mob);
        System.out.println("Summoned " + mob.getName() + " at " + mob.describePosition());
    }

    /** Right-clicks (main hand) the nearest entity of that name within reach. */
    public void use(String name) {
        EntityPlayer player = player();
        Entity target = nearest(player, name);
        System.out.println(player.getName() + " uses " + target.getName());
        // This stub only posts the event, while Minecraft then lets the entity and the held item
        // handle the interaction unless the event is cancelled.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, EnumHand.MAIN_HAND, target));
    }

    public void attack(String name, float damage) {
        EntityPlayer player = player();
        Entity target = nearest(player, name);
        if (!(target instanceof EntityLivingBase)) throw new IllegalArgumentException(target.getName() + " cannot be hurt.");
        EntityLivingBase living = (EntityLivingBase) target;
        boolean hurt = living.attackEntityFrom(DamageSource.causePlayerDamage(player), damage);
        System.out.println(player.getName() + " hits " + living.getName() + (hurt ? " for " + damage : ": no damage") + ", health " + health(living)
                + (living.getHealth() <= 0F ? ". " + living.getName() + " died" : ""));
    }

    /** Each tick: the world's START and END, then each player's START and END. */
    public void tick(int n) {
        // This stub posts no ServerTickEvent, while Minecraft's server posts one before and after
        // each of its ticks.
        for (int i = 0; i < n; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(TickEvent.Phase.START, world));
            MinecraftForge.EVENT_BUS.post(new TickEvent.WorldTickEvent(TickEvent.Phase.END, world));
            for (EntityPlayer player : new ArrayList<EntityPlayer>(playerList.getPlayers())) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            }
        }
        System.out.println("Ran " + n + " tick" + (n == 1 ? "" : "s") + ".");
    }

    public void inv() {
        EntityPlayer player = player();
        boolean any = false;
        for (int i = 0; i < player.inventory.mainInventory.size(); i++) {
            ItemStack stack = player.inventory.mainInventory.get(i);
            if (stack.isEmpty()) continue;
            any = true;
            System.out.println("slot " + i + ": " + stack);
        }
        if (!any) System.out.println(player.getName() + " carries nothing.");
    }

    private Entity nearest(EntityPlayer player, String name) {
        Entity best = null;
        for (Entity e : world.loadedEntityList) {
            if (e != player && e.getName().equalsIgnoreCase(name) && e.getDistance(player) <= REACH && (best == null || e.getDistance(player) < best.getDistance(player))) best = e;
        }
        if (best == null) throw new IllegalStateException("No " + name + " within reach (" + REACH + " blocks) of " + player.getName() + ".");
        return best;
    }

    private static String health(EntityLivingBase e) {
        return String.format(Locale.ROOT, "%.1f/%.1f", e.getHealth(), e.getMaxHealth());
    }

    public ICommandManager getCommandManager() {
        return commandManager;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public AdvancementManager getAdvancementManager() {
        return advancementManager;
    }

    public World getEntityWorld() {
        return world;
    }

    @Override
    public String getName() {
        return "Server";
    }

    /** The console prints what it is told, without colour codes. */
    @Override
    public void sendMessage(ITextComponent component) {
        // This stub prints to standard output, while Minecraft's server writes the text to its
        // log.
        System.out.println(component.getUnformattedText().replaceAll("\u00a7.", ""));
    }
}
