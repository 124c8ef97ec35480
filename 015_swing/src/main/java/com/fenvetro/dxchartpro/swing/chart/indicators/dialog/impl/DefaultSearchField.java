/*
 * Shows a text field with a reset button beside it and publishes the field's text as a stream of
 * search strings. Each insert, remove or attribute change in the field's document pushes the whole
 * current text into a shared subject. getObservableSearchString reads from that subject, waits for
 * typing to pause and drops repeated values. The reset button empties the field, and that edit
 * reaches subscribers through the same document listener.
 */
package com.fenvetro.dxchartpro.swing.chart.indicators.dialog.impl;

import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJButtonFactory;
import com.fenvetro.dxchartpro.swing.chart.indicators.dialog.SearchField;
import com.fenvetro.dxchartpro.theme.Theme;
import com.fenvetro.dxchartpro.theme.ThemeLoader;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeel;
import com.fenvetro.dxchartpro.theme.ThemeLookAndFeelComponentType;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.Subject;

public class DefaultSearchField extends JPanel implements SearchField {

    private static final StylesParser styles = StylesParser.instantiate();
    /**
     * Read once when the class loads, so the reset button takes its colours from whatever theme
     * was current at that moment.
     */
    private static final Theme currentTheme = ThemeLoader.getCurrentTheme();

    @SuppressWarnings("MagicNumber")
    public static final int THROTTLE_TIMEOUT = 150;

    private final JTextField searchField;
    /**
     * BehaviorSubject replays the latest text to each new subscriber. It is created with no
     * initial value, so nothing is emitted until the document first changes.
     */
    private final transient Subject<String, String> subject = BehaviorSubject.create();

    public DefaultSearchField() {
        super(new FlowLayout(FlowLayout.LEFT, 5, 1));
        this.searchField = buildSearchField();
        // Keeps the width that the 16-column field computes and adds the style offset only to the
        // height.
        this.searchField.setPreferredSize(new Dimension(searchField.getPreferredSize().width,
            searchField.getPreferredSize().height + styles.INDICATORS_PANEL_SEARCH_FIELD_HEIGHT_OFFSET));
        setBorder(javax.swing.BorderFactory.createLoweredBevelBorder());
        add(searchField);
        addButtonToPanel(this);
    }

    @Override
    public Observable<String> getObservableSearchString() {
        // Each call builds a new chain over the one subject. distinctUntilChanged compares against
        // the last emitted value, so typing "mac" and then deleting back to "ma" within one pause
        // after "ma" was emitted sends nothing.
        return subject.asObservable()
            .throttleWithTimeout(THROTTLE_TIMEOUT, TimeUnit.MILLISECONDS)
            .distinctUntilChanged();
    }

    @Override
    public JComponent getView() {
        return this;
    }

    @Override
    public void setTooltipText(String text) {
        searchField.setToolTipText(text);
    }

    private JTextField buildSearchField() {
        JTextField searchField = new JTextField(16);
        searchField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                post();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                post();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                post();
            }

            private void post() {
                // Sends the full text rather than the edit, so subscribers never need to rebuild
                // the string.
                subject.onNext(searchField.getText());
            }
        });
        // Keep the look-and-feel default text field border whenever a property changes
        searchField.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            Border border = searchField.getBorder();
            // A null border is left null; any other border is swapped for the look-and-feel text
            // field border.
            if (border != null) {
                searchField.setBorder(UIManager.getBorder("TextField.border"));
            }
        });
        // Registers the field so that theme switches restyle it as a text field.
        ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.TEXT_FIELD, searchField);
        return searchField;
    }

    private final void addButtonToPanel(Container panel) {
        AbstractButton btn = DxJButtonFactory.createJButton("x");
        btn.setBackground(currentTheme.getAppBackgroundColor().toColor());
        btn.setForeground(currentTheme.getAppTextColor().toColor());
        btn.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.RESET_SEARCH_BUTTON_TOOLTIP));
        btn.setFont(getFont());
        // setText goes through the document, so clearing a non-empty field posts "" to
        // subscribers, throttled like typing.
        btn.addActionListener(l -> searchField.setText(""));
        panel.add(btn);
    }

    public JTextField getSearchField() {
        return this.searchField;
    }
}
