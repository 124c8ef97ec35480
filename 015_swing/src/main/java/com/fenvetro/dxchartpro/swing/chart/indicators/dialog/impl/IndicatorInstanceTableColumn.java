/*
 * Describes three columns of a table whose rows hold tunable indicator models. The constants are
 * an icon chosen by the indicator's LOWER attribute, the indicator name, and a remove button. Each
 * constant supplies a column name, a cell value and a value class. ICON and REMOVE also override
 * setupTableColumn to cap the column width, and REMOVE installs a button that deletes its row from
 * the table model.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog.impl;

import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.indicator.api.ChartlessIndicatorSubscription;
import com.fenvetro.dxchartpro.indicator.api.IndicatorAttribute;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.TunableIndicatorModelHolder;
import com.fenvetro.dxchartpro.swing.chart.indicators.popup.IndicatorItem;
import com.fenvetro.dxchartpro.swing.table.EntityTableModel;
import com.fenvetro.dxchartpro.swing.table.EntityTableWrapper;
import com.fenvetro.dxchartpro.swing.table.impl.ButtonColumn;
import com.fenvetro.dxchartpro.swing.table.impl.ColumnDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public enum IndicatorInstanceTableColumn implements ColumnDescriptor<TunableIndicatorModelHolder<TunableIndicatorModel>> {
    ICON {

        @Override
        public String getName() {
            return "Icon";
        }

        @Override
        public Object getValueAt(TunableIndicatorModelHolder<TunableIndicatorModel> entity, int columnIndex) {
            // Reaches through holder, model, subscription and indicator to the attribute set. Only
            // LOWER counts; every other attribute set maps to the UPPER item.
            boolean isLower = entity.getModel().getIndicatorSubscription().getIndicator().getAttributes()
                .contains(IndicatorAttribute.LOWER);
            return isLower ? IndicatorItem.LOWER : IndicatorItem.UPPER;
        }

        @Override
        public Class<?> getValueClass() {
            // Declaring Icon lets the table choose an icon renderer for this column instead of
            // showing text.
            return Icon.class;
        }

        @Override
        public void setupTableColumn(EntityTableWrapper<TunableIndicatorModelHolder<TunableIndicatorModel>> wrapper,
                                     int columnIndex) {
            JTable table = wrapper.getTable();
            TableColumn column = table.getColumnModel().getColumn(columnIndex);
            // Caps only the maximum width, so the column can still shrink below the cap.
            column.setMaxWidth(StylesParser.instantiate().INDICATORS_INSTANCE_TABLE_COLUMN_MAX_WIDTH);
        }
    },
    DESCRIPTION {

        @Override
        public String getName() {
            return "Description";
        }

        @Override
        public Object getValueAt(TunableIndicatorModelHolder<TunableIndicatorModel> entity, int columnIndex) {
            ChartlessIndicatorSubscription sub = entity.getModel().getIndicatorSubscription();
            return sub.getIndicator().getName();
        }

        @Override
        public Class<?> getValueClass() {
            return String.class;
        }
    },
    REMOVE {

        @Override
        public String getName() {
            return "Remove selected indicator";
        }

        @Override
        public Object getValueAt(TunableIndicatorModelHolder<TunableIndicatorModel> entity, int columnIndex) {
            // The same label for every row; the entity is ignored because the cell only shows the
            // button.
            return "x";
        }

        @Override
        public Class<?> getValueClass() {
            return String.class;
        }

        @Override
        public boolean isCellEditable(int row) {
            // The column must be editable so that a click reaches the ButtonColumn editor and
            // fires the remove action.
            return true;
        }

        @Override
        public void setupTableColumn(EntityTableWrapper<TunableIndicatorModelHolder<TunableIndicatorModel>> wrapper,
                                     int columnIndex) {
            JTable table = wrapper.getTable();
            Action removeAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The action command is parsed as a view row index. convertRowIndexToModel
                    // then maps it to the model row, so a sorted or filtered view still removes
                    // the entity that was clicked.
                    int row = Integer.parseInt(e.getActionCommand());

                    EntityTableModel<TunableIndicatorModelHolder<TunableIndicatorModel>> model = wrapper.getModel();
                    TunableIndicatorModelHolder<TunableIndicatorModel> entity =
                        model.getEntity(table.convertRowIndexToModel(row));
                    model.removeEntity(entity);

                    // After a removal the first remaining row is selected. When the table is now
                    // empty the selection is left alone, because row 0 no longer exists.
                    if (model.getSize() > 0) {
                        table.getSelectionModel().setSelectionInterval(0, 0);
                    }
                }
            };

            // One ButtonColumn object acts as both renderer and editor, so the drawn button and
            // the clicked button behave alike.
            ButtonColumn buttonColumn = new ButtonColumn(table, removeAction);
            buttonColumn.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.REMOVE_INDICATOR));

            TableColumn column = table.getColumnModel().getColumn(columnIndex);
            column.setCellRenderer(buttonColumn);
            column.setCellEditor(buttonColumn);

            column.setMaxWidth(StylesParser.instantiate().INDICATORS_INSTANCE_TABLE_COLUMN_MAX_WIDTH);
        }
    };
}
