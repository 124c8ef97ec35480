/*
 * Builds a labelled form in a MigLayout panel. Each addRow appends a localized label ending in a
 * colon and then the given component, so the order of calls fixes the order of rows.
 */
package com.fenvetro.dxchartpro.swing.base;

import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DefaultChartControlsPanel {

    private final JPanel container;
    private StylesParser styles= StylesParser.instantiate();

    public DefaultChartControlsPanel() {
        container = DxJPanelFactory.createJPanel(new MigLayout(styles.BASE_LAYOUT_CONSTRAINT));
    }

    public void addRow(Enum<?> message, Component component) {
        String text = L10N.getMessage(message) +  ":";
        // The label id is built from the localized text, colon included, so the id changes with
        // the language.
        container.add(DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildDefaultChartControlsLabelId(text), text ));
        container.add(component);
    }

    public Container getComponent() {
        return container;
    }

}
