/*
 * Lists the activities that can advance an item's evolution, each with a config key, a display
 * name used in progress text, and input aliases that fromInput maps back to the type.
 */
package br.com.bravotia.p_pickaxe.evolution;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public enum ProgressType {
	BREAK_BLOCKS("quebrar_blocos", "Quebrar blocos", "break_blocks", "break", "mine", "minerar"),
	KILL_ENTITIES("matar_entidades", "Matar entidades", "kill_entities", "kills", "kill", "matar"),
	SHOOT_PROJECTILES("disparar_projeteis", "Disparar projeteis", "shoot_projectiles", "shoot_bow",
			"bow_shots", "disparar_arco", "arco"),
	TAKE_DAMAGE("receber_dano", "Receber dano", "take_damage", "damage_taken", "armadura", "dano"),
	THROW_TRIDENT("lancar_tridente", "Lancar tridente", "throw_trident", "trident", "tridente");

	private final String configKey;
	private final String displayName;
	private final List<String> aliases;

	ProgressType(String configKey, String displayName, String... aliases) {
		this.configKey = configKey;
		this.displayName = displayName;
		// Aliases are lowercased once here, so a lookup only has to normalize its input.
		this.aliases = Arrays.stream(aliases).map(alias -> alias.toLowerCase(Locale.ROOT)).toList();
	}

	public String configKey() {
		return this.configKey;
	}

	public String displayName() {
		return this.displayName;
	}

	public static Optional<ProgressType> fromInput(String input) {
		if ((input == null) || input.isBlank()) {
			return Optional.empty();
		}
		// Input is trimmed and lowercased, and spaces and hyphens become underscores, so "Break
		// Blocks" and "break-blocks" both reach break_blocks. The config key is compared exactly,
		// and the first type in declaration order wins.
		String normalized = input.trim().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
		for (ProgressType type : values()) {
			if (type.configKey.equals(normalized) || type.aliases.contains(normalized)) {
				return Optional.of(type);
			}
		}
		return Optional.empty();
	}
}
