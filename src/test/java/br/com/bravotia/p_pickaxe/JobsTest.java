/*
 * Drives P-Pickaxe end to end. Each test starts it through StandIn on an empty temporary server
 * folder, feeds scripted input lines such as "hold iron_pickaxe", "break 50" or "/evolutivos", and
 * asserts on the text that comes back. Each output line carries a channel tag such as [menu],
 * [chat], [console], [actionbar], [inv] or [tab], so an assertion also pins where a message went.
 * As the assertions show, a leading slash sends a command as the player, and a bare command comes
 * from the console. Tests that need their own data write YAML under plugins/P-Pickaxe before
 * start, or before an admin reload.
 */
package br.com.bravotia.p_pickaxe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JobsTest {

    /**
     * JUnit gives each test method a new empty directory, so each StandIn.start here writes the
     * bundled defaults again and no progress carries over between tests.
     */
    @TempDir
    Path root;

    /**
     * Checks substrings only, in any order; the failure message prints the whole output so the
     * missing line can be found.
     */
    private static void assertSeen(String seen, String... expected) {
        for (String line : expected) {
            assertTrue(seen.contains(line), () -> "expected <" + line + "> in:\n" + seen);
        }
    }

    /**
     * Counts .yml files at any depth under evolucoes; the stream from Files.walk holds open
     * directory handles, hence the try-with-resources.
     */
    private long evolutionFiles() throws Exception {
        try (Stream<Path> files = Files.walk(root.resolve("plugins/P-Pickaxe/evolucoes"))) {
            return files.filter(file -> file.toString().endsWith(".yml")).count();
        }
    }

    /**
     * The second start reuses the same folder: it must keep the hand-edited config.yml and must
     * not restore the deleted boots file, so the count falls from 58 to 57.
     */
    @Test
    void startWritesDefaultsOnceAndLogs() throws Exception {
        StandIn server = StandIn.start(root);
        Path data = root.resolve("plugins/P-Pickaxe");
        for (String file : new String[] {"config.yml", "menu.yml", "idiomas/pt_br.yml", "idiomas/en_us.yml"}) {
            assertTrue(Files.isRegularFile(data.resolve(file)), file);
        }
        // 58 is the bundled evolution count; the 42 enchantments are those of the test registry,
        // the same figure the listing test expects.
        assertEquals(58, evolutionFiles());
        assertSeen(server.all(), "Evolucoes carregadas: 58", "habilitado com 58 categorias evolutivas e 42 encantamentos");
        assertSeen(server.stop(), "P-Pickaxe desabilitado.");

        Files.writeString(data.resolve("config.yml"), "idioma: pt_br\n");
        Files.delete(data.resolve("evolucoes/botas/leather_boots.yml"));
        StandIn again = StandIn.start(root);
        assertEquals("idioma: pt_br\n", Files.readString(data.resolve("config.yml")));
        assertEquals(57, evolutionFiles());
        assertSeen(again.all(), "Evolucoes carregadas: 57");
    }

    /**
     * Breaking 2 blocks gives 2 of 50, shown as 4.0%. Slot 10 opens the pickaxe category and slot
     * 47 goes back one level, so two clicks on 47 reach the root menu. Clicks and drags inside
     * these menus come back cancelled.
     */
    @Test
    void menuBrowsesCategoriesEvolutionsAndItems() throws Exception {
        StandIn server = StandIn.start(root);
        assertSeen(server.run("hold iron_pickaxe", "break 2", "/evolutivos"), "[menu] Itens Evolutivos",
                "[menu] 10: DIAMOND_PICKAXE \"Picaretas\" | Evolucoes configuradas: 6 | Itens que voce possui: 1",
                "[menu] 24: DIAMOND_BOOTS \"Botas\"", "Menu de itens evolutivos aberto.");
        assertSeen(server.run("click 10"), "[menu] Categoria: Picaretas",
                "[menu] 2: IRON_PICKAXE \"Picareta de Ferro\" | Status: Em evolucao | Progresso: 2/50 (4.0%)",
                "Proxima recompensa: Efficiency 1", "[menu] 47: BARRIER \"Voltar para as categorias\"", "[click] cancelled");
        assertSeen(server.run("click 2"), "[menu] Picaretas: Picareta de Ferro",
                "[menu] 0: IRON_PICKAXE \"Picareta de Ferro #1\" | Local: Inventario 1 | Status: Em evolucao | Progresso: 2/50");
        assertSeen(server.run("click 47"), "[menu] Categoria: Picaretas");
        assertSeen(server.run("click 47", "drag 10"), "[menu] Itens Evolutivos", "[drag] cancelled");
        // Without the slash the command comes from the console, which this command refuses.
        assertSeen(server.run("evolutivos"), "[console] [P-Pickaxe] Apenas jogadores podem usar este comando.");
    }

    /**
     * 3 of 50 prints as 6.0% at level 0 of 4 stages; slot 2 holds nothing, and stone has no
     * evolution.
     */
    @Test
    void progressAnswersHeldItem() throws Exception {
        StandIn server = StandIn.start(root);
        assertSeen(server.run("hold iron_pickaxe", "break 3", "/evolutivos progresso"),
                "[chat] [P-Pickaxe] Picareta de Ferro: 3/50 (6.0%) - nivel 0/4 - proxima recompensa: Efficiency 1");
        assertSeen(server.run("slot 2", "/evolutivos progresso"), "Voce nao esta segurando nenhum item.");
        assertSeen(server.run("hold stone", "/evolutivos progresso"), "Este item nao e evolutivo.");
    }

    @Test
    void helpForAjudaAndUnknownSubCommand() throws Exception {
        StandIn server = StandIn.start(root);
        assertSeen(server.run("/evolutivos ajuda"), "[chat] /evolutivos progresso - mostra o progresso do item na mao");
        assertSeen(server.run("/evolutivos xyz"), "[chat] /evolutivos ajuda - mostra esta ajuda");
    }

    /**
     * raw keeps the section-sign colour codes, so the actionbar can be checked for colour and for
     * no '&' left unconverted. The 50th break reaches the first threshold; progress is not reset
     * on the level-up, so it then reads 50 of the next threshold 200, i.e. 25.0%.
     */
    @Test
    void breakingBlocksEvolvesTool() throws Exception {
        StandIn server = StandIn.start(root);
        String seen = server.raw("hold iron_pickaxe", "break 50", "inv");
        assertTrue(seen.contains("[actionbar] \u00a7ePicareta de Ferro \u00a7f1\u00a77/\u00a7f50"), seen);
        assertFalse(seen.contains("&"), seen);
        assertSeen(StandIn.plain(seen), "Seu item Picareta de Ferro evoluiu para o nivel 1! Recompensas: Efficiency 1",
                "[actionbar] Picareta de Ferro 50/200 (25.0%) - nivel 1/4", "[inv] 1: IRON_PICKAXE {minecraft:efficiency 1}");
    }

    @Test
    void killingMovesWeapon() throws Exception {
        StandIn server = StandIn.start(root);
        assertSeen(server.run("hold iron_sword", "kill 2", "/evolutivos progresso"), "Espada de Ferro: 2/20");
    }

    /**
     * Bow and crossbow keep separate counts: one shot moves the bow to 1, two shots move the
     * crossbow in slot 2 to 2.
     */
    @Test
    void shootingMovesBowAndCrossbow() throws Exception {
        StandIn server = StandIn.start(root);
        assertSeen(server.run("hold bow", "shoot", "/evolutivos progresso"), "Arco: 1/30");
        assertSeen(server.run("slot 2", "hold crossbow", "shoot 2", "/evolutivos progresso"), "Besta: 2/30");
    }

    @Test
    void throwingMovesTrident() throws Exception {
        StandIn server = StandIn.start(root);
        assertSeen(server.run("hold trident", "throw", "/evolutivos progresso"), "Tridente: 1/20");
    }

    /**
     * One hit count feeds every worn piece: 2 hits give both helmet and boots 2 of 25.
     */
    @Test
    void takingHitsMovesEachArmorPiece() throws Exception {
        StandIn server = StandIn.start(root);
        assertSeen(server.run("wear iron_helmet", "wear diamond_boots", "hurt 2"),
                "[actionbar] Capacete de Ferro 2/25", "[actionbar] Botas de Diamante 2/25");
    }

    /**
     * Pickaxes at 5 and 40 combined by crafting keep 40, the higher value, not the sum 45.
     * Combining through the anvil, with the slots named the other way round, also ends at 40.
     */
    @Test
    void combiningKeepsBestProgress() throws Exception {
        StandIn server = StandIn.start(root);
        server.run("hold iron_pickaxe", "break 5", "slot 2", "hold iron_pickaxe", "break 40", "craft 1 2");
        assertSeen(server.run("slot 1", "/evolutivos progresso"), "Picareta de Ferro: 40/50");
        assertSeen(server.run("slot 2", "hold iron_pickaxe", "break 5", "anvil 2 1", "/evolutivos progresso"), "Picareta de Ferro: 40/50");
    }

    @Test
    void commandRewardsRunOnceWithPlaceholders() throws Exception {
        StandIn.write(root, "evolucoes/teste/golden_pickaxe.yml", """
                item: golden_pickaxe
                evolutions:
                  - required: 2
                    rewards:
                      - commands: ['give {player} diamond {stage_level}', '/say {item} {level}']
                      - command: 'me chegou a {progress}'
                        executor: player
                """);
        StandIn server = StandIn.start(root);
        String seen = server.run("hold golden_pickaxe", "break 4");
        // Placeholders take their values at the moment the stage is reached: {player} is Steve,
        // {stage_level} and {level} are 1, {item} is Golden Pickaxe because the file sets no
        // display name, and {progress} is 2. The leading slash of '/say' is dropped, and executor:
        // player runs that command as Steve instead of the console.
        assertSeen(seen, "[server] CONSOLE ran: give Steve diamond 1", "[server] CONSOLE ran: say Golden Pickaxe 1",
                "[server] Steve ran: me chegou a 2");
        // Four breaks pass the threshold of 2 twice over, yet the command must appear once.
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences.
        assertEquals(1, seen.split("give Steve", -1).length - 1, seen);
    }

    /**
     * The player, without op, is refused all three admin subcommands; the console may reload, and
     * after bow.yml is deleted the reload counts 57.
     */
    @Test
    void reloadNeedsAdminAndReloadsFiles() throws Exception {
        StandIn server = StandIn.start(root);
        String refused = server.run("/evolutivosadmin recarregar", "/evolutivosadmin encantamentos", "/evolutivosadmin reconhecer efficiency");
        assertEquals(3, refused.split("Voce nao tem permissao para isso.", -1).length - 1, refused);
        Files.delete(root.resolve("plugins/P-Pickaxe/evolucoes/arcos/bow.yml"));
        assertSeen(server.run("evolutivosadmin recarregar"), "[console] [P-Pickaxe] Configuracoes recarregadas. Evolucoes carregadas: 57");
    }

    @Test
    void enchantmentsAreListedAndFiltered() throws Exception {
        StandIn server = StandIn.start(root);
        assertSeen(server.run("evolutivosadmin encantamentos"), "Encantamentos registrados (42 de 42):", "[console] - minecraft:aqua_affinity");
        // The 4 matches for 'prot' include keys where it is not at the start, such as
        // projectile_protection, so the filter matches anywhere in the key.
        assertSeen(server.run("evolutivosadmin encantamentos prot"), "(4 de 4)", "- minecraft:projectile_protection");
        assertSeen(server.run("evolutivosadmin encantamentos zzz"), "Nenhum encantamento encontrado.");
    }

    /**
     * A bare name, the namespaced key and a capitalised name each resolve to minecraft:efficiency;
     * with no argument the usage line is printed.
     */
    @Test
    void recognizeResolvesEnchantmentNames() throws Exception {
        StandIn server = StandIn.start(root);
        String seen = server.run("evolutivosadmin reconhecer efficiency", "evolutivosadmin reconhecer minecraft:efficiency",
                "evolutivosadmin reconhecer Efficiency");
        assertEquals(3, seen.split("e reconhecido como minecraft:efficiency", -1).length - 1, seen);
        assertSeen(server.run("evolutivosadmin reconhecer foo"), "Encantamento nao encontrado: foo");
        assertSeen(server.run("evolutivosadmin reconhecer"), "Uso: /evolutivosadmin reconhecer <encantamento>");
    }

    @Test
    void adminHelp() throws Exception {
        StandIn server = StandIn.start(root);
        String line = "[console] /evolutivosadmin recarregar - recarrega configuracoes, idiomas, menu e evolucoes";
        assertSeen(server.run("evolutivosadmin"), line);
        assertSeen(server.run("evolutivosadmin ajuda"), line);
    }

    /**
     * Without op the admin command completes to an empty list, printed as "[tab] " with nothing
     * after it.
     */
    @Test
    void tabCompletesBothCommands() throws Exception {
        StandIn server = StandIn.start(root);
        assertSeen(server.run("tab /evolutivos p"), "[tab] progresso");
        assertSeen(server.run("tab /evolutivos "), "[tab] menu, progresso, ajuda");
        assertEquals("[tab] ", server.run("tab /evolutivosadmin "));
        assertSeen(server.run("op", "tab /evolutivosadmin re"), "[tab] recarregar, reconhecer");
        // Reaches into the enchantment registry's private entries map to add 100 extra keys,
        // minecraft:a0 to minecraft:a99; completion must still answer only the keys that start
        // with the typed prefix.
        Field field = Registry.SimpleRegistry.class.getDeclaredField("entries");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<NamespacedKey, Enchantment> entries = (Map<NamespacedKey, Enchantment>) field.get(Registry.ENCHANTMENT);
        Set<NamespacedKey> vanilla = Set.copyOf(entries.keySet());
        try {
            for (int i = 0; i < 100; i++) {
                Enchantment extra = new Enchantment(NamespacedKey.fromString("minecraft:a" + i), 1);
                entries.put(extra.getKey(), extra);
            }
            assertSeen(server.run("tab /evolutivosadmin reconhecer minecraft:ef"), "[tab] minecraft:efficiency");
            assertSeen(server.run("tab /evolutivosadmin encantamentos minecraft:lo"), "[tab] minecraft:looting, minecraft:loyalty");
        } finally {
            // Registry.ENCHANTMENT is static and shared by the tests that run in this JVM, so the
            // extra keys are removed even on failure; left in, the 42-enchantment counts in other
            // tests would be off.
            entries.keySet().retainAll(vanilla);
        }
    }

    /**
     * The Portuguese file is cut down to one custom reload message, which prints without the usual
     * prefix. A key it lacks falls back to the English text, and setting idioma to en_us makes the
     * reload message English too.
     */
    @Test
    void languageIsChosenAndFallsBackToEnglish() throws Exception {
        StandIn server = StandIn.start(root);
        server.write("idiomas/pt_br.yml", "messages:\n  reload: 'recarregado {total}'\n");
        assertSeen(server.run("evolutivosadmin recarregar"), "[console] recarregado 58");
        assertSeen(server.run("evolutivosadmin reconhecer foo"), "[console] [P-Pickaxe] Enchantment not found: foo");
        server.write("config.yml", "idioma: en_us\n");
        assertSeen(server.run("evolutivosadmin recarregar"), "Configuration reloaded. Evolutions loaded: 58");
    }

    /**
     * Both files are written before start. The menu takes its size 27, titles, filler and back
     * slot 22 from menu.yml. For the category, {configured_amount} is 1 and {owned_amount} is 0.
     * The head texture turns the item icon into a PLAYER_HEAD with {level} 0 and {progress} of
     * {required} as 0 of 50.
     */
    @Test
    void menuFollowsMenuYml() throws Exception {
        StandIn.write(root, "evolucoes/ferramentas/iron_pickaxe.yml", "item: iron_pickaxe\nevolutions:\n  - required: 50\n");
        StandIn.write(root, "menu.yml", """
                menu:
                  tamanho: 27
                  titulo: '&1Meu Menu'
                  titulo-categoria: '&1Grupo {categoria}'
                  item-vazio:
                    material: black_stained_glass_pane
                    nome: '&0-'
                  navegacao:
                    slot-voltar: 22
                  categorias:
                    ferramentas:
                      slot: 4
                      material: chest
                      nome: '&aFerramentas ({configured_amount})'
                      lore: ['&7Tenho {owned_amount}']
                  itens:
                    iron_pickaxe:
                      slot: 7
                      head: 'https://textures.minecraft.net/texture/abc'
                      nome: '&b{item} nivel {level}'
                      lore: ['&7{progress} de {required}']
                """);
        StandIn server = StandIn.start(root);
        assertSeen(server.run("/evolutivos"), "[menu] Meu Menu", "[menu] filler: BLACK_STAINED_GLASS_PANE \"-\"",
                "[menu] 4: CHEST \"Ferramentas (1)\" | Tenho 0");
        assertSeen(server.run("click 4"), "[menu] Grupo Ferramentas", "[menu] 7: PLAYER_HEAD \"Iron Pickaxe nivel 0\" | 0 de 50",
                "[menu] 22: BARRIER");
    }

    @Test
    void evolutionFilesAreReadAndReported() throws Exception {
        StandIn.write(root, "evolucoes/a/golden_pickaxe.yml", """
                materials: [golden_pickaxe, 'minecraft:golden_axe', bad_material]
                display-name: Dourada
                progress-type: mine
                evolutions:
                  - required: 4
                    rewards:
                      - enchantment: efficiency
                        level: 2
                  - required: 2
                    rewards:
                      - enchantment: Efficiency
                  - required: 0
                """);
        StandIn.write(root, "evolucoes/b/golden_pickaxe.yml", "item: diamond_pickaxe\nevolutions:\n  - required: 1\n");
        StandIn.write(root, "evolucoes/b/axe.yml", "item: golden_axe\nprogress-types: [kills, nada]\nevolutions:\n  - required: 1\n");
        StandIn.write(root, "evolucoes/b/off.yml", "item: iron_pickaxe\nenabled: false\nevolutions:\n  - required: 1\n");
        StandIn.write(root, "evolucoes/b/nada.yml", "item: dirt_block\nevolutions:\n  - required: 1\n");
        StandIn.write(root, "evolucoes/c/bow.yml", "item: bow\nevolutions:\n  - required: 5\n");
        StandIn server = StandIn.start(root);
        assertSeen(server.all(), "Material invalido em evolucao: bad_material", "Estagio com required invalido em golden_pickaxe.yml.",
                "Tipo de progresso invalido em axe.yml: nada", "Material GOLDEN_AXE ja esta configurado em golden_pickaxe. Ignorando duplicidade em axe.",
                "ID de evolucao duplicado: golden_pickaxe. Ignorando arquivo golden_pickaxe.yml.", "Evolucao nada.yml nao possui material valido.",
                "Evolucoes carregadas: 3");
        // The stage of 2 counts as level 1 though it is listed after the stage of 4, and the
        // required-0 stage is dropped, leaving 2 levels; 2 of the next 4 is 50.0%.
        assertSeen(server.run("hold golden_pickaxe", "break 2", "/evolutivos progresso"),
                "evoluiu para o nivel 1! Recompensas: Efficiency 1", "Dourada: 2/4 (50.0%) - nivel 1/2 - proxima recompensa: Efficiency 2");
        // The axe belongs to Dourada through its materials list, so one break shows 1 of the first
        // threshold 2.
        assertSeen(server.run("slot 2", "hold golden_axe", "break", "/evolutivos progresso"), "Dourada: 1/2");
        assertSeen(server.run("slot 3", "hold bow", "break", "/evolutivos progresso"), "Bow: 1/5");
        assertSeen(server.run("slot 4", "hold iron_pickaxe", "/evolutivos progresso"), "Este item nao e evolutivo.");
    }
}
