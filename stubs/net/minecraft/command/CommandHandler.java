// Stand-in for Minecraft's command manager: commands by name, the permission check, then CommandEvent, then the command.
package net.minecraft.command;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;

public class CommandHandler implements ICommandManager {
    private final MinecraftServer server;
    private final Map<String, ICommand> commandMap = new LinkedHashMap<String, ICommand>();

    public CommandHandler(MinecraftServer server) {
        this.server = server;
    }

    /** A command of the same name is replaced. */
    public ICommand registerCommand(ICommand command) {
        // Aliases are not added here; Minecraft also maps each alias to the command.
        commandMap.put(command.getName(), command);
        return command;
    }

    @Override
    public Map<String, ICommand> getCommands() {
        return commandMap;
    }

    /** Returns 1 when the command ran (or an event handler took it over), 0 otherwise. */
    @Override
    public int executeCommand(ICommandSender sender, String rawCommand) {
        String[] words = rawCommand.trim().replaceFirst("^/", "").split(" ");
        ICommand command = commandMap.get(words[0]);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (command == null) {
            sender.sendMessage(new TextComponentString("\u00a7cUnknown command: /" + words[0]));
            return 0;
        }
        if (!command.checkPermission(server, sender)) {
            sender.sendMessage(new TextComponentString("\u00a7cYou do not have permission to use this command."));
            return 0;
        }
        if (MinecraftForge.EVENT_BUS.post(new CommandEvent(command, sender, args))) return 1;
        try {
            command.execute(server, sender, args);
            return 1;
        } catch (CommandException e) {
            sender.sendMessage(new TextComponentString("\u00a7c" + e.getMessage()));
            return 0;
        }
    }

    /** The completions of the command's last argument; the line must hold the command and a space. */
    @Override
    public List<String> getTabCompletions(ICommandSender sender, String input, BlockPos pos) {
        String[] words = input.replaceFirst("^/", "").split(" ", -1);
        ICommand command = commandMap.get(words[0]);
        // A line without a space completes nothing here; Minecraft completes command names.
        if (command == null || words.length < 2) return Collections.emptyList();
        return command.getTabCompletions(server, sender, Arrays.copyOfRange(words, 1, words.length), pos);
    }
}
