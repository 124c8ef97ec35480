/*
 * Disjoint-angle drawing that gets all channel behaviour from SwingBaseChannel.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.DisjointAngleModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingMarkerPainter;
import com.fenvetro.dxchartpro.drawing.impl.DisjointAnglePainter;

public class SwingDisjointAngle extends SwingBaseChannel<DisjointAngleModel, DisjointAnglePainter> {

    public SwingDisjointAngle(DisjointAngleModel model, DrawingMarkerPainter markerPainter) {
        // A DisjointAnglePainter supplies the first and second lines that the base class paints
        // and hit-tests.
        super(new DisjointAnglePainter(model, markerPainter));
    }
}
