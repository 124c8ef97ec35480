/*
 * A search box panel: a text field plus a small "x" button that empties it. Every edit of the
 * field's document pushes the whole current text into a BehaviorSubject. Subscribers get that text
 * only after 150 ms without further edits, and never the same string twice in a row. Clearing the
 * field through the button also goes through the document, so subscribers receive the empty
 * string.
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

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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

  private static final StylesParser STYLES = StylesParser.instantiate();

  /**
   * In milliseconds; the text must stay unchanged this long before it is emitted.
   */
  public static final int THROTTLE_TIMEOUT = 150;

  private final JTextField searchField;
  /**
   * BehaviorSubject hands the latest text to each new subscriber, but since it starts empty
   * nothing arrives before the first edit. Transient because JPanel is Serializable and the
   * subject is not meant to be saved with it.
   */
  private final transient Subject<String, String> subject = BehaviorSubject.create();

  public DefaultSearchField() {
    super(new GridBagLayout());
    searchField = buildSearchField();
    // Only the height is padded; the width comes from the 16-column text field. The preferred
    // size is used, since getWidth and getHeight are 0 before layout.
    Dimension size = searchField.getPreferredSize();
    searchField.setPreferredSize(new Dimension(size.width, size.height + STYLES.INDICATORS_PANEL_SEARCH_FIELD_HEIGHT_OFFSET));
    setBorder(BorderFactory.createLoweredBevelBorder());

    final GridBagConstraints gbc = new GridBagConstraints();
    // One constraints object is reused for both children. The 5-pixel top and bottom and 1-pixel
    // side insets therefore apply to the field and the button alike.
    gbc.insets = new Insets(5, 1, 5, 1);

    gbc.fill = GridBagConstraints.BOTH;
    // RELATIVE makes the field the next-to-last cell of the row, and REMAINDER below ends the row
    // with the button. With weight 1 the field takes all extra width, while the button keeps its
    // preferred size.
    gbc.gridwidth = GridBagConstraints.RELATIVE;

    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    add(searchField, gbc);

    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    add(buildClearButton(), gbc);
  }

  @Override
  public Observable<String> getObservableSearchString() {
    return subject.asObservable()
        .throttleWithTimeout(THROTTLE_TIMEOUT, TimeUnit.MILLISECONDS)
        .distinctUntilChanged();
  }

  @Override
  public JComponent getView() {
    return this;
  }

  @Override
  public void setTooltipText(final String text) {
    searchField.setToolTipText(text);
  }

  private JTextField buildSearchField() {
    final JTextField searchField = new JTextField(16);
    // All three callbacks post the full text, not the change, so subscribers never need to rebuild
    // it.
    searchField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(final DocumentEvent e) {
        post();
      }

      @Override
      public void removeUpdate(final DocumentEvent e) {
        post();
      }

      @Override
      public void changedUpdate(final DocumentEvent e) {
        post();
      }

      private void post() {
        DefaultSearchField.this.subject.onNext(searchField.getText());
      }
    });
    // JComponent fires a border change only when the new border differs from the old one, so this
    // swap settles after one round instead of looping.
    searchField.addPropertyChangeListener(evt -> {
      // keep the look-and-feel text field border on every property change
      Border border = searchField.getBorder();
      if (border != null) {
        searchField.setBorder(UIManager.getBorder("TextField.border"));
      }
    });
    ThemeLookAndFeel.addComponent(ThemeLookAndFeelComponentType.TEXT_FIELD, searchField);
    return searchField;
  }

  /**
   * Colors are read from the theme current when the button is built; a later theme change does not
   * recolor it here.
   */
  private Component buildClearButton() {
    final Theme theme = ThemeLoader.getCurrentTheme();
    final AbstractButton btn = DxJButtonFactory.createJButton("x");
    btn.setBackground(theme.getAppBackgroundColor().toColor());
    btn.setForeground(theme.getAppTextColor().toColor());
    btn.setToolTipText(L10N.getMessage(IndicatorsMessageBundle.RESET_SEARCH_BUTTON_TOOLTIP));
    btn.setFont(getFont());
    btn.addActionListener(l -> searchField.setText(""));

    return btn;
  }

  public JTextField getSearchField() {
    return searchField;
  }
}
