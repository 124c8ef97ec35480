/*
 * Adapts the Fibonacci extensions drawing to Swing by building its style settings and reporting
 * its vertical extent. The style panel stacks the main and extension line styles, the background
 * setting, and a grid of extra settings: the extension toggle, the two label-position dropdowns
 * and a log-scale toggle. The log-scale toggle is bound to the model in both directions. The top
 * and bottom borders combine the levels of the first and last segments, taken from
 * FibExtensionsPainter, with the extremes of the drawing's points from getPointsY.
 */
package com.fenvetro.dxchartpro.swing.drawing;

import com.fenvetro.dxchartpro.drawing.FibExtensionsModel;
import com.fenvetro.dxchartpro.drawing.SegmentModel;
import com.fenvetro.dxchartpro.drawing.common.DrawingsSettingsFactory;
import com.fenvetro.dxchartpro.drawing.impl.BaseFibExtensionsPainter;
import com.fenvetro.dxchartpro.drawing.impl.FibExtensionsPainter;
import com.fenvetro.dxchartpro.drawing.settings.LabelPosition;
import com.fenvetro.dxchartpro.drawing.settings.SettingComponent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.DrawingPaintersMessageBundle;
import com.fenvetro.dxchartpro.localization.dxl10n.model.L10N;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.subgraph.priceaxis.ReferencePriceProvider;
import com.fenvetro.dxchartpro.subgraph.timeaxis.TimeAxisConverter;
import com.fenvetro.dxchartpro.swing.util.JLabelUpdateIdUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import static com.fenvetro.dxchartpro.swing.drawing.SwingCommonSettingsUtils.addExtraSettingsRow;
import static com.fenvetro.dxchartpro.swing.drawing.SwingCommonSettingsUtils.createDropdownSetting;
import static com.fenvetro.dxchartpro.swing.drawing.SwingCommonSettingsUtils.createSettingPanel;
import static com.fenvetro.dxchartpro.swing.drawing.SwingCommonSettingsUtils.createToggleSetting;
import static com.fenvetro.dxchartpro.swing.drawing.TunableDrawingHelper.createDrawingModelChangeListener;

public class SwingFibExtensions extends SwingBaseFibExtensions<FibExtensionsModel, FibExtensionsPainter> {

	public SwingFibExtensions(FibExtensionsModel model) {
		super(new FibExtensionsPainter(model));
	}

	@Override
	protected Component createStylePanel(DrawingsSettingsFactory<JComponent> settingsFactory) {
		FibExtensionsModel model = getModel();

		Container stylePanel = new JPanel();
		stylePanel.setLayout(new BoxLayout(stylePanel, BoxLayout.Y_AXIS));
		Box lineStyleBox = Box.createHorizontalBox();
		List<LineDescription> mainStyles = new ArrayList<>();
		// The main line pairs its style with the model itself, while the extension line takes its
		// colour from a separate colour model.
		mainStyles.add(new LineDescription(L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_MAIN_LINE), model,
			model.getLineStyle()));
		mainStyles.add(new LineDescription(L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_EXTRA_LINE),
			model.getExtensionLineColorModel(), model.getExtensionLineStyle()));
		lineStyleBox.add(new SegmentsStylePanel(settingsFactory, mainStyles, model, -1000, 1000));
		// Glue after the segment panel keeps it at its preferred width on the left of a wider row.
		lineStyleBox.add(Box.createHorizontalGlue());
		stylePanel.add(lineStyleBox);

		stylePanel.add(Box.createVerticalStrut(10));

		SettingComponent<JComponent> backgroundSettings =
			settingsFactory.createBackgroundSetting(model.getBackground());
		stylePanel.add(backgroundSettings.getView());

		stylePanel.add(Box.createVerticalStrut(7));
		// The extra settings come last, below the background setting.
		stylePanel.add(createExtraSettings(settingsFactory));

		return stylePanel;
	}

	private Component createExtraSettings(DrawingsSettingsFactory<JComponent> settingsFactory) {
		FibExtensionsModel extensionsModel = getModel();
		Container settingsPanel;

		// The extension toggle fills row 0 alone; null leaves the row's second cell empty.
		JComponent extensionSetting =
			createToggleSetting(extensionsModel, settingsFactory, extensionsModel.getStartExtension());
		JComponent extensionPanel = createSettingPanel(
			extensionSetting,
			JLabelUpdateIdUtil::buildSwingFibExtensionsLabelId,
			L10N.getMessage(DrawingMessageBundle.EXTENSION)
		);

		settingsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		// One constraints object serves every row, with only gridy raised between rows, so the
		// rows stack in the order 0, 1, 2.
		constraints.insets.top = 10;
		constraints.anchor = GridBagConstraints.LINE_START;
		constraints.gridy = 0;
		addExtraSettingsRow(settingsPanel, extensionPanel, null, constraints);

		// The positions allowed for the current segment orientation are read once, when the panel
		// is built, and passed as a filter to both label dropdowns.
		Set<LabelPosition> availablePositions = LabelPosition.getPositions(extensionsModel.getSegmentsOrientation());
		JComboBox<LabelPosition> percentLabelPosition = createDropdownSetting(extensionsModel,
			extensionsModel.getPercentLabel(), availablePositions::contains);
		JComponent percentLabelPanel = createSettingPanel(
			percentLabelPosition,
			JLabelUpdateIdUtil::buildSwingFibExtensionsLabelId,
			L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_EXTENSIONS_SHOW_COEFFICIENTS),
			true
		);

		JComboBox<LabelPosition> dataLabelPosition = createDropdownSetting(extensionsModel,
			extensionsModel.getDataLabel(), availablePositions::contains);
		JComponent dataLabelPanel = createSettingPanel(
			dataLabelPosition,
			JLabelUpdateIdUtil::buildSwingFibExtensionsLabelId,
			L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_EXTENSIONS_SHOW_PRICE),
			true
		);

		JComponent logScaledSetting = createLogScaledSetting(settingsFactory);
		JComponent logScaledPanel = createSettingPanel(
			logScaledSetting,
			JLabelUpdateIdUtil::buildSwingFibExtensionsLabelId,
			L10N.getMessage(DrawingPaintersMessageBundle.FIBONACCI_BASED_LOG_SCALE)
		);

		constraints.gridy++;
		// The percent and price label dropdowns share row 1, side by side.
		addExtraSettingsRow(settingsPanel, percentLabelPanel, dataLabelPanel, constraints);

		constraints.gridy++;
		addExtraSettingsRow(settingsPanel, logScaledPanel, null, constraints);

		return settingsPanel;
	}

	private JComponent createLogScaledSetting(DrawingsSettingsFactory<JComponent> settingsFactory) {
		FibExtensionsModel model = getModel();

		AbstractButton result = settingsFactory.createToggleableButton();
		// The button starts from the model's state, writes to the model on click, and follows
		// model changes made elsewhere through the listener. Each call registers one more listener
		// on the model.
		result.setSelected(model.getLogScaled().isEnabled());
		result.addActionListener(e -> model.getLogScaled().setEnabled(result.isSelected()));
		model.addModelListener(createDrawingModelChangeListener(
			() -> result.setSelected(model.getLogScaled().isEnabled())));

		return result;
	}

	@Override
	public double getTopBorder(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
		ReferencePriceProvider priceProvider)
	{
		double topSegmentY = getSegmentY(timeConverter, priceConverter, false);
		double topPointsY = getPointsY(timeConverter, priceConverter, priceProvider, false);
		// The top border is the smaller of the segment value and the point value, and the bottom
		// border below is the larger.
		return Math.min(topSegmentY, topPointsY);
	}

	@Override
	public double getBottomBorder(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter,
		ReferencePriceProvider priceProvider)
	{
		double bottomSegemtnY = getSegmentY(timeConverter, priceConverter, true);
		double bottomPointsY = getPointsY(timeConverter, priceConverter, priceProvider, true);
		return Math.max(bottomSegemtnY, bottomPointsY);
	}

	private double getSegmentY(TimeAxisConverter timeConverter, PriceAxisConverter priceConverter, boolean minimum) {
		BaseFibExtensionsPainter.LineParameters lineParams =
			delegate.getLinesParameters(Integer.MAX_VALUE, Integer.MAX_VALUE, timeConverter, priceConverter);

		// get(0) needs at least one segment; an empty list throws IndexOutOfBoundsException.
		List<SegmentModel> segments = getModel().getSegments();
		// Only the first and last segments in list order are measured; segments between them don't
		// affect the result.
		double level1 = delegate.getLevelForLine(lineParams, segments.get(0).getValue(), timeConverter, priceConverter);
		double level2 = delegate.getLevelForLine(lineParams, segments.get(segments.size() - 1).getValue(),
			timeConverter, priceConverter);

		// With minimum true, as getBottomBorder passes it, the larger of the two levels is
		// returned; otherwise the smaller.
		return minimum ? Math.max(level1, level2) : Math.min(level1, level2);
	}

}
