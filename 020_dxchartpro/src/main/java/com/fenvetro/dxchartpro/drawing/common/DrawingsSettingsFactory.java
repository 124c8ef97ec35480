/*
 * Builds the widgets of a drawing's settings dialog. T is the component type that most panel
 * builders return and that SettingComponent wraps, so one implementation fixes the widget toolkit
 * for all of them. Callers turn drawing models into editors: toggles, background, line style,
 * coordinates, dates, time and price spinners, colours and labels. They then group these editors
 * into tabs through createTabbedPane, which takes a map of names to components.
 */
package com.fenvetro.dxchartpro.drawing.common;

import com.fenvetro.dxchartpro.drawing.Colorable;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.ToggleableModel;
import com.fenvetro.dxchartpro.drawing.settings.DrawingCoordinatesPanel;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.drawing.settings.SettingDateComponent;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;

public interface DrawingsSettingsFactory<T> {
    AbstractButton createToggleableButton();

    SettingComponent<T> createToggleSetting(ToggleableModel model);

    SettingComponent<T> createBackgroundSetting(HighlighterModel model);

    SettingComponent<T> createCustomSetting(T settings);

    /**
     * Unlike most builders here, this one is tied to JComponent rather than T, so it yields
     * Swing-based setting components whatever T is.
     */
    DrawingCoordinatesPanel<SettingComponent<JComponent>> createDrawingCoordinatesPanel();

    T createLineStyleSettingsPanel(LineStyle lineStyle, Colorable model);

    T createSegmentsLineStyleSettingsPanel(
            String title,
            LineStyle lineStyle,
            List<SegmentModel> segments,
            Colorable model,
            double minWidth,
            double maxWidth
    );

    T createDrawingPointSettingsPanel(
            DrawingPoint p1,
            DrawingPoint p2,
            boolean single,
            boolean empty
    );

    JTabbedPane createTabbedPane(Map<String, Component> tabs);

    SettingDateComponent<T> createDateComponent(long time);

    JSpinner createTimeSpinner(long defaultValue);

    JSpinner createPriceSpinner(double defaultValue);

    T createColorButton(Colorable model);

    T createLabel(String text);

    /**
     * Like the coordinates panel, this returns a component fixed to JComponent instead of T.
     */
    SettingComponent<JComponent> createArrowMarker(TextNoteModel model);
}
