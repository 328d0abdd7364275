/*
 * Stand-in for a Minecraft server, the host program that loads the plugins (not rebuilt here): it
 * loads the plugin jars named on its command line, takes console words one a line, routes commands
 * and events to the plugins, runs their tasks as ticks pass, and prints what everyone receives.
 * Permissions: an op has every node, another player none, the console all.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server, PluginManager, BukkitScheduler {
    static final String USAGE = "Console words: join NAME | op NAME | as NAME /cmd args | /cmd args | die NAME"
            + " | swap NAME | tick N | stop";

    private final File root;
    private final PrintStream out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Set<String> enabled = new HashSet<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int lastTaskId;
    private long currentTick;

    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println("[to console] " + message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** A server whose plugins keep their data under root/plugins/<name>/ and that prints to out. */
    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
        Logger logger = Bukkit.getLogger();
        logger.setUseParentHandlers(false);
        for (Handler handler : logger.getHandlers()) {
            logger.removeHandler(handler);
        }
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + record.getMessage());
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
    }

    /** java -jar stubs.jar [--placeholderapi] PLUGIN.jar...; then console words on standard input. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File("."), new PrintStream(System.out, true, StandardCharsets.UTF_8));
        server.start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.handle(line)) {
            // each line is handled in the condition
        }
        server.stop();
    }

    /** Loads each jar named, with --placeholderapi marking PlaceholderAPI present, then enables them. */
    public void start(String... args) throws IOException {
        for (String arg : args) {
            if (arg.equals("--placeholderapi")) {
                enabled.add("PlaceholderAPI");
            } else {
                load(new File(arg));
            }
        }
        for (JavaPlugin plugin : plugins) {
            PluginDescriptionFile description = plugin.getDescription();
            Bukkit.getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
            try {
                // A plugin counts as enabled here only once its onEnable returns, while Bukkit
                // marks a plugin enabled before it calls onEnable.
                plugin.onEnable();
                enabled.add(description.getName());
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        }
    }

    private void load(File jar) throws IOException {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) {
            throw new IOException(jar + " holds no plugin.yml");
        }
        PluginDescriptionFile description;
        try (Reader reader = new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8)) {
            description = new PluginDescriptionFile(YamlConfiguration.loadConfiguration(reader));
        }
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("cannot create " + description.getMain(), e);
        }
        plugin.init(this, description, new File(root, "plugins" + File.separator + description.getName()), loader);
        // Names and aliases are stored as plugin.yml spells them, so one with capitals is never
        // found by the lowercased lookup in dispatchCommand; Bukkit lowercases labels and also
        // registers each command under a plugin-prefixed name.
        description.getCommands().forEach((name, aliases) -> {
            commands.put(name, plugin.getCommand(name));
            aliases.forEach(alias -> commands.put(alias, plugin.getCommand(name)));
        });
        plugins.add(plugin);
    }

    /** Carries out one console word; false once the server is to stop. */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+", 3);
        String word = words[0];
        StandInPlayer player = words.length > 1 ? players.get(words[1].toLowerCase(Locale.ROOT)) : null;
        if (word.equals("stop")) {
            return false;
        } else if (word.isEmpty()) {
            return true;
        } else if (word.startsWith("/")) {
            dispatchCommand(console, line.trim());
        } else if (word.equals("join") && words.length == 2) {
            players.put(words[1].toLowerCase(Locale.ROOT), new StandInPlayer(words[1]));
            out.println(words[1] + " joined the game");
        } else if (word.equals("tick") && words.length == 2 && words[1].matches("\\d+")) {
            tick(Long.parseLong(words[1]));
        } else if (!List.of("op", "as", "die", "swap").contains(word) || words.length < 2 || word.equals("as") && words.length < 3) {
            out.println(USAGE);
        } else if (player == null) {
            out.println(words[1] + " is not online");
        } else if (word.equals("op")) {
            player.op = true;
            out.println(player.getName() + " is now an op");
        } else if (word.equals("as")) {
            dispatchCommand(player, words[2]);
        } else if (word.equals("die")) {
            out.println(player.getName() + " died");
            callEvent(new PlayerDeathEvent(player));
        } else {
            PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player);
            callEvent(event);
            out.println(player.getName() + (event.isCancelled() ? "'s swap was cancelled" : "'s hands swapped"));
        }
        return true;
    }

    /** Disables the plugins. */
    public void stop() {
        // Listeners and tasks stay registered after onDisable here, while Bukkit cancels a
        // disabled plugin's tasks and unregisters its listeners.
        for (JavaPlugin plugin : plugins) {
            try {
                plugin.onDisable();
            } catch (RuntimeException e) {
                e.printStackTrace(out);
            }
        }
        enabled.clear();
    }

    private void callEvent(Object event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            // Only public handler methods are found here, and they run in no set order, while
            // Bukkit also calls non-public handlers and orders them by priority.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        e.getCause().printStackTrace(out);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace(out);
                    }
                }
            }
        }
    }

    /** Lets n ticks pass, running each task that is due. */
    private void tick(long n) {
        // Time passes here only through this method, while a real server advances about twenty
        // ticks a second on its own.
        for (long i = 0; i < n; i++) {
            currentTick++;
            for (Map.Entry<Integer, Task> entry : new ArrayList<>(tasks.entrySet())) {
                Task task = entry.getValue();
                if (tasks.get(entry.getKey()) == task && task.next == currentTick) {
                    task.next += task.period;
                    try {
                        task.runnable.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace(out);
                    }
                }
            }
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public Player getPlayer(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        StandInPlayer exact = players.get(lower);
        return exact != null ? exact : players.values().stream()
                .filter(player -> player.getName().toLowerCase(Locale.ROOT).startsWith(lower))
                .min(Comparator.comparingInt(player -> player.getName().length()))
                .orElse(null);
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public int broadcastMessage(String message) {
        // One line is printed for the whole broadcast, while Bukkit sends the message to each
        // online player and to the console.
        out.println("[broadcast] " + message);
        return players.size();
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    /** Runs the command line, with or without its '/', as sender; an unknown command is printed. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            out.println("[" + sender.getName() + " ran] " + commandLine + " (unknown command)");
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            e.printStackTrace(out);
            return false;
        }
    }

    @Override
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // The plugin argument is ignored here, while Bukkit throws when a plugin that is not
        // enabled registers listeners.
        listeners.add(listener);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return enabled.contains(name);
    }

    @Override
    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.put(++lastTaskId, new Task(task, currentTick + Math.max(delay, 1), period));
        return lastTaskId;
    }

    @Override
    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    private static final class Task {
        final Runnable runnable;
        long next;
        final long period;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    private final class StandInPlayer implements Player {
        private final String name;
        private boolean op;

        StandInPlayer(String name) {
            this.name = name;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[to " + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String node) {
            return op;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDisplayName() {
            return name;
        }

        @Override
        public Player getPlayer() {
            return this;
        }
    }
}
