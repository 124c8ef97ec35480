/*
 * Creates the settings controls for drawings. Most results are typed by the generic component type
 * T or wrapped as SettingComponent<T>, while spinners, the tabbed pane and the toggle button are
 * concrete Swing types. The methods are independent factories with no shared state or required
 * call order.
 */
package com.fenvetro.dxchartpro.drawing.common;

import com.fenvetro.dxchartpro.drawing.Colorable;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.DrawingWithSegments;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.ToggleableModel;
import com.fenvetro.dxchartpro.drawing.settings.DrawingCoordinatesPanel;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.drawing.settings.SettingDateComponent;

import java.awt.Component;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;

/**
 *
 * A factory for creating drawing settings.
 */
public interface DrawingsSettingsFactory<T> {

    AbstractButton createToggleableButton();

    SettingComponent<T> createToggleSetting(ToggleableModel model);

    SettingComponent<T> createBackgroundSetting(HighlighterModel model);

    SettingComponent<T> createCustomSetting(T component);

    /**
     * Fixed to JComponent instead of T, like createArrowMarker.
     */
    DrawingCoordinatesPanel<SettingComponent<JComponent>> createDrawingCoordinatesPanel();


    T createLineStyleSettingsPanel(LineStyle lineStyle, Colorable colorable);

    /**
     * minWidth and maxWidth bound the line width this panel offers for the drawing's segments.
     */
    T createSegmentsLineStyleSettingsPanel(String title,
                                           LineStyle lineStyle,
                                           DrawingWithSegments drawingWithSegments,
                                           Colorable model,
                                           double minWidth,
                                           double maxWidth
    );

    /**
     * xEnabled and yEnabled choose whether the time and price coordinates of the two points can be
     * edited.
     */
    T createDrawingPointSettingsPanel(DrawingPoint firstPoint,
                                      DrawingPoint secondPoint,
                                      boolean xEnabled,
                                      boolean yEnabled
    );

    JTabbedPane createTabbedPane(Map<String, Component> tabsByNames);

    SettingDateComponent<T> createDateComponent(long value);

    JSpinner createTimeSpinner(long value);

    JSpinner createPriceSpinner(double value);

    /**
     * The value is expected to lie between minimum and maximum.
     */
    JSpinner createIntegerSpinner(int value, int minimum, int maximum);

    /**
     * stepSize is the increment applied per spinner step between minimum and maximum.
     */
    JSpinner createDoubleSpinner(double value, double minimum, double maximum, double stepSize);

    T createColorButton(Colorable model);

    T createLabel(String text);

    SettingComponent<JComponent> createArrowMarker(TextNoteModel drawing);

}
