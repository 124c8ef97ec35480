/*
 * A popup tied to one tuned object that starts empty; showWithContent puts a given panel into the
 * popup's own BorderLayout container, sizes and places the popup offset from the parent, and then
 * shows it. As an ActionListener it hides itself on any action event it receives.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.ui.SmartPopup;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Default implementation of initializing popup.
 * <p>
 * Permits to replace its content by tuning panel and changes popup's position.
 */
public class DxInitializingPopup extends SmartPopup implements TuningPopup, ActionListener {
    private static final StylesParser styles = StylesParser.instantiate();
    private final Container content = DxJPanelFactory.createJPanel(
            new BorderLayout(styles.INITIALIZING_POPUP_BORDER_LAYOUT_HORIZONTAL_GAP,
                    styles.INITIALIZING_POPUP_BORDER_LAYOUT_VERTICAL_GAP));
    private final Component source;
    private final Object tunedObject;

    /**
     * Constructs instance of the popup with specified parent component and tunedObject.
     * @param parent the parent component.
     * @param tunedObject tuned object.
     */
    public DxInitializingPopup(Component parent, Object tunedObject) {
        super(parent, "", null);
        source = parent;
        this.tunedObject = tunedObject;
        // The container is installed once; later calls swap its children, not the popup's content.
        setPopupContent(content);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        setVisible(false);
    }

    @Override
    public void showWithContent(Container content) {
        // Clearing first means only the latest panel is shown when the method is called again.
        this.content.removeAll();
        this.content.add(content, BorderLayout.CENTER);
        this.content.revalidate();
        // Packing comes before positioning, so the width and height used in the offset belong to
        // the new content.
        pack();
        setLocationRelativeTo(source);

        Point location = getLocation();
        int offset = 10;
        // The popup moves right and down by 10 plus half its size. For example, a centred location
        // of (300, 200) with a 200x100 popup becomes (410, 260).
        location.x += offset + getWidth() / 2;
        location.y += offset + getHeight() / 2;
        setLocation(location.x, location.y);

        setVisible(true);
        setModal(true);
    }

    @Override
    public Object getTunedObject() {
        return tunedObject;
    }
}
