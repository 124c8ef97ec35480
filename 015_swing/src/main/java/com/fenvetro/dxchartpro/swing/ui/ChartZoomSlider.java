/*
 * Zoom control built as a panel holding a minus label, a slider and a plus label, in that order.
 * Slider changes reach stateChanged, which forwards the slider's own event to each registered
 * listener, so listeners see the slider as the source. setZoom detaches the panel from the slider
 * while it writes the value. Wheel steps also go through setZoom, so neither programmatic nor
 * wheel zoom reaches those listeners; only direct slider moves do.
 */
package com.fenvetro.dxchartpro.swing.ui;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSliderFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.swing.util.SymbolsEnum;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

public class ChartZoomSlider extends JPanel implements ChartZoomControl, ChangeListener {
    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * This is a plain list, so a listener added twice is called twice per event, and
     * removeChangeListener drops only one copy.
     */
    private final Collection<ChangeListener> changeListeners = new ArrayList<>();

    private final JSlider slider;
    private final Component labelZoomIn;
    private final Component labelZoomOut;

    /**
     * Takes the zoom range from the style settings and uses default plus and minus labels.
     */
    ChartZoomSlider() {
        this(styles.CHART_ZOOM_SLIDER_DEFAULT_MIN, styles.CHART_ZOOM_SLIDER_DEFAULT_MAX);
    }

    ChartZoomSlider(final int zoomValueMin, final int zoomValueMax) {
        this(zoomValueMin, zoomValueMax,
                createJLabel(SymbolsEnum.PLUS_SIGN),
                createJLabel(SymbolsEnum.MINUS_SIGN));
    }

    @NotNull
    private static JLabel createJLabel(final SymbolsEnum symbol) {
        final String symbolValue = symbol.getValue();
        return DxJLabelFactory.createJLabel(
                JLabelUpdateIdUtil.buildChartZoomSliderLabelId(symbolValue), symbolValue, 0
        );
    }

    ChartZoomSlider(final int zoomValueMin, final int zoomValueMax, final Component labelZoomIn, final Component labelZoomOut) {
        this.labelZoomIn = labelZoomIn;
        this.labelZoomOut = labelZoomOut;

        LayoutManager layout = new FlowLayout();
        setLayout(layout);

        slider = DxJSliderFactory.createJSlider(zoomValueMin, zoomValueMax, 0);
        slider.addChangeListener(this);
        // A positive rotation steps one unit down, and zero or negative rotation steps one unit
        // up. For example, with value 5 in a range of 0 to 10, one upward notch gives 6, and at 10
        // the value stays 10 because zoomIn checks the maximum first.
        slider.addMouseWheelListener(e -> {
            if (e.getWheelRotation() > 0) {
                zoomOut();
            } else {
                zoomIn();
            }
        });

        add(this.labelZoomOut);
        add(slider);
        add(this.labelZoomIn);

        // Fixing left-to-right keeps minus on the left and plus on the right even under a
        // right-to-left locale.
        setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    }

    @Override
    public int getZoom() {
        return slider.getValue();
    }

    @Override
    public void setZoom(int zoomValue) {
        // This instance is detached while the value is set, so programmatic zoom does not notify
        // listeners; it is re-added afterwards.
        slider.removeChangeListener(this);
        // While the slider is disabled, the requested value is dropped without any signal.
        if (slider.isEnabled())
            slider.setValue(zoomValue);
        slider.addChangeListener(this);
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        changeListeners.add(l);
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
        changeListeners.remove(l);
    }

    /**
     * Disabling a Swing container does not disable its children, so each label and the slider are
     * switched one by one.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        labelZoomIn.setEnabled(enabled);
        labelZoomOut.setEnabled(enabled);
        slider.setEnabled(enabled);
    }

    private void zoomIn() {
        if (getZoom() < slider.getMaximum()) {
            setZoom(getZoom() + 1);
        }
    }

    private void zoomOut() {
        if (getZoom() > slider.getMinimum()) {
            setZoom(getZoom() - 1);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        changeListeners.forEach(listener -> listener.stateChanged(e));
    }
}
