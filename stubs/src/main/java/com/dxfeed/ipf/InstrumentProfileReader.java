/*
 * Stand-in for the market data API's instrument profile reader (outside code that can't be had
 * here). Reads a UTF-8 text file with one profile per line:
 *     SYMBOL,TYPE,PRICE_INCREMENTS,TRADING_HOURS
 * e.g. "AAPL,STOCK,0.01,America/New_York;0930-1600". Trailing fields may be left out; blank lines
 * and lines starting with '#' are skipped.
 */
package com.dxfeed.ipf;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class InstrumentProfileReader {

    /** Reads the profiles from a URL ("file:...", "jar:...") or a file path. */
    public List<InstrumentProfile> readFromFile(String address) throws IOException {
        List<InstrumentProfile> profiles = new ArrayList<>();
        try (InputStream in = address.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URL(address).openStream() : Files.newInputStream(Path.of(address));
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#"))
                    continue;
                String[] fields = (line + ",,,").split(",", -1);
                profiles.add(new InstrumentProfile(fields[0].trim(), fields[1].trim(), fields[2].trim(), fields[3].trim()));
            }
        }
        return profiles;
    }
}
