// Stand-in for the Paper 1.21 API, written for P-Pickaxe: only the members it calls.
package org.bukkit;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.enchantments.Enchantment;

public interface Registry<T extends Keyed> extends Iterable<T> {

    /**
     * A fixed list built from these strings; enchantments a server adds through data packs are
     * absent, so get returns null for them, where Paper's registry would hold them.
     */
    Registry<Enchantment> ENCHANTMENT = new SimpleRegistry<>(Stream.of(
            "aqua_affinity:1", "bane_of_arthropods:5", "binding_curse:1", "blast_protection:4", "breach:4",
            "channeling:1", "density:5", "depth_strider:3", "efficiency:5", "feather_falling:4", "fire_aspect:2",
            "fire_protection:4", "flame:1", "fortune:3", "frost_walker:2", "impaling:5", "infinity:1", "knockback:2",
            "looting:3", "loyalty:3", "luck_of_the_sea:3", "lure:3", "mending:1", "multishot:1", "piercing:4",
            "power:5", "projectile_protection:4", "protection:4", "punch:2", "quick_charge:3", "respiration:3",
            "riptide:3", "sharpness:5", "silk_touch:1", "smite:5", "soul_speed:3", "sweeping_edge:3",
            "swift_sneak:3", "thorns:3", "unbreaking:3", "vanishing_curse:1", "wind_burst:3")
            .map(entry -> entry.split(":"))
            .map(entry -> new Enchantment(NamespacedKey.fromString(entry[0]), Integer.parseInt(entry[1]))));

    T get(NamespacedKey key);

    Stream<T> stream();

    final class SimpleRegistry<T extends Keyed> implements Registry<T> {

        private final Map<NamespacedKey, T> entries = new LinkedHashMap<>();

        public SimpleRegistry(Stream<T> values) {
            values.forEach(value -> entries.put(value.getKey(), value));
        }

        @Override
        public T get(NamespacedKey key) {
            return entries.get(key);
        }

        @Override
        public Stream<T> stream() {
            return entries.values().stream();
        }

        @Override
        public Iterator<T> iterator() {
            return entries.values().iterator();
        }
    }
}
