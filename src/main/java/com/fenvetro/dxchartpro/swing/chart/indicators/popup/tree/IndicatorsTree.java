/*
 * Shows indicator items as a two-level tree under a localized root node, with one group node per
 * package name and one leaf per item. replaceItems clears the root and sorts the items by mapped
 * package name, ignoring case. It creates each group node the first time its name appears,
 * attaches leaves, then reloads the model and expands the groups. The package named by
 * getDxStudiesPackageName is shown under the name from getTastyScriptsPackageName.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.popup.tree;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJTreeFactory;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.IndicatorItem;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.StudyItem;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.utils.JTreeUtil;
import com.fenvetro.dxchartpro.util.StringUtils;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class IndicatorsTree extends JTree {

    public IndicatorsTree() {
        super(new IndicatorsFilteredTreeModel(
            new DefaultMutableTreeNode(L10N.getMessage(IndicatorsMessageBundle.INDICATORS_TREE_STRUCTURE_ROOT_LABEL))));

        setCellRenderer(new IndicatorsTreeCellRenderer());
        DxJTreeFactory.addJTreeToThemeComponents(this);
    }

    /**
     * The nodes are changed directly, and DefaultMutableTreeNode fires no model events, so the
     * reload call is what makes the view show the new structure.
     */
    public void replaceItems(Collection<IndicatorItem> indicatorItems) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
        root.removeAllChildren();
        // Keys are the exact mapped names. Names that differ only in case sort next to each other
        // but still get separate group nodes.
        Map<String, DefaultMutableTreeNode> rootGroups = new HashMap<>();
        // Stream sorting is stable for ordered sources, so items of one package keep their
        // incoming order when the collection has an encounter order.
        indicatorItems.stream()
                .sorted(buildIndicatorItemsComparator())
                .forEach(indicatorItem -> addIndicatorItemToTree(indicatorItem, root, rootGroups));
        getModel().reload();

        JTreeUtil.expandFirstLevelChildren(this);
    }

    @Override
    public IndicatorsFilteredTreeModel getModel() {
        return (IndicatorsFilteredTreeModel) super.getModel();
    }

    private static void addIndicatorItemToTree(IndicatorItem indicatorItem, DefaultMutableTreeNode root,
        Map<String, DefaultMutableTreeNode> rootGroups) {
        String indicatorPackName = getIndicatorPackName(indicatorItem);
        if (!rootGroups.containsKey(indicatorPackName)) {
            initGroupNode(indicatorPackName, root, rootGroups);
        }
        addIndicator(indicatorItem, rootGroups.get(indicatorPackName));
    }

    private static Comparator<IndicatorItem> buildIndicatorItemsComparator() {
        // We don't change predefined order of the indicators inside the group
        return (o1, o2) -> getIndicatorPackName(o1).compareToIgnoreCase(getIndicatorPackName(o2));
    }

    /**
     * The group's user object is its package name, so the check passes for every call from
     * addIndicatorItemToTree. Each leaf holds a new StudyItem made from pack and description, so
     * its isBuiltin is false.
     */
    private static void addIndicator(IndicatorItem indicatorItem, DefaultMutableTreeNode x) {
        String indicatorPackName = getIndicatorPackName(indicatorItem);
        String currentPackName = String.valueOf(x.getUserObject());
        if (currentPackName.equals(indicatorPackName)) {
            x.add(new DefaultMutableTreeNode(new StudyItem(indicatorItem.getPack(), indicatorItem.getDescription())));
        }
    }

    private static void initGroupNode(String indicatorPackName, DefaultMutableTreeNode root,
        Map<String, DefaultMutableTreeNode> rootGroups) {
        DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(indicatorPackName);
        rootGroups.put(indicatorPackName, groupNode);
        root.add(groupNode);
    }

    private static String getIndicatorPackName(IndicatorItem item) {
        return getTargetPackage(item.getPack().getName());
    }

    /**
     * The match ignores case, so any casing of the studies package name is renamed. Every other
     * name passes through unchanged.
     */
    private static String getTargetPackage(String pack) {
        if (StringUtils.getDxStudiesPackageName().equalsIgnoreCase(pack)) {
            return StringUtils.getTastyScriptsPackageName();
        }
        return pack;
    }
}
