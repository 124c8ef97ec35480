/*
 * Base for drawings with a two-tab settings panel, style then coordinates, whose tab titles get a
 * mark when their settings groups change after the panel opens. createTuningPanel builds both tabs
 * from the subclass hooks, wraps them through the factory, snapshots the model as a memento and
 * registers the listener, which reads the memento's changed groups on each model event and
 * rewrites both titles. Subclasses may also override getBounds to replace the inherited top and
 * bottom borders with a rectangle's edges.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.base.Memento;
import com.fenvetro.dxchartpro.base.OriginatorHelper;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.CommonDrawingPainter;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.chart.TunableModelListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public abstract class SwingTunableDrawing<M extends DrawingModel, D extends CommonDrawingPainter<M, D>> extends SwingDrawing<M, D> {

    private static final StylesParser STYLES = StylesParser.instantiate();

    public static final int MAX_DISTANCE = 5;

    /**
     * Tab positions must match the order buildTabs inserts the panels, style first and coordinates
     * second, since titles are rewritten by index.
     */
    private static final int STYLE_TAB_INDEX = 0;
    private static final int COORDINATES_TAB_INDEX = STYLE_TAB_INDEX + 1;

    private static final String SIGN_OF_CHANGES = " *";

    /**
     * Null until createTuningPanel runs, which keeps the listener from touching titles before a
     * panel exists.
     */
    private Memento initialModelState;
    private JTabbedPane tabbedPane;

    protected SwingTunableDrawing(final D delegate) {
        super(delegate);
    }

    public final JComponent createTuningPanel(DrawingsSettingsFactory<JComponent> factory) {
        // The pane is stored before the listener is added so the first event already finds it.
        tabbedPane = factory.createTabbedPane(buildTabs(factory));

        // Taken after the panels are built, so it reflects the model as the panel opens; each
        // later call replaces both snapshot and pane.
        initialModelState = OriginatorHelper.getState(getModel());
        getModel().addModelListener(modelListener);

        return tabbedPane;
    }

    protected abstract Component createStylePanel(DrawingsSettingsFactory<JComponent> factory);

    protected abstract Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> factory);

    /**
     * Returning null, the default, makes both border methods fall back to the inherited values.
     */
    protected Rectangle getBounds(TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        return null;
    }

    @Override
    public double getBottomBorder(
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        Rectangle result = getBounds(timeAxisConverter, priceAxisConverter, referencePriceProvider);
        // With bounds at y 40 and height 20 the bottom border is 60 and the top border 40.
        if (result != null)
            return result.getY() + result.getHeight();
        else
            return super.getBottomBorder(timeAxisConverter, priceAxisConverter, referencePriceProvider);
    }

    @Override
    public double getTopBorder(
        TimeAxisConverter timeAxisConverter, PriceAxisConverter priceAxisConverter, ReferencePriceProvider referencePriceProvider) {
        Rectangle result = getBounds(timeAxisConverter, priceAxisConverter, referencePriceProvider);
        if (result != null)
            return result.getY();
        else
            return super.getTopBorder(timeAxisConverter, priceAxisConverter, referencePriceProvider);
    }

    // Marks tab titles with SIGN_OF_CHANGES when their settings groups differ from the initial state
    private final TunableModelListener<DrawingEvent> modelListener = event -> {
        // A hidden pane is dropped for good, so title updates stop until createTuningPanel builds
        // a new one.
        if (tabbedPane != null && !tabbedPane.isVisible()) {
            tabbedPane = null;
        }

        if (initialModelState != null && tabbedPane != null) {
            Set<String> changedGroupNames = initialModelState.getChangedGroups();
            // The style tab covers three groups; if only COORDINATES changed, the style title
            // loses its suffix and the coordinates title gains it.
            String tabNamePostfix = (changedGroupNames.contains("STYLE") || changedGroupNames.contains("TEXT") || changedGroupNames.contains("DRAWING_TYPE")) ? SIGN_OF_CHANGES : "";
            // Titles are rebuilt from the localized text on every event rather than appended to,
            // so the suffix never stacks and vanishes once the group leaves the changed set.
            tabbedPane.setTitleAt(STYLE_TAB_INDEX, L10N.getMessage(ChartControlsMessageBundle.STYLE_TAB) + tabNamePostfix);
            tabNamePostfix = changedGroupNames.contains("COORDINATES") ? SIGN_OF_CHANGES : "";
            tabbedPane.setTitleAt(COORDINATES_TAB_INDEX, L10N.getMessage(ChartControlsMessageBundle.COORDINATES_TAB) + tabNamePostfix);
        }
    };

    private Map<String, Component> buildTabs(DrawingsSettingsFactory<JComponent> factory) {
        Container stylePanel = buildStylePanel(factory);
        Container coordinatesPanel = buildCoordinatesPanel(factory);

        // Insertion order keeps the style tab first; keys are the localized titles, so two equal
        // titles would leave one tab.
        Map<String, Component> tabs = new LinkedHashMap<>();
        tabs.put(L10N.getMessage(ChartControlsMessageBundle.STYLE_TAB), stylePanel);
        tabs.put(L10N.getMessage(ChartControlsMessageBundle.COORDINATES_TAB), coordinatesPanel);

        return tabs;
    }

    private Container buildStylePanel(final DrawingsSettingsFactory<JComponent> factory) {
        Container stylePanel = DxJPanelFactory.createJPanel();
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));
        stylePanel.add(createStylePanel(factory));
        // A horizontal strut in a vertical box sets the panel's minimum width without adding
        // height.
        stylePanel.add(Box.createHorizontalStrut(STYLES.TUNABLE_DRAWING_PANEL_MIN_WIDTH));
        return stylePanel;
    }

    private Container buildCoordinatesPanel(final DrawingsSettingsFactory<JComponent> factory) {
        Container coordinatesPanel = DxJPanelFactory.createJPanel();

        coordinatesPanel.setLayout(new BoxLayout(coordinatesPanel, BoxLayout.Y_AXIS));
        coordinatesPanel.add(createCoordinatesPanel(factory));
        coordinatesPanel.add(Box.createHorizontalStrut(STYLES.TUNABLE_DRAWING_PANEL_MIN_WIDTH));
        return coordinatesPanel;
    }
}
