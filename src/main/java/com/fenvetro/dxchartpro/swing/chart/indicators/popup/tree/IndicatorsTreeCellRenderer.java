package com.fenvetro.dxchartpro.swing.chart.indicators.popup.tree;

import com.fenvetro.dxchartpro.swing.chart.indicators.popup.IndicatorItem;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows an indicator leaf with its upper or lower icon and a group by its package name only.
 */
public class IndicatorsTreeCellRenderer extends DefaultTreeCellRenderer {
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
        boolean leaf, int row, boolean hasFocus) {
        // The superclass sets the text, colors and a default icon; the icon is then replaced.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        Object item = ((DefaultMutableTreeNode) value).getUserObject();
        // Groups and the root get no icon, replacing the superclass folder icon. Values that are
        // not DefaultMutableTreeNode fail the cast.
        setIcon(item instanceof IndicatorItem ? ((IndicatorItem) item).getIcon() : null);
        return this;
    }
}
