/*
 * Stand-in for the study library's study descriptor (outside code that can't be had here): what a
 * study is called, its parameters, lines and clouds, and the StudyBuilder class that makes it.
 */
package com.fenvetro.dxst.descriptors;

import java.util.List;

public final class StudyDescriptor {
    private final String id;
    private final String title;
    private final boolean overlaying;
    private final List<AbstractParameterType> parameters;
    private final List<StudyLine> lines;
    private final List<Cloud> clouds;
    private final String builderClass;

    public StudyDescriptor(String id, String title, boolean overlaying, List<AbstractParameterType> parameters,
                           List<StudyLine> lines, List<Cloud> clouds, String builderClass) {
        this.id = id;
        this.title = title;
        this.overlaying = overlaying;
        this.parameters = List.copyOf(parameters);
        this.lines = List.copyOf(lines);
        this.clouds = List.copyOf(clouds);
        this.builderClass = builderClass;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** Drawn over the price rather than in a pane of its own. */
    public boolean isOverlaying() {
        return overlaying;
    }

    public List<AbstractParameterType> getParameters() {
        return parameters;
    }

    public List<StudyLine> getLines() {
        return lines;
    }

    public List<Cloud> getClouds() {
        return clouds;
    }

    /** Name of a StudyBuilder class with a public no-argument constructor. */
    public String getBuilderClass() {
        return builderClass;
    }
}
