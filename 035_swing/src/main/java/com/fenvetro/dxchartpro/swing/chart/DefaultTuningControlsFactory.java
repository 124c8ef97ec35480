/*
 * Builds the Swing widgets a chart's tuning UI uses: color buttons, the tuning button, the right
 * margin control, snap-to-candle and padding editors, a tabbed pane, and a multi-selection list of
 * drawing types. Most methods just wrap a constructor. The drawing selector is the one with logic:
 * it combines the fixed list from buildAvailableDrawingsList with the selection stored in
 * ChartSettings, and adds a renderer that shows each type's getType() text. Nothing is cached, so
 * each call returns a new component.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.drawing.ArcModel;
import com.fenvetro.dxchartpro.drawing.ArrowModel;
import com.fenvetro.dxchartpro.drawing.ChannelModel;
import com.fenvetro.dxchartpro.drawing.CurveModel;
import com.fenvetro.dxchartpro.drawing.DatePriceRangeModel;
import com.fenvetro.dxchartpro.drawing.DateRangeModel;
import com.fenvetro.dxchartpro.drawing.DisjointAngleModel;
import com.fenvetro.dxchartpro.drawing.DownArrowModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.ExtendedLineModel;
import com.fenvetro.dxchartpro.drawing.FibExtensionsModel;
import com.fenvetro.dxchartpro.drawing.FibRaysModel;
import com.fenvetro.dxchartpro.drawing.FibRetracementModel;
import com.fenvetro.dxchartpro.drawing.FibTimeExtensionsModel;
import com.fenvetro.dxchartpro.drawing.FibTimeRatiosModel;
import com.fenvetro.dxchartpro.drawing.FibTimeSeriesModel;
import com.fenvetro.dxchartpro.drawing.FibonacciCirclesModel;
import com.fenvetro.dxchartpro.drawing.FibonacciSpiralModel;
import com.fenvetro.dxchartpro.drawing.FlatTopBottomModel;
import com.fenvetro.dxchartpro.drawing.GainLossLineModel;
import com.fenvetro.dxchartpro.drawing.HorizontalRayModel;
import com.fenvetro.dxchartpro.drawing.InscribedOvalModel;
import com.fenvetro.dxchartpro.drawing.OvalModel;
import com.fenvetro.dxchartpro.drawing.ParallelLinesModel;
import com.fenvetro.dxchartpro.drawing.PitchforkModel;
import com.fenvetro.dxchartpro.drawing.PriceLabelModel;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.PriceRangeModel;
import com.fenvetro.dxchartpro.drawing.RangeVolumeProfileModel;
import com.fenvetro.dxchartpro.drawing.RayModel;
import com.fenvetro.dxchartpro.drawing.RectangleModel;
import com.fenvetro.dxchartpro.drawing.RegressionChannelModel;
import com.fenvetro.dxchartpro.drawing.RegressionTrendModel;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.TrendLineModel;
import com.fenvetro.dxchartpro.drawing.TriangleModel;
import com.fenvetro.dxchartpro.drawing.UpArrowModel;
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
 * Default implementation of TuningControlsFactory. It holds no state, so one instance can serve
 * any number of charts.
 */
class DefaultTuningControlsFactory implements TuningControlsFactory {

    @Override
    public ColorPicker createColorPicker(FontMetrics fontMetrix, ChartColor color) {
        return new ColorButton(fontMetrix, color);
    }

    @Override
    public TuningButton createTuningButton(GuiChartSpecification chartSpecification) {
        TuningButton tuningButton = new TuningButton(chartSpecification);
        // The border is cleared and focus painting turned off, so the button shows neither the
        // look-and-feel frame nor the focus rectangle.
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
        // This list fixes both the display order and the index space. The stored selection is
        // turned into positions in this same list, so rows and selected indexes agree even if the
        // list is reordered.
        List<DrawingType> availableDrawings = buildAvailableDrawingsList();

        DrawingType[] listDataModel = availableDrawings.toArray(new DrawingType[availableDrawings.size()]);
        // Each stored drawing type becomes its position through equals-based indexOf. For example,
        // stored ArcModel and RayModel types give {0, 29}. A stored type that is not in the list
        // yields -1, which is passed on as is.
        int[] indicies = chartSettings.getDrawingsToAdjust().stream().
            map(availableDrawings::indexOf).
            mapToInt(Integer::intValue).toArray();

        // The initial selection is set at creation. The renderer then wraps whatever default
        // renderer the new list has, and MultiSelectionList exposes the chosen values as a
        // Collection of drawing types.
        JList<DrawingType> list = DxJListFactory.createJList(listDataModel, indicies);
        list.setCellRenderer(buildDrawingTypeJListCellRenderer(list.getCellRenderer()));
        return new MultiSelectionList<>(list);
    }

    /**
     * Decorates a delegate renderer instead of replacing it, so selection colors, focus border and
     * font still come from the delegate; only the label text becomes the type's getType() string.
     * A component that is not a JLabel is returned with the delegate's own text.
     */
    private static ListCellRenderer<DrawingType> buildDrawingTypeJListCellRenderer(
        ListCellRenderer<? super DrawingType> defaultCellRenderer)
    {
        return (lst, value, index, isSelected, cellHasFocus) -> {
            Component res =
                defaultCellRenderer.getListCellRendererComponent(lst, value, index, isSelected, cellHasFocus);
            if (res instanceof JLabel) {
                ((JLabel) res).setText(value.getType());
            }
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
        // Tabs are added in the map's iteration order: a LinkedHashMap keeps the caller's order,
        // while a HashMap gives no defined order. Each key becomes a tab title and its value the
        // tab content.
        ChartTabbedPane res = new ChartTabbedPane();
        tabs.forEach(res::addTab);
        return res;
    }

    /**
     * Fixed-size list of 38 drawing types offered for adjustment, built anew on each call. A type
     * left out here can be neither shown nor selected in the selector.
     */
    private static List<DrawingType> buildAvailableDrawingsList() {
        return Arrays.asList(
            ArcModel.DRAWING_TYPE,
            ArrowModel.DRAWING_TYPE,
            ChannelModel.DRAWING_TYPE,
            CurveModel.DRAWING_TYPE,
            DatePriceRangeModel.DRAWING_TYPE,
            DateRangeModel.DRAWING_TYPE,
            DisjointAngleModel.DRAWING_TYPE,
            DownArrowModel.DRAWING_TYPE,
            ExtendedLineModel.DRAWING_TYPE,
            FibonacciCirclesModel.DRAWING_TYPE,
            FibExtensionsModel.DRAWING_TYPE,
            FibRaysModel.DRAWING_TYPE,
            FibRetracementModel.DRAWING_TYPE,
            FibonacciSpiralModel.DRAWING_TYPE,
            FibTimeExtensionsModel.DRAWING_TYPE,
            FibTimeRatiosModel.DRAWING_TYPE,
            FibTimeSeriesModel.DRAWING_TYPE,
            FlatTopBottomModel.DRAWING_TYPE,
            HorizontalRayModel.DRAWING_TYPE,
            GainLossLineModel.DRAWING_TYPE,
            InscribedOvalModel.DRAWING_TYPE,
            PitchforkModel.PitchforkModifiedSchiffModel.DRAWING_TYPE,
            OvalModel.DRAWING_TYPE,
            ParallelLinesModel.DRAWING_TYPE,
            PitchforkModel.DRAWING_TYPE,
            PriceLabelModel.DRAWING_TYPE,
            PriceLevelModel.DRAWING_TYPE,
            PriceRangeModel.DRAWING_TYPE,
            RangeVolumeProfileModel.DRAWING_TYPE,
            RayModel.DRAWING_TYPE,
            RectangleModel.DRAWING_TYPE,
            RegressionChannelModel.DRAWING_TYPE,
            RegressionTrendModel.DRAWING_TYPE,
            PitchforkModel.PitchforkSchiffModel.DRAWING_TYPE,
            TextNoteModel.DRAWING_TYPE,
            TrendLineModel.DRAWING_TYPE,
            TriangleModel.DRAWING_TYPE,
            UpArrowModel.DRAWING_TYPE
        );
    }

}
