/*
 * Checks edge rules of P-Pickaxe through the StandIn harness: several stages reached by one
 * action, conditions that leave progress alone, items tagged for an evolution that is gone, menu
 * paging around a pinned slot, and the texture inputs HeadUtil accepts. Each test has its own
 * temporary folder.
 */
package br.com.bravotia.p_pickaxe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.bravotia.p_pickaxe.util.HeadUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTest {

    @TempDir
    Path root;

    private static void assertSeen(String seen, String... expected) {
        for (String line : expected) {
            assertTrue(seen.contains(line), () -> "expected <" + line + "> in:\n" + seen);
        }
    }

    /**
     * The first break reaches stage 1 with efficiency 3. The second reaches 2, which meets stages
     * 2 and 3 together: the message names final level 3 with stage 3's reward, efficiency 2 from
     * stage 2 loses to the existing 3, and unbreaking defaults to level 1. Once complete, further
     * breaks only show the complete actionbar.
     */
    @Test
    void severalStagesAtOnceKeepHigherEnchantment() throws Exception {
        StandIn.write(root, "evolucoes/t/golden_pickaxe.yml", """
                item: golden_pickaxe
                evolutions:
                  - required: 1
                    rewards:
                      - enchantment: efficiency
                        level: 3
                  - required: 2
                    rewards:
                      - enchantment: efficiency
                        level: 2
                      - enchantment: unbreaking
                  - required: 2
                    rewards:
                      - enchantment: fortune
                """);
        StandIn server = StandIn.start(root);
        assertSeen(server.run("hold golden_pickaxe", "break"), "evoluiu para o nivel 1! Recompensas: Efficiency 3");
        assertSeen(server.run("break", "inv", "/evolutivos progresso"), "evoluiu para o nivel 3! Recompensas: Fortune 1",
                "Encantamentos com nivel maior foram mantidos: minecraft:efficiency 3 > 2",
                "[inv] 1: GOLDEN_PICKAXE {minecraft:efficiency 3} {minecraft:unbreaking 1} {minecraft:fortune 1}",
                "Golden Pickaxe esta completo! Nivel 3/3 com 2 de progresso.");
        assertSeen(server.run("break"), "[actionbar] Golden Pickaxe completo! Nivel 3/3");
    }

    /**
     * Creative and spectator breaks print nothing and add nothing, and a sword ignores block
     * breaks.
     */
    @Test
    void progressIsLeftAloneWhereTheRulesSaySo() throws Exception {
        StandIn server = StandIn.start(root);
        assertEquals("", server.run("hold iron_pickaxe", "gamemode creative", "break", "gamemode spectator", "break"));
        assertSeen(server.run("gamemode survival", "/evolutivos progresso"), "Picareta de Ferro: 0/50");
        assertSeen(server.run("slot 2", "hold iron_sword", "break", "/evolutivos progresso"), "Espada de Ferro: 0/20");

        server.write("config.yml", "evolucao:\n  actionbar-a-cada-blocos: 3\n");
        server.run("evolutivosadmin recarregar", "slot 1");
        // With actionbar-a-cada-blocos 3, three breaks give one actionbar, on the third, at 3 of
        // 50.
        String seen = server.run("break 3");
        assertEquals(1, seen.split("\\[actionbar]", -1).length - 1, seen);
        assertSeen(seen, "[actionbar] Picareta de Ferro 3/50");

        // With the actionbar off, the fourth break prints nothing and only the progress line
        // appears: 4 of 50 is 8.0%. With automatic start off, a fresh pickaxe in slot 3 stays at 0
        // after a break.
        server.write("config.yml", "evolucao:\n  mostrar-actionbar: false\n  inicializar-item-automaticamente: false\n");
        server.run("evolutivosadmin recarregar");
        assertEquals("[chat] [P-Pickaxe] Picareta de Ferro: 4/50 (8.0%) - nivel 0/4 - proxima recompensa: Efficiency 1",
                server.run("break", "/evolutivos progresso"));
        assertSeen(server.run("slot 3", "hold iron_pickaxe", "break", "/evolutivos progresso"), "Picareta de Ferro: 0/50");
    }

    /**
     * The pickaxe carries dourada's ID. After the reload, a new file claims the material under
     * another ID, so the old progress 3 is dropped and counting restarts at 0.
     */
    @Test
    void itemTaggedForAnotherEvolutionStartsOver() throws Exception {
        StandIn.write(root, "evolucoes/x/dourada.yml", "item: golden_pickaxe\nevolutions:\n  - required: 10\n");
        StandIn server = StandIn.start(root);
        assertSeen(server.run("hold golden_pickaxe", "break 3", "/evolutivos progresso"), "Golden Pickaxe: 3/10");
        Files.delete(root.resolve("plugins/P-Pickaxe/evolucoes/x/dourada.yml"));
        server.write("evolucoes/x/outra.yml", "item: golden_pickaxe\ndisplay-name: Outra\nevolutions:\n  - required: 10\n");
        assertSeen(server.run("evolutivosadmin recarregar", "/evolutivos progresso", "break"), "Outra: 0/10", "[actionbar] Outra 1/10");
    }

    /**
     * In an 18-slot menu the top row holds categories and the bottom row holds paging: the page
     * label sits at 13, next at 17 and previous at 9. Tridentes is pinned to slot 4, so page 1
     * fills slots 0 to 3 and 5 to 8 around it; page 2 does not repeat it and does not reach slot
     * 3.
     */
    @Test
    void menuPagesAroundFixedSlots() throws Exception {
        StandIn.write(root, "menu.yml", "menu:\n  tamanho: 18\n  categorias:\n    tridentes:\n      slot: 4\n");
        StandIn server = StandIn.start(root);
        String first = server.run("/evolutivos");
        assertSeen(first, "[menu] 0: BOW \"Arcos\"", "[menu] 3: CHAINMAIL_LEGGINGS \"Calcas\"", "[menu] 4: TRIDENT \"Tridentes\"",
                "[menu] 5: CHAINMAIL_HELMET \"Capacetes\"", "[menu] 8: DIAMOND_AXE \"Machados\"", "[menu] 13: BOOK \"Pagina 1 de 2\"",
                "[menu] 17: ARROW \"Proxima pagina\"");
        assertFalse(first.contains("Pagina anterior"), first);
        String second = server.run("click 17");
        assertSeen(second, "[menu] 0: DIAMOND_SHOVEL \"Pas\"", "[menu] 2: DIAMOND_PICKAXE \"Picaretas\"", "Pagina 2 de 2",
                "[menu] 9: ARROW \"Pagina anterior\"");
        assertFalse(second.contains("Tridentes") || second.contains("[menu] 3:"), second);
        assertSeen(server.run("click 9"), "[menu] 4: TRIDENT \"Tridentes\"");
    }

    @Test
    void headTexturesAcceptUrlHostHashAndBase64() throws Exception {
        // The started server is not used further; each input goes straight to HeadUtil.
        StandIn.start(root);
        String texture = "https://textures.minecraft.net/texture/";
        assertEquals(Optional.of(texture + "abc"), skin(texture + "abc"));
        assertEquals(Optional.of(texture + "abc"), skin("textures.minecraft.net/texture/abc"));
        // A bare hash gets the texture URL prefix; a Base64 value yields the URL it carries
        // unchanged, http here.
        assertEquals(Optional.of(texture + "0123456789abcdef0123"), skin("0123456789abcdef0123"));
        assertEquals(Optional.of("http://textures.minecraft.net/texture/xyz"), skin(
                "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUveHl6In19fQ=="));
        assertEquals(Optional.empty(), skin("not a texture!"));
        assertEquals(Optional.empty(), skin("bm8gdXJsIGhlcmU="));
    }

    /**
     * Reads the skin URL from the head's owner profile; an empty result from createHead stays
     * empty.
     */
    private static Optional<String> skin(String input) {
        return HeadUtil.createHead(input)
                .map(item -> ((SkullMeta) item.getItemMeta()).getOwnerProfile().getTextures().getSkin().toString());
    }
}
