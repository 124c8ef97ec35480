/*
 * Builds the two-tab tuning panel for a drawing and marks each tab title while its settings differ
 * from those the panel opened with. createTuningPanel wraps the subclass's style and coordinates
 * panels, each padded to a minimum width, into a tabbed pane. It then takes a snapshot of the
 * model and registers a listener. On every model event the listener asks the snapshot which groups
 * changed and rewrites both tab titles, appending a marker where needed. The tab pane and the
 * snapshot are shared between createTuningPanel and the listener, which stops updating titles once
 * the pane is hidden.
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
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.chart.TunableModelListener;

import java.awt.Component;
import java.awt.Container;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

/**
 * A base class for tunable drawings on a Swing chart. Provides an access to 2 tabs: 'Style' and 'Coordinates'.
 *
 * @param <M> a class of a drawing model
 * @param <D> a painter type
 *
 * @see SwingDrawing
 * @see TunableDrawing
 */
public abstract class SwingTunableDrawing<M extends DrawingModel, D extends CommonDrawingPainter<M, D>> extends SwingDrawing<M, D> {

    // Style
    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * These positions must match the order in which buildTabs puts the panels into its map: style
     * first, coordinates second.
     */
    private static final int STYLE_TAB_INDEX = 0;
    private static final int COORDINATES_TAB_INDEX = 1;

    /**
     * Each title is rebuilt from its plain localized name on every event, so the marker is removed
     * again as soon as the group no longer counts as changed.
     */
    private static final String SIGN_OF_CHANGES = " *";
    /**
     * Snapshot of the model taken when the tuning panel is created; it stays null until then, and
     * the listener does nothing while it is null.
     */
    private Memento initialModelState;
    /**
     * The pane whose titles the listener rewrites; the listener clears this field once the pane is
     * no longer visible.
     */
    private JTabbedPane tabbedPane;

    protected SwingTunableDrawing(D delegate) {
        super(delegate);
    }

    @Override
    public final JComponent createTuningPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        tabbedPane = settingsFactory.createTabbedPane(buildTabs(settingsFactory));
        initialModelState = OriginatorHelper.getState(getModel());
        // The listener is registered last, after both tabbedPane and initialModelState are set, so
        // its null checks pass from the first event on.
        getModel().addModelListener(modelListener);
        return tabbedPane;
    }

    protected abstract Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory);

    protected abstract Component createCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory);

    // Marks the tabs whose settings differ from the state the panel was opened with
    private final TunableModelListener<DrawingEvent> modelListener = event -> {
        // Once the pane is hidden the reference is dropped, so this event and every later one skip
        // the title update, although the listener itself stays registered.
        if (tabbedPane != null && !tabbedPane.isVisible()) {
            tabbedPane = null;
        }
        if (initialModelState != null && tabbedPane != null) {
            Set<String> changedGroups = initialModelState.getChangedGroups();
            // Three groups count as style changes. Example: if the snapshot reports only TEXT as
            // changed, the style title becomes its localized name plus " *" and the coordinates
            // title is reset to its plain name.
            String styleTabNameSuffix = changedGroups.contains("STYLE") ||
                changedGroups.contains("TEXT") ||
                changedGroups.contains("DRAWING_TYPE") ? SIGN_OF_CHANGES : "";
            tabbedPane.setTitleAt(STYLE_TAB_INDEX, L10N.getMessage(ChartControlsMessageBundle.STYLE_TAB) + styleTabNameSuffix);
            String coordinatesTabNameSuffix = changedGroups.contains("COORDINATES") ? SIGN_OF_CHANGES : "";
            tabbedPane.setTitleAt(COORDINATES_TAB_INDEX, L10N.getMessage(ChartControlsMessageBundle.COORDINATES_TAB) + coordinatesTabNameSuffix);
        }
    };
    
    /**
     * Keys are the localized tab titles, and LinkedHashMap keeps style before coordinates, as the
     * tab index constants expect.
     */
    private Map<String, Component> buildTabs(DrawingsSettingsFactory<JComponent>  settingsFactory) {
        Container stylePanel = buildStylePanel(settingsFactory);
        Container coordinatesPanel = buildCoordinatesPanel(settingsFactory);

        Map<String, Component> tabs = new LinkedHashMap<>();
        tabs.put(L10N.getMessage(ChartControlsMessageBundle.STYLE_TAB), stylePanel);
        tabs.put(L10N.getMessage(ChartControlsMessageBundle.COORDINATES_TAB), coordinatesPanel);

        return tabs;
    }

    private Container buildStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        Container stylePanel = DxJPanelFactory.createJPanel();
        // Y_AXIS stacks the subclass panel above a zero-height strut, and the strut's fixed width
        // sets the column's minimum width.
        stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));
        stylePanel.add(createStylePanel(settingsFactory));
        // Keeps the panel from getting narrower than the minimum width
        stylePanel.add(Box.createHorizontalStrut(styles.TUNABLE_DRAWING_PANEL_MIN_WIDTH));
        return stylePanel;
    }

    private Container buildCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        Container coordinatesPanel = DxJPanelFactory.createJPanel();
        // Same layout as the style panel: the subclass content sits above a width-fixing strut.
        coordinatesPanel.setLayout(new BoxLayout(coordinatesPanel, BoxLayout.Y_AXIS));
        coordinatesPanel.add(createCoordinatesPanel(settingsFactory));
        // Keeps the panel from getting narrower than the minimum width
        coordinatesPanel.add(Box.createHorizontalStrut(styles.TUNABLE_DRAWING_PANEL_MIN_WIDTH));
        return coordinatesPanel;
    }
}
