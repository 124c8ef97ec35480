/*
 * Builds a grid of labelled editors for a drawing's coordinates, each builder call appending one
 * entry and returning the panel for chaining. Price levels, time levels and full drawing points
 * are wrapped in DrawingPointPanelAdapter implementations, and each adapter's hasPrice and
 * hasDateTime flags choose which editors appear. Every entry fills two grid rows, labels above
 * their editors, in two columns followed by a stretching glue column. The price spinner is bound
 * both ways: user edits write the adapter's price, and events from the adapter's model push the
 * current price back into it.
 */
package com.fenvetro.dxchartpro.swing.drawing.settings;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.PriceLevelModel;
import com.fenvetro.dxchartpro.drawing.TimeLevelModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.common.Size;
import com.fenvetro.dxchartpro.drawing.settings.DrawingCoordinatesPanel;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.drawing.DrawingPointPanelDateTime;
import com.fenvetro.dxchartpro.swing.drawing.TunableDrawingHelper;
import com.fenvetro.dxchartpro.swing.drawing.point.DrawingPointAdapter;
import com.fenvetro.dxchartpro.swing.drawing.point.DrawingPointPanelAdapter;
import com.fenvetro.dxchartpro.swing.drawing.point.DrawingPointPriceLevelAdapter;
import com.fenvetro.dxchartpro.swing.drawing.point.DrawingPointTimeLevelAdapter;
import com.fenvetro.dxchartpro.swing.tools.ChartSwingUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;

public class ChartCoordinatesPanel extends JPanel implements DrawingCoordinatesPanel<SettingComponent<JComponent>> {

    /**
     * Point number meaning unnumbered: labels built for it get no numeric suffix.
     */
    private static final int EMPTY_POINT_NUM = 0;

    protected final DrawingsSettingsFactory<JComponent> settingsFactory;

    /**
     * Count of entries added so far; it is only tested for zero, to drop the top gap above the
     * first entry.
     */
    private int settingRowCount;

    public ChartCoordinatesPanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
        super(new GridBagLayout());
        this.settingsFactory = Objects.requireNonNull(settingsFactory);
    }

    @Override
    public Component view() {
        return this;
    }

    @Override
    public ChartCoordinatesPanel custom(SettingComponent<JComponent> component, String labelText) {
        JComponent label = settingsFactory.createLabel(labelText);
        ChartSwingUtilities.applySizeTo(label, Size.M);
        ChartSwingUtilities.applySizeTo(component.getView(), Size.M);
        addSettingsRow(label, component.getView());

        return this;
    }

    @Override
    public ChartCoordinatesPanel price(PriceLevelModel priceLevel) {
        // Price-level entries always use the unnumbered point number, so their label has no
        // suffix.
        addDrawingPointSetting(new DrawingPointPriceLevelAdapter(priceLevel), EMPTY_POINT_NUM);
        return this;
    }

    @Override
    public ChartCoordinatesPanel time(TimeLevelModel timeLevel) {
        addDrawingPointSetting(new DrawingPointTimeLevelAdapter(timeLevel), EMPTY_POINT_NUM);
        return this;
    }

    @Override
    public ChartCoordinatesPanel time(TimeLevelModel timeLevel, int pointNum) {
        addDrawingPointSetting(new DrawingPointTimeLevelAdapter(timeLevel), pointNum);
        return this;
    }

    @Override
    public ChartCoordinatesPanel point(DrawingPoint drawingPoint) {
        // Delegates with the unnumbered point number.
        point(drawingPoint, EMPTY_POINT_NUM);
        return this;
    }

    @Override
    public ChartCoordinatesPanel point(DrawingPoint drawingPoint, int pointNum) {
        addDrawingPointSetting(new DrawingPointAdapter(drawingPoint), pointNum);
        return this;
    }

    private void addDrawingPointSetting(DrawingPointPanelAdapter point, int pointNum) {
        // A full DrawingPoint gets the price pair in the first column and the date-time pair in
        // the second; a price level gets only the price pair; a time level puts its date-time pair
        // in the first column. An adapter with neither flag adds nothing and leaves the row count
        // unchanged.
        if (point.hasPrice() && point.hasDateTime()) {
            addSettingsRow(createPriceLabel(pointNum),
                    createPriceSpinner(point),
                    createDateTimeLabel(pointNum),
                    createDateTimeComponent(point, settingsFactory));
        } else if (point.hasPrice()) {
            addSettingsRow(
                    createPriceLabel(pointNum),
                    createPriceSpinner(point),
                    null,
                    null
            );
        } else if (point.hasDateTime()) {
            addSettingsRow(
                    createDateTimeLabel(pointNum),
                    createDateTimeComponent(point, settingsFactory),
                    null,
                    null
            );
        }
    }

    /**
     * One-column entry; both cells of the second column are padded with struts.
     */
    private void addSettingsRow(Component label, Component component) {
        addSettingsRow(label, component, null, null);
    }

    private void addSettingsRow(Component label1, Component component1, Component label2, Component component2) {
        // One constraints object is reused for all six cells, so any field changed for one cell
        // must be set again or reset before the next add.
        final GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;

        c.gridx = 0;
        // Only entries after the first get an 8-pixel gap above their label row.
        c.insets.top = isFirstRow() ? 0 : 8;
        c.insets.left = 0;
        c.insets.bottom = 0;
        c.insets.right = 10;
        // A null label becomes a 1-pixel strut, so the cell still exists and later cells keep
        // their columns.
        add(label1 == null ? Box.createHorizontalStrut(1) : label1, c);

        c.gridx++;
        c.insets.right = 0;
        add(label2 == null ? Box.createHorizontalStrut(1) : label2, c);

        c.gridx++;
        c.insets.right = 0;
        // The glue ends the label row, so the next add at column 0 starts the editor row.
        addLastEmptyColumn(c);

        c.gridx = 0;
        c.insets.right = 10;
        // No top inset here, so each editor sits directly under its label.
        c.insets.top = 0;
        // A null editor becomes a strut as wide as Size.S, which keeps that column at least that
        // wide.
        add(component1 == null ? Box.createHorizontalStrut(Size.S.getWidth()) : component1, c);

        c.gridx++;
        c.insets.right = 0;
        add(component2 == null ? Box.createHorizontalStrut(Size.S.getWidth()) : component2, c);

        c.gridx++;
        c.insets.right = 0;
        addLastEmptyColumn(c);

        // Incremented only after both rows are added, so isFirstRow stays true for the whole first
        // entry.
        settingRowCount++;
    }

    /**
     * The glue spans the rest of the row and takes all spare width through weightx 1, keeping the
     * real columns at their preferred widths on the left. Weight and width are reset afterwards
     * because the caller reuses the constraints for the next cells.
     */
    private void addLastEmptyColumn(GridBagConstraints c) {
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(Box.createHorizontalGlue(), c);
        c.weightx = 0;
        c.gridwidth = 1;
    }

    private boolean isFirstRow() {
        return settingRowCount == 0;
    }

    private Component createPriceLabel(int pointNum) {
        // Example: pointNum 3 gives the localized price text followed by " 3".
        String priceLabelText = L10N.getMessage(ChartControlsMessageBundle.COORDINATES_PRICE);
        if (EMPTY_POINT_NUM != pointNum) {
            priceLabelText += (" " + pointNum);
        }

        JComponent priceLabel = settingsFactory.createLabel(priceLabelText);
        ChartSwingUtilities.applySizeTo(priceLabel, Size.M);

        // Wrapped in a left-aligned, gap-free FlowLayout panel, which lays the label out at its
        // preferred size inside the grid cell.
        Container result = DxJPanelFactory.createJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        result.add(priceLabel);

        return result;
    }

    private Component createDateTimeLabel(int pointNum) {
        // The date and time labels receive the same suffix.
        String dateLabelText = L10N.getMessage(ChartControlsMessageBundle.COORDINATES_DATE);
        if (EMPTY_POINT_NUM != pointNum) {
            dateLabelText += (" " + pointNum);
        }

        String timeLabelText = L10N.getMessage(ChartControlsMessageBundle.COORDINATES_TIME);
        if (EMPTY_POINT_NUM != pointNum) {
            timeLabelText += (" " + pointNum);
        }

        Component dateLabel = settingsFactory.createLabel(dateLabelText);
        ChartSwingUtilities.applySizeTo(dateLabel, Size.M);

        Component timeLabel = settingsFactory.createLabel(timeLabelText);
        ChartSwingUtilities.applySizeTo(timeLabel, Size.M);

        // Date and time labels sit side by side, 10 pixels apart.
        Container result = DxJPanelFactory.createJPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        result.add(dateLabel);
        result.add(Box.createHorizontalStrut(10));
        result.add(timeLabel);

        return result;
    }

    private Component createPriceSpinner(DrawingPointPanelAdapter point) {
        // The spinner starts at the adapter's current price.
        JSpinner spinner = settingsFactory.createPriceSpinner(point.getPrice());
        // The value is unboxed as a double, so the factory's spinner must hold Double values or
        // this throws ClassCastException; each change writes the price into the adapter.
        spinner.addChangeListener(e -> point.setPrice(((double) spinner.getValue())));
        // Subscribes to the adapter's model so later model changes refresh the spinner.
        point.getModel().addModelListener(createModelListener(point, spinner));
        return spinner;
    }

    private static ModelListener<DrawingEvent> createModelListener(DrawingPointPanelAdapter point, JSpinner spinner) {
        // The callback rereads the price from the adapter rather than from the event, so the
        // spinner shows the model's value at the time the event is handled.
        return TunableDrawingHelper.createDrawingModelChangeListener(() -> spinner.setValue(point.getPrice()));
    }

    private static Component createDateTimeComponent(DrawingPointPanelAdapter adapter, DrawingsSettingsFactory<JComponent> settingsFactory) {
        // Date and time editing for the adapter is handled by DrawingPointPanelDateTime.
        return new DrawingPointPanelDateTime(adapter, settingsFactory);
    }
}
