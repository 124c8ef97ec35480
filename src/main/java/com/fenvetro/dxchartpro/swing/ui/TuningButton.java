/*
 * A compact toggle button with a settings icon that opens a tuning popup through its
 * TuningController. The controller receives a listener that unselects the button when the popup is
 * hidden, so the selected state follows whether the popup is open. A change listener applies the
 * flat, borderless styling again on every model change. As a compressible component it has two
 * states: full preferred size at rate 0 and a zero size at any other rate.
 */
package com.fenvetro.dxchartpro.swing.ui;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.chart.GuiChartSpecification;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public class TuningButton extends JToggleButton implements CompressibleComponent {
    public static final StylesParser styles = StylesParser.instantiate();

    /**
     * One icon, loaded from a resource next to this class, is shared by every button and used for
     * the normal, rollover, pressed and disabled states.
     */
    public static Icon ICON = new ImageIcon(TuningButton.class.getResource("icon_settings.png"));

    private final TuningController controller;

    public TuningButton(GuiChartSpecification chartSpecification) {
        super();
        // The adapter is passed to the controller, which attaches it to each popup it opens;
        // hiding the popup then calls onClose.
        this.controller = new TuningController(
            this,
            new ComponentAdapter() {
                @Override
                public void componentHidden(ComponentEvent e) {
                    onClose();
                }
            },
            chartSpecification
        );
        setAction(new SettingsPopupAction());
        setFocusPainted(false);
        setBorder(null);
        setMargin(new Insets(
            styles.THEME_TUNINGBUTTON_INSETS_TOP,
            styles.THEME_TUNINGBUTTON_INSETS_LEFT,
            styles.THEME_TUNINGBUTTON_INSETS_BOTTOM,
            styles.THEME_TUNINGBUTTON_INSETS_RIGHT
        ));
        setContentAreaFilled(false);

        setRolloverIcon(ICON);
        setPressedIcon(ICON);
        setDisabledIcon(ICON);
        setIcon(ICON);

        // Runs on every model change (selection, rollover, press) and applies the plain styling
        // again, so the look-and-feel does not bring back a border, focus ring or filled
        // background.
        addChangeListener(e -> {
            TuningButton source = (TuningButton) e.getSource();
            source.setBackground(null);
            setFocusPainted(false);
            setBorder(null);
            setMargin(new Insets(
                styles.THEME_TUNINGBUTTON_INSETS_TOP,
                styles.THEME_TUNINGBUTTON_INSETS_LEFT,
                styles.THEME_TUNINGBUTTON_INSETS_BOTTOM,
                styles.THEME_TUNINGBUTTON_INSETS_RIGHT
            ));
            setContentAreaFilled(false);
        });
    }

    protected void onClose() {
        setSelected(false);
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
    }

    @Override
    public Dimension getCompressedSize(int rate) {
        if (rate == 0) {
            return getPreferredSize();
        }
        return ZERO_DIMENSION;
    }

    public void setTunable(Tunable<?, ?> tunable) {
        controller.setTunable(tunable);
        // A null tunable is passed to the controller but leaves the previous tooltip in place.
        if (tunable != null) {
            setToolTipText(tunable.getTunableToolTip());
        }
    }

    @Override
    public void shrink(int rate) {
    }

    /**
     * Only rates 0 and 1 are used, matching the two sizes in getCompressedSize.
     */
    @Override
    public int getMaximumRate() {
        return 1;
    }

    /**
     * The color is read from UIManager on each call, so a change of look-and-feel takes effect
     * without resetting the button.
     */
    @Override
    public Color getBackground() {
        // dynamically return background color
        return UIManager.getColor("ToggleButton.background");
    }

    public TuningController getController() {
        return controller;
    }

    private class SettingsPopupAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            controller.onTuningClick();
        }
    }
}
