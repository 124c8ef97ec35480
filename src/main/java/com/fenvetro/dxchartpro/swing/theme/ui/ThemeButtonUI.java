/*
 * Paints buttons in colors taken from the UIManager defaults "Button.background" and
 * "Button.foreground", choosing the pair by the button model's state. Each button gets its own
 * delegate from createUI. update goes straight to paint, which fills the whole button with one
 * color and sets the button's text color to the other. The basic painter then draws the text and
 * icon on top. At rest the fill is the background and the text is the foreground; on rollover the
 * two are swapped, and when pressed the fill becomes a brighter foreground.
 */
package com.fenvetro.dxchartpro.swing.theme.ui;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonListener;
import javax.swing.plaf.basic.BasicButtonUI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThemeButtonUI extends BasicButtonUI {

    private static final Logger log = LoggerFactory.getLogger(ThemeButtonUI.class);
    private final static StylesParser styles = StylesParser.instantiate();

    public static ComponentUI createUI(JComponent c) {
        return new ThemeButtonUI();
    }

   @Override
    protected void installDefaults(AbstractButton b) {
       super.installDefaults(b);

    }

    @Override
    protected void uninstallDefaults(AbstractButton b) {
        super.uninstallDefaults(b);
    }


    @Override
    protected BasicButtonListener createButtonListener(AbstractButton b) {
        return super.createButtonListener(b);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // Calling paint directly skips the base update, so the delegate's own full-size fill is
        // the only background drawn.
        paint(g, c);
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        log.trace("Invoke ThemeButtonUI paint method");
        Color fontColor;
        Color bgColor;
        AbstractButton b = (AbstractButton) c;
        b.setFocusPainted(false);
        // Pressed is tested before rollover because a pressed button under the mouse is usually
        // also in rollover, and the pressed colors must win.
        if (b.getModel().isPressed()) {
            fontColor = UIManager.getColor("Button.foreground").brighter();
            bgColor = UIManager.getColor("Button.background");
        } else if (b.getModel().isRollover()) {
            fontColor = UIManager.getColor("Button.foreground");
            bgColor = UIManager.getColor("Button.background");
        } else {
            // The names are reversed against their use: at rest the fill is Button.background and
            // the text is Button.foreground.
            fontColor = UIManager.getColor("Button.background");
            bgColor = UIManager.getColor("Button.foreground");
        }
        g.setColor(fontColor);
        // The text color must be set before super.paint, because the basic painter draws the label
        // in the button's foreground color.
        b.setForeground(bgColor);
        // The fill covers the full component bounds, so it ignores borders and insets.
        g.fillRect(0, 0, b.getWidth(), b.getHeight());
        super.paint(g, c);
    }
}
