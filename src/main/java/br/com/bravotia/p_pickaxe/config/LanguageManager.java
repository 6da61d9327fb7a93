/*
 * Resolves translated messages from YAML language files in the plugin's "idiomas" folder. A key
 * missing from the active file falls back to en_us.yml, and a key missing from both comes back as
 * the key itself. reload must run before any lookup, because it is the only place the two
 * configurations are assigned. Lookups go through raw or rawList, then placeholder replacement,
 * and the send methods pass the result through ColorUtil.color before it reaches the sender.
 */
package br.com.bravotia.p_pickaxe.config;

import br.com.bravotia.p_pickaxe.P_Pickaxe;
import br.com.bravotia.p_pickaxe.util.ColorUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class LanguageManager {

    private final P_Pickaxe plugin;
    private FileConfiguration activeLanguage;
    private FileConfiguration fallbackLanguage;

    public LanguageManager(P_Pickaxe plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        // The "idioma" setting picks the file and is lowercased, so "PT_BR" loads pt_br.yml; when
        // the setting is unset, pt_br is used.
        String language = plugin.getConfig().getString("idioma", "pt_br").toLowerCase();
        File folder = new File(plugin.getDataFolder(), "idiomas");
        // A failed folder creation is only logged; the loads below still run.
        if (!folder.exists() && !folder.mkdirs()) {
            plugin.getLogger().warning("Nao foi possivel criar a pasta de idiomas.");
        }

        File activeFile = new File(folder, language + ".yml");
        File fallbackFile = new File(folder, "en_us.yml");

        this.activeLanguage = YamlConfiguration.loadConfiguration(activeFile);
        this.fallbackLanguage = YamlConfiguration.loadConfiguration(fallbackFile);
    }

    public String raw(String path) {
        String value = activeLanguage.getString(path);
        if (value == null) {
            // Passing path as the default makes a key absent from both files return the key text,
            // e.g. "erro.sem-permissao".
            value = fallbackLanguage.getString(path, path);
        }
        return value == null ? path : value;
    }

    public List<String> rawList(String path) {
        List<String> list = activeLanguage.getStringList(path);
        // An empty list in the active file counts as missing, so a list left empty on purpose
        // there still shows the fallback's lines.
        if (list.isEmpty()) {
            list = fallbackLanguage.getStringList(path);
        }
        return list == null ? Collections.emptyList() : list;
    }

    public String format(String path) {
        return format(path, Collections.emptyMap());
    }

    public String format(String path, Map<String, String> placeholders) {
        return formatText(raw(path), placeholders);
    }

    public List<String> formatList(String path, Map<String, String> placeholders) {
        return formatTextList(rawList(path), placeholders);
    }

    public String formatText(String text, Map<String, String> placeholders) {
        return replacePlaceholders(text, placeholders);
    }

    public List<String> formatTextList(List<String> lines, Map<String, String> placeholders) {
        // Each line is replaced on its own, and toList gives an unmodifiable result.
        return lines.stream()
            .map(line -> replacePlaceholders(line, placeholders))
            .toList();
    }

    public void send(CommandSender sender, String path) {
        send(sender, path, Collections.emptyMap());
    }

    public void send(CommandSender sender, String path, Map<String, String> placeholders) {
        sender.sendMessage(ColorUtil.color(format(path, placeholders)));
    }

    public void sendList(CommandSender sender, String path) {
        // Only {prefix} is substituted here, since no placeholder map is passed.
        for (String line : rawList(path)) {
            sender.sendMessage(ColorUtil.color(replacePlaceholders(line, Collections.emptyMap())));
        }
    }

    private String replacePlaceholders(String text, Map<String, String> placeholders) {
        // Copying leaves the caller's map unchanged while {prefix} is added, and putIfAbsent lets
        // a prefix supplied by the caller win over the configured one.
        Map<String, String> all = new HashMap<>(placeholders);
        all.putIfAbsent("prefix", plugin.getConfig().getString("prefix", "&6[P-Pickaxe]&r"));
        // Example: "{prefix} Ola {player}" with player=Steve and no prefix setting becomes
        // "&6[P-Pickaxe]&r Ola Steve"; a null text yields "" and a null value erases its token.
        String result = text == null ? "" : text;
        for (Map.Entry<String, String> entry : all.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", entry.getValue() == null ? "" : entry.getValue());
        }
        return result;
    }
}
