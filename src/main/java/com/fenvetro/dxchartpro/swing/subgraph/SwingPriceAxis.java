/*
 * Adapts the toolkit-independent PriceAxis painter to a Swing component. The constructor builds
 * the painter over the same converter and model, then listens on the converter's model. Each
 * RECALCULATED event picks a label format, regenerates the marks in the model, asks for a new
 * layout when the preferred width changed, and repaints. Painting and width measurement are
 * delegated to the painter, through a canvas that wraps the Swing Graphics for a single paint
 * call. removeListeners must be called when the component is dropped, because the registration
 * keeps this component reachable from the converter's model.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.StringDimensions;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxis;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisBubblesProducer;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisEvent;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisFormatterLogic;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisMarksGenerator;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisMarksGeneratorLogic;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisModel;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisPainter;
import com.fenvetro.dxchartpro.swing.tools.SwingCanvas;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.List;
import javax.swing.JComponent;

/**
 * Price axis strip at the right of a subgraph: marks are regenerated whenever the price converter
 * recalculates its scale, and the strip is as wide as its widest label.
 */
public class SwingPriceAxis extends JComponent implements PriceAxisPainter {
    /**
     * Shared with the painter; its model is the source of the events heard by converterListener.
     */
    private final PriceAxisConverter converter;
    private final PriceAxisModel model;
    private final PriceAxis painter;
    /**
     * Kept in a field so that removeListeners can remove this same instance. Every other event
     * kind is ignored.
     */
    private final ModelListener<PriceAxisEvent> converterListener = event -> {
        if (event == PriceAxisEvent.RECALCULATED) {
            updateMarks();
        }
    };

    public SwingPriceAxis(PriceAxisConverter converter, PriceAxisModel model, StringDimensions stringDimensions,
                          List<? extends PriceAxisBubblesProducer> bubblesProducers) {
        this.converter = converter;
        this.model = model;
        this.painter = new PriceAxis(converter, model, stringDimensions, bubblesProducers);
        // The listener calls updateMarks on this component, so the converter's model holds a
        // reference to the component until removeListeners runs.
        converter.getModel().addModelListener(converterListener);
    }

    private void updateMarks() {
        // Fractions (relative values, or shares of the global range) are labelled as percents.
        PriceAxisMarksGenerator generator = model.getGenerator();
        // Either condition is enough: a relative transformer gives PERCENT format even when the
        // generator logic is numeric.
        boolean percent = converter.getValueTransformer().isRelative()
            || generator.getLogic() == PriceAxisMarksGeneratorLogic.PERCENTAGE;
        generator.setFormat(percent ? PriceAxisFormatterLogic.PERCENT : PriceAxisFormatterLogic.NUMERIC);
        // Marks are generated after setFormat, so their labels already use the format just chosen.
        model.generateMarks(converter);
        // A wider label widens the strip, which takes the width from the indicators component.
        if (getPreferredSize().width != getWidth()) {
            revalidate();
        }
        repaint();
    }

    public PriceAxisConverter getPriceAxisConverter() {
        return converter;
    }

    /**
     * Changing the logic can switch the format to or from PERCENT, so the marks are rebuilt at
     * once rather than at the next recalculation.
     */
    public void setLogic(PriceAxisMarksGeneratorLogic logic) {
        model.getGenerator().setLogic(logic);
        updateMarks();
    }

    public void removeListeners() {
        converter.getModel().removeModelListener(converterListener);
    }

    @Override
    public Dimension getPreferredSize() {
        // An explicit setPreferredSize takes precedence over the measured width.
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        // The height is zero, so the component states a preference for its width only.
        return new Dimension(calculatePreferredWidth(), 0);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The theme is read on every paint, so a theme change shows on the next repaint.
        Theme theme = ThemeLoader.getCurrentTheme();
        // The canvas covers the whole component and is disposed in the finally block even if
        // painting throws.
        ChartCanvas canvas = new SwingCanvas(g, getWidth(), getHeight());
        try {
            paintPriceAxis(canvas, theme.getAxisBackgroundColor(), theme.getPriceAxisForegroundColor());
        } finally {
            canvas.dispose();
        }
    }

    /**
     * These PriceAxisPainter methods take any canvas, so the same painter can draw this axis and
     * its bubbles onto a canvas other than this component's.
     */
    @Override
    public void paintPriceAxis(ChartCanvas canvas, ChartColor textColor, ChartColor foregroundColor) {
        painter.paintPriceAxis(canvas, textColor, foregroundColor);
    }

    @Override
    public void paintBubble(ChartCanvas canvas, double priceValue, ChartColor textColor, ChartColor... colors) {
        painter.paintBubble(canvas, priceValue, textColor, colors);
    }

    @Override
    public int calculatePreferredWidth() {
        return painter.calculatePreferredWidth();
    }
}
