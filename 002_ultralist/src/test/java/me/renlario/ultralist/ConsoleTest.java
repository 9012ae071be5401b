/*
 * Each test drives a server through console lines. start() resets plugins/UltraList to the given
 * files and boots the server on the plug-in's compiled classes, and run() feeds it lines one by
 * one. The server field is shared by these calls, so run() needs a start() or restart() first, and
 * stop() ends the server after each test.
 */
package me.renlario.ultralist;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;

/**
 * Starts the stand-in server as the console does, with the plug-in's classes folder, and gives back
 * what console lines print (players' lines as "[name] line", console output and errors).
 */
public abstract class ConsoleTest {

    /**
     * The path is relative, so it lies under the working directory of the test run.
     */
    protected static final Path FOLDER = Path.of("plugins", "UltraList");

    private Server server;

    /**
     * Stops a running server and starts afresh with these files: a path under plugins/UltraList,
     * then its text.
     */
    protected String start(String... files) throws Exception {
        if (server != null)
            server.stop();
        if (Files.exists(FOLDER))
            try (Stream<Path> paths = Files.walk(FOLDER)) {
                // Reverse order deletes files before the folders that hold them, because a folder
                // must be empty to be deleted.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        // Arguments pair up as a path followed by its text. start() with no arguments starts from
        // no files.
        for (int i = 0; i < files.length; i += 2)
            write(files[i], files[i + 1]);
        return restart();
    }

    protected void write(String path, String text) throws Exception {
        Path file = FOLDER.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    protected String restart() throws Exception {
        File classes = new File(UltraList.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return capture(() -> server = Server.start(classes));
    }

    protected String run(String... lines) throws Exception {
        return capture(() -> {
            for (String line : lines)
                server.run(line);
            return null;
        });
    }

    @AfterEach
    protected void stop() {
        server.stop();
    }

    /**
     * Output and errors share one buffer, so they come back interleaved in the order they were
     * printed. The finally block restores the old streams even when the action throws.
     */
    private static String capture(Callable<?> action) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream stream = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        System.setOut(stream);
        System.setErr(stream);
        try {
            action.call();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
