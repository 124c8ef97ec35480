/*
 * Builds the Swing controls for the drawing settings dialogs: toggles, sliders, spinners, color
 * buttons, tabbed panes and panels. Most controls are tied to a drawing model both ways, writing
 * user edits into the model and registering a model listener that updates the control when the
 * model changes. Price spinners depend on a TuningSpinnerFactory that exists only after
 * setChartEventObservable has been given a ChartStateModel; that method and unsubscribe release
 * the previous factory's subscriptions.
 */
package com.fenvetro.dxchartpro.swing.chart;

import com.fenvetro.dxchartpro.base.ObservableModel;
import com.fenvetro.dxchartpro.drawing.ArrowMarker;
import com.fenvetro.dxchartpro.drawing.Colorable;
import com.fenvetro.dxchartpro.drawing.DrawingPoint;
import com.fenvetro.dxchartpro.drawing.DrawingWithSegments;
import com.fenvetro.dxchartpro.drawing.HighlighterModel;
import com.fenvetro.dxchartpro.drawing.LineStyle;
import com.fenvetro.dxchartpro.drawing.TextNoteModel;
import com.fenvetro.dxchartpro.drawing.ToggleableModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.common.Size;
import com.fenvetro.dxchartpro.drawing.settings.DrawingCoordinatesPanel;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.drawing.settings.SettingDateComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.ChartControlsMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.statemodel.ChartStateModel;
import com.fenvetro.dxchartpro.swing.base.colorpicker.ColorButton;
import com.fenvetro.dxchartpro.swing.base.styles.StylesParser;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJLabelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJPanelFactory;
import com.fenvetro.dxchartpro.swing.base.swing.elements.wrapper.factory.DxJSliderFactory;
import com.fenvetro.dxchartpro.swing.drawing.LineDescription;
import com.fenvetro.dxchartpro.swing.drawing.LineStylePanel;
import com.fenvetro.dxchartpro.swing.drawing.SegmentsStylePanel;
import com.fenvetro.dxchartpro.swing.drawing.TunableDrawingHelper;
import com.fenvetro.dxchartpro.swing.drawing.TuningSpinnerFactory;
import com.fenvetro.dxchartpro.swing.drawing.settings.ChartCoordinatesPanel;
import com.fenvetro.dxchartpro.swing.drawing.settings.DrawingPointSettingsPanel;
import com.fenvetro.dxchartpro.swing.drawing.settings.SwingSettingComponent;
import com.fenvetro.dxchartpro.swing.tools.ChartSwingUtilities;
import com.fenvetro.dxchartpro.swing.ui.ChartTabbedPane;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;
import com.fenvetro.dxchartpro.theme.color.ChartColor;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;

public class ChartDrawingsSettingsFactory implements DrawingsSettingsFactory<JComponent>{
	/**
	 * One parser instance is shared by every factory and supplies the border and gap sizes used
	 * below.
	 */
	private static final StylesParser STYLES = StylesParser.instantiate();
	/**
	 * Null until setChartEventObservable runs; createPriceSpinner dereferences it, so calling that
	 * method first throws a NullPointerException.
	 */
	private TuningSpinnerFactory tuningSpinnerFactory;


	@Override
	public AbstractButton createToggleableButton() {
		// A plain check box with an empty border from the shared styles, so all toggles get the
		// same padding.
		AbstractButton result = new JCheckBox();
		Border border = BorderFactory.createEmptyBorder(STYLES.CHART_DRAWINGS_SETTINGS_TOGGLEABLE_BUTTON_EMPTY_BORDER_TOP,
			STYLES.CHART_DRAWINGS_SETTINGS_TOGGLEABLE_BUTTON_EMPTY_BORDER_LEFT,
			STYLES.CHART_DRAWINGS_SETTINGS_TOGGLEABLE_BUTTON_EMPTY_BORDER_BOTTOM,
			STYLES.CHART_DRAWINGS_SETTINGS_TOGGLEABLE_BUTTON_EMPTY_BORDER_RIGHT);

		result.setBorder(border);
		return result;
	}

	public SettingComponent<JComponent> createToggleSetting(ToggleableModel model) {
		final AbstractButton button = createToggleableButton();
		button.setSelected(model.isEnabled());
		// Writes only from button to model; the returned component never re-reads the model after
		// being built.
		button.addActionListener(e -> model.setEnabled(button.isSelected()));
		return () -> button;
	}

	@Override
	public SettingComponent<JComponent> createBackgroundSetting(HighlighterModel model) {
		final JSlider slider = DxJSliderFactory.createJSlider(0, 0, 255, 50);
		slider.setBorder(BorderFactory.createEmptyBorder());
		slider.setEnabled(model.isEnabled());
		// The value passed to the slider factory is only a starting value; the model's current
		// alpha replaces it here.
		slider.setValue(model.getAlpha());
		slider.addChangeListener(e -> model.setAlpha(slider.getValue()));
		ChartSwingUtilities.applySizeTo(slider, Size.BACKGROUND_SLIDER);

		final AbstractButton toggleButton = createToggleableButton();
		toggleButton.setSelected(model.isEnabled());

		// The toggle turns both the model and the slider on or off, so alpha cannot be edited
		// while the background is disabled.
		toggleButton.addActionListener(e -> {
			model.setEnabled(toggleButton.isSelected());
			slider.setEnabled(toggleButton.isSelected());
		});

		final JPanel compositePanel = DxJPanelFactory.createJPanel(
			new FlowLayout(FlowLayout.LEFT,
				STYLES.CHART_DRAWINGS_SETTINGS_BACKGROUND_COMPOSITE_PANEL_HORIZONTAL_GAP,
				STYLES.CHART_DRAWINGS_SETTINGS_BACKGROUND_COMPOSITE_PANEL_VERTICAL_GAP));

		compositePanel.add(toggleButton);

		final String label = L10N.getMessage(ChartControlsMessageBundle.BACKGROUND);
		final JLabel jLabel = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildBackgroundSettingLabelId(label), label);
		jLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// doClick fires the button's action listeners, so clicking the label has the same
				// effect as clicking the check box itself.
				toggleButton.doClick();
			}
		});
		compositePanel.add(jLabel);
		// The color picker appears only when the model already has a color; a model with a null
		// color gets the toggle, label and slider only.
		if (model.getColor() != null) {
			compositePanel.add(Box.createHorizontalStrut(STYLES.CHART_DRAWINGS_SETTINGS_BACKGROUND_COMPOSITE_PANEL_HORIZONTAL_STRUT_WIDTH));
			compositePanel.add(createColorButton(model));
		}
		compositePanel.add(Box.createHorizontalStrut(STYLES.CHART_DRAWINGS_SETTINGS_BACKGROUND_COMPOSITE_PANEL_HORIZONTAL_STRUT_HALF_WIDTH));
		compositePanel.add(slider);
		compositePanel.add(Box.createHorizontalGlue());

		// Pushes model changes made elsewhere back into the slider and toggle, keeping the panel
		// in step with the drawing.
		model.addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(() -> {
			slider.setEnabled(model.isEnabled());
			slider.setValue(model.getAlpha());
			toggleButton.setSelected(model.isEnabled());
		}));

		return new SwingSettingComponent(compositePanel);
	}

	@Override
	public SettingComponent<JComponent> createArrowMarker(TextNoteModel model) {
		// Right-aligned with zero gaps; the fixed 12-pixel strut is the only space between the
		// label and the combo box.
		JPanel panel = DxJPanelFactory.createJPanel(new FlowLayout(FlowLayout.RIGHT, 0,0));
		String arrowMarkerLabel = L10N.getMessage(ChartControlsMessageBundle.ARROW_MARKER);
		JLabel label = DxJLabelFactory.createJLabel(JLabelUpdateIdUtil.buildArrowMarkerLabelId(arrowMarkerLabel), arrowMarkerLabel);
		panel.add(label);
		panel.add(Box.createHorizontalStrut(12));
		panel.add(createArrowMarkerStyleCombo(model));
		return new SwingSettingComponent(panel);
	}


	@Override
	public SettingComponent<JComponent> createCustomSetting(JComponent swingComponent) {
		return new SwingSettingComponent(swingComponent);
	}


	@Override
	public DrawingCoordinatesPanel<SettingComponent<JComponent>> createDrawingCoordinatesPanel() {
		return new ChartCoordinatesPanel(this);
	}

	@Override
	public JComponent createLineStyleSettingsPanel(LineStyle lineStyle, Colorable colorable) {
		return new LineStylePanel(lineStyle, colorable);
	}


	@Override
	public JComponent createSegmentsLineStyleSettingsPanel(String baseStyleLabel, LineStyle baseStyle, DrawingWithSegments drawing, Colorable colorable, double min, double max) {
		// Only one line description is built, combining the base style, its label and its color
		// source; min and max are passed unchanged to the panel.
		java.util.List<LineDescription> descriptions = Collections.singletonList(new LineDescription(baseStyleLabel, colorable, baseStyle));
		return new SegmentsStylePanel(this, descriptions, drawing, min, max);
	}

	@Override
	public JComponent createDrawingPointSettingsPanel(DrawingPoint point1, DrawingPoint point2, boolean drawMarkerStyles, boolean extend) {
		return new DrawingPointSettingsPanel(this, point1, point2, drawMarkerStyles, extend);
	}

	@Override
	public JTabbedPane createTabbedPane(Map<String, Component> tabs) {
		// A null map gives an empty tabbed pane, and tabs are added in the map's own iteration
		// order.
		JTabbedPane result = new ChartTabbedPane();

		if (tabs != null) {
			tabs.forEach( (k, tab) -> {
				// Only JComponent tabs can have a border, so any other Component is added with no
				// padding.
				if (tab instanceof JComponent) {
					Border border = BorderFactory.createEmptyBorder(
						STYLES.CHART_DRAWING_SETTINGS_TABBED_PANE_EMPTY_BORDER_TOP,
						STYLES.CHART_DRAWING_SETTINGS_TABBED_PANE_EMPTY_BORDER_LEFT,
						STYLES.CHART_DRAWING_SETTINGS_TABBED_PANE_EMPTY_BORDER_BOTTOM,
						STYLES.CHART_DRAWING_SETTINGS_TABBED_PANE_EMPTY_BORDER_RIGHT);
					((JComponent) tab).setBorder(border);
				}
				result.addTab(k, tab);
			});
		}

		return result;
	}

	@Override
	public SettingDateComponent<JComponent> createDateComponent(long time) {
		return TuningSpinnerFactory.createDateComponent(time);
	}

	@Override
	public JSpinner createTimeSpinner(long time) {
		return TuningSpinnerFactory.createTimeSpinner(time);
	}

	@Override
	public JSpinner createPriceSpinner(double price) {
		// The one spinner that uses the instance factory, since it is built around the chart state
		// model given to setChartEventObservable.
		return tuningSpinnerFactory.createPriceSpinner(price);
	}

	@Override
	public JSpinner createIntegerSpinner(int value, int min, int max) {
		return TuningSpinnerFactory.createIntegerSpinner(value, min, max );
	}

	@Override
	public JSpinner createDoubleSpinner(double value, double from, double to, double step) {
		return TuningSpinnerFactory.createDoubleSpinner(value, from, to, step);
	}


	@Override
	public JComponent createColorButton(Colorable model) {
		// The throwaway panel exists only to supply font metrics, which ColorButton needs to size
		// itself.
		Component dummy = DxJPanelFactory.createJPanel();
		final ChartColor drawingModelColor = model.getColor();
		ColorButton colorButton = new ColorButton(dummy.getFontMetrics(dummy.getFont()), drawingModelColor);
		colorButton.setColor(drawingModelColor);
		// Picking a color writes it to the model right away.
		colorButton.addColorPickerListener(() -> model.setColor(colorButton.getColor()));
		// Only observable models can report changes back, so for any other Colorable the button
		// shows the color it was created with.
		if (model instanceof ObservableModel) {
			((ObservableModel)model).addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(
				() -> colorButton.setColor(model.getColor())));
		}
		return colorButton;
	}

	@Override
	public JComponent createLabel(String text) {
		// A null text becomes an empty string, so both the label id and the label get a non-null
		// value.
		String txt = text == null ? "" : text;
		return DxJLabelFactory.createJLabel(
			JLabelUpdateIdUtil.buildChartDrawingsSettingsFactoryLabelId(txt),
			txt,
			JLabel.LEFT);
	}

	private static JComponent createArrowMarkerStyleCombo(TextNoteModel model) {
		// Lists every ArrowMarker constant and preselects the one stored in the note's text model.
		JComboBox<?> arrowMarkerComboBox = new JComboBox<>(ArrowMarker.values());
		arrowMarkerComboBox.setSelectedItem(model.getText().getArrowMarker());
		arrowMarkerComboBox.addActionListener(e -> {
			model.getText().setArrowMarker((ArrowMarker)arrowMarkerComboBox.getSelectedItem());
		});
		// Keeps the combo box in step when the arrow marker is changed outside this control.
		model.getText().addModelListener(TunableDrawingHelper.createDrawingModelChangeListener(
			() -> arrowMarkerComboBox.setSelectedItem(model.getText().getArrowMarker())));
		return arrowMarkerComboBox;
	}

	public void setChartEventObservable(ChartStateModel stateModel) {
		// Releases the previous spinner factory's subscriptions before replacing it, so switching
		// state models does not leave the old one subscribed.
		unsubscribeFromEvents();
		tuningSpinnerFactory = new TuningSpinnerFactory(stateModel);
	}

	public void unsubscribe() {
		unsubscribeFromEvents();
	}

	private void unsubscribeFromEvents() {
		// Does nothing before the first setChartEventObservable call.
		if(tuningSpinnerFactory != null) {
			tuningSpinnerFactory.unsubscribe();
		}
	}
}
