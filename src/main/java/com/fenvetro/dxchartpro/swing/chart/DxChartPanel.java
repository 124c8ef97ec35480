/*
 * Lays out a chart in a single GridBag column: north toolbar, subgraphs panel, scrollbar and south
 * toolbar, top to bottom. The insertToolbars flag decides whether both toolbars are placed in this
 * column or only built and kept so callers can fetch them through getNorthToolbar and
 * getSouthToolbar for placement elsewhere. The north toolbar uses a CompressibleLayout with struts
 * between controls, and the south toolbar splits its controls into west and east BorderLayout
 * groups.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.ui.CompressibleConstraints;
import com.fenvetro.dxchartpro.swing.ui.CompressibleLayout;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.util.BooleanUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class DxChartPanel extends DetachableChartPanel {

    private static final StylesParser STYLES = StylesParser.instantiate();

    /**
     * Null when the toolbar was inserted into this panel; non-null only when it was built for the
     * caller to place.
     */
    private final Component northToolbar;
    private final Component southToolbar;


    public DxChartPanel(DefaultChartControls chartControls, Component subgraphsPanel, boolean insertToolbars) {
        super(new GridBagLayout());
        
        final GridBagConstraints gbc = new GridBagConstraints();

        // A gridy of -1 equals GridBagConstraints.RELATIVE, so each add goes directly below the
        // previous one in column 0.
        gbc.gridy = -1;
        gbc.gridx = 0;
        gbc.fill = GridBagConstraints.BOTH;

        if (insertToolbars) {
            add(createNorthToolbar(chartControls), gbc);
            northToolbar = null;
        } else {
            northToolbar = createNorthToolbar(chartControls);
        }
        // Only the subgraphs panel has non-zero weights, so it takes all extra space and the
        // toolbars and scrollbar keep their preferred heights.
        gbc.weighty = 1;
        gbc.weightx = 1;
        add(subgraphsPanel, gbc);
        gbc.weighty = 0;
        gbc.weightx = 0;
        add(chartControls.getScrollbar(), gbc);
        if (insertToolbars) {
            add(createSouthToolbar(chartControls), gbc);
            southToolbar = null;
        } else {
            southToolbar = createSouthToolbar(chartControls);
        }
    }

    /**
     * Creates panel with controls visible in one row at top(above chart) of chart.
     * @param chartControls controls to put into the panel
     * @return panel with controls
     */
    protected Component createNorthToolbar(DefaultChartControls chartControls) {
        final JPanel result = DxJPanelFactory.createJPanel(new CompressibleLayout());

        final CompressibleConstraints cc = new CompressibleConstraints();

        // The link control is added with no constraints, unlike the other controls.
        if (BooleanUtils.getUseChartLinking()) {
            final JComponent linkControl = chartControls.getLinkControl();
            result.add(linkControl);
        }

        final JComponent symbolControl = chartControls.getSymbolControl();
        addHorizontalStrutToContainer(result, cc);
        if (symbolControl != null) { // such component can be absent
            // Any property change on the symbol control reapplies the theme colour and text-field
            // border; Swing fires a change only when a value differs, so reapplying the same
            // values does not loop.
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
        // The same constraints object is reused and never reset, so every later add, including the
        // last strut, is passed the RIGHT location.
        cc.location = CompressibleConstraints.Location.RIGHT; // to be aligned to right side
        result.add(chartControls.getCrosshairControl(), cc);
        addHorizontalStrutToContainer(result, cc);
        result.add(chartControls.getChartTypeControl(), cc);

        // The preferred size is fixed at the minimum size before the last strut is added, so that
        // strut is not counted in it.
        result.setPreferredSize(result.getMinimumSize());
        addHorizontalStrutToContainer(result, cc);

        return result;
    }

    private static Component createSouthToolbar(DefaultChartControls chartControls) {
        JPanel west = DxJPanelFactory.createJPanel();

        west.add(chartControls.getPriceRangeControl());
        west.add(chartControls.getTickControl());
        west.add(chartControls.getTimeFrameControl());

        west.add(chartControls.getZoomController().getComponent());

        JPanel east = DxJPanelFactory.createJPanel();

        east.add(chartControls.getPriceTypeControl());

        JPanel toolbar = DxJPanelFactory.createJPanel(new BorderLayout());

        toolbar.add(west, BorderLayout.WEST);
        toolbar.add(east, BorderLayout.EAST);
        // Fixing the preferred size at the minimum keeps the toolbar at its smallest layout size.
        toolbar.setPreferredSize(toolbar.getMinimumSize());
        
        return toolbar;
    }

    private static void addHorizontalStrutToContainer(Container result, CompressibleConstraints cc) {
        result.add(Box.createHorizontalStrut(STYLES.CHART_PANEL_NORTH_TOOLBAR_HORIZONTAL_STRUT_WIDTH), cc);
    }

    @Override
    public Component getNorthToolbar() {
        return northToolbar;
    }

    @Override
    public Component getSouthToolbar() {
        return southToolbar;
    }
}
