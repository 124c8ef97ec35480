/*
 * Stand-in for the dxScript engine's script error (outside code that can't be had here): a message
 * and the region of the source it is about.
 */
package com.fenvetro.dxsp;

import com.fenvetro.dxsp.source.SourceCodeRegion;

public final class ScriptError {
    private final SourceCodeRegion region;
    private final String message;

    private ScriptError(SourceCodeRegion region, String message) {
        this.region = region;
        this.message = message;
    }

    public static ScriptError of(SourceCodeRegion region, String message) {
        return new ScriptError(region, message);
    }

    public SourceCodeRegion getRegion() {
        return region;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return region.getSourceCodeId() == null ? message : region + ": " + message;
    }
}
