/*
 * Base for infobox elements that can be dragged and, when built as hoverable, highlight on hover
 * and reveal a row of caption controls. The constructor installs drag-and-drop on the view, and
 * subclasses call createStudyCaption to get either a bare caption label or the label plus a hidden
 * controls panel from getControlsPanel. onMouseHover shows the highlight and controls, and
 * onMouseUnhover hides them once the cursor has left both. A mouse-exit on the controls also
 * routes back into onMouseUnhover. captionLabel and captionControls are only assigned by
 * createStudyCaption in hoverable mode, so every user of them checks for null.
 */
package com.fenvetro.dxchartpro.swing.ui.databox.infobox;

import com.fenvetro.dxchartpro.core.indicators.symbol.TunableIndicatorModel;
import com.fenvetro.dxchartpro.indicator.api.util.ChartCandle;
import com.fenvetro.dxchartpro.indicator.api.util.ValueList;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.chart.InfoboxSettings;
import com.fenvetro.dxchartpro.swing.ui.databox.MouseHoverable;
import com.fenvetro.dxchartpro.swing.ui.datatransfer.DragAndDropUtils;
import com.fenvetro.dxchartpro.swing.util.UIUtils;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.dxfeed.event.candle.CandleType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public abstract class TransferableInfoElement<M extends TunableIndicatorModel> extends TransferableElement<M> implements MouseHoverable {
    /**
     * Half of the full 255 alpha, so the hover background tints the chart behind it rather than
     * covering it.
     */
    private static final int SELECTED_BACKGROUND_ALPHA = 128;
    private final boolean isHoverable;
    protected JLabel captionLabel;
    protected JComponent indicatorCaption;
    protected JComponent captionControls;
    protected final InfoboxSettings infoboxSettings;

    protected TransferableInfoElement(M indicatorModel, ChartController chartController,
                                      InfoboxSettings infoboxSettings, boolean isHoverable) {
        super(chartController, indicatorModel);
        this.infoboxSettings = infoboxSettings;
        this.isHoverable = isHoverable;
        // Installed on the view in the constructor, so every subclass gets drag support before it
        // adds any content.
        DragAndDropUtils.installForTransferable(getView(), this);
    }

    @Override
    public void onMouseHover() {
        // Non-hoverable elements never build controls, so hover is ignored entirely.
        if (!isHoverable)
            return;
        //highlight view
        getView().setOpaque(true);
        Color bg = ThemeLoader.getCurrentTheme().getInfoboxHoverBackgroundColor().toColor();
        // Keeps the theme colour's RGB but replaces its alpha; an opaque theme colour becomes 128,
        // half transparent.
        getView().setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), SELECTED_BACKGROUND_ALPHA));
        //show controls
        if (captionControls != null && !UIUtils.isChartPopupOpened()) {
            captionControls.setVisible(true);
            getChartController().getView().setCursorNoSave(captionControls, Cursor.DEFAULT_CURSOR);
        }
        repaint();
    }

    @Override
    public void onMouseUnhover() {
        if (!isHoverable)
            return;
        boolean isOverCaptionControls = captionControls != null &&
                com.fenvetro.dxchartpro.utils.UIUtils.checkMouseCursorOverComponent(captionControls);
        // Hide when the cursor is over neither the controls nor this element, or, regardless of
        // position, whenever a chart popup is open.
        boolean processHide = (!isOverCaptionControls &&
                !com.fenvetro.dxchartpro.utils.UIUtils.checkMouseCursorOverComponent(this)) ||
                UIUtils.isChartPopupOpened();
        if (processHide) {
            // clear highlight
            getView().setOpaque(false);
            //hide controls
            if (captionControls != null)
                captionControls.setVisible(false);
            repaint();
        }
    }

    protected JComponent createStudyCaption(String caption) {
        // Non-hoverable mode returns the label alone and leaves captionLabel and captionControls
        // null.
        if (!isHoverable())
            return createCaptionLabel(caption);

        JComponent panel = new JPanel(new GridBagLayout());
        panel.setBorder(null);
        panel.setOpaque(false);

        captionLabel = createCaptionLabel(caption);
        captionControls = getControlsPanel();

        Dimension preferredSize = captionControls.getPreferredSize();
        // Pins minimum, maximum and current size to the controls' preferred size; the holder below
        // gets the same size.
        setFixedSize(captionControls, preferredSize);

        JComponent captionControlsHolder = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        captionControlsHolder.setOpaque(false);
        captionControlsHolder.setBorder(null);
        setFixedSize(captionControlsHolder, preferredSize);
        captionControlsHolder.add(captionControls);

        // Listeners go on the panel and each direct child, because a child with its own listeners
        // receives the exit event instead of the panel.
        MouseListener exitHandler = new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                TransferableInfoElement.this.onMouseUnhover();
            }
        };
        captionControls.addMouseListener(exitHandler);
        for (Component cmp: captionControls.getComponents())
            cmp.addMouseListener(exitHandler);

        // Uses the height just set by setFixedSize. Example: controls 20 high, label 15 gives a
        // difference of 5, so the label gets insets of 2 on top and 3 below, with the odd pixel at
        // the bottom.
        int heightDiff = captionControls.getHeight() - captionLabel.getPreferredSize().height;
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridx = 0;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // to vertically align with controls
        if (heightDiff > 0) {
            gbc.insets = new Insets(heightDiff/2, 0, heightDiff - heightDiff/2, 0);
        }
        // The label takes column 0 and all extra width; the holder goes into column 1 at natural
        // size, 5 pixels to the right.
        panel.add(captionLabel, gbc);
        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx++;
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(captionControlsHolder, gbc);

        // Controls start hidden until the first hover.
        captionControls.setVisible(false);
        return panel;
    }

    @Override
    public void onCrosshairPositionChange(ValueList<ChartCandle> candles, int index, AxisConvertersAndModels rates,
                                          NumberFormat formatter, Double prevClose, CandleType candleType) {
        // Recolours on each crosshair move so the label follows the current theme; skipped when no
        // caption was built.
        if (captionLabel!=null)
            captionLabel.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
    }

    @NotNull
    private JLabel createCaptionLabel(String caption) {
        JLabel label = new JLabel(caption);
        label.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
        label.setFont(infoboxSettings.getWidgetFont());
        return label;
    }

    /**
     * Preferred size is not touched here, only minimum, maximum and current size.
     */
    private static void setFixedSize(Component cmp, Dimension size) {
        cmp.setMinimumSize(size);
        cmp.setMaximumSize(size);
        cmp.setSize(size);
    }

    public boolean isHoverable() {
        return isHoverable;
    }

    public JLabel getCaptionLabel() {
        return captionLabel;
    }

    public JComponent getIndicatorCaption() {
        return indicatorCaption;
    }

    public JComponent getCaptionControls() {
        return captionControls;
    }

    public InfoboxSettings getInfoboxSettings() {
        return infoboxSettings;
    }
}
