/*
 * The panel shows an icon label and a caption. Pressing or releasing the mouse on the icon builds
 * a fresh menu of the subgraph's drawings, grouped by type, adds per-type and menu-wide delete
 * items, and shows it under the icon. Choosing a drawing item comes back through actionPerformed,
 * which asks the chart controller to activate that drawing. showTuningForDrawing first makes sure
 * the fixed infobox is on. It then picks a removal controller and the kind of tunable, and hands
 * the tunable to a TuningController kept for the panel's lifetime; hiding that popup passivates
 * the active drawing.
 */
package com.fenvetro.dxchartpro.swing.ui.databox;

import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.drawing.DrawingType;
import com.fenvetro.dxchartpro.drawing.InternalDrawingModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsRemoveController;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.SubgraphModel;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.DxTuningPopup;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.DrawingInitializing;
import com.fenvetro.dxchartpro.swing.drawing.DrawingTunable;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawingsController;
import com.fenvetro.dxchartpro.swing.drawing.TunableDrawing;
import com.fenvetro.dxchartpro.swing.subgraph.SwingSubgraphController;
import com.fenvetro.dxchartpro.swing.ui.Tunable;
import com.fenvetro.dxchartpro.swing.ui.TunableView;
import com.fenvetro.dxchartpro.swing.ui.TuningController;
import com.fenvetro.dxchartpro.swing.ui.drawing.DrawingMenuItem;
import com.fenvetro.dxchartpro.swing.ui.drawing.DrawingModeSubMenu;
import com.fenvetro.dxchartpro.swing.ui.drawing.DrawingsMenu;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * {@code JPanel} with UI element for managing Drawings.
 *
 * On click this element shows popup menu listing the subgraph drawings, grouped by type.
 * Can show tuning popup for drawing.
 */
public class DrawingsElement extends JPanel implements ActionListener {
    /**
     * Shared by all instances; it supplies the flow-layout gaps used in the constructor.
     */
    private static final StylesParser STYLES = StylesParser.instantiate();

    private final ChartController chartController;
    private final SwingSubgraphController<?> subgraphController;
    private final TuningController tuningController;
    /**
     * Taken from the chart specification once and passed into every tunable this panel creates.
     */
    private final DrawingsSettingsFactory<JComponent> drawingsSettingsFactory;
    /**
     * Supplies the price formatter for menu entries and is passed on to every tunable.
     */
    private final AxisConvertersAndModels converters;

    /**
     * Creates {@code DrawingsElement}.
     * @param chartController chart controller
     * @param subgraphController controller of subgraph
     * @param chartSpecification specification of chart
     * @param converters main axis converters and models
     */
    public DrawingsElement(ChartController chartController, SwingSubgraphController<?> subgraphController,
        GuiChartSpecification<?> chartSpecification, AxisConvertersAndModels converters) {
        super(new FlowLayout(FlowLayout.LEFT, STYLES.DRAWINGS_ELEMENT_LAYOUT_HORIZONTAL_GAP,
            STYLES.DRAWINGS_ELEMENT_LAYOUT_VERTICAL_GAP));
        this.chartController = chartController;
        this.subgraphController = subgraphController;
        this.drawingsSettingsFactory = chartSpecification.getDrawingsSettingsFactory();
        this.converters = converters;

        // Not opaque, so whatever lies behind the panel paints through it.
        setOpaque(false);

        final JLabel tuningLabel = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildDrawingsElementIconLabelId(),
            DxTuningPopup.ICON);
        add(tuningLabel);
        // One TuningController serves every tuning popup of this panel; each call to
        // showTuningPopup only swaps its tunable.
        this.tuningController = new TuningController(subgraphController.getView(),
            new ComponentAdapter() {  // external popup listener
                @Override
                public void componentHidden(ComponentEvent e) {
                    // Closing the external tuning popup ends the active state of the drawing being
                    // tuned.
                    chartController.passivateActiveDrawing();
                }
            }, chartSpecification);
        tuningLabel.addMouseListener(
            new MouseAdapter() {  // On click show drawings menu popup
                // Press and release both call showPopup, and each call builds a new menu from the
                // drawings as they are at that moment.
                @Override
                public void mousePressed(MouseEvent e) {
                    showPopup();
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    showPopup();
                }

                private void showPopup() {
                    // A new menu per call, so drawings added or removed since the last click are
                    // reflected.
                    DrawingsMenu drawingsMenu = new DrawingsMenu();
                    // Add drawings to popup.
                    drawingsMenu.addItems(subgraphController.getDrawingsGroupedByType(),
                        DrawingsElement.this, converters.getPriceFormatter(), false);
                    // Add menu item for deleting each type.
                    for (MenuElement menuElement : drawingsMenu.getSubElements()) {
                        // Only per-type submenus get the extra items; other menu elements are left
                        // as built.
                        if (menuElement instanceof DrawingModeSubMenu) {
                            DrawingModeSubMenu subMenu = (DrawingModeSubMenu) menuElement;
                            // The separator is added before the removable check, so a submenu of a
                            // non-removable type still ends with a separator.
                            subMenu.add(new JSeparator());
                            DrawingType mode = subMenu.getType();
                            if (mode.removable()) {
                                JMenuItem deleteAll = new JMenuItem(L10N.getMessage(DrawingMessageBundle.DELETE_ALL_SPECIFIC,
                                    mode.getMessage()));
                                // The lambda captures this submenu's type, so each delete item
                                // removes only drawings of its own type.
                                deleteAll.addActionListener(e -> subgraphController.deleteAllDrawings(mode));
                                subMenu.add(deleteAll);
                            }
                        }
                    }
                    // Add "delete all" menu item
                    drawingsMenu.add(new JSeparator());
                    JMenuItem deleteAll = new JMenuItem(L10N.getMessage(DrawingMessageBundle.DELETE_ALL));
                    // The menu-wide item passes null in place of a type.
                    deleteAll.addActionListener(e -> subgraphController.deleteAllDrawings(null));
                    drawingsMenu.add(deleteAll);
                    // The menu is placed at the label's x and at the y of its bottom edge.
                    drawingsMenu.show(tuningLabel, tuningLabel.getX(), tuningLabel.getY() + tuningLabel.getHeight());
                }
            });

        TextWithOutlineComponent text = new TextWithOutlineComponent(L10N.getMessage(DrawingMessageBundle.DRAWINGS));
        add(text);
        text.setDefaultLAF();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The source is cast without a check; an event from anything other than a DrawingMenuItem
        // throws ClassCastException.
        DrawingMenuItem menuItem = (DrawingMenuItem)e.getSource();
        ActivatableDrawing<?> drawing = menuItem.getDrawing();
        SwingDrawingsController drawingsController = menuItem.getDrawingsController();
        //menuItem is clicked, activate drawing.
        chartController.activateDrawing(drawing, drawingsController, subgraphController,
            true);
    }

    /**
     * Factory for DrawingTunable or DrawingInitializing
     */
    private interface TunableFactory<M extends DrawingModel> {
        /**
         * Both factories built in showPopUp ignore these parameters and use the drawing and
         * removal controller they captured.
         */
        Tunable<M, TunableView<M>> createTunnable(TunableDrawing<M> drawing, SwingDrawingsController drawingsController);
    }

    /**
     * show tuning for drawing.
     * @param isInitPopup show init tuning popup instead of regular tuning popup.
     */
    public <M extends DrawingModel> void showTuningForDrawing(TunableDrawing<M> drawing,
        SwingDrawingsController drawingsController, boolean isInitPopup) {
        // If the fixed infobox is off, it is switched on and the popup is deferred with
        // invokeLater, so model listeners reacting to setShowFixedInfobox update their anchor data
        // before the popup opens; if it is already on, the popup opens at once.
        final SubgraphModel subgraphModel = subgraphController.getView().getModel();
        // First we need to show values in infobox.
        if (subgraphModel.isShowFixedInfobox())
            showPopUp(drawing, drawingsController, isInitPopup);
        else {
            // showing anchors
            subgraphModel.setShowFixedInfobox(true);
            // showing popup after all of subscribers to model.showFixedInfobox()
            // updated their anchor data
            SwingUtilities.invokeLater(() -> showPopUp(drawing, drawingsController, isInitPopup));
        }
    }

    /**
     * Show pop up for drawing.
     * @param drawing drawing to activate.
     * @param drawingsController controller used to remove drawings with internal drawing model.
     * @param isInitPopup is this popup should be initPopup.
     */
    private <M extends DrawingModel> void showPopUp(TunableDrawing<M> drawing, SwingDrawingsController drawingsController, boolean isInitPopup) {
        // Drawings whose model is an InternalDrawingModel are removed through the passed drawings
        // controller; all others through the subgraph controller.
        DrawingsRemoveController<ActivatableDrawing<?>> drawingsRemoveController = (drawing.getModel() instanceof InternalDrawingModel) ?
            drawingsController : subgraphController;
        // isInitPopup true creates a DrawingInitializing, false a DrawingTunable; both get the
        // same removal controller, settings factory, converters, default states and chart
        // configuration.
        TunableFactory<M> factory = isInitPopup ?
            (factoryDrawing, factoryController) -> new DrawingInitializing<>(
                drawingsRemoveController,
                drawing, drawingsSettingsFactory, converters, chartController.getDefaultStates(),
                chartController.getChartConfiguration()) :
            (factoryDrawing, factoryController) -> new DrawingTunable<>(drawingsRemoveController,
                drawing, drawingsSettingsFactory, converters, chartController.getDefaultStates(),
                chartController.getChartConfiguration());
        showTuningPopup(drawing, drawingsController, factory);
    }

    /**
     * Shows tunable popup for drawing.
     */
    private <M extends DrawingModel> void showTuningPopup(TunableDrawing<M> drawing,
        SwingDrawingsController drawingsController, TunableFactory<M> factory) {
        // The tunable must be set before onTuningClick so the popup that opens belongs to this
        // drawing.
        tuningController.setTunable(factory.createTunnable(drawing, drawingsController));
        tuningController.onTuningClick();
    }
}
