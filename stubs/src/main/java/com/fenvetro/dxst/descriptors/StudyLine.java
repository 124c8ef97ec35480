/*
 * Stand-in for the study library's line descriptor (outside code that can't be had here). Colors
 * are names with the suffix "Color", e.g. "blueColor"; the paint tool is e.g. "LINEAR_TYPE".
 */
package com.fenvetro.dxst.descriptors;

import java.util.List;

public final class StudyLine {
    private final String title;
    private final List<String> colors;
    private final int thickness;
    private final String paintTool;

    public StudyLine(String title, List<String> colors, int thickness, String paintTool) {
        this.title = title;
        this.colors = List.copyOf(colors);
        this.thickness = thickness;
        this.paintTool = paintTool;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getColors() {
        return colors;
    }

    public int getThickness() {
        return thickness;
    }

    public String getPaintTool() {
        return paintTool;
    }
}
