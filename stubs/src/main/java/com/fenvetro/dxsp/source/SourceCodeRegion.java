/*
 * Stand-in for the dxScript engine's source code region (outside code that can't be had here): a
 * source id with optional line and character bounds.
 */
package com.fenvetro.dxsp.source;

import java.util.Objects;

public final class SourceCodeRegion {
    private static final SourceCodeRegion UNKNOWN = new SourceCodeRegion(null, null);

    private final String sourceCodeId;
    private final Bounds bounds;

    private SourceCodeRegion(String sourceCodeId, Bounds bounds) {
        this.sourceCodeId = sourceCodeId;
        this.bounds = bounds;
    }

    public static SourceCodeRegion ofUnknown() {
        return UNKNOWN;
    }

    public static SourceCodeRegion withBounds(String sourceCodeId, int beginLine, int beginChar, int endLine, int endChar) {
        return new SourceCodeRegion(sourceCodeId, new Bounds(beginLine, beginChar, endLine, endChar));
    }

    public String getSourceCodeId() {
        return sourceCodeId;
    }

    public Bounds getBounds() {
        return bounds;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SourceCodeRegion
            && Objects.equals(sourceCodeId, ((SourceCodeRegion) o).sourceCodeId)
            && Objects.equals(bounds, ((SourceCodeRegion) o).bounds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceCodeId, bounds);
    }

    @Override
    public String toString() {
        // Messages name a place as "id[line:column]" with a one-based column.
        return (sourceCodeId == null ? "<unknown>" : sourceCodeId)
            + (bounds == null ? "" : "[" + bounds.beginLine + ":" + (bounds.beginChar + 1) + "]");
    }

    public static final class Bounds {
        private final int beginLine;
        private final int beginChar;
        private final int endLine;
        private final int endChar;

        private Bounds(int beginLine, int beginChar, int endLine, int endChar) {
            this.beginLine = beginLine;
            this.beginChar = beginChar;
            this.endLine = endLine;
            this.endChar = endChar;
        }

        public int getBeginLine() {
            return beginLine;
        }

        public int getBeginChar() {
            return beginChar;
        }

        public int getEndLine() {
            return endLine;
        }

        public int getEndChar() {
            return endChar;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Bounds)) {
                return false;
            }
            Bounds b = (Bounds) o;
            return beginLine == b.beginLine && beginChar == b.beginChar && endLine == b.endLine && endChar == b.endChar;
        }

        @Override
        public int hashCode() {
            return Objects.hash(beginLine, beginChar, endLine, endChar);
        }
    }
}
