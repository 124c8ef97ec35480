/*
 * Builds the Swing container for one chart: a chart layout produced by the specification around a
 * SubgraphsPanel, a scrollbar kept in step with the model's candle counts, shortcut keys and
 * indicator drag-and-drop between subgraphs. During a drag, callers set transferSource,
 * draggingModel and dragStartPoint through the setters. updateDraggingCursor saves and swaps
 * cursors as the mouse moves, and completeDragAndDrop reads the mouse position to find the target
 * Subgraph and moves the indicator. Every completion path ends in cleanupDragAndDrop, which clears
 * the drag state, restores both saved cursors and asks the configuration to remove empty
 * subgraphs. Cursor work goes through a MouseCursorHandler, which defaults to the nested
 * ChartPanelMouseCursorHandler.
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

public class ChartPanel<T extends ChartControlsContainer> extends JPanel {
    private static final StylesParser STYLES = StylesParser.instantiate();
    /**
     * Read once from the styles when the class loads; every custom cursor set through
     * setCustomCursorNoSave uses this hot spot.
     */
    private static final Point CURSOR_HOT_SPOT = new Point(
        STYLES.DRAWING_CURSOR_TOOLKIT_CUSTOM_CURSOR_HOT_SPOT_X,
        STYLES.DRAWING_CURSOR_TOOLKIT_CUSTOM_CURSOR_HOT_SPOT_Y);

    // components
    private final SubgraphsPanel subgraphsPanel;

    private final ChartModel<ChartData<Component>, Component> model;
    private final T chartControls;
    private final GuiChartSpecification<T> chartSpecification;

    private final ShortcutsManager shortcutsManager;

    // TODO: refactor this fields into separate bean
    private Subgraph transferSource;
    /**
     * A non-null value marks an indicator drag in progress, and both updateDraggingCursor and
     * completeDragAndDrop do nothing without it.
     */
    private IndicatorModel draggingModel;
    private MouseCursorHandler cursorHandler;
    private Component cursorComponent;
    /**
     * Two save slots are kept: this one for the component currently under the drag, and
     * savedInitialCursor for the initial component, so each can be restored independently.
     */
    private Object savedComponentCursor;
    private Object savedInitialCursor;
    private Component initialCursorComponent;
    /**
     * Holds the layout created by the chart specification; relayoutPanel replaces it, and the
     * toolbar getters inspect it.
     */
    private Component chartPanel;
    private Point dragStartPoint;

    private final ChartController chartController;

    public ChartPanel(GuiChartSpecification<T> chartSpecification, ChartModel<ChartData<Component>, Component> model,
                      T chartControls, ShortcutsManager shortcutsManager, ChartController chartController) {
        super();
        setLayout(new GridLayout(
            STYLES.CHART_PANEL_GRID_LAYOUT_ROWS,
            STYLES.CHART_PANEL_GRID_LAYOUT_COLS));

        this.model = model;
        this.chartControls = chartControls;
        this.chartSpecification = chartSpecification;
        this.shortcutsManager = shortcutsManager;
        this.chartController = chartController;

        subgraphsPanel = new SubgraphsPanel(model);
        subgraphsPanel.showInCenter(ChartPanelState.NOTHING);
        // A click anywhere on the subgraphs panel makes this chart's controller the active one.
        subgraphsPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                chartController.activate();
            }
        });

        // relayoutPanel must run before addShortcutKeyListener so that the newly built layout's
        // descendants receive the key listener; the shortcutKeyListener field is already set
        // because field initializers run before this constructor body.
        relayoutPanel();
        disableScrollbar();
        setDefaultCursorHandlers();
        addShortcutKeyListener(this);
        DragAndDropUtils.installForChartPanel(this, chartController);
    }

    // WARNING: we need to observe the key stroke if this JVM has the focus, not one
    // concrete component. It is the reason that we add listener to all components.
    private void addShortcutKeyListener(Component comp) {
        // Recurses depth-first through containers, so only components present at the time of the
        // call get the listener.
        if (comp instanceof Container) {
            for (Component cmp : ((Container) comp).getComponents()) {
                addShortcutKeyListener(cmp);
            }
        }
        comp.addKeyListener(shortcutKeyListener);
    }

    private final KeyListener shortcutKeyListener = new KeyAdapter() {
        @Override
        public void keyPressed(KeyEvent e) {
            // A key press is consumed only when a shortcut matched; other presses continue to
            // other listeners.
            if (shortcutsManager.checkAndExecute(e)) {
                e.consume();
            }
        }
    };

    private void relayoutPanel() {
        removeAll();
        try {
            // Toolbars are requested inline only when the controller has no visual group index; a
            // specification that throws UnsupportedOperationException for this overload falls back
            // to the two-argument form.
            chartPanel = chartSpecification.createChartPanel(chartControls, subgraphsPanel,
                    chartController.getVisualGroupIndex() == null);
        } catch (UnsupportedOperationException uoe) {
            chartPanel = chartSpecification.createChartPanel(chartControls, subgraphsPanel);
        }
        add(chartPanel);
    }

    public void updateScrollbar() {
        ChartData<?> data = model.getData();

        final int total = data.getAllCandles().getCount();
        final int visible = data.getVisibleCandles().getCount();

        final JScrollBar scrollbar = chartControls.getScrollbar();
        // For example, 200 candles in total with 50 visible gives an enabled bar with range
        // 0..200, extent 50 and its value at the data's start index; when total does not exceed
        // visible, the bar is disabled.
        scrollbar.setEnabled(total > visible);
        scrollbar.setMinimum(0);
        scrollbar.setMaximum(total);
        scrollbar.setVisibleAmount(visible);
        scrollbar.setValue(data.getStartIndex());
    }

    public void disableScrollbar() {
        final JScrollBar scrollbar = chartControls.getScrollbar();
        scrollbar.setEnabled(false);
        scrollbar.setMinimum(0);
        // Range, extent and value are all set to zero, so the bar shows no thumb and cannot be
        // moved.
        scrollbar.setMaximum(0);
        scrollbar.setVisibleAmount(0);
        scrollbar.setValue(0);
    }

    private void setDefaultCursorHandlers() {
        cursorHandler = new ChartPanelMouseCursorHandler();
    }

    public void saveCursor(Component cmp, boolean isInitialCursor) {
        // The flag chooses the slot, so a later save into the other slot does not overwrite this
        // one.
        if (isInitialCursor) {
            savedInitialCursor = cursorHandler.getCursor(cmp);
            initialCursorComponent = cmp;
        } else {
            savedComponentCursor = cursorHandler.getCursor(cmp);
            cursorComponent = cmp;
        }
    }

    public void restoreCursor(boolean isInitialCursor) {
        // The flag chooses which component and which saved cursor to restore; a null component is
        // ignored by the default handler.
        cursorHandler.setCursor(
            isInitialCursor ? initialCursorComponent : cursorComponent,
            isInitialCursor ? savedInitialCursor : savedComponentCursor,
            isInitialCursor);

        // Only the component slot is cleared; the initial slot keeps its values and can be
        // restored again.
        savedComponentCursor = null;
        cursorComponent = null;
    }

    public void setCursorNoSave(Component cmp, int cursorType) {
        cursorHandler.setCursorById(cmp, cursorType);
    }

    public void setCustomCursorNoSave(Component cmp, BufferedImage image) {
        cursorHandler.setCustomCursor(cmp, image, CURSOR_HOT_SPOT);
    }

    public void updateDraggingCursor(Component cmp, boolean isInitialCursor) {
        // When there is no drag in progress, the panel is not on screen or the component is null,
        // nothing is saved and no cursor changes.
        if (getDraggingModel() == null || !this.isShowing() || cmp == null) {
            return;
        }
        saveCursor(cmp, isInitialCursor);
        // 1 - move drop cursor over a subgraph, 2 - move no-drop cursor elsewhere
        setCursorNoSave(cmp, cmp.getParent() instanceof Subgraph ? 1 : 2);
    }

    private static class ChartPanelMouseCursorHandler implements MouseCursorHandler {
        /**
         * A static cache shared by every panel, keyed by the image, with no eviction, so each
         * distinct image keeps its Cursor for the life of the class.
         */
        private static final Map<Image, Cursor> CURSORS_CACHE = new HashMap<Image, Cursor>();

        public Object getCursor(Component component) {
            return component != null ? component.getCursor() : null;
        }

        public void setCursorById(Component component, Integer id) {
            if (component != null) {
                Cursor cursor = null;
                // The Integer id is unboxed by the switch, so a null id throws
                // NullPointerException.
                switch(id) {
                    case 0:
                        cursor = Cursor.getDefaultCursor();
                        break;
                    case 1:
                        cursor = DragSource.DefaultMoveDrop;
                        break;
                    case 2:
                        cursor = DragSource.DefaultMoveNoDrop;
                        break;
                    case 3:
                        cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
                        break;
                    case 4:
                        cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
                        break;
                    case 5:
                        cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
                        break;
                    case 6:
                        cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                        break;
                    case 7:
                        cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
                        break;
                    // Any id outside 0–7 leaves the cursor null, and the component's cursor is
                    // left unchanged.
                    default:
                        break;
                }
                if (cursor != null) component.setCursor(cursor);
            }
        }

        public void setCustomCursor(Component component, final BufferedImage img, final Point hotSpot) {
            if (component != null) {
                // A null image resets the component to the default cursor rather than creating a
                // custom one.
                component.setCursor(img == null ? Cursor.getDefaultCursor() : getOrCreateCustomCursor(img, hotSpot));
            }
        }

        private static Cursor getOrCreateCustomCursor(final Image image, final Point hotSpot) {
            // The hot spot passed on the first call for an image is the one stored; later calls
            // with the same image reuse that cursor whatever hot spot they pass.
            return CURSORS_CACHE.computeIfAbsent(image, im -> {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                return toolkit.createCustomCursor(image, hotSpot, "Custom Cursor");
            });
        }

        public void setCursor(Component component, Object cursor, boolean initialCursor) {
            if (component != null) {
                // The saved value must be a Cursor or null, since it is cast here; the
                // initialCursor flag is not used by this handler.
                component.setCursor((Cursor) cursor);
            }
        }
    }

    public void completeDragAndDrop() {
        try {
            final Subgraph transferSource = getTransferSource();
            final IndicatorModel draggingModel = getDraggingModel();
            // The indicator is not moved without a source, without a dragged model, or while a
            // drag start point is still set; the finally block still cleans up.
            if (transferSource == null || draggingModel == null || getDragStartPoint() != null) {
                return;
            }
            // check if we're still inside
            Point position = UIUtils.getMouseLocation();
            if (position == null) {
                return;
            }
            Point thisPosition = this.getLocationOnScreen();
            // Converts screen coordinates to panel coordinates; for example, a mouse at (500, 300)
            // over a panel located at (100, 50) gives (400, 250).
            position = new Point(position.x - thisPosition.x, position.y - thisPosition.y);

            Component underCursor = this.findComponentAt(position);

            // Walks up from the component under the mouse to the nearest enclosing Subgraph;
            // outside any subgraph the result is null, and a drop onto the source subgraph is
            // ignored.
            final Subgraph target = (Subgraph) SwingUtilities.getAncestorOfClass(Subgraph.class, underCursor);
            if (target != null && !Objects.equals(target, transferSource)) {
                moveIndicator(transferSource, draggingModel, target);
            }
        } finally {
            // Runs on every path, including early returns and exceptions, so drag state and
            // cursors never outlive the gesture.
            cleanupDragAndDrop();
        }
    }

    public void cleanupDragAndDrop() {
        setDragStartPoint(null);
        setTransferSource(null);
        setDraggingModel(null);
        // The component cursor is restored before the initial one.
        restoreCursor(false);
        restoreCursor(true);

        // Runs after every drag, so a source subgraph emptied by moveIndicator is handled in the
        // same pass.
        getModel().getConfiguration().removeEmptySubgraphs();
    }

    public Component getNorthToolbar() {
        // Only a DetachableChartPanel layout exposes toolbars; any other layout yields null, as
        // does a DxChartPanel built with its toolbars inserted.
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

    private void moveIndicator(Subgraph source, IndicatorModel draggingModel, Subgraph target) {
        // The indicator is added to the target before it is removed from the source.
        IndicatorsController.addIndicators(target.getModel(), getModel().getConfiguration(),
                new IndicatorModel[]{draggingModel});

        final SubgraphModel model = source.getModel();
        final IndicatorModel [] oldModels = model.getIndicatorModels();
        final List<IndicatorModel> newModels = new ArrayList<IndicatorModel>(oldModels.length);
        newModels.addAll(Arrays.asList(oldModels));
        // List.remove removes the first element equal to draggingModel; if none matches, the
        // source list is written back unchanged.
        newModels.remove(draggingModel);
        model.setIndicatorModels(newModels.toArray(new IndicatorModel [0]));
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
}
