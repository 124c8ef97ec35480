/*
 * Hosts a chart's controls and subgraphs in a single grid-layout panel and keeps the scrollbar,
 * mouse cursors and keyboard shortcuts in step with the chart model. The constructor builds the
 * inner panel through the GuiChartSpecification, then installs key listeners across the component
 * tree and installs drag-and-drop support. Dragging an indicator out of an infobox works through
 * shared fields: transferSource, draggingModel and dragStartPoint are set through the setters.
 * completeDragAndDrop then moves the indicator to the subgraph under the mouse. cleanupDragAndDrop
 * resets that state, restores cursors and drops subgraphs left empty.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.chart.IndicatorsController;
import com.fenvetro.dxchartpro.core.indicators.IndicatorModel;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.shortcuts.ShortcutsManager;
import com.fenvetro.dxchartpro.swing.subgraph.Subgraph;
import com.fenvetro.dxchartpro.swing.ui.MouseCursorHandler;
import com.fenvetro.dxchartpro.swing.ui.datatransfer.DragAndDropUtils;
import com.fenvetro.dxchartpro.utils.UIUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DragSource;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

/**
 * Chart panel hosting the chart controls and subgraphs.
 */
public class ChartPanel<T extends ChartControlsContainer> extends JPanel {

    /**
     * Shared style source; the constructor and the custom-cursor hot spot read their sizes from
     * it.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();
    /**
     * Hot spot passed with every custom cursor image set through setCustomCursorNoSave.
     */
    private static final Point CURSOR_HOT_SPOT =
            new Point(STYLES.DRAWING_CURSOR_TOOLKIT_CUSTOM_CURSOR_HOT_SPOT_X,
                    STYLES.DRAWING_CURSOR_TOOLKIT_CUSTOM_CURSOR_HOT_SPOT_Y);

    // Widgets
    private final SubgraphsPanel subgraphsPanel;
    /**
     * Chart model whose data drives updateScrollbar and whose configuration receives moved
     * indicators.
     */
    private final ChartModel<ChartData<Component>, Component> model;
    private final T chartControls;

    private final GuiChartSpecification<T> chartSpecification;
    private final ShortcutsManager shortcutsManager;

    // Infobox e&d
    private Subgraph transferSource;
    /**
     * Only stored and returned here; no drag logic in this class reads it.
     */
    private boolean internalTransfer;
    /**
     * Indicator being dragged; a non-null value is what marks a drag as active for
     * updateDraggingCursor and completeDragAndDrop.
     */
    private IndicatorModel draggingModel;

    /**
     * Replaceable through setCursorHandler; every cursor change in this class goes through it.
     */
    private MouseCursorHandler cursorHandler;
    private Component cursorComponent; // for save/restore cursor
    private Component initialCursorComponent; // for save/restore initial cursor
    /**
     * Inner panel built by relayoutPanel; the toolbar getters only return toolbars when it is a
     * DetachableChartPanel.
     */
    private Component chartPanel;
    /**
     * While non-null, completeDragAndDrop does nothing except clean up.
     */
    private Point dragStartPoint;
    private final ChartController chartController;

    /**
     * One shared listener is attached to every component, so a shortcut fires wherever focus is
     * inside the panel; a handled key is consumed to mark it as used.
     */
    private final KeyListener shortcutKeyListener = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            if (shortcutsManager.checkAndExecute(e)) {
                e.consume();
            }
        }
    };

    /**
     * Fields are assigned first because relayoutPanel, disableScrollbar and the listeners below
     * all read them.
     */
    public ChartPanel(final GuiChartSpecification<T> chartSpecification,
                      final ChartModel<ChartData<Component>, Component> model,
                      final T chartControls,
                      final ShortcutsManager shortcutsManager,
                      ChartController chartController) {
        setLayout(new GridLayout(STYLES.CHART_PANEL_GRID_LAYOUT_ROWS, STYLES.CHART_PANEL_GRID_LAYOUT_COLS));
        this.model = model;
        this.chartControls = chartControls;
        this.chartSpecification = chartSpecification;
        this.shortcutsManager = shortcutsManager;
        this.chartController = chartController;
        subgraphsPanel = new SubgraphsPanel(model);
        // Starts in the NOTHING state; callers switch the center content later.
        subgraphsPanel.showInCenter(ChartPanelState.NOTHING);
        subgraphsPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Any click on the subgraph area makes this chart the active one.
                chartController.activate();
            }
        });
        // Must run before addShortcutKeyListener so the inner panel's components exist and receive
        // the key listener.
        relayoutPanel();
        // The scrollbar starts empty and disabled until data arrives and updateScrollbar is
        // called.
        disableScrollbar();
        setDefaultCursorHandlers();
        addShortcutKeyListener(this);
        DragAndDropUtils.installForChartPanel(this, chartController);
    }

    /**
     * Walks the tree depth-first, adding the listener to children before the parent. Only
     * components present at call time are covered.
     */
    private void addShortcutKeyListener(Component comp) {
        if (comp instanceof Container) {
            for (Component component : ((Container) comp).getComponents()) {
                addShortcutKeyListener(component);
            }
        }
        comp.addKeyListener(shortcutKeyListener);
    }

    private void relayoutPanel() {
        // Clears any earlier inner panel so only one is ever added to the grid.
        removeAll();
        try {
            // Toolbars are requested for insertion only when the controller has no visual group
            // index.
            chartPanel =
                    chartSpecification.createChartPanel(chartControls, subgraphsPanel,
                            chartController.getVisualGroupIndex() == null);
        } catch (UnsupportedOperationException uoe) {
            // Specifications that keep the default three-argument method throw, so the
            // two-argument form is used instead.
            chartPanel =
                    chartSpecification.createChartPanel(chartControls, subgraphsPanel);
        }
        this.add(chartPanel);
    }

    /**
     * Maps candle counts onto the scrollbar: with 500 candles, 100 visible and start index 200,
     * the range is 0 to 500, the thumb spans 100 and sits at 200. When all candles fit, the bar is
     * disabled.
     */
    public void updateScrollbar() {
        final ChartData<?> data = model.getData();
        int total = data.getAllCandles().getCount();
        int visible = data.getVisibleCandles().getCount();
        JScrollBar scrollbar = chartControls.getScrollbar();
        scrollbar.setEnabled(total > visible);
        scrollbar.setMinimum(0);
        scrollbar.setMaximum(total);
        scrollbar.setVisibleAmount(visible);
        scrollbar.setValue(data.getStartIndex());
    }

    /**
     * Collapses the range to zero so no thumb is shown.
     */
    public void disableScrollbar() {
        JScrollBar scrollbar = chartControls.getScrollbar();
        scrollbar.setEnabled(false);
        scrollbar.setMinimum(0);
        scrollbar.setMaximum(0);
        scrollbar.setVisibleAmount(0);
        scrollbar.setValue(0);
    }

    private void setDefaultCursorHandlers() {
        cursorHandler = new ChartPanelMouseCursorHandler();
    }

    /**
     * Saves current cursor for component
     *
     * @param cmp - component
     */
    public void saveCursor(Component cmp, boolean isInitialComponent) {
        if (isInitialComponent)
            initialCursorComponent = cmp;
        else
            cursorComponent = cmp;
    }

    /**
     * Restores current cursor for component
     */
    public void restoreCursor(boolean isInitialComponent) {
        // An id of MOUSE_DEFALT_CURSOR resets to the default cursor; a null saved component leaves
        // every cursor unchanged.
        cursorHandler.setCursorById(isInitialComponent? initialCursorComponent : cursorComponent,
                MouseCursors.MOUSE_DEFALT_CURSOR);
        // Clears the non-initial component on either call.
        cursorComponent = null;
    }

    /**
     * Sets cursor to specified component.<br>
     * Old cursor will not saved for restoring
     *
     * @param cmp    component
     * @param cursor - cursor type:<br>
     *               0 - default 1-move drop<br>
     *               2-move non drop 3-horisontal resize<br>
     *               4-NE resize 5-NW resize<br>
     *               6-vertical resize<br>
     *               7-move cursor 8-SE resize<br>
     *               9-SW resize
     */
    public void setCursorNoSave(Component cmp, int cursor) {
        cursorHandler.setCursorById(cmp, cursor);
    }

    /**
     * A null image sets the default cursor; otherwise the handler caches one cursor per image.
     */
    public void setCustomCursorNoSave(Component cmp, BufferedImage image) {
        cursorHandler.setCustomCursor(cmp, image, CURSOR_HOT_SPOT);
    }

    public void updateDraggingCursor(Component cmp, boolean isInitialComponent) {
        // Acts only while an indicator is dragged and the panel is on screen.
        if (getDraggingModel() != null && this.isShowing() && cmp != null) {
            saveCursor(cmp, isInitialComponent);
            // The drop cursor is shown over a component whose direct parent is a Subgraph; the
            // no-drop cursor is shown elsewhere.
            setCursorNoSave(cmp,
                    cmp.getParent() instanceof Subgraph ? MouseCursors.MOUSE_CURSOR_MOVE_DROP
                            : MouseCursors.MOUSE_CURSOR_MOVE_NO_DROP);
        }
    }

    /**
     * Completes the drag-and-drop operation that was initiated in an infobox.
     */
    public void completeDragAndDrop() {
        try {
            Subgraph transferSource = getTransferSource();
            IndicatorModel draggingModel = getDraggingModel();
            // Nothing is moved without both a source and a model, or while a drag start point is
            // still set; the finally block still cleans up.
            if (transferSource == null ||
                    draggingModel == null ||
                    getDragStartPoint() != null) {
                return;
            }
            Point position = UIUtils.getMouseLocation();
            if (position != null) {
                Point thisPosition = this.getLocationOnScreen();
                // Converts screen to panel coordinates: mouse at (500, 300) with the panel at
                // (100, 50) gives (400, 250).
                Point relative = new Point(position.x - thisPosition.x, position.y - thisPosition.y);
                Component underCursor = this.findComponentAt(relative);
                Subgraph target =
                        (Subgraph) SwingUtilities.getAncestorOfClass(Subgraph.class, underCursor);
                // Dropping back onto the source subgraph, or outside any subgraph, leaves the
                // indicators as they were.
                if (target != null && !Objects.equals(target, transferSource)) {
                    moveIndicator(transferSource, draggingModel, target);
                }
            }
        } finally {
            cleanupDragAndDrop();
        }
    }

    /**
     * Cleans up the drag-and-drop state after an infobox drag operation.
     *
     * This method resets all drag-related fields and cursors to their default state,
     * ensuring that no drag operation remains active.
     */
    public void cleanupDragAndDrop() {
        setDragStartPoint(null);
        setTransferSource(null);
        setDraggingModel(null);
        restoreCursor(false);
        restoreCursor(true);
        // Runs after every drag, so a source subgraph left with no indicators after a move is
        // removed.
        getModel().getConfiguration().removeEmptySubgraphs();
    }

    public Component getNorthToolbar() {
        if (chartPanel instanceof DetachableChartPanel) {
            return ((DetachableChartPanel) chartPanel).getNorthToolbar();
        }
        return null;
    }

    public Component getSouthToolbar() {
        if (chartPanel instanceof DetachableChartPanel) {
            return ((DetachableChartPanel) chartPanel).getSouthToolbar();
        }
        return null;
    }

    /**
     * Move indicator model from source subgraph to target
     *
     * @param source         source subgraph
     * @param draggingModel  dragged model
     * @param target         target subgraph
     */
    private void moveIndicator(Subgraph source, IndicatorModel draggingModel, Subgraph target) {
        // The model is added to the target before it is removed from the source.
        IndicatorsController.addIndicators(
                target.getModel(), getModel().getConfiguration(), new IndicatorModel[]{draggingModel});
        final SubgraphModel model = source.getModel();
        final IndicatorModel[] oldModels = model.getIndicatorModels();
        final List<IndicatorModel> newModels = new ArrayList<>(oldModels.length);
        // Copies into a mutable list because the array cannot shrink; remove drops only the first
        // equal entry.
        newModels.addAll(Arrays.asList(oldModels));
        newModels.remove(draggingModel);
        model.setIndicatorModels(newModels.toArray(new IndicatorModel[0]));
    }

    public SubgraphsPanel getSubgraphsPanel() {
        return subgraphsPanel;
    }

    public ChartModel<ChartData<Component>, Component> getModel() {
        return model;
    }

    public T getChartControls() {
        return chartControls;
    }

    public boolean isInternalTransfer() {
        return internalTransfer;
    }

    public void setInternalTransfer(boolean internalTransfer) {
        this.internalTransfer = internalTransfer;
    }

    public Subgraph getTransferSource() {
        return transferSource;
    }

    public void setTransferSource(Subgraph transferSource) {
        this.transferSource = transferSource;
    }

    public IndicatorModel getDraggingModel() {
        return draggingModel;
    }

    public void setDraggingModel(IndicatorModel draggingModel) {
        this.draggingModel = draggingModel;
    }

    public void setCursorHandler(MouseCursorHandler cursorHandler) {
        this.cursorHandler = cursorHandler;
    }

    public Point getDragStartPoint() {
        return dragStartPoint;
    }

    public void setDragStartPoint(Point dragStartPoint) {
        this.dragStartPoint = dragStartPoint;
    }

    private static class ChartPanelMouseCursorHandler implements MouseCursorHandler {

        /**
         * Static, so custom cursors are shared by every ChartPanel and keyed by image alone.
         */
        private static final Map<Image, Cursor> CURSORS_CACHE = new HashMap<>();

        @Override
        public Object getCursor(Component component) {
            return component != null ? component.getCursor() : null;
        }

        @Override
        public void setCursorById(Component component, Integer cursor) {
            if (component != null) {
                Cursor cur = null;
                // Unlisted ids leave cur null, so the component's cursor stays as it was.
                switch (cursor) {
                    case MouseCursors.MOUSE_DEFALT_CURSOR:
                        cur = Cursor.getDefaultCursor();
                        break;
                    case MouseCursors.MOUSE_CURSOR_MOVE_DROP:
                        cur = DragSource.DefaultMoveDrop;
                        break;
                    case MouseCursors.MOUSE_CURSOR_MOVE_NO_DROP:
                        cur = DragSource.DefaultMoveNoDrop;
                        break;
                    case MouseCursors.MOUSE_HORIZONTAL_RESIZE:
                        cur = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
                        break;
                    case MouseCursors.MOUSE_NE_RESIZE:
                        cur = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
                        break;
                    case MouseCursors.MOUSE_NW_RESIZE:
                        cur = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
                        break;
                    case MouseCursors.MOUSE_VERTICAL_RESIZE:
                        cur = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                        break;
                    case MouseCursors.MOUSE_MOVE_CURSOR:
                        cur = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
                        break;
                    case MouseCursors.MOUSE_SE_RESIZE:
                        cur = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
                        break;
                    case MouseCursors.MOUSE_SW_RESIZE:
                        cur = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
                        break;
                }
                if (cur != null) component.setCursor(cur);
            }
        }

        @Override
        public void setCustomCursor(Component component, BufferedImage img, Point hotSpot) {
            if (component != null) {
                component.setCursor(img == null ? Cursor.getDefaultCursor() : getOrCreateCustomCursor(img, hotSpot));
            }
        }

        private static Cursor getOrCreateCustomCursor(Image image, Point hotSpot) {
            // The toolkit creates a cursor only the first time an image is seen; later calls
            // return the cached one.
            return CURSORS_CACHE.computeIfAbsent(image, im -> {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                return toolkit.createCustomCursor(image, hotSpot, "Custom Cursor");
            });
        }

        @Override
        public void setCursor(Component component, Object cursor, boolean init) {
            if (component != null) {
                // The cursor argument must be an AWT Cursor, and the init flag is not used.
                component.setCursor((Cursor) cursor);
            }
        }

    }

}
