// Stand-in for the Paper/Folia server API, not the server: it loads the plug-in from plugin.yml,
// holds the worlds, entities and commands, and advances server ticks when told to.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class Server {

    private final File root;
    private final Consumer<String> out;
    private final PluginManager pluginManager = new PluginManager();
    private final AsyncScheduler asyncScheduler = new AsyncScheduler();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private JavaPlugin plugin;

    private final CommandSender console = new CommandSender() {
        @Override public boolean hasPermission(String name) { return true; }
        @Override public void sendMessage(String message) { print(message); }
        @Override public String getName() { return "CONSOLE"; }
    };

    /** root holds the plugins/ folder; out receives every line the server prints. */
    public Server(File root, Consumer<String> out) {
        this.root = root;
        this.out = out;
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public AsyncScheduler getAsyncScheduler() { return asyncScheduler; }
    public CommandSender getConsoleSender() { return console; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    public Collection<Player> getOnlinePlayers() {
        return entities.stream().filter(e -> e instanceof Player && e.isValid()).map(e -> (Player) e).toList();
    }

    /** Host side: the world of that name, made on first use. */
    public World getWorld(String name) { return worlds.computeIfAbsent(name, n -> new World(this, n)); }

    /** Host side: every entity that has joined a world; removed ones drop out on the next tick. */
    public List<Entity> getEntities() { return entities; }

    public Entity getEntity(UUID uuid) {
        return entities.stream().filter(e -> e.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public void print(String line) { out.accept(line); }

    /** Host side: moves the player there when its PlayerMoveEvent passes uncancelled. */
    public void movePlayer(Player player, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) player.teleport(to);
    }

    /** Host side: loads the main class that plugin.yml names, binds its commands and enables it. */
    public JavaPlugin enablePlugin() throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        description.getCommands().forEach((name, props) -> {
            PluginCommand command = new PluginCommand(name);
            commands.put(name, command);
            if (props != null && props.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> commands.put(alias.toString(), command));
            }
        });
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(new File(root, "plugins"), description.getName()),
                logger(description.getName()));
        plugin.onEnable();
        return plugin;
    }

    /** Host side: disables the plug-in and stops the async scheduler. */
    public void shutdown() {
        if (plugin != null) plugin.onDisable();
        asyncScheduler.shutdown();
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0].toLowerCase(), Arrays.copyOfRange(words, 1, words.length));
    }

    /** Host side: the completions for a partly typed command line; a trailing space starts a new argument. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.stripLeading().split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) return List.of();
        return command.tabComplete(sender, words[0].toLowerCase(), Arrays.copyOfRange(words, 1, words.length));
    }

    /** Host side: advances the server n ticks, running each live entity's tasks that fall due. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            entities.removeIf(e -> !e.isValid());
            for (Entity e : entities) if (e.isValid()) e.getScheduler().tick();
        }
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { print("[" + r.getLevel() + "] [" + name + "] " + r.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return logger;
    }
}
