/*
 * Builds the default Swing widgets the chart's tuning UI is assembled from: a colour button, a
 * borderless tuning button, right-margin, snap-to-candle and padding editors, a tabbed pane, and a
 * multi-selection list of drawing types. No state is kept between calls, and each method returns a
 * newly built component. Most methods only pass their argument to a constructor. The drawing-type
 * selector is where the logic sits: it lists a fixed set of sixteen drawing types, marks the ones
 * held in the chart settings as selected, and wraps the list's renderer so each row shows the
 * type's text.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.ArrowModel;
import com.fenvetro.dxchartpro.drawing.ChannelModel;
import com.fenvetro.dxchartpro.drawing.DisjointAngleModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.ExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.FibRaysModel;
import com.fenvetro.dxchartpro.drawing.FibRetracementModel;
import com.fenvetro.dxchartpro.drawing.FibonacciCirclesModel;
import com.fenvetro.dxchartpro.drawing.FlatTopBottomModel;
import com.fenvetro.dxchartpro.drawing.HorizontalRayModel;
import com.fenvetro.dxchartpro.drawing.InscribedOvalModel;
import com.fenvetro.dxchartpro.drawing.OvalModel;
import com.fenvetro.dxchartpro.drawing.PitchforkModel;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.RayModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.TrendLineModel;
import com.fenvetro.dxchartpro.swing.base.DefaultRightExpansionMargin;
import com.fenvetro.dxchartpro.swing.base.RightExpansionMargin;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorPicker;
import com.fenvetro.dxchartpro.swing.base.component.DefaultPaddingSettingsComponent;
import com.fenvetro.dxchartpro.swing.base.component.PaddingSettingsComponent;
import com.fenvetro.dxchartpro.swing.base.component.snapToCandle.DefaultSnapToCandleComponent;
import com.fenvetro.dxchartpro.swing.base.component.snapToCandle.SnapToCandleComponent;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJListFactory;
import com.fenvetro.dxchartpro.swing.ui.ChartTabbedPane;
import com.fenvetro.dxchartpro.swing.ui.EditableChartControl;
import com.fenvetro.dxchartpro.swing.ui.MultiSelectionList;
import com.fenvetro.dxchartpro.swing.ui.TuningButton;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Component;
import java.awt.FontMetrics;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;

/**
 * Provides default implementations of controls for tuning chart.
 */
class DefaultTuningControlsFactory implements TuningControlsFactory {

    @Override
    public ColorPicker createColorPicker(FontMetrics fm, ChartColor color) {
        return new ColorButton(fm, color);
    }

    @Override
    public TuningButton createTuningButton(GuiChartSpecification chartSpecification) {
        TuningButton tuningButton = new TuningButton(chartSpecification);
        // With no border and no painted focus, the button draws only its own content inside the
        // toolbar it is placed in.
        tuningButton.setBorder(null);
        tuningButton.setFocusPainted(false);
        return tuningButton;
    }

    @Override
    public RightExpansionMargin createRightExpansionMargin(ChartSettings rightMarginSelected) {
        return new DefaultRightExpansionMargin(rightMarginSelected);
    }

    @Override
    public EditableChartControl<Collection<DrawingType>> createDrawingsToAdjustSelector(ChartSettings chartSettings) {
        // This list's order sets the JList row order, so the selection indices computed below are
        // positions in this same list.
        List<DrawingType> availableDrawings = buildAvailableDrawingsList();
        DrawingType[] listDataModel = availableDrawings.toArray(new DrawingType[availableDrawings.size()]);
        // Each drawing type stored in the settings is mapped to its row. For example, settings
        // holding the channel and ray types give indices [1, 13]. The index order follows the
        // settings collection, and indexOf gives -1 for a type that is not in the fixed list.
        int[] indicies = chartSettings.getDrawingsToAdjust().stream()
            .map(availableDrawings::indexOf)
            .mapToInt(Integer::intValue)
            .toArray();

        JList<DrawingType> list = DxJListFactory.createJList(listDataModel, indicies);
        // The list's current renderer is wrapped rather than replaced, so colours and selection
        // look stay the same and only the row text changes.
        list.setCellRenderer(buildDrawingTypeJListCellRenderer(list.getCellRenderer()));
        return new MultiSelectionList<>(list);
    }

    private ListCellRenderer<DrawingType> buildDrawingTypeJListCellRenderer(ListCellRenderer<? super DrawingType> defaultCellRenderer) {
        return  (lst, value, index, isSelected, cellHasFocus) -> {
            Component res = defaultCellRenderer.getListCellRendererComponent(lst, value, index, isSelected, cellHasFocus);
            // Only a JLabel result gets its text set to getType(). Any other component is returned
            // as the default renderer built it.
            if (res instanceof JLabel)
                ((JLabel)res).setText(value.getType());
            return res;
        };
    }

    @Override
    public SnapToCandleComponent createSnapToCandleComponent(ChartSettings chartSettings) {
        return new DefaultSnapToCandleComponent(chartSettings);
    }

    @Override
    public PaddingSettingsComponent createPaddingSettingsComponent(ChartSettings chartSettings) {
        return new DefaultPaddingSettingsComponent(chartSettings);
    }

    @Override
    public JTabbedPane createTabbedPane(Map<String, Component> tabs) {
        ChartTabbedPane res = new ChartTabbedPane();
        // Each map key becomes a tab title and its value the tab body. Tabs appear in the map's
        // iteration order, so an unordered map gives an unordered tab strip.
        tabs.forEach(res::addTab);
        return res;
    }

    private List<DrawingType> buildAvailableDrawingsList() {
       // A new fixed-size list is built on each call. Adding or reordering entries shifts the row
       // indices that the selector derives from it.
       return Arrays.asList(ArrowModel.DRAWING_TYPE,
            ChannelModel.DRAWING_TYPE,
            DisjointAngleModel.DRAWING_TYPE,
            ExtendedLineModel.DRAWING_TYPE,
            FlatTopBottomModel.DRAWING_TYPE,

            FibonacciCirclesModel.DRAWING_TYPE,
            FibRaysModel.DRAWING_TYPE,
            FibRetracementModel.DRAWING_TYPE,
            HorizontalRayModel.DRAWING_TYPE,
            InscribedOvalModel.DRAWING_TYPE,
            OvalModel.DRAWING_TYPE,
            PitchforkModel.DRAWING_TYPE,
            PriceLevelModel.DRAWING_TYPE,
            RayModel.DRAWING_TYPE,
            TextNoteModel.DRAWING_TYPE,
            TrendLineModel.DRAWING_TYPE);
    }
}
