/*
 * Builds player-head items whose skin comes from a texture given in one of several forms.
 * createHead asks normalizeTextureUrl to turn the input into a URL, trying a full URL, a
 * texture-host path, a bare hash, then Base64 texture JSON, in that order. toUrl does the final
 * parse, and any failure along the way yields an empty Optional rather than an exception.
 */
package br.com.bravotia.p_pickaxe.util;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public final class HeadUtil {

	/**
	 * Bare hashes need at least 20 letters or digits; anything shorter, or with other characters,
	 * falls through to Base64 decoding.
	 */
	private static final Pattern HASH_PATTERN = Pattern.compile("^[a-zA-Z0-9]{20,}$");
	private static final Pattern TEXTURE_URL_PATTERN = Pattern.compile("\"url\"\\s*:\\s*\"(https?://[^\"]+)\"", Pattern.CASE_INSENSITIVE);

	private HeadUtil() {
	}

	public static Optional<ItemStack> createHead(String textureInput) {
		Optional<URL> textureUrl = normalizeTextureUrl(textureInput);
		if (textureUrl.isEmpty()) {
			return Optional.empty();
		}

		ItemStack item = new ItemStack(Material.PLAYER_HEAD);
		if (!(item.getItemMeta() instanceof SkullMeta meta)) {
			return Optional.empty();
		}

		// Every call creates a profile with a fresh random UUID to carry the skin.
		PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID());
		PlayerTextures textures = profile.getTextures();
		textures.setSkin(textureUrl.get());
		profile.setTextures(textures);
		meta.setOwnerProfile(profile);
		item.setItemMeta(meta);
		return Optional.of(item);
	}

	private static Optional<URL> normalizeTextureUrl(String textureInput) {
		if (textureInput == null || textureInput.isBlank()) {
			return Optional.empty();
		}

		String trimmed = textureInput.trim();
		if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
			return toUrl(trimmed);
		}

		if (trimmed.contains("textures.minecraft.net/texture/")) {
			String normalized = trimmed.startsWith("http") ? trimmed : "https://" + trimmed.replaceFirst("^/+", "");
			return toUrl(normalized);
		}

		if (HASH_PATTERN.matcher(trimmed).matches()) {
			return toUrl("https://textures.minecraft.net/texture/" + trimmed);
		}

		// Otherwise treat the input as a Base64-encoded texture JSON and extract its skin URL
		try {
			String decoded = new String(Base64.getDecoder().decode(trimmed), StandardCharsets.UTF_8);
			Matcher matcher = TEXTURE_URL_PATTERN.matcher(decoded);
			// Only the first "url" value found in the decoded text is used.
			if (matcher.find()) {
				return toUrl(matcher.group(1));
			}
		} catch (IllegalArgumentException ignored) {
			return Optional.empty();
		}

		return Optional.empty();
	}

	private static Optional<URL> toUrl(String value) {
		try {
			return Optional.of(URI.create(value).toURL());
		} catch (IllegalArgumentException | MalformedURLException exception) {
			return Optional.empty();
		}
	}
}
