/*
 * Swing panel that paints indicators through a painter created by the factory in the constructor.
 * Full indicator painting goes into an off-screen ImageBuffer, which repaintIntoBuffer marks
 * stale. paintComponent copies the buffer and then draws the crosshair, the zoom framing
 * rectangle, the active drawing and the historic event popup straight onto the screen.
 * initializeInfobox adds the data box views and must run before a resize event or any infobox
 * method, because dataBoxController stays null until then.
 */
package com.fenvetro.dxchartpro.swing.subgraph;

import com.fenvetro.dxchartpro.api.trading.integration.WaterMarkPaintStrategy;
import com.fenvetro.dxchartpro.base.ModelListener;
import com.fenvetro.dxchartpro.chart.settings.ChartSettings;
import com.fenvetro.dxchartpro.core.ChartCanvas;
import com.fenvetro.dxchartpro.core.indicators.Indicator;
import com.fenvetro.dxchartpro.event.DrawingEvent;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.CrosshairMode;
import com.fenvetro.dxchartpro.model.ChartConfiguration;
import com.fenvetro.dxchartpro.model.ChartData;
import com.fenvetro.dxchartpro.model.ChartModel;
import com.fenvetro.dxchartpro.model.CursorData;
import com.fenvetro.dxchartpro.model.HistoricCorporateEventImageIconData;
import com.fenvetro.dxchartpro.subgraph.AxisConvertersAndModels;
import com.fenvetro.dxchartpro.subgraph.priceaxis.PriceAxisConverter;
import com.fenvetro.dxchartpro.swing.ImageBuffer;
import com.fenvetro.dxchartpro.swing.Paintable;
import com.fenvetro.dxchartpro.swing.chart.ChartController;
import com.fenvetro.dxchartpro.swing.drawing.ActivatableDrawing;
import com.fenvetro.dxchartpro.swing.drawing.ActiveDrawingData;
import com.fenvetro.dxchartpro.swing.drawing.SwingDrawings;
import com.fenvetro.dxchartpro.swing.tools.SwingCanvas;
import com.fenvetro.dxchartpro.swing.tools.SwingStringDimensions;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxController;
import com.fenvetro.dxchartpro.swing.ui.databox.DataBoxMode;
import com.fenvetro.dxchartpro.theme.ThemeLoader;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Contains indicators and draws them. Data boxes for indicators are also added to this component.
 */
public class IndicatorsComponent extends JPanel implements Paintable, ModelListener<DrawingEvent> {

	/**
	 * System property read on every paint. When it is "true", paintAll also runs directly on the
	 * screen graphics, on top of the buffered image.
	 */
	private static final String DXCP_LAUNCHER_USE_SMOOTHED_GRAPHICS = "dxcp.launcher.useSmoothedGraphics";

	/**
	 * Holds the result of paintToBuffer, which it calls back when the buffer is flagged stale.
	 */
	private final ImageBuffer buffer = new ImageBuffer(this);

	private final ChartModel<ChartData<Component>, Component> chartModel;
	private final AxisConvertersAndModels converters;
	private final SwingIndicatorsComponentPainter<?> painter;
	private final ChartController chartController;
	/**
	 * Null until initializeInfobox sets it, and not final for that reason.
	 */
	private DataBoxController dataBoxController;

	public IndicatorsComponent(ChartModel<ChartData<Component>, Component> chartModel,
			List<? extends Indicator<?, ActivatableDrawing<?>, SwingDrawings>> indicators,
			AxisConvertersAndModels convertersAndModels, SwingDrawings globalDrawings,
			ChartSettings chartSettings,
			ChartConfiguration chartConfiguration,
			SwingIndicatorsComponentPainterFactory painterFactory,
			WaterMarkPaintStrategy waterMarkPaintStrategy, ChartController chartController) {
		// Null layout: children are placed and sized explicitly, as the resize handler does for
		// the info line.
		super(null);
		ChartData<Component> data = chartModel.getData();
		painter = painterFactory.create(indicators, data, convertersAndModels, globalDrawings,
				new SwingStringDimensions(this), chartSettings, chartConfiguration, waterMarkPaintStrategy);
		this.chartModel = chartModel;
		converters = convertersAndModels;
		setOpaque(false);

		// On resize, the handler clamps the info line to the panel width, or grows it toward its
		// preferred width without passing the panel width. It then resizes the buffer and forces a
		// full buffered redraw.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				Component infoLine = dataBoxController.createViewIfMissing(DataBoxMode.LINE).getComponent();
				if (infoLine.getWidth() > getWidth()) {
					// The sizes are cloned before editing so the returned Dimension objects are
					// not changed in place.
					Dimension d = (Dimension)infoLine.getSize().clone();
					d.width = getWidth();
					infoLine.setSize(d);
				} else if (infoLine.getPreferredSize().width > infoLine.getWidth()) {
					Dimension d = (Dimension)infoLine.getPreferredSize().clone();
					// Example: panel 300, line width 200, preferred width 350 give min(max(350,
					// 200), 300) = 300.
					d.width = Math.min(Math.max(d.width, infoLine.getWidth()), getWidth());
					infoLine.setSize(d);
				}
				buffer.setSize(getWidth(), getHeight());
				repaintIntoBuffer();
			}
		});
		this.chartController = chartController;
	}

	public void adjustFixedInfobox() {
		// Asks the controller to refresh the fixed infobox view.
		dataBoxController.updateInfoBox(DataBoxMode.FIXED_INFOBOX);
	}

	public void initializeInfobox(DataBoxController dataBoxController) {
		this.dataBoxController = dataBoxController;
		// In a Swing container, the child added first is painted on top, so the fixed infobox
		// overlays the infobox and the info line.
		add(dataBoxController.createViewIfMissing(DataBoxMode.FIXED_INFOBOX).getComponent());
		add(dataBoxController.createViewIfMissing(DataBoxMode.INFOBOX).getComponent());
		add(dataBoxController.createViewIfMissing(DataBoxMode.LINE).getComponent());
	}

	public void repaintIntoBuffer() {
		// Setting the flag makes the next paintIfNeeded rebuild the image through paintToBuffer
		// before copying it.
		buffer.setNeedRepaint(true);
		repaint();
	}

	@Override
	public void paintComponent(Graphics g) {
		boolean doUseSmoothedGraphics =
				Boolean.parseBoolean(System.getProperty(DXCP_LAUNCHER_USE_SMOOTHED_GRAPHICS));
		super.paintComponent(g);
		Graphics2D graphics = (Graphics2D) g;
		// The buffered indicator image is drawn first, so every overlay painted below appears
		// above it.
		buffer.paintIfNeeded(graphics, 0, 0);
		CrosshairMode crosshairMode = chartModel.getConfiguration().getCrosshairMode();
		// The crosshair is skipped only for the NO and NO_CROSS_NO_DATABOX modes.
		if (crosshairMode != CrosshairMode.NO &&
				crosshairMode != CrosshairMode.NO_CROSS_NO_DATABOX) {
			paintCrosshair(graphics);
		}
		paintFramingArea(graphics);
		ChartCanvas canvas = new SwingCanvas(g, getWidth(), getHeight());
		try {
			if (doUseSmoothedGraphics){
				painter.paintAll(canvas);
			}
			painter.paintActiveDrawing(canvas);
			painter.paintActiveHistoricEventPopup(canvas);
		} finally {
			// The canvas is disposed in finally so it is released even when a painter throws.
			canvas.dispose();
		}
	}

	/**
	 * Paints the zoom selection while a frame is being dragged. With a NaN start price, the
	 * rectangle spans the full axis height from frameStartX to the cursor x. Otherwise it runs
	 * from the start price's pixel row to the cursor y, and only when the cursor is over this
	 * panel.
	 */
	private void paintFramingArea(Graphics g) {
		ChartData<Component> data = chartModel.getData();
		CursorData<Component> mouseData = data.getCursorData();
		Integer x = mouseData.getX();
		int y = mouseData.getY();
		if (x == null || x < 0 || x >= getWidth())
			return;
		int frameStartX = data.getFrameStartX();
		double startPrice = data.getFrameStartPrice();
		// The && binds tighter than ||: return when no frame exists (-1), or when a start price is
		// set and the cursor belongs to another component.
		if (frameStartX == -1 || !Double.isNaN(startPrice) && mouseData.getComponent() != this)
			return;
		PriceAxisConverter priceConverter = converters.getPriceAxisConverter();
		int topY = Double.isNaN(startPrice) ? 0 : (int)priceConverter.convertPriceToPixels(startPrice);
		int bottomY = Double.isNaN(startPrice) ?
				priceConverter.getModel().getPixelsAmount() : y;
		fillSelectionRect(g, frameStartX, topY, x, bottomY);
	}

	/**
	 * The corners are normalized, so the drag direction does not matter. Example: left 120, right
	 * 80, top 50, bottom 10 fill (80, 10) with size 40x40. The colour is set on a copy of the
	 * graphics, so it does not leak to later painting.
	 */
	private static void fillSelectionRect(Graphics g, int leftX, int topY, int rightX, int bottomY) {
		g = g.create();
		try {
			g.setColor(ThemeLoader.getCurrentTheme().getZoomBackgroundColor().toColor());
			g.fillRect(Math.min(leftX, rightX), Math.min(topY, bottomY), Math.abs(rightX - leftX), Math.abs(bottomY - topY));
		} finally {
			g.dispose();
		}
	}

	@Override
	public void paintToBuffer(Graphics g, int width, int height) {
		// A zero or negative size skips painting entirely.
		if (width <= 0 || height <= 0) {
			return;
		}
		ChartCanvas canvas = new SwingCanvas(g, width, height);
		try {
			painter.paintAll(canvas);
		} finally {
			canvas.dispose();
		}
	}

	/**
	 * Draws a vertical line at the cursor x over the price axis's full pixel height. It draws the
	 * horizontal line only when the cursor y, mapped into this panel's coordinates, lies inside
	 * the panel.
	 */
	void paintCrosshair(Graphics g) {
		ChartData<Component> data = chartModel.getData();
		CursorData<Component> mouseData = data.getCursorData();
		Integer x = mouseData.getX();
		if (x == null || x < 0 || x >= getWidth())
			return;
		// The colour is set on a copy, which is disposed at the end of the method.
		g = g.create();
		g.setColor(ThemeLoader.getCurrentTheme().getCrossForegroundColor().toColor());
		g.drawLine(x, 0, x, converters.getPriceAxisConverter().getModel().getPixelsAmount());
		Component c = mouseData.getComponent();
		if (c != null) {
			int y = mouseData.getY();
			// When the cursor belongs to another component, its coordinates are mapped through
			// screen coordinates into this panel.
			if (c != this) {
				Point p = new Point(x, y);
				SwingUtilities.convertPointToScreen(p, c);
				SwingUtilities.convertPointFromScreen(p, this);
				x = p.x;
				y = p.y;
			}
			if (contains(x, y))
				g.drawLine(0, y, data.getPixelWidth(), y);
		}
		g.dispose();
	}

	public void setFixedInfoboxVisible(boolean visible) {
		// This uses getView rather than createViewIfMissing, so it relies on initializeInfobox
		// having created the fixed infobox view.
		dataBoxController.getView(DataBoxMode.FIXED_INFOBOX).getComponent().setVisible(visible);
		adjustFixedInfobox();
	}

	public void setActiveDrawingData(ActiveDrawingData<?> activeDrawingData) {
		painter.setActiveDrawingData(activeDrawingData);
		repaintIntoBuffer();
		// Tells the controller whether a drawing is now active: a null argument clears that state.
		chartController.setHasActiveDrawing(activeDrawingData != null);
	}

	public void setActiveHistoricEventPopup(HistoricCorporateEventImageIconData eventImageItem) {
		painter.setActiveHistoricEventPopup(eventImageItem);
		repaintIntoBuffer();
	}

	/**
	 * Only schedules a repaint without marking the buffer stale, so the buffered image is reused
	 * and only the directly painted overlays are redrawn.
	 */
	@Override
	public void onModelChange(DrawingEvent event) {
		repaint();
	}
}
