/*
 * Runs the message bundle generator as a separate Java process over a prepared directory tree and
 * checks the enum sources it writes. English bundle files found next to a known bundle are copied
 * into an input directory, along with one dxFeed bundle that is expected to be skipped. The
 * generator's main then runs in a sibling module directory. The test expects one enum per copied
 * English file, named after its bundle, listing constants and containing no isMessageBundle entry.
 */
package com.fenvetro.dxchartpro.localization.dxl10n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvetro.dxchartpro.localization.dxl10n.configuration.MessageBundlesGeneratorConfig;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageBundlesGeneratorConfigTest {
    @Test
    void writesAnEnumForEachMarkedEnglishBundleOnly(@TempDir Path root) throws Exception {
        // The parent of a known resource is the directory holding the bundle files on the test
        // classpath.
        Path bundles = Paths.get(getClass().getResource(
                "/com/fenvetro/dxchartpro/localization/dxl10n/messageBundles/drawing_painters_en.properties").toURI()).getParent();
        // The input directory sits under a sibling of the module directory created below, which is
        // where the generator is run.
        Path input = Files.createDirectories(root.resolve("dxchartpro-localization/target/classes/bundles"));
        long marked;
        try (Stream<Path> files = Files.list(bundles)) {
            // The filter leaves the stream size unknown, so count still runs peek and copies each
            // file; marked ends as the number of English files.
            marked = files.filter(f -> f.toString().endsWith("_en.properties")).peek(f -> copy(f, input)).count();
        }
        // A bundle from the dxFeed candle package, expected to lack the marking that makes the
        // generator write an enum.
        try (InputStream unmarked = getClass().getResourceAsStream("/com/dxfeed/event/candle/candle_price_en.properties")) {
            Files.copy(unmarked, input.resolve("candle_price_en.properties"));
        }
        Path module = Files.createDirectories(root.resolve("dxchartpro-localization-base"));

        // Uses the same java binary and classpath as the tests and runs the generator's main with
        // the module directory as working directory; inheritIO sends its output to the test's
        // console.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), MessageBundlesGeneratorConfig.class.getName())
                .directory(module.toFile()).inheritIO().start();
        // A nonzero exit code means the generator failed.
        assertEquals(0, process.waitFor());

        File output = module.resolve("target/generated-sources/com/fenvetro/dxchartpro/localization/dxl10n/messageBundles").toFile();
        // One generated file per copied English bundle, so the skipped bundle adds nothing.
        assertEquals(marked, output.list().length);
        assertFalse(new File(output, "CandlePriceMessageBundle.java").exists());
        String painters = Files.readString(output.toPath().resolve("DrawingPaintersMessageBundle.java"));
        assertTrue(painters.startsWith("package com.fenvetro.dxchartpro.localization.dxl10n.messageBundles;"));
        // Checks exact formatting: no space before the brace, a four-space indent, and CHANNEL as
        // the first constant.
        assertTrue(painters.contains("public enum DrawingPaintersMessageBundle{\n    CHANNEL,\n"));
        // The marking key must not become a constant.
        assertFalse(painters.contains("isMessageBundle"));
    }

    /**
     * Wraps the checked IOException so the copy can run inside peek.
     */
    private static void copy(Path file, Path dir) {
        try {
            Files.copy(file, dir.resolve(file.getFileName()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
