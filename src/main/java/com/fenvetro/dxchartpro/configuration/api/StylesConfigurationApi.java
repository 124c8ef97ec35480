/*
 * Opens the bundled styles properties as a stream and reports a missing resource as an exception
 * instead of a null.
 */
package com.fenvetro.dxchartpro.configuration.api;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Stream of the styles properties shipped beside this class, read by BaseStylesParser.
 */
public class StylesConfigurationApi extends BaseConfigurationApi {
    private static final String STYLES_FILE_NAME = "styles.properties";

    public static InputStream getStylesInputStream() throws FileNotFoundException {
        // A relative name resolves inside this class's package, and the call returns null when the
        // resource is absent; the caller owns the stream and must close it.
        InputStream stream = StylesConfigurationApi.class.getResourceAsStream(STYLES_FILE_NAME);
        if (stream == null) {
            throw new FileNotFoundException(STYLES_FILE_NAME);
        }
        return stream;
    }
}
