/*
 * Filters the indicator tree when it is read: getChild, getChildCount and getIndexOfChild count
 * only the children for which isVisible holds, so a JTree on this model sees a pruned tree.
 * filterTree replaces the filter, reloads, and then expands the root's children.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.popup.tree;

import com.fenvetro.dxchartpro.swing.chart.indicators.popup.IndicatorItem;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.PatternFilter;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.utils.JTreeUtil;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree model that shows only the indicator leaves matching the search text, and only the groups
 * that keep at least one of them; the nodes themselves are left untouched.
 */
public class IndicatorsFilteredTreeModel extends DefaultTreeModel {
    private PatternFilter filter = new PatternFilter("");

    public IndicatorsFilteredTreeModel(TreeNode root) {
        super(root);
    }

    public void filterTree(JTree tree, String text) {
        // Null text is treated as an empty pattern.
        filter = new PatternFilter(text == null ? "" : text);
        // reload fires a structure change from the root so the tree asks again for counts and
        // children. Expanding afterwards acts on the groups that are now visible.
        reload();
        JTreeUtil.expandFirstLevelChildren(tree);
    }

    private boolean isVisible(TreeNode node) {
        Object item = ((DefaultMutableTreeNode) node).getUserObject();
        if (item instanceof IndicatorItem) {
            return filter.accept((IndicatorItem) item);
        }
        if (node.isLeaf()) {
            // A leaf without an indicator is an empty group and is hidden; only the root is kept,
            // so the tree still has a root to show.
            return node == getRoot();
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            if (isVisible(node.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getChild(Object parent, int index) {
        TreeNode node = (TreeNode) parent;
        int visible = -1;
        for (int i = 0; i < node.getChildCount(); i++) {
            // The ++visible counter advances only on visible children, so index is a position
            // among them: with A hidden and B, C visible, index 1 returns C.
            if (isVisible(node.getChildAt(i)) && ++visible == index) {
                return node.getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public int getChildCount(Object parent) {
        TreeNode node = (TreeNode) parent;
        int count = 0;
        for (int i = 0; i < node.getChildCount(); i++) {
            if (isVisible(node.getChildAt(i))) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getIndexOfChild(Object parent, Object child) {
        // Matches by identity over visible positions; a hidden child or one from another parent
        // gives -1.
        for (int i = 0; i < getChildCount(parent); i++) {
            if (getChild(parent, i) == child) {
                return i;
            }
        }
        return -1;
    }
}
