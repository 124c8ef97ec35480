/*
 * Stand-in for the study library's cloud descriptor (outside code that can't be had here): the area
 * between two lines of a study, named by their titles.
 */
package com.fenvetro.dxst.descriptors;

public final class Cloud {
    private final String id;
    private final String title;
    private final String topLine;
    private final String bottomLine;
    private final String bullishColor;
    private final String bearishColor;

    public Cloud(String id, String title, String topLine, String bottomLine, String bullishColor, String bearishColor) {
        this.id = id;
        this.title = title;
        this.topLine = topLine;
        this.bottomLine = bottomLine;
        this.bullishColor = bullishColor;
        this.bearishColor = bearishColor;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTopLine() {
        return topLine;
    }

    public String getBottomLine() {
        return bottomLine;
    }

    public String getBullishColor() {
        return bullishColor;
    }

    public String getBearishColor() {
        return bearishColor;
    }
}
