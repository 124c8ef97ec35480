/*
 * Builds a "Manage defaults" toggle button with a popup of three actions. It keeps the button, the
 * enabled state of those actions and a DefaultsProcessor in step with the selected observable
 * model. Clicking the button selects it and shows the popup below it; when the popup closes or is
 * canceled, the button is clicked again so it ends up deselected. setSelectedModel moves the
 * shared update listener from the old model to the new one, hands the model to the processor and
 * refreshes the actions. Each action calls the processor and then refreshes the enabled flags.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.base.ObservableModel;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJToggleButtonFactory;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawing;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Implements actions that are available from the 'Manage defaults'  menu.
 */
public class DefaultsController<T extends ObservableModel<?>> {
    /**
     * The image is loaded from the resources beside SwingDrawing; requireNonNull makes class
     * initialization fail if the image is missing.
     */
    private static final Icon SUBMENU_ICON =
        new ImageIcon(Objects.requireNonNull(SwingDrawing.class.getResource("dropdown menu.png")));

    private final DefaultsMenu<T> defaultsMenu;
    /**
     * May be null, which means no model is being listened to.
     */
    private T selectedModel;

    /**
     * The listener ignores its argument and always re-reads the enabled flags from the processor,
     * so callers that get it through getUpdateStateListener can attach it to other models to
     * trigger a refresh.
     */
    private final ModelListener<Object> updateStateListener;
    private final DefaultsProcessor<T> processor;

    private final JToggleButton button;

    public DefaultsController(DefaultsProcessor<T> processor) {
        defaultsMenu = new DefaultsMenu<>(processor);
        this.processor = processor;
        // The popup is built once, after the DefaultsMenu constructor has created its three
        // actions.
        JPopupMenu manageDefaultsMenu = defaultsMenu.createManageDefaultsPopupMenu();
        button = createManageDefaultsButton();
        button.addActionListener(e -> {
            // The menu is shown only on the click that selects the button; the deselecting click,
            // including the programmatic one from the popup listener, does nothing.
            if (button.isSelected()) {
                Rectangle buttonBounds = button.getBounds();
                manageDefaultsMenu.show(button, buttonBounds.x, buttonBounds.y + buttonBounds.height);
            }
        });
        manageDefaultsMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                updateButtonState();
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                updateButtonState();
            }

            // doClick switches the button back to unselected. The isSelected check turns a second
            // close event, such as cancel followed by becoming invisible, into a no-op.
            private void updateButtonState() {
                if (button.isSelected()) {
                    button.doClick();
                }
            }
        });
        updateStateListener = model -> defaultsMenu.updateActionsState();
        // Starting with null hands null to the processor and computes the initial enabled flags
        // during construction.
        setSelectedModel(null);
    }

    private static JToggleButton createManageDefaultsButton() {
        return DxJToggleButtonFactory.createJToggleButton(L10N.getMessage(ChartControlsMessageBundle.MANAGE_DEFAULTS),
            SUBMENU_ICON);
    }

    @SuppressWarnings("unchecked")
    public void setSelectedModel(T model) {
        // The cast is needed because the model's listener type is a wildcard; the listener accepts
        // any Object.
        if (selectedModel != null) {
            ((ObservableModel<Object>) selectedModel).removeModelListener(updateStateListener);
        }
        selectedModel = model;
        if (selectedModel != null) {
            ((ObservableModel<Object>) selectedModel).addModelListener(updateStateListener);
        }
        // The processor receives the new model before the refresh, so the enabled flags reflect
        // that model.
        processor.setSelectedModel(selectedModel);
        updateStateListener.onModelChange(selectedModel);
    }

    public ModelListener<Object> getUpdateStateListener() {
        return updateStateListener;
    }

    public JToggleButton getButton() {
        return button;
    }

    private static class DefaultsMenu<T> {
        private AbstractAction resetToDefaultsAction;
        private AbstractAction saveAsDefaultAction;
        private AbstractAction resetDefaultsToFactoryAction;

        private final DefaultsProcessor<T> processor;


        public DefaultsMenu(DefaultsProcessor<T> processor) {
            this.processor = processor;
            initActions();
        }

        public JPopupMenu createManageDefaultsPopupMenu() {
            // The JMenu only serves to build the popup; getPopupMenu returns its popup holding the
            // three items in this order.
            JMenu contextMenu = new JMenu();
            contextMenu.add(resetToDefaultsAction);
            contextMenu.add(saveAsDefaultAction);
            contextMenu.add(resetDefaultsToFactoryAction);
            return contextMenu.getPopupMenu();
        }

        private void initActions() {
            resetToDefaultsAction = new AbstractAction(L10N.getMessage(ChartControlsMessageBundle.RESET_TO_DEFAULTS_BUTTON)) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    processor.resetToDefaults();
                    updateActionsState();
                }
            };

            saveAsDefaultAction = new AbstractAction(L10N.getMessage(ChartControlsMessageBundle.SAVE_AS_DEFAULT)) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    processor.saveAsDefault();
                    updateActionsState();
                }
            };

            resetDefaultsToFactoryAction = new AbstractAction(L10N.getMessage(ChartControlsMessageBundle.RESET_TO_FACTORY)) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The stored defaults are reset to factory values first, so the following
                    // resetToDefaults applies those factory values to the model.
                    processor.resetDefaultsToFactory();
                    processor.resetToDefaults();
                    updateActionsState();
                }
            };
        }

        public void updateActionsState() {
            // The processor recomputes its state first, then each of the three flags is read from
            // it.
            processor.updateActionsState();
            resetToDefaultsAction.setEnabled(processor.isResetToDefaultsEnabled());
            saveAsDefaultAction.setEnabled(processor.isSaveAsDefaultsEnabled());
            resetDefaultsToFactoryAction.setEnabled(processor.isResetDefaultsToFactoryEnabled());
        }
    }
}
