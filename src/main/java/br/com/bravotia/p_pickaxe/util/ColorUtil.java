/*
 * Turns '&'-prefixed formatting codes into the section-sign form the game uses, for single strings
 * and whole lists, and parses '&'-coded text into Adventure components; null text yields an empty
 * string or an empty component.
 */
package br.com.bravotia.p_pickaxe.util;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public final class ColorUtil {

	private static final String COLOR_CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

	private ColorUtil() {
	}

	public static String color(String text) {
		if (text == null) {
			return "";
		}

		char[] characters = text.toCharArray();
		// Stops one short of the end so a trailing '&' is left as is, and an '&' followed by
		// anything outside COLOR_CODES stays too; for example "&Ax" becomes "§ax".
		for (int i = 0; i < characters.length - 1; i++) {
			if (characters[i] == '&' && COLOR_CODES.indexOf(characters[i + 1]) >= 0) {
				characters[i] = '\u00a7';
				characters[i + 1] = Character.toLowerCase(characters[i + 1]);
			}
		}
		return new String(characters);
	}

	public static List<String> color(List<String> lines) {
		return lines.stream().map(ColorUtil::color).toList();
	}

	public static Component component(String text) {
		return LegacyComponentSerializer.legacyAmpersand().deserialize(text == null ? "" : text);
	}
}
