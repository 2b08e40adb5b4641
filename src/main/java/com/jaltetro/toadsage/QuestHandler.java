/*
 * Runs a server-side, five-stage Sage training quest for one player at a time. Each world has at
 * most one claimant, who is the first player to finish. Interacting with a flagged teacher entity
 * moves the stored stage forward. Player ticks count still meditation and play the closing
 * awakening. A boss kill by the player moves stage 3 to 4, and finish() hands out the reward items
 * and records the claim. Stages are cached in STATES and persisted with the claims in one
 * properties file. Most game access goes through reflection helpers that try each listed member
 * name in turn and swallow failures.
 */
package com.jaltetro.toadsage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/**
 * Instance methods marked SubscribeEvent receive Forge events, while all quest data lives in
 * static fields. Every instance therefore reads and writes the same cache and claim table.
 */
public class QuestHandler {

    /**
     * Used as the divisor for progress percentages, so 240 still ticks report 240 * 100 / 1200 =
     * 20%.
     */
    private static final int NATURE_TICKS_REQUIRED = 1200; // 60 seconds

    /**
     * Holds the in-memory stage cache, keyed by the uuid() string. stateFor fills it lazily from
     * CLAIMS, and finish and clearQuest remove entries. The key has no world part, so a cached
     * entry is returned whatever world the player is in.
     */
    private static final Map<String, QuestState> STATES =
            new ConcurrentHashMap<>();

    /**
     * Built once during class initialisation from the Forge config directory, so the Loader must
     * already be available when this class is first loaded.
     */
    private static final File CLAIM_FILE =
            new File(Loader.instance().getConfigDir(),
                    "toadsagequest-claims.properties");

    /**
     * Holds two kinds of keys. The first is per world: worldKey maps to the claimant uuid, with
     * worldKey.claimantName and worldKey.rewardVersion beside it. The second is per player:
     * worldKey.quest.<uuid>.stage maps to the stage number. An example is
     * world:Alpha:seed:42.quest.<uuid>.stage=2.
     */
    private static final Properties CLAIMS =
            new Properties();

    /**
     * Set by the first ensureLoaded call and never cleared, so the file is read at most once per
     * run.
     */
    private static boolean loaded;

    /**
     * Only stage is ever written to disk. The position, meditation and awakening fields start at
     * their defaults whenever a state is rebuilt from CLAIMS, so any meditation or awakening in
     * progress starts over.
     */
    private static class QuestState {
        /**
         * 0 means the introduction was given, 1 means waiting for the flesh, 2 means meditating, 3
         * means hunting a boss and 4 means ready for the awakening.
         */
        int stage;
        /**
         * Counts consecutive still END-phase ticks in stage 2, and is reset to 0 by any movement
         * above the threshold or by leaving the sit platform.
         */
        int natureTicks;
        double lastX;
        double lastY;
        double lastZ;
        /**
         * When false, the next meditation tick only records a baseline position and does not
         * count.
         */
        boolean hasPosition;
        /**
         * While true, onTick runs tickAwakening instead of the stage-2 meditation logic, whatever
         * the stage.
         */
        boolean awakeningActive;
        int awakeningTicks;
    }

    /* ================= FUKASAKU ================= */

    @SubscribeEvent
    public void onInteract(
            PlayerInteractEvent.EntityInteract interact
    )
    {
        // Any Throwable from getHand is swallowed, and the interaction then goes on as if it were
        // main-hand.
        try
        {
            // Forge fires this event once per hand, so dropping off-hand events keeps one click
            // from being handled twice.
            if(interact.getHand() != EnumHand.MAIN_HAND)
            {
                return;
            }
        }
        catch(Throwable ignored)
        {
        }

        EntityPlayer player =
                interact.getEntityPlayer();

        // Only server-side worlds go on. isClient returns false for a null world, so a null world
        // is not filtered here.
        if(player == null ||
           isClient(interact.getWorld()))
        {
            return;
        }

        Entity entity =
                interact.getTarget();

        // A teacher is any entity whose entity-data tag has ToadSageShrineNPC set to true. The
        // class-name checks below then pick which of the two speakers it is.
        if(entity == null ||
           !isShrineTeacher(entity))
        {
            return;
        }

        String className =
                entity.getClass().getName();

        // Matches on a substring of the runtime class name, so subclasses and any class whose name
        // contains these words also match.
        boolean fukasaku =
                className.contains(
                        "EntityToadFukasaku");

        boolean shima =
                className.contains(
                        "EntityToadShima");

        // A flagged entity whose class name contains neither word is ignored completely.
        if(!fukasaku && !shima)
        {
            return;
        }

        // The root advancement is granted on every teacher interaction, before the blocked-player
        // and claim checks.
        AdvancementHelper.grant(
                player,
                "root");

        // A blocked player only gets a refusal line, and no quest state or claim is read or
        // written.
        if(OwnerMode.blocksPlayer(
                player))
        {
            if(fukasaku)
            {
                say(
                        player,
                        "§6Fukasaku",
                        "The path of Sage training is closed to you.");
            }
            else
            {
                say(
                        player,
                        "§dShima",
                        "Pa isn't taking any other students right now.");
            }

            return;
        }

        // Must run before CLAIMS is read, or the file contents would not be loaded yet.
        ensureLoaded();

        World world =
                interact.getWorld();

        String worldKey =
                worldKey(world);

        String uuid =
                uuid(player);

        // Any non-empty claimant ends the quest path for every player in this world. Only the
        // claimant gets the greeting branch.
        String owner =
                CLAIMS.getProperty(worldKey);

        if(owner != null && owner.length() > 0)
        {
            // uuid() falls back to the player name, so a claim stored under a name only matches
            // while that fallback is in effect.
            if(owner.equals(uuid))
            {
                if(fukasaku)
                {
                    say(
                            player,
                            "§6Fukasaku",
                            "You've returned, "
                                    + name(player)
                                    + ". How goes your training, young Sage?");

                    msg(
                            player,
                            "§aThe toads recognize you as this world's chosen Toad Sage.");
                }
                else
                {
                    say(
                            player,
                            "§dShima",
                            "Back already? Don't forget that becoming a Sage was only the beginning of your training!");
                }
            }
            else
            {
                // Falls back to a generic label when the name property is missing, for example if
                // the file was edited by hand.
                String winnerName =
                        CLAIMS.getProperty(
                                worldKey
                                        + ".claimantName",
                                "another shinobi");

                if(fukasaku)
                {
                    say(
                            player,
                            "§6Fukasaku",
                            "The teachings of Mount Myoboku have already been inherited.");

                    say(
                            player,
                            "§6Fukasaku",
                            winnerName
                                    + " is this world's Toad Sage.");
                }
                else
                {
                    say(
                            player,
                            "§dShima",
                            "You're too late, dear. "
                                    + winnerName
                                    + " completed Pa's training first.");
                }
            }

            return;
        }

        // Passing false means a player with no cached or stored stage gets null. handleFukasaku
        // treats that as a first meeting.
        QuestState state =
                stateFor(
                        player,
                        world,
                        false);

        // Shima only gives hints and never changes quest state, so she cannot start or advance the
        // quest.
        if(shima)
        {
            handleShima(
                    player,
                    state);

            return;
        }

        handleFukasaku(
                player,
                world,
                state);
    }

    /**
     * Works as a state machine on state.stage. Every transition sets the cached stage first and
     * then calls saveQuestStage, so the cache and the file agree. A stage outside 0 to 4 matches
     * no case and produces no reply.
     */
    private void handleFukasaku(
            EntityPlayer player,
            World world,
            QuestState state
    )
    {
        // A null state means this player has no quest in this world yet, so the Ninja XP gate
        // applies before anything is stored.
        if(state == null)
        {
            int requiredNinjaXp =
                    SageTrainingConfig.requiredNinjaXp();

            double ninjaXp =
                    OwnerMode.getNinjaXp(
                            player);

            // The double is compared directly. With 500 required and 499.9 XP the player is
            // refused, and the progress line below shows floor(499.9) = 499 / 500.
            if(ninjaXp < requiredNinjaXp)
            {
                say(
                        player,
                        "§6Fukasaku",
                        "You have potential, but your experience as a shinobi is still lacking.");

                say(
                        player,
                        "§6Fukasaku",
                        "Return when you have accumulated at least §e"
                                + requiredNinjaXp
                                + " Ninja XP§f.");

                msg(
                        player,
                        "§7Ninja XP: §f"
                                + (int)Math.floor(ninjaXp)
                                + " §7/ §e"
                                + requiredNinjaXp);

                return;
            }

            // Registers stage 0 in both cache and file, so the next talk with Fukasaku goes to
            // case 0 and hands out the first task.
            state = new QuestState();
            state.stage = 0;

            STATES.put(
                    uuid(player),
                    state);

            saveQuestStage(
                    player,
                    world,
                    0);

            msg(
                    player,
                    "§6§m--------------------------------------------------");

            say(
                    player,
                    "§6Fukasaku",
                    "So... you've come all this way seeking the power of Senjutsu?");

            say(
                    player,
                    "§6Fukasaku",
                    "Sage training is not ordinary ninjutsu. You must learn to feel the energy that exists in all living things.");

            say(
                    player,
                    "§6Fukasaku",
                    "If you truly wish to learn, speak to me once more and I will give you your first task.");

            msg(
                    player,
                    "§6§m--------------------------------------------------");

            return;
        }

        switch(state.stage)
        {
            // Accepting the training moves straight to stage 1 and grants find_shrine. No item or
            // condition is checked here.
            case 0:
                state.stage = 1;

                saveQuestStage(
                        player,
                        world,
                        1);

                AdvancementHelper.grant(
                        player,
                        "find_shrine");

                say(
                        player,
                        "§6Fukasaku",
                        "Very well. First, prove you can recognize chakra tied closely to living nature.");

                say(
                        player,
                        "§6Fukasaku",
                        "Bring me §fWhite Zetsu Flesh§r§f. One piece will be enough.");

                msg(
                        player,
                        "§a§lNEW OBJECTIVE §r§f— Obtain §f1x White Zetsu Flesh §7and return to Fukasaku.");

                break;

            case 1:
                // The flesh is removed before the stage changes. If it cannot be found or removed,
                // the stage stays 1 and the player can try again.
                if(!consumeWhiteZetsuFlesh(player))
                {
                    say(
                            player,
                            "§6Fukasaku",
                            "You have not brought the White Zetsu Flesh yet.");

                    msg(
                            player,
                            "§7Obtain §f1x White Zetsu Flesh §7and return here.");

                    return;
                }

                state.stage = 2;
                // Clears the meditation counters so that the first stage-2 tick only records a
                // baseline position.
                state.natureTicks = 0;
                state.hasPosition = false;

                saveQuestStage(
                        player,
                        world,
                        2);

                say(
                        player,
                        "§6Fukasaku",
                        "Good. Even this strange flesh carries the unmistakable force of life.");

                say(
                        player,
                        "§6Fukasaku",
                        "Now clear your mind. Do not chase Nature Energy... allow it to come to you.");

                msg(
                        player,
                        "§a§lNATURE ENERGY TRAINING §r§f— Remain completely still for 60 seconds.");

                msg(
                        player,
                        "§7Moving will break your concentration and reset this attempt.");

                // Spawns the sit platform. onTick keeps calling this while the player is not
                // riding it, so no progress is counted before the pose is taken.
                beginMeditationPose(player);
                break;

            case 2:
                // Integer division capped at 100, so 600 still ticks give 600 * 100 / 1200 = 50%.
                int percent =
                        Math.min(
                                100,
                                state.natureTicks
                                        * 100
                                        / NATURE_TICKS_REQUIRED);

                msg(
                        player,
                        "§aNature Energy: §f"
                                + percent
                                + "%");

                say(
                        player,
                        "§6Fukasaku",
                        "Still your body. Let the world move around you instead.");

                beginMeditationPose(player);
                break;

            // Only reminds the player. The move to stage 4 happens in onDeath when a boss-classed
            // entity dies to this player.
            case 3:
                say(
                        player,
                        "§6Fukasaku",
                        "Your control is coming along. Now I need proof that you have the strength to survive as a Sage.");

                msg(
                        player,
                        "§c§lFINAL TRIAL §r§f— Personally defeat §cany boss-classed entity§f.");

                msg(
                        player,
                        "§7When you succeed, return to Fukasaku.");

                break;

            case 4:
                // Stops a second interaction from restarting the animation. Without it,
                // awakeningTicks would go back to 0 partway through.
                if(state.awakeningActive)
                {
                    say(
                            player,
                            "§6Fukasaku",
                            "Be still. Let Nature Energy answer you.");

                    return;
                }

                say(
                        player,
                        "§6Fukasaku",
                        "So... you've returned.");

                say(
                        player,
                        "§6Fukasaku",
                        "You learned to sense Nature Energy, gather it without losing yourself, and proved your strength in battle.");

                say(
                        player,
                        "§6Fukasaku",
                        "There is only one thing left. Close your eyes, young shinobi... and listen to the world around you.");

                msg(
                        player,
                        "§6§lTOAD SAGE AWAKENING §r§7— Nature Energy begins to gather around you...");

                // onTick sees this flag on the next END tick and drives tickAwakening. The stage
                // stays 4 until finish removes the quest data.
                state.awakeningActive = true;
                state.awakeningTicks = 0;

                beginMeditationPose(player);
                break;
        }
    }

    private void handleShima(
            EntityPlayer player,
            QuestState state
    )
    {
        // Both a missing state and stage 0 point the player back to Fukasaku, because only he can
        // start or accept the training.
        if(state == null ||
           state.stage == 0)
        {
            say(
                    player,
                    "§dShima",
                    "If you're serious about Sage training, talk to Pa. He'll decide whether you're ready.");

            return;
        }

        // Has no default branch, so a stage value outside 1 to 4 produces no reply.
        switch(state.stage)
        {
            case 1:
                say(
                        player,
                        "§dShima",
                        "Pa asked for White Zetsu Flesh, didn't he? Bring him one piece and don't keep us waiting!");

                break;

            case 2:
                say(
                        player,
                        "§dShima",
                        "Quit fidgeting! Nature Energy won't settle while you're bouncing around like that.");

                break;

            case 3:
                say(
                        player,
                        "§dShima",
                        "You've done the quiet part. Now go prove you can handle a real boss and come back in one piece.");

                break;

            case 4:
                say(
                        player,
                        "§dShima",
                        "Well? What are you standing here for? Pa's waiting to hear about your victory!");

                break;
        }
    }

    /* ================= MEDITATION ================= */

    @SubscribeEvent
    public void onTick(
            TickEvent.PlayerTickEvent event
    )
    {
        // Player ticks fire in START and END phases, so filtering on END handles each player once
        // per tick.
        if(event.phase
                != TickEvent.Phase.END
                || event.player == null)
        {
            return;
        }

        EntityPlayer player =
                event.player;

        World world =
                getWorld(player);

        if(isClient(world))
        {
            return;
        }

        // Runs for every player on every server tick, before any quest check, so it happens even
        // for players without a quest.
        OwnerMode.tickDoubleXp(player);

        QuestState state =
                stateFor(
                        player,
                        world,
                        false);

        if(state == null)
        {
            return;
        }

        // The awakening is checked before the stage test, so it runs while the stage is 4.
        // Movement does not interrupt it.
        if(state.awakeningActive)
        {
            tickAwakening(
                    player,
                    world,
                    state);

            return;
        }

        if(state.stage != 2)
        {
            return;
        }

        // Leaving the sit platform resets progress and tries to seat the player again.
        // beginMeditationPose returns at once if the player is already riding, so this does not
        // stack platforms.
        if(!isMeditating(player))
        {
            // The message only appears after more than 20 counted ticks, so losing a moment of
            // progress produces no chat line on every tick.
            if(state.natureTicks > 20)
            {
                msg(
                        player,
                        "§cNature Energy disrupted! §7Remain still to begin again.");
            }

            state.natureTicks = 0;
            state.hasPosition = false;
            beginMeditationPose(player);

            return;
        }

        // coord returns 0.0 when the field cannot be read. If all three reads fail, the position
        // never changes and every tick counts as still.
        double x =
                coord(
                        player,
                        "posX",
                        "field_70165_t");

        double y =
                coord(
                        player,
                        "posY",
                        "field_70163_u");

        double z =
                coord(
                        player,
                        "posZ",
                        "field_70161_v");

        // The tick that records the baseline is not counted, so counting starts one tick after
        // sitting or after a reset.
        if(!state.hasPosition)
        {
            state.lastX = x;
            state.lastY = y;
            state.lastZ = z;
            state.hasPosition = true;

            return;
        }

        double dx =
                x - state.lastX;

        double dy =
                y - state.lastY;

        double dz =
                z - state.lastZ;

        // The squared distance is compared with 0.0025, which is 0.05 squared. For example, dx
        // 0.04 and dz 0.03 give 0.0016 + 0.0009 = 0.0025, which is not above the limit, so that
        // tick still counts.
        double movedSq =
                dx * dx + dy * dy + dz * dz;

        // The last position is updated every tick, so movement is measured tick to tick and not
        // from the first baseline. A drift under 0.05 blocks per tick never resets progress.
        state.lastX = x;
        state.lastY = y;
        state.lastZ = z;

        if(movedSq > 0.0025D)
        {
            if(state.natureTicks > 20)
            {
                msg(
                        player,
                        "§cNature Energy disrupted! §7Your progress has reset.");
            }

            // hasPosition stays true here because the new position was just stored, so the next
            // tick compares against it right away.
            state.natureTicks = 0;
            return;
        }

        state.natureTicks++;

        // Milestones at 240, 480, 720 and 960 ticks report 20%, 40%, 60% and 80%. 100% is reported
        // by the completion block below instead.
        if(state.natureTicks == 240
                || state.natureTicks == 480
                || state.natureTicks == 720
                || state.natureTicks == 960)
        {
            msg(
                    player,
                    "§aNature Energy: §f"
                            + state.natureTicks
                            * 100
                            / NATURE_TICKS_REQUIRED
                            + "%");
        }

        // On reaching 1200 ticks the player is dismounted, the stage is saved as 3 and the
        // counters are cleared so a later stage-2 state would start fresh.
        if(state.natureTicks >= NATURE_TICKS_REQUIRED)
        {
            endMeditationPose(player);

            state.stage = 3;
            state.natureTicks = 0;
            state.hasPosition = false;

            saveQuestStage(
                    player,
                    world,
                    3);

            msg(
                    player,
                    "§a§lNATURE ENERGY MASTERED!");

            AdvancementHelper.grant(
                    player,
                    "nature_mastery");

            say(
                    player,
                    "§6Fukasaku",
                    "Excellent. You can feel it now.");

            msg(
                    player,
                    "§c§lFINAL TRIAL §r§f— Personally defeat §cany boss-classed entity§f, then return to Fukasaku.");
        }
    }

    /* ================= FINAL TRIAL ================= */

    @SubscribeEvent
    public void onDeath(
            LivingDeathEvent event
    )
    {
        // The killer is the damage source's true source, so kills made through projectiles owned
        // by a player also count. Deaths with no player behind them end here.
        EntityPlayer player =
                findPlayerKiller(event);

        if(player == null)
        {
            return;
        }

        World world =
                getWorld(player);

        if(isClient(world))
        {
            return;
        }

        QuestState state =
                stateFor(
                        player,
                        world,
                        false);

        // Only stage 3 counts. Bosses killed earlier or later in the quest do nothing.
        if(state == null ||
           state.stage != 3)
        {
            return;
        }

        EntityLivingBase dead =
                event.getEntityLiving();

        // Player deaths never count, even if a player would pass the boss check.
        if(dead == null ||
           dead instanceof EntityPlayer ||
           !isBossClassed(dead))
        {
            return;
        }

        // Saved at once, so the completed trial survives a restart even before the player returns
        // to Fukasaku.
        state.stage = 4;

        saveQuestStage(
                player,
                world,
                4);

        msg(
                player,
                "§6§m--------------------------------------------------");

        msg(
                player,
                "§a§l              🐸 FINAL TRIAL COMPLETE 🐸");

        msg(
                player,
                "§fYou defeated §c"
                        + entityName(dead)
                        + "§f and proved your strength.");

        msg(
                player,
                "§eReturn to Fukasaku at the Toad Sage Shrine.");

        msg(
                player,
                "§6§m--------------------------------------------------");
    }

    /* ================= LOGIN ================= */

    @SubscribeEvent
    public void onLogin(
            PlayerEvent.PlayerLoggedInEvent event
    )
    {
        if(event.player == null)
        {
            return;
        }

        ensureLoaded();

        World world =
                getWorld(event.player);

        String uuid =
                uuid(event.player);

        String worldKey =
                worldKey(world);

        // Comparing in this order handles a missing claim, because equals(null) is false.
        if(uuid.equals(
                CLAIMS.getProperty(worldKey)))
        {
            msg(
                    event.player,
                    "§6[Toad Sage] §aThe toads still recognize you as this world's Toad Sage.");

            // Reward repair is tried on every login of the claimant. repairClaimedReward returns
            // early once rewardVersion is 3.
            repairClaimedReward(
                    event.player,
                    worldKey);

            return;
        }

        // Loads the stored stage into the cache so that later ticks and deaths find it without
        // reading the file again. Stage 0 is loaded silently.
        QuestState state =
                stateFor(
                        event.player,
                        world,
                        true);

        if(state != null && state.stage > 0)
        {
            msg(
                    event.player,
                    "§6[Toad Sage Training] §7Your quest progress has been restored.");
        }
    }

    /* ================= REWARD ================= */

    private static boolean isBossClassed(
            Entity entityObject
    )
    {
        // Returns true if the entity implements the interface loaded by this name. If that class
        // cannot be loaded, the throwable is swallowed and the decision passes to BossCompat.
        if(entityObject == null)
        {
            return false;
        }

        try
        {
            Class<?> boss =
                    Class.forName(
                            "net.minecraft.entity.boss.IBossDisplayData");

            if(boss.isInstance(entityObject))
            {
                return true;
            }
        }
        catch(Throwable ignored)
        {
        }

        return BossCompat.hasBossInfoServerField(
                entityObject);
    }

    private static boolean consumeWhiteZetsuFlesh(
            EntityPlayer player
    )
    {
        try
        {
            // Resolves the item in order: the class's static block field, then the fallback path
            // inside getAhznbItem, then the white_zetsu_flesh registry name tried here.
            Item flesh =
                    getAhznbItem(
                            "net.narutomod.item.ItemWhiteZetsuFlesh",
                            "whitezetsuflesh");

            if(flesh == null)
            {
                flesh = ForgeRegistries.ITEMS.getValue(
                        new ResourceLocation(
                                "narutomod",
                                "white_zetsu_flesh"));
            }

            if(flesh == null)
            {
                return false;
            }

            // Uses the external matching helper. Its null result, which also covers any reflection
            // failure, means the player has no flesh and nothing is removed.
            ItemStack stack =
                    getMatchingStack(
                            player,
                            flesh);

            if(stack == null)
            {
                return false;
            }

            // Tries shrink(1) first. If that call cannot be found or fails, the count is set to
            // count - 1, floored at 0, so a stack of 3 becomes 2.
            try
            {
                findMethod(
                        stack.getClass(),
                        new String[]{"shrink", "func_190918_g"},
                        int.class)
                        .invoke(stack, 1);
            }
            catch(Throwable ignored)
            {
                Method setCount =
                        findMethod(
                                stack.getClass(),
                                new String[]{"setCount", "func_190920_e"},
                                int.class);

                // Stays 1 when getCount cannot be called, so the fallback then sets the stack to
                // 0.
                int count = 1;

                try
                {
                    Method getCount =
                            findMethod(
                                    stack.getClass(),
                                    new String[]{"getCount", "func_190916_E"});

                    count =
                            ((Integer)getCount.invoke(
                                    stack)).intValue();
                }
                catch(Throwable ignoredToo)
                {
                }

                setCount.invoke(
                        stack,
                        Math.max(0, count - 1));
            }

            // Returns true once either removal path ran without throwing. A failure inside the
            // fallback lands in the outer catch and returns false.
            return true;
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs when the awakening ends. It either records this player as the world's claimant with the
     * reward given, or clears their quest if someone claimed first.
     */
    private void finish(
            EntityPlayer player
    )
    {
        ensureLoaded();

        World world =
                getWorld(player);

        String worldKey =
                worldKey(world);

        // Properties methods already lock on the same object. The block here makes the claim
        // check, the reward and the claim write one step, so two players finishing together cannot
        // both claim.
        synchronized(CLAIMS)
        {
            // A claim made after this player started wins. Their stored stage and cached state are
            // dropped, so they can no longer continue.
            if(CLAIMS.getProperty(worldKey) != null)
            {
                clearQuest(
                        player,
                        world);

                msg(
                        player,
                        "§eAnother shinobi completed the Toad Sage path before you.");

                return;
            }

            // On reward failure nothing is claimed and the stage stays 4. awakeningActive was
            // already cleared, so talking to Fukasaku again replays the awakening and retries.
            if(!giveCompleteToadSageReward(player))
            {
                msg(
                        player,
                        "§cCould not create the complete AHZNB Toad Sage reward. Make sure NarutoMod 0.3.1.beta is installed.");

                return;
            }

            CLAIMS.setProperty(
                    worldKey,
                    uuid(player));

            CLAIMS.setProperty(
                    worldKey + ".claimantName",
                    name(player));

            // Writing 3 matches the check in repairClaimedReward, so a fresh claim is not repaired
            // at the next login.
            CLAIMS.setProperty(
                    worldKey + ".rewardVersion",
                    "3");

            // The quest key is removed before the single save, so the file never holds both a
            // claim and a leftover stage for this player.
            removeQuestProperties(
                    player,
                    world);

            saveClaims();
        }

        // Dropped from the cache after the claim is saved. Later lookups find no quest, and
        // onInteract takes the claimant branch.
        STATES.remove(uuid(player));

        AdvancementHelper.grant(
                player,
                "toad_sage");

        String playerName =
                name(player);

        // Sent to every player on the server through broadcast, not only players in this world.
        broadcast(
                world,
                "§6§m--------------------------------------------------");

        broadcast(
                world,
                "§a§l          🐸 TOAD SAGE AWAKENING 🐸");

        broadcast(
                world,
                "§f"
                        + playerName
                        + " §ahas mastered the power of §2Nature Energy");

        broadcast(
                world,
                "§aand become the §6§lToad Sage§a!");

        broadcast(
                world,
                "§6§m--------------------------------------------------");
    }

    /**
     * Runs once per END tick while awakeningActive is set, and lasts 180 ticks. Messages or
     * effects fire at ticks 1, 60 and 120, plus particles every 10 and 20 ticks. At 180 it
     * completes the quest.
     */
    private void tickAwakening(
            EntityPlayer player,
            World world,
            QuestState state
    )
    {
        state.awakeningTicks++;

        // Called every tick to keep the player seated. It does nothing while the player already
        // rides the platform.
        beginMeditationPose(player);

        if(state.awakeningTicks == 1)
        {
            msg(
                    player,
                    "§2Nature Energy gathers around you...");

            playSound(
                    player,
                    "block.enchantment_table.use",
                    0.8f,
                    0.7f);
        }

        // Ticks that are multiples of 20 are also multiples of 10, so both particle bursts fire on
        // those ticks.
        if(state.awakeningTicks % 10 == 0)
        {
            spawnParticles(
                    world,
                    player,
                    "VILLAGER_HAPPY",
                    7,
                    0.8D,
                    0.7D,
                    0.8D,
                    0.02D);
        }

        if(state.awakeningTicks % 20 == 0)
        {
            spawnParticles(
                    world,
                    player,
                    "SPELL_MOB",
                    10,
                    0.65D,
                    0.9D,
                    0.65D,
                    0.01D);
        }

        if(state.awakeningTicks == 60)
        {
            msg(
                    player,
                    "§aYou can feel every living thing around the shrine...");

            playSound(
                    player,
                    "block.portal.trigger",
                    0.45f,
                    1.4f);
        }

        if(state.awakeningTicks == 120)
        {
            say(
                    player,
                    "§6Fukasaku",
                    "That's it... don't force it. Become one with it.");

            spawnParticles(
                    world,
                    player,
                    "TOTEM",
                    18,
                    0.9D,
                    1.0D,
                    0.9D,
                    0.05D);
        }

        // Uses >= so a count past 180 still completes. The flags are cleared before finish, so a
        // failed reward does not replay the animation on its own.
        if(state.awakeningTicks >= 180)
        {
            state.awakeningActive = false;
            state.awakeningTicks = 0;

            endMeditationPose(player);

            spawnParticles(
                    world,
                    player,
                    "TOTEM",
                    45,
                    1.2D,
                    1.2D,
                    1.2D,
                    0.12D);

            spawnParticles(
                    world,
                    player,
                    "VILLAGER_HAPPY",
                    35,
                    1.4D,
                    1.0D,
                    1.4D,
                    0.08D);

            playSound(
                    player,
                    "entity.player.levelup",
                    1.0f,
                    0.8f);

            say(
                    player,
                    "§6Fukasaku",
                    "Open your eyes. Your training is complete... you are a Toad Sage.");

            finish(player);
        }
    }

    /**
     * Finds the particle constant by name. An unknown name makes Enum.valueOf throw, which is
     * caught and printed. No exception reaches the tick handler.
     */
    private static void spawnParticles(
            World world,
            EntityPlayer player,
            String particleName,
            int count,
            double spreadX,
            double spreadY,
            double spreadZ,
            double speed
    )
    {
        try
        {
            Class<?> particleTypes =
                    Class.forName(
                            "net.minecraft.util.EnumParticleTypes");

            Object particle =
                    Enum.valueOf(
                            (Class<Enum>)particleTypes,
                            particleName);

            double x =
                    coord(
                            player,
                            "posX",
                            "field_70165_t");

            // Particles are centred 0.8 above the player's position read from posY.
            double y =
                    coord(
                            player,
                            "posY",
                            "field_70163_u")
                            + 0.8D;

            double z =
                    coord(
                            player,
                            "posZ",
                            "field_70161_v");

            // Calls the first public method on the world's class with this ten-parameter shape:
            // particle, x, y, z, count, three spreads, speed and an int array. If no method
            // matches, the loop ends without any effect or log line.
            for(Method method : world.getClass().getMethods())
            {
                Class<?>[] types =
                        method.getParameterTypes();

                if(types.length == 10
                        && types[0].getName()
                        .equals("net.minecraft.util.EnumParticleTypes")
                        && types[1] == double.class
                        && types[2] == double.class
                        && types[3] == double.class
                        && types[4] == int.class
                        && types[5] == double.class
                        && types[6] == double.class
                        && types[7] == double.class
                        && types[8] == double.class
                        && types[9].isArray())
                {
                    method.setAccessible(true);

                    method.invoke(
                            world,
                            particle,
                            x,
                            y,
                            z,
                            count,
                            spreadX,
                            spreadY,
                            spreadZ,
                            speed,
                            new int[0]);

                    return;
                }
            }
        }
        catch(Throwable e)
        {
            System.out.println(
                    "[ToadSageQuest] Awakening particle failed: "
                            + e);
        }
    }

    /**
     * Looks up the sound in the Forge SOUND_EVENTS registry under the minecraft namespace. A
     * missing sound returns quietly, and reflection failures are printed.
     */
    private static void playSound(
            EntityPlayer player,
            String soundName,
            float volume,
            float pitch
    )
    {
        try
        {
            World world =
                    getWorld(player);

            if(world == null)
            {
                return;
            }

            Class<?> registry =
                    Class.forName(
                            "net.minecraftforge.fml.common.registry.ForgeRegistries");

            Object sounds =
                    registry.getField(
                            "SOUND_EVENTS")
                            .get(null);

            Method getValue =
                    findMethod(
                            sounds.getClass(),
                            new String[]{"getValue"},
                            ResourceLocation.class);

            Object sound =
                    getValue.invoke(
                            sounds,
                            new ResourceLocation(
                                    "minecraft",
                                    soundName));

            if(sound == null)
            {
                return;
            }

            Class<?> soundEventClass =
                    Class.forName(
                            "net.minecraft.util.SoundEvent");

            Class<?> categoryClass =
                    Class.forName(
                            "net.minecraft.util.SoundCategory");

            Object playerCategory =
                    Enum.valueOf(
                            (Class<Enum>)categoryClass,
                            "PLAYERS");

            double x =
                    coord(
                            player,
                            "posX",
                            "field_70165_t");

            double y =
                    coord(
                            player,
                            "posY",
                            "field_70163_u");

            double z =
                    coord(
                            player,
                            "posZ",
                            "field_70161_v");

            for(Method method : world.getClass().getMethods())
            {
                Class<?>[] types =
                        method.getParameterTypes();

                // Picks the first public method with nine parameters whose fifth and sixth are
                // SoundEvent and SoundCategory. It calls it with a null first argument, the
                // coordinates, the sound, PLAYERS, volume, pitch and false.
                if(types.length == 9
                        && types[4].getName()
                        .equals("net.minecraft.util.SoundEvent")
                        && types[5].getName()
                        .equals("net.minecraft.util.SoundCategory"))
                {
                    method.setAccessible(true);

                    method.invoke(
                            world,
                            null,
                            x,
                            y,
                            z,
                            sound,
                            playerCategory,
                            volume,
                            pitch,
                            Boolean.FALSE);

                    return;
                }
            }

            // Runs only when no world method matched. It uses the first player method taking a
            // SoundEvent and two floats.
            for(Method method : player.getClass().getMethods())
            {
                Class<?>[] types =
                        method.getParameterTypes();

                if(types.length == 3
                        && types[0].getName()
                        .equals("net.minecraft.util.SoundEvent")
                        && types[1] == float.class
                        && types[2] == float.class)
                {
                    method.invoke(
                            player,
                            sound,
                            volume,
                            pitch);

                    return;
                }
            }
        }
        catch(Throwable e)
        {
            System.out.println(
                    "[ToadSageQuest] Awakening sound failed: "
                            + e);
        }
    }

    /**
     * Returns chat lines describing the world's claim or the caller's next objective. Any
     * throwable while building them yields one error line instead.
     */
    public static String[] statusLines(
            EntityPlayer player
    )
    {
        try
        {
            ensureLoaded();

            World world =
                    getWorld(player);

            String worldKey =
                    worldKey(world);

            String claimant =
                    CLAIMS.getProperty(worldKey);

            List<String> lines =
                    new ArrayList<>();

            lines.add("§6§m----------------------------------------");
            lines.add("§a§l🐸 TOAD SAGE STATUS");

            if(claimant != null && claimant.length() > 0)
            {
                String claimantName =
                        CLAIMS.getProperty(
                                worldKey + ".claimantName",
                                "Unknown Shinobi");

                lines.add("§fCurrent Toad Sage: §6"
                        + claimantName);

                // The player's position is floored to block coordinates for the search. Only
                // indices 0 and 2 of the result are shown, as X and Z.
                int[] shrine =
                        ShrineWorldGenerator.findNearestShrine(
                                world,
                                (int)Math.floor(
                                        coord(
                                                player,
                                                "posX",
                                                "field_70165_t")),
                                (int)Math.floor(
                                        coord(
                                                player,
                                                "posZ",
                                                "field_70161_v")));

                if(shrine != null)
                {
                    lines.add("§fNearest shrine: §aX "
                            + shrine[0]
                            + " §7/ §aZ "
                            + shrine[2]);
                }

                if(claimant.equals(uuid(player)))
                {
                    lines.add("§aThe shrine recognizes you as its chosen Sage.");
                }
            }
            else
            {
                // Passing true loads a stored stage into the cache. When no stage is stored, the
                // XP requirement or the first objective is shown instead.
                QuestState state =
                        stateFor(
                                player,
                                world,
                                true);

                if(state == null)
                {
                    int requiredNinjaXp =
                            SageTrainingConfig.requiredNinjaXp();

                    // Flooring before the comparison differs from handleFukasaku's check on the
                    // raw double. With 500 required, 499.9 XP reads as 499 in both places.
                    int ninjaXp =
                            (int)Math.floor(
                                    OwnerMode.getNinjaXp(
                                            player));

                    if(ninjaXp < requiredNinjaXp)
                    {
                        lines.add("§fRequirement: §7Reach §e"
                                + requiredNinjaXp
                                + " Ninja XP §7("
                                + "§f"
                                + ninjaXp
                                + "§7/§e"
                                + requiredNinjaXp
                                + "§7).");
                    }
                    else
                    {
                        lines.add("§fObjective: §7Find a Toad Sage Shrine and speak with Fukasaku.");
                    }
                }
                else if(state.stage == 0)
                {
                    lines.add("§fObjective: §7Speak with Fukasaku again to accept his training.");
                }
                else if(state.stage == 1)
                {
                    lines.add("§fObjective: §7Bring §f1x White Zetsu Flesh §7to Fukasaku.");
                }
                else if(state.stage == 2)
                {
                    lines.add("§fObjective: §7Complete 60 seconds of Nature Energy meditation.");
                }
                else if(state.stage == 3)
                {
                    lines.add("§fObjective: §7Personally defeat any boss-classed entity.");
                }
                else if(state.stage == 4)
                {
                    lines.add("§fObjective: §7Return to Fukasaku for your final judgement.");
                }
            }

            lines.add("§7/toadsage help §f— show command help");
            lines.add("§6§m----------------------------------------");

            return lines.toArray(new String[0]);
        }
        catch(Throwable e)
        {
            return new String[]{
                    "§cCould not read Toad Sage quest status."
            };
        }
    }

    /**
     * Creates and configures both reward stacks before adding either. It returns true only when
     * both were added, and otherwise tries to leave the inventory as it was.
     */
    private boolean giveCompleteToadSageReward(
            EntityPlayer player
    )
    {
        try
        {
            Item senjutsu =
                    getAhznbItem(
                            "net.narutomod.item.ItemSenjutsu",
                            "senjutsu");

            Item contract =
                    getAhznbItem(
                            "net.narutomod.item.ItemSummoningContract",
                            "summoning_contract");

            // If either item cannot be resolved, nothing is created or added and finish reports
            // the failure.
            if(senjutsu == null || contract == null)
            {
                return false;
            }

            ItemStack sage =
                    new ItemStack(
                            senjutsu);

            configureToadSenjutsu(
                    sage,
                    senjutsu,
                    player);

            ItemStack contractStack =
                    new ItemStack(
                            contract);

            configureToadContract(
                    contractStack,
                    contract,
                    player);

            // The contract is not added when adding the sage item fails.
            if(!addToInventory(
                    player,
                    sage))
            {
                return false;
            }

            if(addToInventory(
                    player,
                    contractStack))
            {
                return true;
            }

            // When the contract does not fit, the sage item just added is taken back, so that a
            // later try hands out no second one.
            Object inventory =
                    findFieldValue(
                            player,
                            "inventory",
                            "field_71071_by");

            // Asks the inventory to remove at most one senjutsu item whose tag matches the new
            // stack, passing -1 as the metadata argument.
            findMethod(
                    inventory.getClass(),
                    new String[]{"clearMatchingItems", "func_174925_a"},
                    Item.class,
                    int.class,
                    int.class,
                    NBTTagCompound.class)
                    .invoke(
                            inventory,
                            senjutsu,
                            -1,
                            1,
                            sage.getTagCompound());

            return false;
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Claimants without rewardVersion "3" get their reward items reconfigured, or recreated if
     * absent. The version is then set to 3, unless a recreated item does not fit.
     */
    private void repairClaimedReward(
            EntityPlayer player,
            String worldKey
    )
    {
        try
        {
            ensureLoaded();

            // The default "0" makes a missing version count as outdated, so claims saved without
            // it get repaired.
            if("3".equals(
                    CLAIMS.getProperty(
                            worldKey
                                    + ".rewardVersion",
                            "0")))
            {
                return;
            }

            Item senjutsu =
                    getAhznbItem(
                            "net.narutomod.item.ItemSenjutsu",
                            "senjutsu");

            Item contract =
                    getAhznbItem(
                            "net.narutomod.item.ItemSummoningContract",
                            "summoning_contract");

            if(senjutsu == null || contract == null)
            {
                return;
            }

            ItemStack sage =
                    getMatchingStack(
                            player,
                            senjutsu);

            // An existing item is changed in place through the configure helper, and no new one is
            // given.
            if(sage != null)
            {
                configureToadSenjutsu(
                        sage,
                        senjutsu,
                        player);
            }
            else
            {
                ItemStack newSage =
                        new ItemStack(
                                senjutsu);

                configureToadSenjutsu(
                        newSage,
                        senjutsu,
                        player);

                // Without room the version stays, so the next login tries again.
                if(!addToInventory(
                        player,
                        newSage))
                {
                    return;
                }
            }

            ItemStack contractStack =
                    getMatchingStack(
                            player,
                            contract);

            if(contractStack != null)
            {
                configureToadContract(
                        contractStack,
                        contract,
                        player);
            }
            else
            {
                ItemStack newContract =
                        new ItemStack(
                                contract);

                configureToadContract(
                        newContract,
                        contract,
                        player);

                // As with the sage item, a contract that does not fit stops here without updating
                // the version, so the next login tries again.
                if(!addToInventory(
                        player,
                        newContract))
                {
                    return;
                }
            }

            // Reached only when both items were reconfigured or added, so the version marks a
            // completed repair.
            CLAIMS.setProperty(
                    worldKey
                            + ".rewardVersion",
                    "3");

            saveClaims();

            msg(
                    player,
                    "§a[Toad Sage] §fYour Sage Mode and Toad Summoning Contract have been restored.");
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }

    /* ================= DATA ================= */

    private static QuestState stateFor(
            EntityPlayer player,
            World world,
            boolean createIfMissing
    )
    {
        // Checks the cache before the file, so a cached state takes precedence over whatever the
        // file holds.
        String uuid =
                uuid(player);

        QuestState state =
                STATES.get(uuid);

        if(state != null)
        {
            return state;
        }

        ensureLoaded();

        String stored =
                CLAIMS.getProperty(
                        questKey(
                                player,
                                world));

        // No stored stage means no quest. The caller decides whether that means a first meeting or
        // nothing to do.
        if(stored == null)
        {
            return null;
        }

        try
        {
            state = new QuestState();
            // A stored value that is not a number makes parseInt throw. null is then returned and
            // nothing is cached, so the player acts as if they had no quest.
            state.stage =
                    Integer.parseInt(
                            stored);

            STATES.put(
                    uuid,
                    state);

            return state;
        }
        catch(Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Rewrites the whole claims file on every stage change, which includes each meditation
     * completion and boss kill.
     */
    private static void saveQuestStage(
            EntityPlayer player,
            World world,
            int stage
    )
    {
        ensureLoaded();

        CLAIMS.setProperty(
                questKey(
                        player,
                        world),
                String.valueOf(stage));

        saveClaims();
    }

    private static void clearQuest(
            EntityPlayer player,
            World world
    )
    {
        // Drops both the cached and the stored stage, so the next interaction treats the player as
        // never having started.
        STATES.remove(uuid(player));
        removeQuestProperties(
                player,
                world);
        saveClaims();
    }

    /**
     * Does not save. Callers either call saveClaims themselves or save later in the same step, as
     * finish does.
     */
    private static void removeQuestProperties(
            EntityPlayer player,
            World world
    )
    {
        CLAIMS.remove(
                questKey(
                        player,
                        world));
    }

    private static String questKey(
            EntityPlayer player,
            World world
    )
    {
        // Combines world and player, for example world:Alpha:seed:42.quest.<uuid>.stage. The same
        // player has a separate stage in each world key.
        return worldKey(world)
                + ".quest."
                + uuid(player)
                + ".stage";
    }

    /* ================= COMPATIBILITY ================= */

    private static void beginMeditationPose(
            EntityPlayer player
    )
    {
        // Returns when the player already rides the platform, so the calls made every tick do not
        // spawn more platforms.
        if(player == null ||
           isMeditating(player))
        {
            return;
        }

        try
        {
            Class<?> living =
                    Class.forName(
                            "net.minecraft.entity.EntityLivingBase");

            Class<?> platformClass =
                    Class.forName(
                            "net.narutomod.item.ItemSenjutsu$EntitySitPlatform");

            // The platform is built with the player as its constructor argument. isMeditating then
            // detects it by the class name of what the player rides.
            Object platform =
                    platformClass
                            .getConstructor(
                                    living)
                            .newInstance(
                                    player);

            World world =
                    getWorld(player);

            // A missing world, or a platform that is not an Entity, spawns nothing. Failures here
            // are swallowed and onTick keeps retrying.
            if(world == null ||
               !(platform instanceof Entity))
            {
                return;
            }

            Method spawn =
                    findMethod(
                            world.getClass(),
                            new String[]{"spawnEntity", "func_72838_d"},
                            Entity.class);

            spawn.invoke(
                    world,
                    platform);
        }
        catch(Throwable ignored)
        {
        }
    }

    private static boolean isMeditating(
            EntityPlayer player
    )
    {
        try
        {
            Object riding =
                    invokeAny(
                            player,
                            new String[]{"getRidingEntity", "func_184187_bx"});

            // Matches by substring of the ridden entity's class name. Riding anything else, or
            // nothing, counts as not meditating.
            return riding != null &&
                    riding.getClass()
                            .getName()
                            .contains(
                                    "ItemSenjutsu$EntitySitPlatform");
        }
        catch(Throwable ignored)
        {
            return false;
        }
    }

    private static void endMeditationPose(
            EntityPlayer player
    )
    {
        try
        {
            // Dismounts whatever the player rides. The ridden entity is not checked to be the sit
            // platform.
            Method method =
                    findMethod(
                            player.getClass(),
                            new String[]{"dismountRidingEntity", "func_184210_p"});

            method.invoke(player);
        }
        catch(Throwable ignored)
        {
        }
    }

    private static boolean isShrineTeacher(
            Entity entity
    )
    {
        try
        {
            // Only the name getEntityData is tried, with no second name. If that lookup fails, no
            // entity counts as a teacher.
            Method getEntityData =
                    findMethod(
                            entity.getClass(),
                            new String[]{"getEntityData"});

            Object tag =
                    getEntityData.invoke(entity);

            if(tag == null)
            {
                return false;
            }

            Method getBoolean =
                    findMethod(
                            tag.getClass(),
                            new String[]{"getBoolean", "func_74767_n"},
                            String.class);

            Object value =
                    getBoolean.invoke(
                            tag,
                            "ToadSageShrineNPC");

            return value instanceof Boolean
                    && ((Boolean)value)
                    .booleanValue();
        }
        catch(Throwable ignored)
        {
            return false;
        }
    }

    /**
     * First reads the public static block field on the named class. If that is missing or is not
     * an Item, it falls back to the registry entry under the narutomod namespace.
     */
    private static Item getAhznbItem(
            String className,
            String fallbackPath
    )
    {
        try
        {
            Class<?> itemClass =
                    Class.forName(className);

            Object value =
                    itemClass
                            .getField("block")
                            .get(null);

            if(value instanceof Item)
            {
                return (Item)value;
            }
        }
        catch(Throwable ignored)
        {
        }

        return ForgeRegistries.ITEMS.getValue(
                new ResourceLocation(
                        "narutomod",
                        fallbackPath));
    }

    /**
     * Makes changes in order: owner, sage type TOAD, enabling SAGEMODE, then selecting it as
     * current. Exceptions propagate, so the callers' catch blocks decide what a failure means.
     */
    private static void configureToadSenjutsu(
            ItemStack stack,
            Item senjutsu,
            EntityPlayer player
    ) throws Exception
    {
        setJutsuOwner(
                stack,
                senjutsu,
                player);

        Class<?> sageTypeClass =
                Class.forName(
                        "net.narutomod.item.ItemSenjutsu$Type");

        Object toad =
                Enum.valueOf(
                        (Class<Enum>)sageTypeClass,
                        "TOAD");

        // Uses getMethod on the item's runtime class, so only public methods with exactly these
        // parameter types are found.
        senjutsu.getClass()
                .getMethod(
                        "setSageType",
                        ItemStack.class,
                        sageTypeClass)
                .invoke(
                        senjutsu,
                        stack,
                        toad);

        Object sageMode =
                Class.forName(
                        "net.narutomod.item.ItemSenjutsu")
                        .getField("SAGEMODE")
                        .get(null);

        Class<?> jutsuEnumClass =
                Class.forName(
                        "net.narutomod.item.ItemJutsu$JutsuEnum");

        senjutsu.getClass()
                .getMethod(
                        "enableJutsu",
                        ItemStack.class,
                        jutsuEnumClass,
                        boolean.class)
                .invoke(
                        senjutsu,
                        stack,
                        sageMode,
                        true);

        senjutsu.getClass()
                .getMethod(
                        "setCurrentJutsu",
                        ItemStack.class,
                        jutsuEnumClass)
                .invoke(
                        senjutsu,
                        stack,
                        sageMode);
    }

    /**
     * Same order as for the senjutsu item, without a type step: owner first, then enabling
     * SUMMONTOAD and selecting it.
     */
    private static void configureToadContract(
            ItemStack stack,
            Item contract,
            EntityPlayer player
    ) throws Exception
    {
        setJutsuOwner(
                stack,
                contract,
                player);

        Object summonToad =
                Class.forName(
                        "net.narutomod.item.ItemSummoningContract")
                        .getField("SUMMONTOAD")
                        .get(null);

        Class<?> jutsuEnumClass =
                Class.forName(
                        "net.narutomod.item.ItemJutsu$JutsuEnum");

        contract.getClass()
                .getMethod(
                        "enableJutsu",
                        ItemStack.class,
                        jutsuEnumClass,
                        boolean.class)
                .invoke(
                        contract,
                        stack,
                        summonToad,
                        true);

        contract.getClass()
                .getMethod(
                        "setCurrentJutsu",
                        ItemStack.class,
                        jutsuEnumClass)
                .invoke(
                        contract,
                        stack,
                        summonToad);
    }

    private static void setJutsuOwner(
            ItemStack stack,
            Item item,
            EntityPlayer player
    ) throws Exception
    {
        Class<?> living =
                Class.forName(
                        "net.minecraft.entity.EntityLivingBase");

        item.getClass()
                .getMethod(
                        "setOwner",
                        ItemStack.class,
                        living)
                .invoke(
                        item,
                        stack,
                        player);
    }

    /**
     * Delegates to the external helper. Its result is kept only if it is an ItemStack, and any
     * failure returns null, which callers treat as not found.
     */
    private static ItemStack getMatchingStack(
            EntityPlayer player,
            Item item
    )
    {
        try
        {
            Class<?> utils =
                    Class.forName(
                            "net.narutomod.procedure.ProcedureUtils");

            Method method =
                    utils.getMethod(
                            "getMatchingItemStack",
                            EntityPlayer.class,
                            Item.class);

            Object stack =
                    method.invoke(
                            null,
                            player,
                            item);

            return stack instanceof ItemStack
                    ? (ItemStack)stack
                    : null;
        }
        catch(Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Reads the inventory field and calls the add method on it. A non-Boolean result counts as
     * success, and only an explicit false means the stack did not fit.
     */
    private static boolean addToInventory(
            EntityPlayer player,
            ItemStack stack
    ) throws Exception
    {
        Object inventory =
                findFieldValue(
                        player,
                        "inventory",
                        "field_71071_by");

        Method method =
                findMethod(
                        inventory.getClass(),
                        new String[]{"addItemStackToInventory", "func_70441_a"},
                        ItemStack.class);

        Object result =
                method.invoke(
                        inventory,
                        stack);

        return !(result instanceof Boolean)
                || ((Boolean)result)
                .booleanValue();
    }

    /**
     * Returns the responsible player, or null when there is no source or no player behind it. A
     * reflection failure also returns null.
     */
    private static EntityPlayer findPlayerKiller(
            LivingDeathEvent event
    )
    {
        try
        {
            DamageSource source =
                    event.getSource();

            if(source == null)
            {
                return null;
            }

            Method method =
                    findMethod(
                            source.getClass(),
                            new String[]{"getTrueSource", "func_76346_g"});

            Object killer =
                    method.invoke(source);

            return killer instanceof EntityPlayer
                    ? (EntityPlayer)killer
                    : null;
        }
        catch(Throwable ignored)
        {
            return null;
        }
    }

    private static String entityName(
            Entity entity
    )
    {
        try
        {
            Object name =
                    invokeAny(
                            entity,
                            new String[]{"getName", "func_70005_c_"});

            if(name != null)
            {
                return String.valueOf(name);
            }
        }
        catch(Throwable ignored)
        {
        }

        // Used when getName cannot be called. The leading Entity is stripped, so EntityWither
        // becomes Wither.
        String simple =
                entity.getClass()
                        .getSimpleName();

        return simple.startsWith("Entity")
                ? simple.substring(6)
                : simple;
    }

    /**
     * Formats dialogue as sender, reset, grey colon and white quoted text. For example say(p,
     * "§6Fukasaku", "Hi") sends §6Fukasaku§r§7: §f"Hi".
     */
    private static void say(
            EntityPlayer player,
            String sender,
            String message
    )
    {
        msg(
                player,
                sender
                        + "§r§7: §f\""
                        + message
                        + "\"");
    }

    /**
     * Gets the server from the world and messages every player in its list. On a world without a
     * server it returns quietly.
     */
    private static void broadcast(
            World world,
            String message
    )
    {
        try
        {
            Object server =
                    invokeAny(
                            world,
                            new String[]{"getMinecraftServer", "func_73046_m"});

            if(server == null)
            {
                return;
            }

            Object list =
                    invokeAny(
                            server,
                            new String[]{"getPlayerList", "func_184103_al"});

            Object players =
                    invokeAny(
                            list,
                            new String[]{"getPlayers", "func_181057_v"});

            if(players instanceof Iterable)
            {
                for(Object object : (Iterable<?>)players)
                {
                    if(object instanceof EntityPlayer)
                    {
                        msg(
                                (EntityPlayer)object,
                                message);
                    }
                }
            }
        }
        catch(Throwable ignored)
        {
        }
    }

    /**
     * Sends one chat component built from the string. Every failure is swallowed, so a missing
     * method silences all quest output without an error.
     */
    private static void msg(
            EntityPlayer player,
            String message
    )
    {
        try
        {
            Class<?> textClass =
                    Class.forName(
                            "net.minecraft.util.text.TextComponentString");

            Object text =
                    textClass
                            .getConstructor(String.class)
                            .newInstance(message);

            Class<?> iface =
                    Class.forName(
                            "net.minecraft.util.text.ITextComponent");

            Method send =
                    findMethod(
                            player.getClass(),
                            new String[]{"sendMessage", "func_145747_a"},
                            iface);

            send.invoke(
                    player,
                    text);
        }
        catch(Throwable ignored)
        {
        }
    }

    /**
     * Falls back to the player name when getUniqueID cannot be called, so claim and quest keys
     * then use the name instead.
     */
    private static String uuid(
            EntityPlayer player
    )
    {
        try
        {
            return String.valueOf(
                    invokeAny(
                            player,
                            new String[]{"getUniqueID", "func_110124_au"}));
        }
        catch(Throwable ignored)
        {
            return name(player);
        }
    }

    private static String name(
            EntityPlayer player
    )
    {
        try
        {
            return String.valueOf(
                    invokeAny(
                            player,
                            new String[]{"getName", "func_70005_c_"}));
        }
        catch(Throwable ignored)
        {
            return "Unknown Shinobi";
        }
    }

    /**
     * Returns null if the world field cannot be read. Callers then see isClient false and worldKey
     * world:default.
     */
    private static World getWorld(
            EntityPlayer player
    )
    {
        try
        {
            Object world =
                    findFieldValue(
                            player,
                            "world",
                            "field_70170_p");

            return world instanceof World
                    ? (World)world
                    : null;
        }
        catch(Throwable ignored)
        {
            return null;
        }
    }

    /**
     * Both a null world and an unreadable isRemote field return false, so such cases run the
     * server-side logic.
     */
    private static boolean isClient(
            World world
    )
    {
        if(world == null)
        {
            return false;
        }

        try
        {
            Field field =
                    findField(
                            world.getClass(),
                            "isRemote",
                            "field_72995_K");

            return field.getBoolean(
                    world);
        }
        catch(Throwable ignored)
        {
            return false;
        }
    }

    /**
     * Returns 0.0 when none of the named fields can be read, instead of throwing.
     */
    private static double coord(
            Object object,
            String... names
    )
    {
        try
        {
            return findField(
                    object.getClass(),
                    names)
                    .getDouble(object);
        }
        catch(Throwable ignored)
        {
            return 0.0D;
        }
    }

    /**
     * Combines world name and seed, for example world:Alpha:seed:42. A failed lookup leaves
     * default or unknown in that slot, and a null world gives world:default.
     */
    private static String worldKey(
            World world
    )
    {
        if(world == null)
        {
            return "world:default";
        }

        String name = "default";
        String seed = "unknown";

        try
        {
            Object info =
                    invokeAny(
                            world,
                            new String[]{"getWorldInfo", "func_72912_H"});

            if(info != null)
            {
                name =
                        String.valueOf(
                                invokeAny(
                                        info,
                                        new String[]{"getWorldName", "func_76065_j"}));
            }
        }
        catch(Throwable ignored)
        {
        }

        try
        {
            seed =
                    String.valueOf(
                            invokeAny(
                                    world,
                                    new String[]{"getSeed", "func_72905_C"}));
        }
        catch(Throwable ignored)
        {
        }

        return "world:"
                + name
                + ":seed:"
                + seed;
    }

    /**
     * Synchronized so that concurrent first calls load the file only once. A missing file or an
     * IOException leaves CLAIMS empty.
     */
    private static synchronized void ensureLoaded()
    {
        if(loaded)
        {
            return;
        }

        loaded = true;

        if(!CLAIM_FILE.isFile())
        {
            return;
        }

        try
        {
            FileInputStream in =
                    new FileInputStream(
                            CLAIM_FILE);

            CLAIMS.load(in);
            in.close();
        }
        catch(IOException ignored)
        {
        }
    }

    /**
     * Overwrites the whole file with the current CLAIMS. A write failure is printed, and the
     * in-memory data stays as it is.
     */
    private static synchronized void saveClaims()
    {
        try
        {
            FileOutputStream out =
                    new FileOutputStream(
                            CLAIM_FILE);

            CLAIMS.store(
                    out,
                    "AHZNB Toad Sage Quest - claimant and quest progress");

            out.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    private static Object findFieldValue(
            Object object,
            String... names
    ) throws Exception
    {
        Field field =
                findField(
                        object.getClass(),
                        names);

        return field.get(object);
    }

    /**
     * Walks up from the given class to Object. At each level it tries the names in order, so a
     * subclass field wins over a superclass field, and the first name wins at the same level.
     */
    private static Field findField(
            Class<?> type,
            String... names
    ) throws Exception
    {
        Class<?> current = type;

        while(current != null)
        {
            for(String name : names)
            {
                try
                {
                    Field field =
                            current.getDeclaredField(name);

                    field.setAccessible(true);

                    return field;
                }
                catch(NoSuchFieldException ignored)
                {
                }
            }

            current =
                    current.getSuperclass();
        }

        // The exception message lists every name tried.
        throw new NoSuchFieldException(
                Arrays.toString(names));
    }

    /**
     * Same search order as findField. getDeclaredMethod needs exact parameter types, so a subtype
     * argument type does not match.
     */
    private static Method findMethod(
            Class<?> type,
            String[] names,
            Class<?>... params
    ) throws Exception
    {
        Class<?> current = type;

        while(current != null)
        {
            for(String name : names)
            {
                try
                {
                    Method method =
                            current.getDeclaredMethod(
                                    name,
                                    params);

                    method.setAccessible(true);

                    return method;
                }
                catch(NoSuchMethodException ignored)
                {
                }
            }

            current =
                    current.getSuperclass();
        }

        throw new NoSuchMethodException(
                Arrays.toString(names));
    }

    /**
     * Finds and calls a zero-argument method, trying each name up the class chain. Lookup or call
     * failures propagate to the caller.
     */
    private static Object invokeAny(
            Object object,
            String[] names
    ) throws Exception
    {
        Method method =
                findMethod(
                        object.getClass(),
                        names);

        return method.invoke(
                object);
    }
}
