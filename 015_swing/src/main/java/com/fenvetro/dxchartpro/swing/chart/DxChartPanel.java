package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.ui.CompressibleConstraints;
import com.fenvetro.dxchartpro.swing.ui.CompressibleLayout;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Default {@link JPanel} implementation which holds other components of the chart panel.
 */
public class DxChartPanel extends JPanel {
    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * Creates the panel using specified chart controls and components
     * @param chartControls the chart controls component
     * @param subgraphsPanel the subgraphs panel which holds all panels with subgraphs and time scale
     */
    public DxChartPanel(DefaultChartControls chartControls, Component subgraphsPanel) {
        super(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // A negative gridy is GridBagConstraints.RELATIVE, so each added component goes on the
        // next row below the previous one, in call order.
        gbc.gridy = -1;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.BOTH;

        add(createNorthToolbar(chartControls), gbc);

        // Only the subgraphs panel takes extra space in both directions; toolbars and scrollbar
        // keep their own height.
        gbc.weighty = 1;
        gbc.weightx = 1;
        add(subgraphsPanel, gbc);

        // Weights are reset so the scrollbar and the bottom toolbar do not share in the extra
        // space.
        gbc.weighty = 0;
        gbc.weightx = 0;
        add(chartControls.getScrollbar(), gbc);
        add(createSouthToolbar(chartControls), gbc);
    }

    /**
     * Creates the top toolbar for the chart panel. By default applied {@link CompressibleLayout} with all controls added
     * in the following order:
     * <ul>
     *     <li>Symbol control</li>
     *     <li>Indicators control</li>
     *     <li>Drawing control</li>
     *     <li>Crosshair control</li>
     *     <li>Chart type control</li>
     * </ul>
     * <p>
     * You could override this method to change the layout or content of the toolbar.
     * @param chartControls the chart controls component
     * @return the created <code>Component</code>
     */
    protected Component createNorthToolbar(DefaultChartControls chartControls) {
        JPanel result = DxJPanelFactory.createJPanel(new CompressibleLayout());
        CompressibleConstraints cc = new CompressibleConstraints();

        JComponent symbolControl = chartControls.getSymbolControl();
        addHorizontalStrutToContainer(result, cc);
        if (symbolControl != null) {
            // On every property change of the symbol control its color and border are set again
            // from the current theme and look and feel.
            symbolControl.addPropertyChangeListener(evt -> {
                symbolControl.setForeground(ThemeLoader.getCurrentTheme().getSymbolTextColor().toColor());
                symbolControl.setBorder(UIManager.getBorder("TextField.border"));
            });
            result.add(symbolControl, cc);
            addHorizontalStrutToContainer(result, cc);
        }
        result.add(chartControls.getIndicatorsControl(), cc);

        addHorizontalStrutToContainer(result, cc);
        result.add(chartControls.getDrawingControl(), cc);
        // From here on every component, struts included, is placed in the right-hand group because
        // the same constraints object is reused.
        cc.location = CompressibleConstraints.Location.RIGHT;
        result.add(chartControls.getCrosshairControl(), cc);

        addHorizontalStrutToContainer(result, cc);
        result.add(chartControls.getChartTypeControl(), cc);
        // The preferred size is taken before the last strut is added, so that strut does not count
        // in it.
        result.setPreferredSize(result.getMinimumSize());

        addHorizontalStrutToContainer(result, cc);
        return result;
    }

    /**
     * Creates the bottom toolbar for the chart panel.
     * @param chartControls the chart controls.
     * @return the created <code>Component</code>.
     */
    private static Component createSouthToolbar(DefaultChartControls chartControls) {
        JPanel west = DxJPanelFactory.createJPanel();
        west.add(chartControls.getTimeFrameControl());
        west.add(chartControls.getZoomController().getComponent());

        JPanel east = DxJPanelFactory.createJPanel();
        east.add(chartControls.getPriceTypeControl());

        JPanel toolbar = DxJPanelFactory.createJPanel(new BorderLayout());
        toolbar.add(west, BorderLayout.WEST);
        toolbar.add(east, BorderLayout.EAST);
        // The preferred size is pinned to the minimum size so the bar does not claim more than its
        // controls need.
        toolbar.setPreferredSize(toolbar.getMinimumSize());
        return toolbar;
    }

    /**
     * Adds a fixed-width gap from the style sheet, placed with whatever location the constraints
     * hold at the call.
     */
    private void addHorizontalStrutToContainer(Container result, CompressibleConstraints cc) {
        result.add(Box.createHorizontalStrut(styles.CHART_PANEL_NORTH_TOOLBAR_HORIZONTAL_STRUT_WIDTH), cc);
    }
}
