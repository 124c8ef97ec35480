/*
 * Adds an indicator caption and hover behaviour to the transferable data-box element. The
 * constructor installs drag and drop on the view. createStudyCaption builds either a plain caption
 * label or, for hoverable elements, a label with a hidden controls panel to its right.
 * onMouseHover tints the background and shows the controls unless a chart popup is open.
 * onMouseUnhover removes the tint and hides the controls once the cursor is off them. Subclasses
 * call createStudyCaption while they are being constructed and assign indicatorCaption themselves;
 * captionLabel and captionControls stay null until a hoverable caption is built.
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

public abstract class TransferableInfoElement<M extends TunableIndicatorModel> extends TransferableElement<M>
        implements MouseHoverable
{
    /**
     * An alpha of 128 out of 255 draws the hover tint at about half opacity.
     */
    private static final int SELECTED_BACKGROUND_ALPHA = 128;
    private final boolean isHoverable;
    protected JLabel captionLabel;
    protected JComponent indicatorCaption;
    protected JComponent captionControls;
    protected final InfoboxSettings infoboxSettings;


    protected TransferableInfoElement(M indicatorModel, ChartController chartController,
                                      InfoboxSettings infoboxSettings, boolean isHoverable)
    {
        super(chartController, indicatorModel);
        this.infoboxSettings = infoboxSettings;
        this.isHoverable = isHoverable;
        // getView returns this panel, so drag and drop is installed on the element itself.
        DragAndDropUtils.installForTransferable(getView(), this);
    }

    @Override
    public void onMouseHover() {
        if (isHoverable) {
            getView().setOpaque(true);
            Color bg = ThemeLoader.getCurrentTheme().getInfoboxHoverBackgroundColor().toColor();
            // Keeps the theme colour's RGB and replaces only its alpha.
            getView().setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), SELECTED_BACKGROUND_ALPHA));
            // The controls stay hidden while a chart popup is open, and also when no hoverable
            // caption has been built yet.
            if (captionControls != null && !UIUtils.isChartPopupOpened()) {
                captionControls.setVisible(true);
                getChartController().getView().setCursorNoSave(captionControls, Cursor.DEFAULT_CURSOR);
            }
        }
    }

    @Override
    public void onMouseUnhover() {
        if (isHoverable) {
            getView().setOpaque(false);
            // True when there are no controls, when the cursor is not over them, or when a popup
            // is open. If the cursor has moved onto the controls, they stay visible and their exit
            // handler calls this method again later.
            boolean isMouseOutOfControlsComponent = (captionControls == null ||
                        !com.fenvetro.dxchartpro.utils.UIUtils.checkMouseCursorOverComponent(captionControls))
                    || UIUtils.isChartPopupOpened();
            if (isMouseOutOfControlsComponent) {
                // Repaints only in this branch, so the now non-opaque background is redrawn
                // without the tint.
                repaint();
                if (captionControls != null) {
                    captionControls.setVisible(false);
                }
            }

        }
    }

    protected JComponent createStudyCaption(String caption) {
        // For a non-hoverable element the label is returned without being stored. captionLabel and
        // captionControls stay null, so the hover code and the crosshair recolouring skip them.
        if (!isHoverable()) {
            return createCaptionLabel(caption);
        }
        JComponent panel = new JPanel(new GridBagLayout());
        panel.setBorder(null);
        panel.setOpaque(false);
        captionLabel = createCaptionLabel(caption);
        // getControlsPanel also registers the global listener that handles the two buttons.
        captionControls = getControlsPanel();

        // Fix the controls to their preferred size.
        Dimension preferredSize = captionControls.getPreferredSize();
        // Minimum, maximum and current size are all pinned, so the layout neither shrinks nor
        // stretches the controls.
        setFixedSize(captionControls, preferredSize);

        JComponent captionControlsHolder = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        captionControlsHolder.setOpaque(false);
        captionControlsHolder.setBorder(null);
        setFixedSize(captionControlsHolder, preferredSize);
        captionControlsHolder.add(captionControls);

        // Remove the mouse hover once the mouse leaves captionControls, even if it entered a child component.
        MouseListener exitHandler = new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                onMouseUnhover();
            }
        };

        captionControls.addMouseListener(exitHandler);
        // Only direct children get the handler; components nested deeper do not.
        for (Component cmp : captionControls.getComponents()) {
            cmp.addMouseListener(exitHandler);
        }

        // getHeight reads the size pinned by setFixedSize, since the panel has not been laid out
        // yet. For example, controls 24 px high and a 15 px label give a difference of 9.
        int heightDiff = captionControls.getHeight() - captionLabel.getPreferredSize().height;

        // construct the layout
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = GridBagConstraints.RELATIVE;
        gbc.gridx = 0;
        // The label takes all the extra width, which keeps the controls holder at the right end of
        // the row.
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        if (heightDiff > 0) {
            // Splits the padding so the label is centred on the controls' height, with any odd
            // pixel going to the bottom: a difference of 9 gives 4 px on top and 5 px below.
            gbc.insets = new Insets(heightDiff / 2, 0, heightDiff - heightDiff / 2, 0);
        }
        panel.add(captionLabel, gbc);

        gbc.weightx = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx++;
        // Leaves a 5 px gap between the caption and the controls.
        gbc.insets = new Insets(0, 5, 0, 0);
        panel.add(captionControlsHolder, gbc);

        // The controls start hidden; onMouseHover reveals them.
        captionControls.setVisible(false);
        return panel;
    }

    @Override
    public void onCrosshairPositionChange(ValueList<ChartCandle> candles, int index,
            AxisConvertersAndModels converters, NumberFormat format, Double previousClose, CandleType candleType)
    {
        // Recolours the caption on every crosshair move, so a theme change is picked up; the check
        // skips non-hoverable elements, whose captionLabel is null.
        if (captionLabel != null) {
            captionLabel.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
        }
    }

    @NotNull
    private JLabel createCaptionLabel(String caption) {
        JLabel label = new JLabel(caption);
        label.setForeground(ThemeLoader.getCurrentTheme().getAppTextColor().toColor());
        label.setFont(infoboxSettings.getWidgetFont());
        return label;
    }

    private static void setFixedSize(Component cmp, Dimension size){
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
