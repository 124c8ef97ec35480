package com.fenvetro.dxchartpro.swing.chart.indicators.popup.utils;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class JTreeUtil {

    private JTreeUtil() {
    }

    /**
     * Expands the children of the root, showing the second level of the tree.
     */
    public static void expandFirstLevelChildren(JTree tree) {
        TreeModel model = tree.getModel();
        Object root = model.getRoot();
        if (root == null) {
            return;
        }
        TreePath rootPath = new TreePath(root);
        // The root is expanded even when it has no children.
        tree.expandPath(rootPath);
        // Goes through the model, so with a filtering model only the visible groups are expanded;
        // deeper levels are not touched.
        for (int i = 0; i < model.getChildCount(root); i++) {
            tree.expandPath(rootPath.pathByAddingChild(model.getChild(root, i)));
        }
    }

    /**
     * Expands or collapses every group under the root; the root itself stays expanded.
     */
    public static void setTreeExpandedState(JTree tree, boolean expanded) {
        if (expanded) {
            expandFirstLevelChildren(tree);
            return;
        }
        TreeModel model = tree.getModel();
        Object root = model.getRoot();
        if (root == null) {
            return;
        }
        TreePath rootPath = new TreePath(root);
        // Only the groups are collapsed; the root stays expanded, so the groups stay listed.
        for (int i = 0; i < model.getChildCount(root); i++) {
            tree.collapsePath(rootPath.pathByAddingChild(model.getChild(root, i)));
        }
    }
}
