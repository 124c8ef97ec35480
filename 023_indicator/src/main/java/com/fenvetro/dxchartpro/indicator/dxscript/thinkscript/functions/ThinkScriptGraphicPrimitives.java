/*
 * Exposes line and box drawing functions to indicator scripts as static methods, grouped into the
 * line and box modules by their @Fun annotations. Each call gets the running script's
 * DxScriptEnvironment from the FunContext, and that environment's UUID keys every add, update,
 * remove and limit change sent to GraphPrimitivesHolder. The new and copy functions wrap the
 * resulting PrimitiveLine or PrimitiveBox in a ScriptArrayItemHolder that the script passes back
 * to later calls. Setters change that same object in place and then pass it to update. Bar-index
 * arguments are checked against the environment's candle list and turned into that candle's time
 * before they are stored, while price-axis values are stored as given.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;

import com.fenvetro.dxchartpro.data.primitives.GraphPrimitiveType;
import com.fenvetro.dxchartpro.data.primitives.GraphPrimitivesHolder;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayItemHolder;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives.PrimitiveBox;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives.PrimitiveFontFamily;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives.PrimitiveLine;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives.PrimitiveLineExtension;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives.PrimitiveSize;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives.PrimitiveTextConstants;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives.PrimitiveTextSettings;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxsp.ji.Ctx;
import com.fenvetro.dxsp.ji.Fun;
import com.fenvetro.dxsp.ji.FunContext;
import com.fenvetro.dxsp.ji.In;
import com.fenvetro.dxsp.type.FunKind;
import com.dxfeed.event.candle.Candle;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

/**
 * Represents data and execution function for ThinkScript indicators, which processes different graphic primitives
 * like lines and boxes.
 */
public class ThinkScriptGraphicPrimitives {

    public static final String LINE_MODULE_NAME = "line";
    public static final String BOX_MODULE_NAME = "box";
    public static final String LABEL_MODULE_NAME = "label";
    /**
     * Placeholder return value for functions with nothing to report: the limit, delete and every
     * set_* function return it, whatever the outcome, so a script cannot tell a skipped update
     * from an applied one.
     */
    public static final double NO_RESULT = 0.0;

    /**
     * Script function line.set_limit. The double argument is cast to int, which truncates toward
     * zero, so 10.9 becomes 10 and -0.5 becomes 0. The limit is stored per script environment UUID
     * and per primitive type, so it does not affect boxes.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "set_limit",
        doc = "Sets maximum number of graphic lines."
    )
    public static double setLinesLimit(
        @Ctx FunContext ctx,
        @In(name = "maxLines") double maxLines
    ) {
        GraphPrimitivesHolder.updateLimit(getEnv(ctx).getUuid(), GraphPrimitiveType.LINE, (int) maxLines);

        return NO_RESULT;
    }

    /**
     * Script function line.new: builds a line from two bar indexes and two prices, registers it
     * under the environment UUID and returns it wrapped for the script. If either bar index is out
     * of range, it returns null instead of a holder and registers nothing.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "new",
        doc = "Creates a new graphic line."
    )
    public static ScriptArrayItemHolder newLine(
        @Ctx FunContext ctx,
        @In(name = "x1") double x1,
        @In(name = "y1") double y1,
        @In(name = "x2") double x2,
        @In(name = "y2") double y2,
        @In(name = "extend") PrimitiveLineExtension extend,
        @In(name = "color") double color,
        @In(name = "style") IndicatorPlotLineStyle style,
        @In(name = "width") double width
    ) {
        DxScriptEnvironment env = getEnv(ctx);
        List<Candle> candles = env.getCandles();

        // Both bar indexes must fall in [0, candles.size()). The comparison runs on the raw
        // double, so with 3 candles an x of 2.7 passes and the cast below truncates it to bar 2,
        // while -0.5 is rejected. NaN fails every comparison, so it passes and (int) turns it into
        // bar 0. With an empty candle list every index is rejected.
        if (x1 < 0 || x2 < 0 || x1 >= candles.size() || x2 >= candles.size()) {
            return null;
        }

        // Converts the script's numeric color encoding to a ChartColor before building the line.
        ChartColor chartColor = DxScriptColorUtils.fromScriptColor(color);
        // Each end is passed as both its bar index and that candle's time. The time lookup is only
        // safe because of the range check above.
        PrimitiveLine line = new PrimitiveLine(
            (int) x1,
            candles.get((int) x1).getTime(),
            y1,
            (int) x2,
            candles.get((int) x2).getTime(),
            y2,
            extend,
            chartColor,
            style,
            (int) width
        );
        // Registers the line before the holder is returned, so the holder and
        // GraphPrimitivesHolder refer to the same object. Later setters rely on this when they
        // mutate it and call update.
        GraphPrimitivesHolder.add(env.getUuid(), line);
        return new ScriptArrayItemHolder(line);
    }

    /**
     * Script function line.isNaN. The result comes from PrimitiveLine.equals against the shared
     * EMPTY_LINE instance. A holder that wraps something other than a line makes getHolderItem
     * throw before the comparison.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "isNaN",
        doc = "Checks if the line is initialized."
    )
    public static boolean isNaNLine(
        @Ctx FunContext ctx,
        @In(name = "line") ScriptArrayItemHolder lineHolder
    ) {
        return PrimitiveLine.EMPTY_LINE.equals(getHolderItem(lineHolder, PrimitiveLine.class));
    }

    /**
     * Script function line.copy: builds a new line from the given one with the copy constructor
     * and registers it as a separate primitive under the same environment UUID, so it counts
     * separately from the original.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "copy",
        doc = "Creates a copy of the graphic line."
    )
    public static ScriptArrayItemHolder copyLine(
        @Ctx FunContext ctx,
        @In(name = "line") ScriptArrayItemHolder lineHolder
    ) {
        PrimitiveLine line = getHolderItem(lineHolder, PrimitiveLine.class);

        PrimitiveLine lineCopy = new PrimitiveLine(line);
        GraphPrimitivesHolder.add(getEnv(ctx).getUuid(), lineCopy);
        return new ScriptArrayItemHolder(lineCopy);
    }

    /**
     * Script function line.delete: unregisters the wrapped line from GraphPrimitivesHolder for
     * this environment. The script's holder still points to the line object afterwards.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "delete",
        doc = "Deletes a graphic line."
    )
    public static double deleteLine(
        @Ctx FunContext ctx,
        @In(name = "line") ScriptArrayItemHolder lineHolder
    ) {
        PrimitiveLine line = getHolderItem(lineHolder, PrimitiveLine.class);

        GraphPrimitivesHolder.remove(getEnv(ctx).getUuid(), line);
        return NO_RESULT;
    }

    /**
     * Script function line.get_x1. It returns whatever X1 holds. set_x1 and set_xy1 store the
     * candle's time there, not the bar index the script passed, and keep the bar index separately
     * as the start bar.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "get_x1",
        doc = "Returns line x1 coordinate."
    )
    public static double getLineX1(
        @In(name = "line") ScriptArrayItemHolder lineHolder
    ) {
        return getHolderItem(lineHolder, PrimitiveLine.class).getX1();
    }

    /**
     * Script function line.set_x1: moves the first point to another bar. An index outside [0,
     * candles.size()) is ignored, and the line is left unchanged.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "set_x1",
        doc = "Updates line x1 coordinate."
    )
    public static double setLineX1(
        @Ctx FunContext ctx,
        @In(name = "line") ScriptArrayItemHolder lineHolder,
        @In(name = "x") double x
    ) {
        DxScriptEnvironment env = getEnv(ctx);
        List<Candle> candles = env.getCandles();

        // Same half-open range rule as in line.new. For example, with 100 candles, x = 100 is
        // rejected and x = 99.9 is accepted as bar 99.
        if (x < 0 || x >= candles.size()) {
            return NO_RESULT;
        }

        PrimitiveLine line = getHolderItem(lineHolder, PrimitiveLine.class);
        // The bar index and the candle time are both updated before normalizeCoords runs, so it
        // sees the new pair and not a mix of old and new values.
        line.setStartBar((int) x);
        line.setX1(candles.get((int) x).getTime());
        line.normalizeCoords();
        // Reports the mutated object so GraphPrimitivesHolder can refresh its stored copy for this
        // environment.
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), line);
        return NO_RESULT;
    }

    /**
     * Script function line.get_y1: returns the stored price of the first point as given by the
     * script.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "get_y1",
        doc = "Returns line y1 coordinate."
    )
    public static double getLineY1(
        @In(name = "line") ScriptArrayItemHolder lineHolder
    ) {
        return getHolderItem(lineHolder, PrimitiveLine.class).getY1();
    }

    /**
     * Script function line.set_y1. Price values take no range check and, unlike the x setters, do
     * not call normalizeCoords.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "set_y1",
        doc = "Updates line y1 coordinate."
    )
    public static double setLineY1(
        @Ctx FunContext ctx,
        @In(name = "line") ScriptArrayItemHolder lineHolder,
        @In(name = "y") double y
    ) {
        PrimitiveLine line = getHolderItem(lineHolder, PrimitiveLine.class);

        line.setY1(y);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), line);
        return NO_RESULT;
    }

    /**
     * Script function line.get_x2: returns X2, which set_x2 and set_xy2 fill with a candle time
     * rather than a bar index.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "get_x2",
        doc = "Returns line x2 coordinate."
    )
    public static double getLineX2(
        @In(name = "line") ScriptArrayItemHolder lineHolder
    ) {
        return getHolderItem(lineHolder, PrimitiveLine.class).getX2();
    }

    /**
     * Script function line.set_x2: mirrors set_x1 for the second point, using the end bar and X2.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "set_x2",
        doc = "Updates line x2 coordinate."
    )
    public static double setLineX2(
        @Ctx FunContext ctx,
        @In(name = "line") ScriptArrayItemHolder lineHolder,
        @In(name = "x") double x
    ) {
        DxScriptEnvironment env = getEnv(ctx);
        List<Candle> candles = env.getCandles();

        // An out-of-range index returns before the holder is even read, so a holder of the wrong
        // type is not reported in that case.
        if (x < 0 || x >= candles.size()) {
            return NO_RESULT;
        }

        PrimitiveLine line = getHolderItem(lineHolder, PrimitiveLine.class);
        // End bar and time are written together, then normalizeCoords runs on the updated pair.
        line.setEndBar((int) x);
        line.setX2(candles.get((int) x).getTime());
        line.normalizeCoords();
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), line);
        return NO_RESULT;
    }

    /**
     * Script function line.get_y2: returns the stored price of the second point.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "get_y2",
        doc = "Returns line y2 coordinate."
    )
    public static double getLineY2(
        @In(name = "line") ScriptArrayItemHolder lineHolder
    ) {
        return getHolderItem(lineHolder, PrimitiveLine.class).getY2();
    }

    /**
     * Script function line.set_y2: stores the second price without validation or coordinate
     * normalization, then reports the update.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "set_y2",
        doc = "Updates line y2 coordinate."
    )
    public static double setLineY2(
        @Ctx FunContext ctx,
        @In(name = "line") ScriptArrayItemHolder lineHolder,
        @In(name = "y") double y
    ) {
        PrimitiveLine line = getHolderItem(lineHolder, PrimitiveLine.class);

        line.setY2(y);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), line);
        return NO_RESULT;
    }

    /**
     * Script function line.set_xy1: moves the first point in both axes with a single update call,
     * not separate set_x1 and set_y1 calls that would each trigger an update.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "set_xy1",
        doc = "Updates line (x1,y1) coordinates."
    )
    public static double setLineXY1(
        @Ctx FunContext ctx,
        @In(name = "line") ScriptArrayItemHolder lineHolder,
        @In(name = "x") double x,
        @In(name = "y") double y
    ) {
        DxScriptEnvironment env = getEnv(ctx);
        List<Candle> candles = env.getCandles();

        // The bar check comes first, so no field changes unless the whole move can be applied.
        if (x < 0 || x >= candles.size()) {
            return NO_RESULT;
        }

        PrimitiveLine line = getHolderItem(lineHolder, PrimitiveLine.class);

        // Like set_x1, this stores the start bar and its candle time in X1. An out-of-range bar
        // also drops the y value.
        line.setStartBar((int) x);
        line.setX1(candles.get((int) x).getTime());
        // The price is set before normalizeCoords, so normalization runs on the final bar, time
        // and price together.
        line.setY1(y);
        line.normalizeCoords();
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), line);
        return NO_RESULT;
    }

    /**
     * Script function line.set_xy2: moves the second point in both axes with a single update. As
     * in set_xy1, an out-of-range bar leaves the line unchanged.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "set_xy2",
        doc = "Updates line (x2,y2) coordinates."
    )
    public static double setLineXY2(
        @Ctx FunContext ctx,
        @In(name = "line") ScriptArrayItemHolder lineHolder,
        @In(name = "x") double x,
        @In(name = "y") double y
    ) {
        DxScriptEnvironment env = getEnv(ctx);
        List<Candle> candles = env.getCandles();

        // Half-open range check on the end bar; the y value is only written once this passes.
        if (x < 0 || x >= candles.size()) {
            return NO_RESULT;
        }

        PrimitiveLine line = getHolderItem(lineHolder, PrimitiveLine.class);

        // Like set_x2, this stores the end bar and its candle time in X2.
        line.setEndBar((int) x);
        line.setX2(candles.get((int) x).getTime());
        line.setY2(y);
        line.normalizeCoords();
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), line);
        return NO_RESULT;
    }

    /**
     * Script function line.set_color: converts the script color through DxScriptColorUtils, the
     * same way line.new does, then reports the update.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "set_color",
        doc = "Updates line color."
    )
    public static double setLineColor(
        @Ctx FunContext ctx,
        @In(name = "line") ScriptArrayItemHolder lineHolder,
        @In(name = "color") double color
    ) {
        PrimitiveLine line = getHolderItem(lineHolder, PrimitiveLine.class);

        line.setColor(DxScriptColorUtils.fromScriptColor(color));
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), line);
        return NO_RESULT;
    }

    /**
     * Script function line.set_extend: stores the extension mode as received and reports the
     * update.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "set_extend",
        doc = "Updates line extend."
    )
    public static double setLineExtend(
        @Ctx FunContext ctx,
        @In(name = "line") ScriptArrayItemHolder lineHolder,
        @In(name = "extend") PrimitiveLineExtension extend
    ) {
        PrimitiveLine line = getHolderItem(lineHolder, PrimitiveLine.class);

        line.setExtend(extend);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), line);
        return NO_RESULT;
    }

    /**
     * Script function line.set_style: stores the line style enum as received and reports the
     * update.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "set_style",
        doc = "Updates line style."
    )
    public static double setLineStyle(
        @Ctx FunContext ctx,
        @In(name = "line") ScriptArrayItemHolder lineHolder,
        @In(name = "style") IndicatorPlotLineStyle style
    ) {
        PrimitiveLine line = getHolderItem(lineHolder, PrimitiveLine.class);

        line.setLineStyle(style);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), line);
        return NO_RESULT;
    }

    /**
     * Script function line.set_width.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "set_width",
        doc = "Updates line width."
    )
    public static double setLineWidth(
        @Ctx FunContext ctx,
        @In(name = "line") ScriptArrayItemHolder lineHolder,
        @In(name = "width") double width
    ) {
        PrimitiveLine line = getHolderItem(lineHolder, PrimitiveLine.class);

        // The width is truncated toward zero by the int cast, so 2.9 becomes 2. No range check is
        // applied here.
        line.setWidth((int) width);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), line);
        return NO_RESULT;
    }

    /**
     * Script function line.get_price: asks the line for its price at a bar.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = LINE_MODULE_NAME,
        name = "get_price",
        doc = "Returns the price level of a line at a given bar index."
    )
    public static double getLinePrice(
        @In(name = "line") ScriptArrayItemHolder lineHolder,
        @In(name = "bar") double bar
    ) {
        // The bar is truncated to int before the lookup, so 5.8 asks for bar 5. How a bar outside
        // the two end points is handled depends on PrimitiveLine.getPrice.
        return getHolderItem(lineHolder, PrimitiveLine.class).getPrice((int) bar);
    }

    // ==============================================================================================================
    // == BOXES ==
    // ==============================================================================================================

    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_limit",
        doc = "Sets maximum number of graphic boxes."
    )
    public static double setBoxesLimit(
        @Ctx FunContext ctx,
        @In(name = "maxBoxes") double maxBoxes
    ) {
        // Script function box.set_limit: same truncating cast as line.set_limit, but stored under
        // the box primitive type.
        GraphPrimitivesHolder.updateLimit(getEnv(ctx).getUuid(), GraphPrimitiveType.BOX, (int) maxBoxes);

        return NO_RESULT;
    }

    /**
     * Script function box.new, full form: validates the bar range and both text alignments, builds
     * text settings and the box, registers it and returns it wrapped. It returns null and
     * registers nothing when any check fails.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "new",
        doc = "Creates a new graphic box."
    )
    public static ScriptArrayItemHolder newBox(
        @Ctx FunContext ctx,
        @In(name = "left") double left,
        @In(name = "top") double top,
        @In(name = "right") double right,
        @In(name = "bottom") double bottom,
        @In(name = "border_color") double borderColor,
        @In(name = "border_width") double borderWidth,
        @In(name = "border_style") IndicatorPlotLineStyle borderStyle,
        @In(name = "extend") PrimitiveLineExtension extend,
        @In(name = "bgColor") double bgColor,
        @In(name = "text") String text,
        @In(name = "text_size") PrimitiveSize textSize,
        @In(name = "text_color") double textColor,
        @In(name = "text_halign") double textHAlign,
        @In(name = "text_valign") double textVAlign,
        @In(name = "text_wrap") double textWrap,
        @In(name = "text_font_family") PrimitiveFontFamily fontFamily
    ) {
        DxScriptEnvironment env = getEnv(ctx);
        List<Candle> candles = env.getCandles();

        // Left and right follow the same half-open bar range rule as line.new, checked on the raw
        // doubles before truncation.
        if (left < 0 || right < 0 || left >= candles.size() || right >= candles.size()) {
            return null;
        }
        // Horizontal alignment must exactly equal one of the center, left or right constant
        // values. An inexact double such as 1.5 matches none of them and the whole box is refused.
        if (textHAlign != PrimitiveTextConstants.ALIGN_CENTER.getValue()
            && textHAlign != PrimitiveTextConstants.ALIGN_LEFT.getValue()
            && textHAlign != PrimitiveTextConstants.ALIGN_RIGHT.getValue()) {
            return null;
        }
        // Vertical alignment accepts center, top or bottom. The top and bottom constants are not
        // accepted for the horizontal check, and left and right are not accepted here.
        if (textVAlign != PrimitiveTextConstants.ALIGN_CENTER.getValue()
            && textVAlign != PrimitiveTextConstants.ALIGN_TOP.getValue()
            && textVAlign != PrimitiveTextConstants.ALIGN_BOTTOM.getValue()) {
            return null;
        }

        // The border and background colors are converted separately, so a box can have a
        // transparent fill with a colored border.
        ChartColor chartColor = DxScriptColorUtils.fromScriptColor(borderColor);
        ChartColor chartBgColor = DxScriptColorUtils.fromScriptColor(bgColor);
        // Wrap is reduced to a boolean: only the WRAP_AUTO value turns wrapping on, and any other
        // number turns it off. The alignments passed the checks above, so their int casts lose
        // nothing.
        PrimitiveTextSettings textSettings = new PrimitiveTextSettings(
            textSize,
            fontFamily,
            DxScriptColorUtils.fromScriptColor(textColor),
            (int) textHAlign,
            (int) textVAlign,
            textWrap == PrimitiveTextConstants.WRAP_AUTO.getValue()
        );
        // As with lines, each horizontal edge is stored as a bar index plus that candle's time,
        // and top and bottom are stored as the given prices.
        PrimitiveBox box = new PrimitiveBox(
            (int) left,
            candles.get((int) left).getTime(),
            top,
            (int) right,
            candles.get((int) right).getTime(),
            bottom,
            extend,
            chartColor,
            chartBgColor,
            borderStyle,
            (int) borderWidth,
            text,
            textSettings
        );
        // Registered before returning, so the returned holder and GraphPrimitivesHolder share the
        // same box object.
        GraphPrimitivesHolder.add(env.getUuid(), box);
        return new ScriptArrayItemHolder(box);
    }

    /**
     * Overload of box.new without text arguments. It delegates to the full form with an empty
     * text, normal size, left/center alignment, no wrap and the default font family.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "new",
        doc = "Creates a new graphic box."
    )
    public static ScriptArrayItemHolder newBoxWithoutText(
        @Ctx FunContext ctx,
        @In(name = "left") double left,
        @In(name = "top") double top,
        @In(name = "right") double right,
        @In(name = "bottom") double bottom,
        @In(name = "border_color") double borderColor,
        @In(name = "border_width") double borderWidth,
        @In(name = "border_style") IndicatorPlotLineStyle borderStyle,
        @In(name = "extend") PrimitiveLineExtension extend,
        @In(name = "bgColor") double bgColor
    ) {
        // The background color is also passed as the text color. With an empty text this has no
        // visible effect, but a later set_text on this box will draw in the background color until
        // set_text_color is called. ALIGN_LEFT and ALIGN_CENTER pass the alignment checks in
        // newBox.
        return newBox(
            ctx,
            left,
            top,
            right,
            bottom,
            borderColor,
            borderWidth,
            borderStyle,
            extend,
            bgColor,
            "",
            PrimitiveSize.NORMAL,
            bgColor,
            PrimitiveTextConstants.ALIGN_LEFT.getValue(),
            PrimitiveTextConstants.ALIGN_CENTER.getValue(),
            PrimitiveTextConstants.WRAP_NONE.getValue(),
            PrimitiveFontFamily.FAMILY_DEFAULT
        );
    }

    /**
     * Shortest overload of box.new: only coordinates and two colors. Border width is fixed at 1,
     * border style at SOLID and extension at NONE, and the other text defaults match the overload
     * above.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "new",
        doc = "Creates a new graphic box."
    )
    public static ScriptArrayItemHolder newBoxShort(
        @Ctx FunContext ctx,
        @In(name = "left") double left,
        @In(name = "top") double top,
        @In(name = "right") double right,
        @In(name = "bottom") double bottom,
        @In(name = "border_color") double borderColor,
        @In(name = "bgColor") double bgColor
    ) {
        // Delegates to the full form, so the same bar range check applies and an out-of-range edge
        // still returns null.
        return newBox(
            ctx,
            left,
            top,
            right,
            bottom,
            borderColor,
            1,
            IndicatorPlotLineStyle.SOLID,
            PrimitiveLineExtension.NONE,
            bgColor,
            "",
            PrimitiveSize.NORMAL,
            bgColor,
            PrimitiveTextConstants.ALIGN_LEFT.getValue(),
            PrimitiveTextConstants.ALIGN_CENTER.getValue(),
            PrimitiveTextConstants.WRAP_NONE.getValue(),
            PrimitiveFontFamily.FAMILY_DEFAULT
        );
    }

    /**
     * Script function box.isNaN: compares the wrapped box with the shared EMPTY_BOX using
     * PrimitiveBox.equals.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "isNaN",
        doc = "Checks if the box is initialized."
    )
    public static boolean isNaNBox(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder
    ) {
        return PrimitiveBox.EMPTY_BOX.equals(getHolderItem(boxHolder, PrimitiveBox.class));
    }

    /**
     * Script function box.copy: builds a separate box from the given one with the copy constructor
     * and registers it under the same environment UUID.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "copy",
        doc = "Creates a copy of the graphic box."
    )
    public static ScriptArrayItemHolder copyBox(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder
    ) {
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        PrimitiveBox boxCopy = new PrimitiveBox(box);
        GraphPrimitivesHolder.add(getEnv(ctx).getUuid(), boxCopy);
        return new ScriptArrayItemHolder(boxCopy);
    }

    /**
     * Script function box.delete: unregisters the wrapped box for this environment and returns the
     * placeholder value.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "delete",
        doc = "Deletes a graphic box."
    )
    public static double deleteBox(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder
    ) {
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        GraphPrimitivesHolder.remove(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.get_left.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "get_left",
        doc = "Returns the left coordinate of the box."
    )
    public static double getBoxLeft(
        @In(name = "box") ScriptArrayItemHolder boxHolder
    ) {
        // A box keeps its left edge in X1. box.new and set_left store a candle time there, not the
        // bar index the script supplied.
        return getHolderItem(boxHolder, PrimitiveBox.class).getX1();
    }

    /**
     * Script function box.set_left: moves the left edge to another bar. An index outside [0,
     * candles.size()) is ignored, and the box is left unchanged.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_left",
        doc = "Updates the left coordinate of the box."
    )
    public static double setBoxLeft(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "left") double left
    ) {
        DxScriptEnvironment env = getEnv(ctx);
        List<Candle> candles = env.getCandles();

        // For example, with 50 candles, left = -1 and left = 50 are both ignored, and left = 12.4
        // moves the edge to bar 12.
        if (left < 0 || left >= candles.size()) {
            return NO_RESULT;
        }

        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);
        // Start bar and time change together before normalizeCoords, matching line.set_x1.
        box.setStartBar((int) left);
        box.setX1(candles.get((int) left).getTime());
        box.normalizeCoords();
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.get_top: the top edge is held in Y1 as the given price.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "get_top",
        doc = "Returns the top coordinate of the box."
    )
    public static double getBoxTop(
        @In(name = "box") ScriptArrayItemHolder boxHolder
    ) {
        return getHolderItem(boxHolder, PrimitiveBox.class).getY1();
    }

    /**
     * Script function box.set_top.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_top",
        doc = "Updates the top coordinate of the box."
    )
    public static double setBoxTop(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "top") double top
    ) {
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        // Stored without validation and without normalizeCoords, so a top below the bottom is kept
        // as given.
        box.setY1(top);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.get_right: returns X2, which box.new and set_right fill with a candle
     * time.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "get_right",
        doc = "Returns the right coordinate of the box."
    )
    public static double getBoxRight(
        @In(name = "box") ScriptArrayItemHolder boxHolder
    ) {
        return getHolderItem(boxHolder, PrimitiveBox.class).getX2();
    }

    /**
     * Script function box.set_right: mirrors set_left for the right edge, using the end bar and
     * X2.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_right",
        doc = "Updates the right coordinate of the box."
    )
    public static double setBoxRight(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "right") double right
    ) {
        DxScriptEnvironment env = getEnv(ctx);
        List<Candle> candles = env.getCandles();

        if (right < 0 || right >= candles.size()) {
            return NO_RESULT;
        }

        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);
        // The end bar and its candle time are written together, then normalized.
        box.setEndBar((int) right);
        box.setX2(candles.get((int) right).getTime());
        box.normalizeCoords();
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.get_bottom: the bottom edge is held in Y2 as the given price.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "get_bottom",
        doc = "Returns the bottom coordinate of the box."
    )
    public static double getBoxBottom(
        @In(name = "box") ScriptArrayItemHolder boxHolder
    ) {
        return getHolderItem(boxHolder, PrimitiveBox.class).getY2();
    }

    /**
     * Script function box.set_bottom: stores Y2 without a range check or normalization, then
     * reports the update.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_bottom",
        doc = "Updates the bottom coordinate of the box."
    )
    public static double setBoxBottom(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "bottom") double bottom
    ) {
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        box.setY2(bottom);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.set_lefttop: moves the left edge and the top together with one update
     * call.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_lefttop",
        doc = "Updates the left and top coordinates of the box."
    )
    public static double setBoxLeftTop(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "left") double left,
        @In(name = "top") double top
    ) {
        DxScriptEnvironment env = getEnv(ctx);
        List<Candle> candles = env.getCandles();

        // An out-of-range left returns before anything is written, so the top value is dropped as
        // well.
        if (left < 0 || left >= candles.size()) {
            return NO_RESULT;
        }

        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);
        box.setStartBar((int) left);
        box.setX1(candles.get((int) left).getTime());
        // The top is written before normalizeCoords, so normalization sees the final left bar,
        // time and top together.
        box.setY1(top);
        box.normalizeCoords();
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.set_rightbottom: moves the right edge and the bottom together. An
     * out-of-range right drops both.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_rightbottom",
        doc = "Updates the right and bottom coordinates of the box."
    )
    public static double setBoxRightBottom(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "right") double right,
        @In(name = "bottom") double bottom
    ) {
        DxScriptEnvironment env = getEnv(ctx);
        List<Candle> candles = env.getCandles();

        // Same half-open bar range rule as box.new, checked before the holder is read.
        if (right < 0 || right >= candles.size()) {
            return NO_RESULT;
        }

        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);
        box.setEndBar((int) right);
        box.setX2(candles.get((int) right).getTime());
        box.setY2(bottom);
        box.normalizeCoords();
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.set_border_color: the border color is the box's main color field, set
     * with setColor as for lines.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_border_color",
        doc = "Updates the border color of the box."
    )
    public static double setBoxBorderColor(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "color") double color
    ) {
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        box.setColor(DxScriptColorUtils.fromScriptColor(color));
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.set_bgcolor: converts and stores the fill color, then reports the
     * update.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_bgcolor",
        doc = "Updates the background color of the box."
    )
    public static double setBoxBgColor(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "color") double color
    ) {
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        box.setBgColor(DxScriptColorUtils.fromScriptColor(color));
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.set_extend: stores the extension mode as received and reports the
     * update.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_extend",
        doc = "Updates extending type of the border of the box."
    )
    public static double setBoxExtend(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "extend") PrimitiveLineExtension extend
    ) {
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        box.setExtend(extend);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.set_border_style: the border style is stored in the same line-style
     * field that lines use.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_border_style",
        doc = "Updates the border style of the box."
    )
    public static double setBoxBorderStyle(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "style") IndicatorPlotLineStyle style
    ) {
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        box.setLineStyle(style);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.set_border_width.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_border_width",
        doc = "Updates the border width of the box."
    )
    public static double setBoxBorderWidth(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "width") double width
    ) {
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        // Truncated toward zero by the int cast, and no range check is applied.
        box.setWidth((int) width);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.set_text: stores the string as given without touching the text settings.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_text",
        doc = "Updates the text in the box."
    )
    public static double setBoxText(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "text") String text
    ) {
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        box.setText(text);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.set_text_color: the five text setters below follow the same pattern of
     * creating text settings if needed, changing one field, then reporting the update.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_text_color",
        doc = "Updates the color of the text inside the box."
    )
    public static double setBoxTextColor(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "text_color") double color
    ) {
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        // A box without text settings gets a default PrimitiveTextSettings first, so the setter
        // below never calls through a null reference.
        if (box.getTextSettings() == null) {
            box.setTextSettings(new PrimitiveTextSettings());
        }
        box.getTextSettings().setColor(DxScriptColorUtils.fromScriptColor(color));
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.set_text_font_family: stores the font family enum in the box's text
     * settings, creating them if absent.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_text_font_family",
        doc = "Updates the font family of the text inside the box."
    )
    public static double setBoxTextFontFamily(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "text_font_family") PrimitiveFontFamily fontFamily
    ) {
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        if (box.getTextSettings() == null) {
            box.setTextSettings(new PrimitiveTextSettings());
        }
        box.getTextSettings().setFontFamily(fontFamily);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.set_text_halign: accepts the same three values as box.new, and any other
     * value leaves the box unchanged.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_text_halign",
        doc = "Updates the horizontal alignment of the box's text."
    )
    public static double setBoxTextHAlign(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "text_halign") double textHAlign
    ) {
        // The value is checked before the holder is read, so an invalid alignment returns the
        // placeholder even when the holder wraps something other than a box.
        if (textHAlign != PrimitiveTextConstants.ALIGN_CENTER.getValue()
            && textHAlign != PrimitiveTextConstants.ALIGN_LEFT.getValue()
            && textHAlign != PrimitiveTextConstants.ALIGN_RIGHT.getValue()) {
            return NO_RESULT;
        }
        // The int cast is exact here, because only the constant values pass the check above.
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        if (box.getTextSettings() == null) {
            box.setTextSettings(new PrimitiveTextSettings());
        }
        box.getTextSettings().setHAlign((int) textHAlign);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.set_text_size: stores the size enum in the text settings, creating them
     * if absent.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_text_size",
        doc = "Updates the size of the box's text."
    )
    public static double setBoxTextSize(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "text_size") PrimitiveSize size
    ) {
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        if (box.getTextSettings() == null) {
            box.setTextSettings(new PrimitiveTextSettings());
        }
        box.getTextSettings().setSize(size);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.set_text_valign: accepts only center, top or bottom. The left and right
     * constants are ignored like any other value.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_text_valign",
        doc = "Updates the vertical alignment of the box's text."
    )
    public static double setBoxTextVAlign(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "text_valign") double textVAlign
    ) {
        // Same exact-match rule as in box.new; a failed match returns before the holder is read.
        if (textVAlign != PrimitiveTextConstants.ALIGN_CENTER.getValue()
            && textVAlign != PrimitiveTextConstants.ALIGN_TOP.getValue()
            && textVAlign != PrimitiveTextConstants.ALIGN_BOTTOM.getValue()) {
            return NO_RESULT;
        }
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        if (box.getTextSettings() == null) {
            box.setTextSettings(new PrimitiveTextSettings());
        }
        box.getTextSettings().setVAlign((int) textVAlign);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Script function box.set_text_wrap. It takes no validation: any value other than WRAP_AUTO
     * turns wrapping off.
     */
    @JvmStatic
    @Fun(
        kind = FunKind.LIGHT,
        module = BOX_MODULE_NAME,
        name = "set_text_wrap",
        doc = "Updates the mode of wrapping of the text inside the box."
    )
    public static double setBoxTextWrap(
        @Ctx FunContext ctx,
        @In(name = "box") ScriptArrayItemHolder boxHolder,
        @In(name = "text_wrap") double textWrap
    ) {
        // The comparison runs before the holder is read, and its boolean result is what gets
        // stored.
        boolean toWrap = textWrap == PrimitiveTextConstants.WRAP_AUTO.getValue();
        PrimitiveBox box = getHolderItem(boxHolder, PrimitiveBox.class);

        if (box.getTextSettings() == null) {
            box.setTextSettings(new PrimitiveTextSettings());
        }
        box.getTextSettings().setWrap(toWrap);
        GraphPrimitivesHolder.update(getEnv(ctx).getUuid(), box);
        return NO_RESULT;
    }

    /**
     * Unwraps the item in a script holder as the requested type, so each function can check that
     * it received a line or a box.
     */
    @SuppressWarnings("unchecked")
    private static <T> T getHolderItem(ScriptArrayItemHolder holder, Class<T> clz) {
        // The check passes when the item's runtime class equals clz or is a supertype of it. If
        // the holder or its item is null, the getClass call throws NullPointerException.
        if (holder.getItem().getClass().isAssignableFrom(clz)) {
            return (T) holder.getItem();
        } else {
            // Names both the expected and the actual simple class names, so passing a box to a
            // line function fails with a readable message instead of a ClassCastException at the
            // point of use.
            throw new IllegalArgumentException("Wrong variable type. Expected " + clz.getSimpleName() +
                ", but was " + holder.getItem().getClass().getSimpleName());
        }
    }

    /**
     * Gets the script environment that supplies both the candle list and the UUID used to key
     * GraphPrimitivesHolder.
     */
    @NotNull
    private static DxScriptEnvironment getEnv(FunContext ctx) {
        // Throws ClassCastException if the context holds another environment type, and
        // NullPointerException if it holds none.
        return Objects.requireNonNull((DxScriptEnvironment) ctx.getEnv());
    }

    /**
     * Holds only static members; the private constructor prevents instances from being created.
     */
    private ThinkScriptGraphicPrimitives() {
    }
}
