/*
 * Shows the available indicators in a Swing tree grouped by pack name. The root holds one group
 * node per distinct pack name, and each group holds one StudyItem leaf per indicator. replaceItems
 * rebuilds the whole tree each time: it clears the root, inserts the items in pack-name order,
 * reloads the filtered model, and expands the first level. For each item, the code first tries to
 * add it to an existing group whose user object's string equals the pack name, and creates a new
 * group only when none matched.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.popup.tree;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJTreeFactory;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.IndicatorItem;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.StudyItem;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.utils.JTreeUtil;

import java.util.Collection;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class IndicatorsTree extends JTree {

    public IndicatorsTree() {
        super(new IndicatorsFilteredTreeModel(
            new DefaultMutableTreeNode(L10N.getMessage(IndicatorsMessageBundle.INDICATORS_TREE_STRUCTURE_ROOT_LABEL))));
        this.setCellRenderer(new IndicatorsTreeCellRenderer());
        DxJTreeFactory.addJTreeToThemeComponents(this);
    }

    /**
     * Items are sorted by pack name before insertion, so groups appear in ascending name order.
     * The stream sort is stable, so items with the same pack name keep the collection's iteration
     * order inside their group.
     */
    public void replaceItems(Collection<IndicatorItem> indicatorItems) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) this.getModel().getRoot();
        root.removeAllChildren();
        indicatorItems.stream()
            .sorted(Comparator.comparing(o -> o.getPack().getName()))
            .forEach(indicatorItem -> addIndicatorItemToTree(indicatorItem, root));
        // The nodes were changed directly and not through the model, so no tree events fired;
        // reload makes the view drop the stale structure before the first level is expanded.
        this.getModel().reload();
        JTreeUtil.expandFirstLevelChildren(this);
    }

    /**
     * Returns the model for this tree cast to IndicatorsFilteredTreeModel.
     *
     * @return the model for this tree cast to IndicatorsFilteredTreeModel.
     */
    @Override
    public IndicatorsFilteredTreeModel getModel() {
        return (IndicatorsFilteredTreeModel) super.getModel();
    }

	private void addIndicatorItemToTree(IndicatorItem indicatorItem, DefaultMutableTreeNode root) {
		AtomicBoolean hasExistingGroup = addIndicatorToExistingGroup(indicatorItem, root);
		if (!hasExistingGroup.get()) {
			createGroupAndAdd(indicatorItem, root);
		}
	}

	/**
	 * The flag is an AtomicBoolean because the lambda cannot assign a captured local variable. A
	 * group is created only when no name matches, so group names stay unique and at most one group
	 * receives the indicator.
	 */
	private AtomicBoolean addIndicatorToExistingGroup(IndicatorItem indicatorItem, DefaultMutableTreeNode root) {
		AtomicBoolean hasExistingGroup = new AtomicBoolean(false);
		root.children().asIterator().forEachRemaining(x -> {
			if (String.valueOf(((DefaultMutableTreeNode) x).getUserObject()).equals(indicatorItem.getPack().getName())) {
				hasExistingGroup.set(true);
				((DefaultMutableTreeNode) x)
					.add(new DefaultMutableTreeNode(new StudyItem(indicatorItem.getPack(), indicatorItem.getDescription())));
			}
		});
		return hasExistingGroup;
	}

	/**
	 * Called only when no existing group matched, so the new group starts with this indicator as
	 * its only child.
	 */
	private void createGroupAndAdd(IndicatorItem indicatorItem, DefaultMutableTreeNode root) {
		DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(indicatorItem.getPack().getName());
		groupNode.add(new DefaultMutableTreeNode(new StudyItem(indicatorItem.getPack(), indicatorItem.getDescription())));
		root.add(groupNode);
	}

}
