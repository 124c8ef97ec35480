/*
 * Describes the three columns of the indicator instance table, each constant supplying header
 * name, cell value and value class, plus column setup where needed. ICON picks the lower or upper
 * indicator image from the indicator's attributes. DESCRIPTION shows the indicator's name. REMOVE
 * turns its cells into buttons that delete the row's holder from the entity model and then select
 * the first remaining row.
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
      // An indicator carrying the LOWER attribute gets the lower image; any other, including one
      // with no attributes, gets the upper one.
      boolean isLower = entity.getModel().getIndicatorSubscription().getIndicator().
          getAttributes().contains(IndicatorAttribute.LOWER);
      return isLower ? IndicatorItem.LOWER : IndicatorItem.UPPER;
    }

    @Override
    public Class<?> getValueClass() {
      return Icon.class;
    }

    @Override
    public void setupTableColumn(
        EntityTableWrapper<TunableIndicatorModelHolder<TunableIndicatorModel>> wrapper, int columnIndex) {
      JTable table = wrapper.getTable();
      TableColumn column = table.getColumnModel().getColumn(columnIndex);
      // The icon column is only capped in width, so it stays narrow while the description column
      // takes the remaining space.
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
      // Every row shows the same "x", which the button column renders as its label.
      return "x";
    }

    @Override
    public Class<?> getValueClass() {
      return String.class;
    }

    @Override
    public boolean isCellEditable(int row, TunableIndicatorModelHolder<TunableIndicatorModel> item) {
      // Must be editable, otherwise clicks never reach the ButtonColumn editor and the remove
      // action would not run.
      return true;
    }

    @Override
    public void setupTableColumn(EntityTableWrapper<TunableIndicatorModelHolder<TunableIndicatorModel>> wrapper, int columnIndex) {
      JTable table = wrapper.getTable();
      // The action command carries the clicked view row as a string. It is converted to a model
      // index, because sorting or filtering can make view and model rows differ. The entity is
      // removed through the entity model, not the table. Afterwards the first row is selected so
      // the panel still shows an indicator; an emptied table keeps no selection.
      Action removeAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          int row = Integer.parseInt(e.getActionCommand());
          EntityTableModel<TunableIndicatorModelHolder<TunableIndicatorModel>> model = wrapper.getModel();
          TunableIndicatorModelHolder<TunableIndicatorModel> entity =
              model.getEntity(table.convertRowIndexToModel(row));
          model.removeEntity(entity);
          if (model.getSize() > 0) {
            table.getSelectionModel().setSelectionInterval(0, 0);
          }
        }
      };
      // One ButtonColumn serves as both renderer and editor, so the drawn button and the clickable
      // one are the same component.
      ButtonColumn buttonColumn = new ButtonColumn(table, removeAction);
      buttonColumn.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.REMOVE_INDICATOR));
      TableColumn column = table.getColumnModel().getColumn(columnIndex);
      column.setCellRenderer(buttonColumn);
      column.setCellEditor(buttonColumn);
      column.setMaxWidth(StylesParser.instantiate().INDICATORS_INSTANCE_TABLE_COLUMN_MAX_WIDTH);
    }
  }
}
