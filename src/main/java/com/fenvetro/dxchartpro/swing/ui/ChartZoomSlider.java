package com.fenvetro.dxchartpro.swing.ui;

import com.fenvetro.dxchartpro.chart.ViewportController;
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

/**
 * Slider with changeable multiplier for zoom.
 * Always notifies connected listeners on state change.
 */
public class ChartZoomSlider extends JPanel implements ChartZoomControl, ChangeListener {

    private static final StylesParser styles = StylesParser.instantiate();

    private final Collection<ChangeListener> changeListeners = new ArrayList<>();

    private final JSlider slider;
    private final Component labelZoomIn;
    private final Component labelZoomOut;
    private final int multiplier;

    /**
     * Creates default slider for use.
     * After creation add listener to subscribe to changes.
     */
    ChartZoomSlider() {
        this(styles.CHART_ZOOM_SLIDER_DEFAULT_MIN, styles.CHART_ZOOM_SLIDER_DEFAULT_MAX, 1);
    }

    /**
     * Creates multiplied slider from lesser bounds by increasing them (min and max) by multiplier.
     * After creation add listener to subscribe to changes.
     * @param min one of the bounds
     * @param max another bound
     * @param multiplier between 1 and Integer.MAX_VALUE. If negative or zero then exception is thrown.
     */
    ChartZoomSlider(int min, int max, int multiplier) {
        this(min, max, multiplier, createJLabel(SymbolsEnum.PLUS_SIGN), createJLabel(SymbolsEnum.MINUS_SIGN));
    }

    @NotNull
    private static JLabel createJLabel(SymbolsEnum plusSign) {
        String text = plusSign.getValue();
        return DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildChartZoomSliderLabelId(text), text, JLabel.CENTER);
    }

    ChartZoomSlider(int min, int max, int multiplier, Component labelZoomIn, Component labelZoomOut) {
        this.labelZoomIn = labelZoomIn;
        this.labelZoomOut = labelZoomOut;

        if (multiplier <= 0) {
            throw new IllegalArgumentException("The value for 'multiplier' should be more than 0");
        }
        this.multiplier = multiplier;

        LayoutManager layout = new FlowLayout();
        this.setLayout(layout);

        // Bounds are stored scaled, e.g. min 1, max 10, multiplier 4 gives a slider range of 4 to
        // 40 with steps of 0.25 zoom.
        slider = DxJSliderFactory.createJSlider(min * multiplier, max * multiplier, JSlider.HORIZONTAL);
        slider.addChangeListener(this);

        // Wheel rotation of zero or less counts as zoom in.
        slider.addMouseWheelListener(e -> {
            if (e.getWheelRotation() > 0) {
                zoomOut();
            } else {
                zoomIn();
            }
        });

        // Added out, slider, in so that with the fixed left-to-right orientation minus sits left
        // and plus sits right.
        add(this.labelZoomOut);
        add(slider);
        add(this.labelZoomIn);

        setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    }

    @Override
    public float getZoom() {
        // Undoes the scaling, e.g. value 10 with multiplier 4 gives 2.5 before rounding.
        return ViewportController.roundZoomFactor(((float) slider.getValue()) / multiplier);
    }

    /**
     * Sets specified zoom value.
     * Notifies all listeners about change only once at the end.
     * @param zoomValue not negative
     */
    @Override
    public void setZoom(float zoomValue) {
        // Detached so setValue does not fire this listener; listeners are told once, below, only
        // if the value really changed.
        slider.removeChangeListener(this);

        // Rounds to the nearest slider step; with multiplier 1 a zoom of 2.6 becomes 3.
        int zoomValueInt = Math.round(zoomValue * multiplier);
        // While disabled the call is ignored, and no event is sent.
        if (slider.isEnabled() && slider.getValue() != zoomValueInt) {
            slider.setValue(zoomValueInt);
            stateChanged(new ChangeEvent(this));
        }

        // Re-attached on every path, including when nothing changed.
        slider.addChangeListener(this);

    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Adds a listener to the slider.
     * @param l the ChangeListener to add
     */
    @Override
    public void addChangeListener(ChangeListener l) {
        changeListeners.add(l);
    }

    /**
     * Removes a ChangeListener from the slider.
     * @param l the ChangeListener to remove
     */
    @Override
    public void removeChangeListener(ChangeListener l) {
        changeListeners.remove(l);
    }

    /**
     * Enables or disables JLabels near JSlider.
     * @param enabled new state for this component
     * @throws NullPointerException if labels passed in constructor are null
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        labelZoomIn.setEnabled(enabled);
        labelZoomOut.setEnabled(enabled);
        slider.setEnabled(enabled);
    }

    private void zoomIn() {
        if (slider.getValue() < slider.getMaximum()) {
            // Adds one whole zoom unit, i.e. multiplier slider steps; a jump past the maximum is
            // clamped by the slider.
            setZoom(getZoom() + 1);
        }
    }

    private void zoomOut() {
        if (slider.getValue() > slider.getMinimum()) {
            setZoom(getZoom() - 1);
        }
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        // Forwards both slider events and the event made in setZoom, whose source is this panel.
        changeListeners.forEach(listener -> listener.stateChanged(e));
    }

}
