/*
 * Checks how ApplicationConfigurationApi loads the indicator blacklist. It reads the file named by
 * a system property, gives an empty list when that file is missing, and uses an injected reader in
 * place of the file when one is set.
 */
package com.fenvetro.dxchartpro.configuration.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;

class ApplicationConfigurationApiTest {
    // The API reads the property when its class loads, so it is set before the first use.
    private static final File FILE = new File("target/application-configuration-test.json");

    static {
        // Removing any leftover file makes the first load find nothing.
        FILE.delete();
        System.setProperty("dxcp.launcher.application.configuration", FILE.getPath());
    }

    @Test
    void defaultsWhenFileIsMissingThenReadsTheFileNamedByTheProperty() throws Exception {
        ApplicationConfigurationApi.loadApplicationConfiguration();
        assertTrue(ApplicationConfigurationApi.readBlacklistedIndicators().isEmpty());

        Files.writeString(FILE.toPath(), "{\"dxStudiesIndicators\": {\"blacklist\": [\"PivotPoints\", \"ZigZag\"]}}");
        // Clearing the reader sends the next load back to the file named by the property.
        ApplicationConfigurationApi.setApplicationConfigurationReader(null);
        ApplicationConfigurationApi.loadApplicationConfiguration();
        assertEquals(List.of("PivotPoints", "ZigZag"), ApplicationConfigurationApi.readBlacklistedIndicators());
    }

    @Test
    void emptyFileGivesNoBlacklist() {
        ApplicationConfigurationApi.setApplicationConfigurationReader(new StringReader(""));
        ApplicationConfigurationApi.loadApplicationConfiguration();
        assertTrue(ApplicationConfigurationApi.readBlacklistedIndicators().isEmpty());
        // Resetting the reader keeps this empty stream from reaching the other test, which may run
        // afterwards.
        ApplicationConfigurationApi.setApplicationConfigurationReader(null);
    }
}
