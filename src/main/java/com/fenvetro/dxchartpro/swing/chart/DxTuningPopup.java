/*
 * Shows one settings panel for a tuned model in a popup, with an optional footer row of Reset to
 * defaults, Revert and Remove buttons. Which buttons appear depends on whether the tunable
 * implements Restorable and has a remove listener. Construction registers a TunableModelListener
 * on the model when it is observable, and that listener shows Revert only while the model differs
 * from its initial state; close removes it again. showWithContent builds the layout, packs, places
 * the popup at the mouse or at the bottom-left of the source using style offsets picked by panel
 * type, and then shows it. With the deprecated constructor the tunable is null and the stored
 * model and remove listener are used instead.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.ObservableModel;
import com.fenvetro.dxchartpro.base.Restorable;
import com.fenvetro.dxchartpro.drawing.DrawingModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJButtonFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJScrollPaneFactory;
import com.fenvetro.dxchartpro.swing.drawing.DrawingInitializingPanel;
import com.fenvetro.dxchartpro.swing.drawing.DrawingTunablePanel;
import com.fenvetro.dxchartpro.swing.subgraph.PriceAxisTuningPanel;
import com.fenvetro.dxchartpro.swing.tools.ComponentMover;
import com.fenvetro.dxchartpro.swing.tools.settings.panel.BarSettingsPanel;
import com.fenvetro.dxchartpro.swing.ui.SmartPopup;
import com.fenvetro.dxchartpro.swing.ui.Tunable;
import com.fenvetro.dxchartpro.swing.ui.TuningButton;
import com.fenvetro.dxchartpro.swing.ui.popup.PopupUtils;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;

public class DxTuningPopup extends SmartPopup implements TuningPopup, ActionListener {
    /**
     * Header icon used only by the deprecated constructor, loaded from a resource beside the
     * TuningButton class.
     */
    public static Icon ICON = new ImageIcon(TuningButton.class.getResource("icon_settings.png"));

    private static final StylesParser styles = StylesParser.instantiate();

    /**
     * Root panel installed as popup content in init; showWithContent clears and refills it on
     * every call.
     */
    private final JPanel content;
    private final Component source;
    /**
     * Null when built through the deprecated constructor, and then every Restorable check returns
     * false, so Reset and Revert never appear.
     */
    private final Tunable<?, ?> tunable;

    /**
     * Captured once; when a tunable is present, getTunedObject reads tunable.getModel() live and
     * this field is not consulted.
     */
    @Deprecated
    private final Object tunedObject;
    @Deprecated
    private final ActionListener removeListener;
    /**
     * Kept as fields so the same listener instances serve both the Escape key binding and the
     * Remove button.
     */
    private final ActionListener onCloseActionListener = e -> close();
    private final ActionListener onRevertActionListener = e -> restoreInitialModel();
    private final ActionListener onResetToDefaultsActionListener = e -> resetModelToDefaults();

    /**
     * Stays null until createSouthPanel runs, and remains null when the model cannot be restored;
     * the model listener checks for this.
     */
    private AbstractButton revertButton;

    protected enum CloseButtonPosition {
        HEADER, FOOTER, HEADER_AND_FOOTER
    }

    /**
     * @param parent Component which called tuning popup after click
     * @param tunable Object to be tuned
     * @param title Popup title
     */
    public DxTuningPopup(Component parent, Tunable<?, ?> tunable, String title) {
        // Fields are assigned before init() because init calls getTunedObject to subscribe to the
        // model.
        super(parent, title, tunable.getIcon());
        this.content = DxJPanelFactory.createJPanel(new BorderLayout());
        this.source = parent;
        this.tunable = tunable;
        this.tunedObject = tunable.getModel();
        this.removeListener = tunable.getRemoveListener();
        init();
    }

    /**
     * @param parent Component which called tuning popup after click
     * @param tunedObject Object to be tuned
     * @param title Popup title
     * @param removeListener Listener to be called on "Remove" button click
     */
    @Deprecated
    public DxTuningPopup(Component parent, Object tunedObject, String title, ActionListener removeListener) {
        super(parent, title, ICON);
        this.content = DxJPanelFactory.createJPanel(new BorderLayout());
        this.source = parent;
        this.tunable = null;
        this.tunedObject = tunedObject;
        this.removeListener = removeListener;
        init();
    }

    /**
     * Any action event delivered here closes the popup.
     */
    @Override
    @Deprecated
    public void actionPerformed(ActionEvent e) {
        close();
    }

    @Override
    protected void close() {
        // Unsubscribing after close stops model changes from touching the Revert button of a
        // closed popup.
        super.close();
        unsubscribeFromModelChanges();
    }

    // -----------buttons for customisation by inheritors -----------------
    protected AbstractButton createRemoveButton() {
        // Drawing models get a separate "remove drawing" label; every other model uses the generic
        // remove text.
        return DxJButtonFactory
            .createJButton(L10N
                .getMessage(getTunedObject() instanceof DrawingModel ? ChartControlsMessageBundle.REMOVE_DRAWING_BUTTON :
                    ChartControlsMessageBundle.REMOVE_BUTTON));
    }

    protected AbstractButton createResetToDefaultsButton() {
        return DxJButtonFactory.createJButton(L10N.getMessage(ChartControlsMessageBundle.RESET_TO_DEFAULTS_BUTTON));
    }

    protected AbstractButton createRevertButton() {
        return DxJButtonFactory.createJButton(L10N.getMessage(ChartControlsMessageBundle.REVERT_BUTTON));
    }

    protected CloseButtonPosition getCloseButtonPosition() {
        return CloseButtonPosition.FOOTER;
    }

    /**
     * Hook for subclasses; showWithContent calls it after header preparation and before the
     * content is attached.
     */
    protected void prepareContent(Container content) {
    }

    /**
     * Returns the NORTH child of a BorderLayout content only when it is a Container; any other
     * layout or a missing header yields null.
     */
    protected Container getHeader(Container content) {
        LayoutManager layoutManager = content.getLayout();
        if (layoutManager instanceof BorderLayout) {
            BorderLayout layout = (BorderLayout) layoutManager;
            Component header = layout.getLayoutComponent(BorderLayout.NORTH);
            if (header instanceof Container) {
                return (Container) header;
            }
        }
        return null;
    }

    /**
     * The cast is reached only after canRestoreInitialModel has confirmed that the tunable is
     * Restorable.
     */
    protected final void restoreInitialModel() {
        if (canRestoreInitialModel()) {
            ((Restorable<?>) this.tunable).restoreInitialModel();
        }
    }

    protected final boolean canRestoreInitialModel() {
        // Also false for a null tunable, since null is never an instance of Restorable.
        return isTunableRestorable() && ((Restorable<?>) tunable).canRestoreInitialModel();
    }

    protected final boolean isModelChanged() {
        return isTunableRestorable() && ((Restorable<?>) tunable).isModelChanged();
    }

    /**
     * Does nothing unless the tunable is Restorable and reports that it has defaults.
     */
    protected final void resetModelToDefaults() {
        if (canResetModelToDefaults()) {
            ((Restorable<?>) tunable).resetModelToDefaults();
        }
    }

    protected final boolean canResetModelToDefaults() {
        return isTunableRestorable() && ((Restorable<?>) tunable).hasModelDefaults();
    }

    // ----------------------------------------------------------------------------

    @Override
    public void showWithContent(Container content) {
        // The header drag handling and the subclass hook must run before the content is added,
        // because both inspect the content's layout.
        prepareHeader(content);
        prepareContent(content);
        // Clearing first lets repeated calls replace the previous content instead of stacking it.
        this.content.removeAll();
        initScrollPane();
        this.content.add(content, BorderLayout.CENTER);
        this.content.add(createSouthPanel(), BorderLayout.SOUTH);
        this.content.revalidate();

        // Packing must come before placement, because buildLocation positions the popup using its
        // packed size.
        pack();

        Point point = initPoint();

        updateContentLocation(content, point);

        // Old and new values differ (0 and 1), so the property change is actually delivered, and
        // listeners on the content learn the popup has been built.
        content.firePropertyChange("TUNING_POPUP_CREATED_PROP", 0L, 1L);
        setVisible(true);
    }

    @Override
    public Object getTunedObject() {
        return tunable == null ? tunedObject : tunable.getModel();
    }

    @SuppressWarnings("unchecked")
    private void init() {
        // Removes any TunableModelListener already on the model before adding a new one, so
        // repeated init leaves just one in place.
        unsubscribeFromModelChanges();
        subscribeOnModelChanges(createModelListener());
        setPopupContent(content);

        getRootPane()
            .registerKeyboardAction(onCloseActionListener,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    @SuppressWarnings("unchecked")
    private void subscribeOnModelChanges(ModelListener<?> listener) {
        // Nothing is registered when the model is not observable or the listener is null.
        if (getTunedObject() instanceof ObservableModel && listener != null) {
            ((ObservableModel<Object>) getTunedObject()).addModelListener((ModelListener<Object>) listener);
        }
    }

    @SuppressWarnings("unchecked")
    private void unsubscribeFromModelChanges() {
        if (getTunedObject() instanceof ObservableModel) {
            ((ObservableModel<ModelListener<?>>) getTunedObject()).removeModelListenerByType(TunableModelListener.class);
        }
    }

    private TunableModelListener<?> createModelListener() {
        // Acts only once the Revert button exists and the model is restorable; the button is
        // visible exactly while isModelChanged is true.
        return tunableModelEvent -> {
            if (revertButton != null && canRestoreInitialModel()) {
                revertButton.setVisible(isModelChanged());
            }
        };
    }

    private Component createSouthPanel() {
        JComponent southPanel = DxJPanelFactory.createJPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.LINE_AXIS));
        // Buttons run left to right as Reset to defaults, Revert, Remove, separated by horizontal
        // glue.
        southPanel.setBorder(BorderFactory.createEmptyBorder(styles.TUNING_POPUP_SOUTH_PANEL_EMPTY_BORDER_TOP,
            styles.TUNING_POPUP_SOUTH_PANEL_EMPTY_BORDER_LEFT,
            styles.TUNING_POPUP_SOUTH_PANEL_EMPTY_BORDER_BOTTOM,
            styles.TUNING_POPUP_SOUTH_PANEL_EMPTY_BORDER_RIGHT));

        if (canResetModelToDefaults()) {
            AbstractButton resetToDefaultsButton = createResetToDefaultsButton();
            resetToDefaultsButton.addActionListener(onResetToDefaultsActionListener);
            southPanel.add(resetToDefaultsButton);
            southPanel.add(Box.createHorizontalGlue());
        }

        if (canRestoreInitialModel()) {
            revertButton = createRevertButton();
            revertButton.addActionListener(onRevertActionListener);
            // Revert starts hidden; the model listener reveals it after the first change.
            revertButton.setVisible(false);

            southPanel.add(revertButton);
            southPanel.add(Box.createHorizontalGlue());
        }

        if (getRemoveListener() != null) {
            AbstractButton removeButton = createRemoveButton();
            removeButton.addActionListener(getRemoveListener());
            // Remove also closes the popup in addition to calling the supplied remove listener.
            removeButton.addActionListener(onCloseActionListener);
            southPanel.add(removeButton);
        }

        Container container = DxJPanelFactory.createJPanel(new BorderLayout());
        // With no buttons, an empty container is returned and neither the separator nor the footer
        // is shown.
        if (southPanel.getComponentCount() > 0) {
            container.add(new JSeparator(), BorderLayout.NORTH);
            container.add(southPanel, BorderLayout.SOUTH);
        }
        return container;
    }

    private ActionListener getRemoveListener() {
        return tunable == null ? removeListener : tunable.getRemoveListener();
    }

    private void prepareHeader(Container content) {
        // Only drawing popups become draggable, and the drag handles are the header and each of
        // its direct children.
        if (getTunedObject() instanceof DrawingModel) {
            Container container = getHeader(content);
            if (container != null) {
                ComponentMover cm = new ComponentMover(this, container);
                for (Component component : container.getComponents()) {
                    cm.registerComponent(component);
                }
            }
        }
    }

    private Point initPoint() {
        // getMousePosition returns null when the pointer is not over the source; the fallback is
        // the source's bottom-left corner, (0, height).
        Point point = source.getMousePosition();
        if (point == null) {
            point = new Point(0, source.getHeight());
        }
        return point;
    }

    /**
     * Offsets are chosen by panel type; bar settings and the default branch also resize the popup,
     * while price-axis and drawing panels keep their packed size.
     */
    private void updateContentLocation(Container content, Point point) {
        if (content instanceof BarSettingsPanel) {
            updateLocation(point,
                styles.SETTINGS_POPUP_OFFSET_X,
                styles.SETTINGS_POPUP_OFFSET_Y);
            updateSize(styles.SETTINGS_POPUP_WIDTH_OFFSET,
                styles.SETTINGS_POPUP_HEIGHT_OFFSET);
        } else if (content instanceof PriceAxisTuningPanel) {
            updateLocation(point,
                styles.SETTINGS_PRICE_AXIS_POPUP_OFFSET_X,
                styles.SETTINGS_PRICE_AXIS_POPUP_OFFSET_Y);
        } else if (content instanceof DrawingInitializingPanel || content instanceof DrawingTunablePanel) {
            updateLocation(point,
                styles.TEXT_NOTE_POPUP_OFFSET_X,
                styles.TEXT_NOTE_POPUP_OFFSET_Y);
        } else {
            updateLocation(point,
                styles.DRAWINGS_POPUP_OFFSET_X,
                styles.DRAWINGS_POPUP_OFFSET_Y);
            updateSize(styles.SETTINGS_POPUP_WIDTH_OFFSET,
                styles.SETTINGS_POPUP_HEIGHT_OFFSET);
        }
    }

    private void updateLocation(Point point, int offsetX, int offsetY) {
        Point location = buildLocation(point);
        setLocation(location.x + offsetX, location.y + offsetY);
    }

    /**
     * Width grows by the offset, but height becomes the outermost ancestor's height plus the
     * offset; for example, width 300 with offset 10 and an ancestor height of 800 with offset -40
     * gives 310 by 760.
     */
    private void updateSize(int widthOffset, int heightOffset) {
        Container parent = getTopLevelParent(this);

        setSize(getWidth() + widthOffset, parent.getHeight() + heightOffset);
    }

    private Point buildLocation(Point point) {
        Point location;
        // Drawing models use context-dependent placement around the point; every other model uses
        // fixed placement.
        if (getTunedObject() instanceof DrawingModel) {
            location = PopupUtils.getContextDependentLocation(source, point, getSize());
        } else {
            location = PopupUtils.getFixedLocation(source, point, getSize());
        }
        return location;
    }

    private void initScrollPane() {
        JScrollPane scrollPane = DxJScrollPaneFactory.createJScrollPane(content,
            ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // The always-on vertical scrollbar passed to the factory is switched to as-needed straight
        // away; horizontal scrolling stays disabled.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(content);
        scrollPane.setBorder(BorderFactory
            .createLineBorder(ThemeLoader.getCurrentTheme().getAppBorderColor().toColor(),
                styles.THEME_APP_BORDER_THICKNESS));
        // On any property change, the line border is rebuilt whenever its color no longer matches
        // the current theme's app border color; this assumes the border is a LineBorder.
        scrollPane.addPropertyChangeListener(evt -> {
            JScrollPane source = (JScrollPane) evt.getSource();
            LineBorder border = (LineBorder) source.getBorder();
            Color lineColor = border.getLineColor();
            Color color = ThemeLoader.getCurrentTheme().getAppBorderColor().toColor();

            if (!lineColor.equals(color)) {
                scrollPane.setBorder(BorderFactory
                    .createLineBorder(color, styles.THEME_APP_BORDER_THICKNESS));
            }
        });
        // Registers the scroll pane with the theme look and feel as an app-border component.
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.APP_BORDER, scrollPane);
        add(scrollPane);
    }

    private static Container getTopLevelParent(Container currentContainer) {
        // Walks parent links recursively and returns the first container with no parent, which is
        // the popup itself if it is unparented.
        if (currentContainer.getParent() == null) {
            return currentContainer;
        } else {
            return getTopLevelParent(currentContainer.getParent());
        }
    }

    private boolean isTunableRestorable() {
        return this.tunable instanceof Restorable;
    }
}
