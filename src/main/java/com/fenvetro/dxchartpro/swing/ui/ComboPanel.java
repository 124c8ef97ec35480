/*
 * Shows one of several components, picked from a combo box that sits above a CardLayout area. Each
 * title is both a combo entry and the name of its card, and the combo's action listener shows the
 * card named by the current selection.
 */
package com.fenvetro.dxchartpro.swing.ui;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class ComboPanel extends JPanel {
    private static final StylesParser styles = StylesParser.instantiate();

    private final DefaultComboBoxModel<String> comboModel = new DefaultComboBoxModel<>();
    private final JPanel centerPanel;

    public ComboPanel() {
        super(new BorderLayout());
        CardLayout cardLayout = new CardLayout();
        centerPanel = DxJPanelFactory.createJPanel(cardLayout);
        add(centerPanel, BorderLayout.CENTER);

        Container northPanel = DxJPanelFactory.createJPanel(new FlowLayout(
                FlowLayout.LEFT,
                styles.COMBO_PANEL_LAYOUT_HORIZONTAL_GAP,
                styles.COMBO_PANEL_LAYOUT_VERTICAL_GAP
        ));
        JComboBox<String> combo = new JComboBox<>(comboModel);
        northPanel.add(combo);
        add(northPanel, BorderLayout.NORTH);
        combo.addActionListener(a -> cardLayout.show(centerPanel, (String) comboModel.getSelectedItem()));
    }

    public void addTab(String title, Component c) {
        comboModel.addElement(title);
        centerPanel.add(c, title);
    }

    protected String getSelected() {
        return (String) comboModel.getSelectedItem();
    }

    /**
     * Only the combo entries are removed; the components already added stay in the card panel.
     */
    protected void clearCombo() {
        comboModel.removeAllElements();
    }

    /**
     * An unknown item leaves the selection as it was. The card is still shown explicitly, so the
     * display matches the selection even when the combo fires no action.
     */
    protected void select(String item) {
        if (comboModel.getIndexOf(item) >= 0) {
            comboModel.setSelectedItem(item);
        }
        ((CardLayout) centerPanel.getLayout()).show(centerPanel, (String) comboModel.getSelectedItem());
    }

}
