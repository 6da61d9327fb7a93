/*
 * Loads the classes under target/classes, relative to the working directory, into a StandInServer
 * rooted at a test folder. It collects every output line in one list and hands back the lines each
 * batch of input produced.
 */
package br.com.bravotia.p_pickaxe;

import br.com.bravotia.standin.StandInServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class StandIn {

    private final List<String> seen = new ArrayList<>();
    private final StandInServer server = new StandInServer(seen::add);
    private final Path root;

    private StandIn(Path root) {
        this.root = root;
    }

    static StandIn start(Path root) throws Exception {
        StandIn standIn = new StandIn(root);
        standIn.server.load(Path.of("target/classes"), root);
        return standIn;
    }

    static void write(Path root, String relative, String text) {
        try {
            Path file = root.resolve("plugins/P-Pickaxe").resolve(relative);
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    void write(String relative, String text) {
        write(root, relative, text);
    }

    String raw(String... lines) {
        // Remembering the list size lets raw return only the lines of this batch.
        int from = seen.size();
        for (String line : lines) {
            server.handle(line);
        }
        return String.join("\n", seen.subList(from, seen.size()));
    }

    String run(String... lines) {
        return plain(raw(lines));
    }

    static String plain(String text) {
        // Drops each section sign together with the character after it, the Minecraft colour code.
        return text.replaceAll("\u00a7.", "");
    }

    String all() {
        return plain(String.join("\n", seen));
    }

    String stop() {
        // Returns only what shutdown printed.
        int from = seen.size();
        server.shutdown();
        return String.join("\n", seen.subList(from, seen.size()));
    }
}
