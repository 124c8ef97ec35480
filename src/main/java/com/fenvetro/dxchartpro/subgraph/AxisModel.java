/*
 * Keeps an axis marks generator and the marks it last produced. It regenerates them on request and
 * fires MARKS to listeners after each successful run.
 */
package com.fenvetro.dxchartpro.subgraph;

import com.fenvetro.dxchartpro.base.SimpleModel;

import java.util.ConcurrentModificationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unchecked")
public class AxisModel<R, C, G extends AxisMarksGenerator<R, C>> extends SimpleModel<AxisModel.AxisEvent> {

    private static final Logger log = LoggerFactory.getLogger(AxisModel.class);

    public enum AxisEvent {
        MARKS
    }

    private final G generator;

    /**
     * Starts as an empty array, so getMarks returns no marks before the first generation.
     */
    private AxisMark<R>[] marks = new AxisMark[0];

    public AxisModel(G generator) {
        this.generator = generator;
    }


    public void generateMarks(C converter) {
        try {
            marks = generator.generateAxisMarks(converter);
            fireModelChanged(AxisEvent.MARKS);
        } catch (ConcurrentModificationException | NullPointerException cme) {
            log.trace("Generating marks failed", cme);
        }
    }

    public G getGenerator() {
        return generator;
    }

    public AxisMark<R>[] getMarks() {
        return marks;
    }
}
