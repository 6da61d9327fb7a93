// Stand-in for the Paper 1.21 server, written for P-Pickaxe: loads a plugin jar and lets one player, Steve, act from the console.
package br.com.bravotia.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.projectiles.ProjectileSource;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager {

    private static final List<String> ARMOR = List.of("_BOOTS", "_LEGGINGS", "_CHESTPLATE", "_HELMET");

    private final Consumer<String> output;
    private final Steve steve = new Steve(this);
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<RegisteredHandler> handlers = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // The console passes every permission check here; on a Paper server the console is an
            // operator, so a permission whose default is false is denied to it.
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };
    private JavaPlugin plugin;

    public StandInServer(Consumer<String> output) {
        this.output = output;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar paper-stand-in-1.0-server.jar <plugin.jar>");
            System.exit(2);
        }
        StandInServer server = new StandInServer(System.out::println);
        server.load(Path.of(args[0]), Path.of(""));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !server.handle(line)) {
            System.out.flush();
        }
        server.shutdown();
    }

    public void load(Path pluginPath, Path root) throws Exception {
        Bukkit.setServer(this);
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginPath.toUri().toURL()}, getClass().getClassLoader());
        URL descriptionFile = loader.findResource("plugin.yml");
        if (descriptionFile == null) {
            throw new IllegalArgumentException(pluginPath + " has no plugin.yml");
        }
        Map<String, Object> description;
        try (InputStream in = descriptionFile.openStream()) {
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        File dataFolder = root.resolve("plugins").resolve(name).toFile();
        dataFolder.mkdirs();
        plugin = loader.loadClass(String.valueOf(description.get("main"))).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, dataFolder, loader, pluginLogger(name));
        sectionOf(description.get("commands")).keySet().forEach(command -> commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand(command, plugin)));
        sectionOf(description.get("permissions")).forEach((permission, settings) -> permissionDefaults.put(permission,
                String.valueOf(sectionOf(settings).getOrDefault("default", "op")).toLowerCase(Locale.ROOT)));
        print("[server] Enabling " + name + " v" + description.get("version"));
        try {
            plugin.onEnable();
        } catch (Throwable throwable) {
            print("[server] Error occurred while enabling " + name + ": " + throwable);
            commands.clear();
            handlers.clear();
            plugin = null;
        }
    }

    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        int times = words.length > 1 && words[1].matches("\\d+") ? Integer.parseInt(words[1]) : 1;
        PlayerInventory inventory = steve.getInventory();
        switch (words[0].toLowerCase(Locale.ROOT)) {
            case "" -> { }
            case "stop" -> {
                return true;
            }
            case "tab" -> tabComplete(line.stripLeading().substring(3).stripLeading());
            case "slot" -> inventory.setHeldItemSlot(Integer.parseInt(words[1]) - 1);
            case "hold", "wear" -> giveItem(words[0].equalsIgnoreCase("wear"), words[1]);
            case "inv" -> {
                for (int slot = 0; slot < inventory.getSize(); slot++) {
                    if (inventory.getItem(slot) != null) {
                        print("[inv] " + (slot + 1) + ": " + Steve.describe(inventory.getItem(slot)));
                    }
                }
            }
            case "break" -> repeat(times, () -> new BlockBreakEvent(steve));
            case "kill" -> repeat(times, () -> new EntityDeathEvent(new Mob(steve)));
            case "hurt" -> repeat(times, () -> new EntityDamageEvent(steve));
            case "shoot" -> {
                Material held = inventory.getItemInMainHand().getType();
                if (held == Material.BOW || held == Material.CROSSBOW) {
                    repeat(times, () -> new EntityShootBowEvent(steve, inventory.getItemInMainHand()));
                } else {
                    print("[server] Steve holds no bow or crossbow");
                }
            }
            case "throw" -> {
                if (inventory.getItemInMainHand().getType() == Material.TRIDENT || inventory.getItemInOffHand().getType() == Material.TRIDENT) {
                    repeat(times, () -> new ProjectileLaunchEvent(new ThrownTrident(steve)));
                } else {
                    print("[server] Steve holds no trident");
                }
            }
            case "craft", "anvil" -> combine(words[0].equalsIgnoreCase("anvil"), Integer.parseInt(words[1]) - 1, Integer.parseInt(words[2]) - 1);
            case "click", "drag" -> {
                Inventory open = steve.openedInventory();
                if (open == null) {
                    print("[server] No menu open");
                    return false;
                }
                Event event = words[0].equalsIgnoreCase("drag") ? new InventoryDragEvent(open) : new InventoryClickEvent(steve, open, Integer.parseInt(words[1]));
                callEvent(event);
                print("[" + words[0].toLowerCase(Locale.ROOT) + "] " + (event.isCancelled() ? "cancelled" : "not cancelled"));
            }
            case "gamemode" -> steve.setGameMode(GameMode.valueOf(words[1].toUpperCase(Locale.ROOT)));
            case "op", "deop" -> steve.setOp(words[0].equalsIgnoreCase("op"));
            default -> dispatchCommand(line.startsWith("/") ? steve : console, line.trim().replaceFirst("^/", ""));
        }
        return false;
    }

    public void shutdown() {
        if (plugin != null) {
            print("[server] Disabling " + plugin.getName());
            plugin.onDisable();
        }
    }

    void print(String line) {
        output.accept(line);
    }

    boolean permits(String permission, boolean op) {
        // Only true, false and three not-op spellings are recognised; other names Bukkit also
        // reads as not-op, such as "notoperator" or "!admin", fall to the op case here.
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op" -> !op;
            default -> op;
        };
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are scanned, while Bukkit also registers non-public @EventHandler
        // methods declared on the listener's class; a handler with a wrong signature is skipped
        // silently here, where Bukkit logs an error.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new RegisteredHandler(listener, method, annotation));
            }
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        // An unknown command prints a console line here instead of sending the sender an
        // unknown-command message.
        if (command == null || command.getExecutor() == null) {
            print("[server] " + sender.getName() + " ran: " + commandLine);
            return false;
        }
        // The executor is called directly, without the permission test and the plugin-enabled
        // check that Bukkit's PluginCommand.execute makes first.
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uniqueId) {
        return new PlayerProfile(uniqueId);
    }

    private void tabComplete(String text) {
        String[] words = text.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        TabCompleter completer = command == null ? null : command.getTabCompleter();
        List<String> completions = completer == null || words.length < 2 ? List.of()
                : completer.onTabComplete(steve, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        print("[tab] " + String.join(", ", completions));
    }

    private void giveItem(boolean wear, String materialName) {
        Material material = Material.matchMaterial(materialName);
        int armorSlot = material == null ? -1 : ARMOR.indexOf(ARMOR.stream().filter(material.name()::endsWith).findFirst().orElse(""));
        if (material == null || material.isAir() || (wear && armorSlot < 0)) {
            print("[server] Not " + (wear ? "an armor piece: " : "an item: ") + materialName);
            return;
        }
        steve.getInventory().setItem(wear ? 36 + armorSlot : steve.getInventory().getHeldItemSlot(), new ItemStack(material));
    }

    private void combine(boolean anvil, int first, int second) {
        PlayerInventory inventory = steve.getInventory();
        ItemStack left = inventory.getItem(first);
        ItemStack right = inventory.getItem(second);
        if (left == null || right == null || left.getType() != right.getType()) {
            print("[server] Slots " + (first + 1) + " and " + (second + 1) + " do not hold two items of one material");
            return;
        }
        ItemStack result;
        if (anvil) {
            PrepareAnvilEvent event = new PrepareAnvilEvent(new AnvilInventory(left, right), left.clone());
            callEvent(event);
            result = event.getResult();
        } else {
            CraftingInventory grid = new CraftingInventory(left, right);
            grid.setResult(new ItemStack(left.getType()));
            callEvent(new PrepareItemCraftEvent(grid));
            result = grid.getResult();
        }
        inventory.setItem(first, result);
        inventory.setItem(second, null);
        print("[server] Result: " + Steve.describe(result));
    }

    private void repeat(int times, java.util.function.Supplier<Event> events) {
        for (int i = 0; i < times; i++) {
            callEvent(events.get());
        }
    }

    private void callEvent(Event event) {
        for (RegisteredHandler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event) || (handler.annotation().ignoreCancelled() && event.isCancelled())) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException exception) {
                Throwable cause = exception.getCause() == null ? exception : exception.getCause();
                print("[server] Could not pass " + event.getClass().getSimpleName() + " to " + plugin.getName() + ": " + cause);
            }
        }
    }

    private Logger pluginLogger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> sectionOf(Object value) {
        return value instanceof Map<?, ?> map ? (Map<String, Object>) map : new LinkedHashMap<>();
    }

    private record RegisteredHandler(Listener listener, Method method, EventHandler annotation) {
    }

    /**
     * Every Mob shares one fixed UUID, whereas each real entity has its own.
     */
    private record Mob(Player getKiller) implements LivingEntity {

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes("zombie".getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean isValid() {
            return false;
        }

        @Override
        public boolean isDead() {
            return true;
        }
    }

    /**
     * Likewise every ThrownTrident shares one fixed UUID.
     */
    private record ThrownTrident(ProjectileSource getShooter) implements Trident {

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes("trident".getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public boolean isDead() {
            return false;
        }
    }
}
