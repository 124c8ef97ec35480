/*
 * Script-callable functions, registered through @Fun into the line, box and plabel modules,
 * create, copy, delete, read and change chart primitives kept per environment UUID in
 * GraphPrimitivesHolder. A script passes absolute bar indices. Each function that takes or returns
 * an x reads the first visible candle index (fvi) from the environment, checks the index against
 * fvi and the candle count, stores bars relative to fvi and adds fvi back on reads. Every setter
 * goes through updatePrimitive, which type-checks the wrapped object, applies the change while
 * synchronized on it and refreshes its timestamp. Creators tag each new object with the current
 * tick before registering it.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;

import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveBox;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveFontFamily;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLabel;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLabelStyle;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLine;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveLineExtension;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveSize;
import com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveTextSettings;
import com.fenvetro.dxchartpro.data.primitives.GraphPrimitivesHolder;
import com.fenvetro.dxchartpro.indicator.api.primitives.GraphPrimitiveType;
import com.fenvetro.dxchartpro.indicator.api.primitives.IGraphicPrimitive;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.arrays.ScriptArrayItemHolder;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.primitives.ImmutablePrimitives;
import com.fenvetro.dxchartpro.indicator.dxscript.utils.DxScriptColorUtils;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorBarAlignment;
import com.fenvetro.dxchartpro.localization.dxl10n.messageBundles.IndicatorPlotLineStyle;
import com.fenvetro.dxchartpro.theme.color.ChartColor;
import com.fenvetro.dxsp.ji.Ctx;
import com.fenvetro.dxsp.ji.Fun;
import com.fenvetro.dxsp.ji.FunContext;
import com.fenvetro.dxsp.ji.In;
import com.dxfeed.event.candle.Candle;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveTextConstants.ALIGN_BOTTOM;
import static com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveTextConstants.ALIGN_CENTER;
import static com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveTextConstants.ALIGN_LEFT;
import static com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveTextConstants.ALIGN_RIGHT;
import static com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveTextConstants.ALIGN_TOP;
import static com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveTextConstants.WRAP_AUTO;
import static com.fenvetro.dxchartpro.core.indicators.plot.primitives.PrimitiveTextConstants.WRAP_NONE;
import static com.fenvetro.dxsp.type.FunKind.LIGHT;
import static com.fenvetro.dxsp.type.FunKind.PURE;
import static java.util.Objects.requireNonNull;

/**
 * The set of functions to work with graphic primitives - {@link PrimitiveLine}s, {@link PrimitiveBox}es and
 * {@link PrimitiveLabel}s.<br>
 * For every object there are:
 * <pre>
 * object.set_limit(int limit)
 * object.new(...)
 * object.isNaN(Object object)
 * object.copy(Object object)
 * object.delete(Object object)
 * object.set_*(Object object, T value)
 * object.get_*(Object object)
 * </pre>
 * Differences:
 * <ul>
 * <li>Has not EMPTY_LINE and EMPTY_BOX while EMPTY_LABEL is there</li>
 * <li>Has set_text_valign and set_text_halign while PrimitiveLabel has only set_text_align</li>
 * </ul>
 */
public final class ModuleGraphicPrimitives {

    /**
     * These names become the module part of each script call, such as line.new or box.set_text;
     * the label functions live under plabel, so a script writes plabel.new, not label.new.
     */
    public static final String LINE_MODULE_NAME = "line";
    public static final String BOX_MODULE_NAME = "box";
    public static final String LABEL_MODULE_NAME = "plabel";

    /**
     * The default value that is used for functions that don't return anything.
     */
    public static final double NO_RESULT = 0.0;

    private ModuleGraphicPrimitives() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Lines manipulation utils
    /////////////////////////////////////////////////////////////////////////////////

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "set_limit",
            doc = "Sets maximum number of graphic lines.")
    public static double setLinesLimit(@Ctx FunContext fc, @In(name = "maxLines") double limit) {
        // The script number is cast to int, which truncates toward zero: 12.9 becomes 12, -3.7
        // becomes -3 and NaN becomes 0. The limit is keyed by environment UUID and by the LINE
        // type, so box.set_limit and plabel.set_limit set separate values for the same script.
        GraphPrimitivesHolder.updateLimit(getEnv(fc).getUuid(), GraphPrimitiveType.LINE, (int) limit);
        return NO_RESULT;
    }

    /**
     * Creates a line between two absolute bar indices and two prices. Both indices must lie in the
     * range from fvi up to, but not including, the candle count; otherwise null is returned and
     * nothing is registered. The check runs on the raw doubles before any cast, so with 500
     * candles an x of 499.6 passes and is then truncated to bar 499.
     */
    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "new", doc = "Creates a new graphic line.")
    public static ScriptArrayItemHolder newLine(@Ctx FunContext fc, @In(name = "x1") double x1, @In(name = "y1") double y1,
            @In(name = "x2") double x2, @In(name = "y2") double y2, @In(name = "extend") PrimitiveLineExtension extend,
            @In(name = "color") double borderColor, @In(name = "style") IndicatorPlotLineStyle lineStyle,
            @In(name = "width") double lineWidth) {
        DxScriptEnvironment env = getEnv(fc);
        int fvi = env.getFirstVisibleCandleIndexGetter().invoke();
        List<Candle> candles = env.getCandles();
        // If any one of the four conditions holds, null is returned before color conversion or
        // allocation, so a rejected call leaves the holder untouched.
        if (x1 < fvi || x2 < fvi || x1 >= candles.size() || x2 >= candles.size()) {
            return null;
        }

        ChartColor color = DxScriptColorUtils.fromScriptColor(borderColor);
        // Each endpoint stores its bar relative to fvi together with the time of the candle at its
        // absolute index. With fvi 100, x1 150.7 and x2 180, the cast gives bars 50 and 80, and
        // the times come from candles 150 and 180. The width is cast the same way, so 2.9 becomes
        // 2.
        PrimitiveLine line = new PrimitiveLine((int) x1 - fvi, candles.get((int) x1).getTime(), y1, (int) x2 - fvi,
                candles.get((int) x2).getTime(), y2, extend, color, lineStyle, (int) lineWidth);
        // New lines carry the current tick as their tag; set_tag can replace it, and copy carries
        // the source's tag over instead of taking a fresh tick.
        line.setTag(fc.getCurrentTick());
        // The same PrimitiveLine object goes both to the holder under this environment's UUID and
        // into the wrapper returned to the script, which later set_* calls unwrap.
        GraphPrimitivesHolder.add(env.getUuid(), line);
        return new ScriptArrayItemHolder(line);
    }

    /**
     * True if the line is the empty, uninitialized placeholder.
     */
    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "isNaN", doc = "Checks if the line isn't initialized.")
    public static boolean isNaNLine(@In(name = "line") ScriptArrayItemHolder line) {
        // getHolderItem throws IllegalArgumentException when the wrapper holds something other
        // than a line, so calling line.isNaN on a box fails instead of returning false; only an
        // object equal to EMPTY_LINE yields true.
        return ImmutablePrimitives.EMPTY_LINE.equals(getHolderItem(line, PrimitiveLine.class));
    }

    /**
     * Builds a separate line from the source with the copy constructor and registers it as an
     * extra entry under the environment UUID, so afterwards the holder has both the source and the
     * copy.
     */
    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "copy", doc = "Creates a copy of the graphic line.")
    public static ScriptArrayItemHolder copyLine(@Ctx FunContext fc, @In(name = "line") ScriptArrayItemHolder line) {
        PrimitiveLine primitiveLine = getHolderItem(line, PrimitiveLine.class);
        PrimitiveLine primitiveLineCopy = new PrimitiveLine(primitiveLine);
        // The tag is set from the source after construction, so the copy reports the source's tag
        // rather than the tick at which copy ran.
        primitiveLineCopy.setTag(primitiveLine.getTag());
        GraphPrimitivesHolder.add(getEnv(fc).getUuid(), primitiveLineCopy);
        return new ScriptArrayItemHolder(primitiveLineCopy);
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "delete", doc = "Deletes the graphic line.")
    public static double deleteLine(@Ctx FunContext fc, @In(name = "line") ScriptArrayItemHolder line) {
        // Only the registry entry is removed; the script's wrapper still refers to the same
        // object, and getHolderItem, which checks only the type, still accepts it in later calls.
        PrimitiveLine lines = getHolderItem(line, PrimitiveLine.class);
        GraphPrimitivesHolder.remove(getEnv(fc).getUuid(), lines);
        return NO_RESULT;
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "get_x1", doc = "Returns the line start bar index.")
    public static double getLineX1(@Ctx FunContext fc, @In(name = "line") ScriptArrayItemHolder line) {
        // Converts the stored relative bar back to an absolute index using the fvi read in this
        // call: a line created at 150 when fvi was 100 stores 50, and reading it with fvi 100
        // returns 150.
        int fvi = getEnv(fc).getFirstVisibleCandleIndexGetter().invoke();
        return getHolderItem(line, PrimitiveLine.class).getStartBar() + fvi;
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "set_x1", doc = "Updates the line start bar index.")
    public static double setLineX1(@Ctx FunContext fc, @In(name = "line") ScriptArrayItemHolder line,
            @In(name = "x") double x) {
        DxScriptEnvironment env = getEnv(fc);
        int fvi = env.getFirstVisibleCandleIndexGetter().invoke();
        List<Candle> candles = env.getCandles();
        // An index outside the range from fvi to the last candle leaves the line unchanged and
        // still returns NO_RESULT, the same value a successful update returns.
        if (x < fvi || x >= candles.size()) {
            return NO_RESULT;
        }

        // The relative bar and the candle time are written together under the line's lock, and
        // normalizeCoords runs after both so it sees the new x1. Example: fvi 100 and x 130 store
        // bar 30 and the time of candle 130.
        return updatePrimitive(line, PrimitiveLine.class, l -> {
            l.setStartBar((int) x - fvi);
            l.setX1(candles.get((int) x).getTime());
            l.normalizeCoords();
        });
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "get_y1", doc = "Returns the line y1 coordinate.")
    public static double getLineY1(@In(name = "line") ScriptArrayItemHolder line) {
        // Returns the stored price as is; y values need no conversion because only the x axis is
        // kept relative to fvi.
        return getHolderItem(line, PrimitiveLine.class).getY1();
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "set_y1", doc = "Updates the line y1 coordinate.")
    public static double setLineY1(@In(name = "line") ScriptArrayItemHolder line, @In(name = "y") double y) {
        // No range check is made on y, so any double, NaN included, is written under the lock.
        return updatePrimitive(line, PrimitiveLine.class, l -> l.setY1(y));
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "get_x2", doc = "Returns the line end bar index.")
    public static double getLineX2(@Ctx FunContext fc, @In(name = "line") ScriptArrayItemHolder line) {
        int fvi = getEnv(fc).getFirstVisibleCandleIndexGetter().invoke();
        // Same conversion as get_x1, applied to the end bar: a stored end bar of 80 with fvi 100
        // gives 180.
        return getHolderItem(line, PrimitiveLine.class).getEndBar() + fvi;
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "set_x2", doc = "Updates the line end bar index.")
    public static double setLineX2(@Ctx FunContext fc, @In(name = "line") ScriptArrayItemHolder line,
            @In(name = "x") double x) {
        DxScriptEnvironment env = getEnv(fc);
        int fvi = env.getFirstVisibleCandleIndexGetter().invoke();
        List<Candle> candles = env.getCandles();
        if (x < fvi || x >= candles.size()) {
            return NO_RESULT;
        }

        // Mirrors set_x1 for the end point: the end bar, the x2 time and then normalizeCoords, all
        // in one synchronized block.
        return updatePrimitive(line, PrimitiveLine.class, l -> {
            l.setEndBar((int) x - fvi);
            l.setX2(candles.get((int) x).getTime());
            l.normalizeCoords();
        });
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "get_y2", doc = "Returns the line y2 coordinate.")
    public static double getLineY2(@In(name = "line") ScriptArrayItemHolder line) {
        return getHolderItem(line, PrimitiveLine.class).getY2();
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "set_y2", doc = "Updates the line y2 coordinate.")
    public static double setLineY2(@In(name = "line") ScriptArrayItemHolder line, @In(name = "y") double y) {
        return updatePrimitive(line, PrimitiveLine.class, l -> l.setY2(y));
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "set_xy1",
            doc = "Updates the line (x1,y1) coordinates.")
    public static double setLineXY1(@Ctx FunContext fc, @In(name = "line") ScriptArrayItemHolder line,
            @In(name = "x") double x, @In(name = "y") double y) {
        DxScriptEnvironment env = getEnv(fc);
        int fvi = env.getFirstVisibleCandleIndexGetter().invoke();
        List<Candle> candles = env.getCandles();
        if (x < fvi || x >= candles.size()) {
            return NO_RESULT;
        }

        // Moves the whole start point in one synchronized block, so the bar, the candle time and
        // the price change together and the timestamp is updated once.
        return updatePrimitive(line, PrimitiveLine.class, l -> {
            l.setStartBar((int) x - fvi);
            l.setX1(candles.get((int) x).getTime());
            l.setY1(y);
        });
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "set_xy2",
            doc = "Updates the line (x2,y2) coordinates.")
    public static double setLineXY2(@Ctx FunContext fc, @In(name = "line") ScriptArrayItemHolder line,
            @In(name = "x") double x, @In(name = "y") double y) {
        DxScriptEnvironment env = getEnv(fc);
        int fvi = env.getFirstVisibleCandleIndexGetter().invoke();
        List<Candle> candles = env.getCandles();
        if (x < fvi || x >= candles.size()) {
            return NO_RESULT;
        }

        // Same as set_xy1 for the end point: with fvi 100 and x 175 the line gets end bar 75, the
        // time of candle 175 and the new y2.
        return updatePrimitive(line, PrimitiveLine.class, l -> {
            l.setEndBar((int) x - fvi);
            l.setX2(candles.get((int) x).getTime());
            l.setY2(y);
        });
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "set_color", doc = "Updates the line color.")
    public static double setLineColor(@In(name = "line") ScriptArrayItemHolder line, @In(name = "color") double color) {
        // The script color arrives as a double and is turned into a ChartColor inside the lock;
        // box.set_border_color calls the same setColor.
        return updatePrimitive(line, PrimitiveLine.class, l -> l.setColor(DxScriptColorUtils.fromScriptColor(color)));
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "set_extend", doc = "Updates the line extend.")
    public static double setLineExtend(@In(name = "line") ScriptArrayItemHolder line,
            @In(name = "extend") PrimitiveLineExtension extend) {
        return updatePrimitive(line, PrimitiveLine.class, l -> l.setExtend(extend));
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "set_style", doc = "Updates the line style.")
    public static double setLineStyle(@In(name = "line") ScriptArrayItemHolder line,
            @In(name = "style") IndicatorPlotLineStyle style) {
        return updatePrimitive(line, PrimitiveLine.class, l -> l.setLineStyle(style));
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "set_width", doc = "Updates the line width.")
    public static double setLineWidth(@In(name = "line") ScriptArrayItemHolder line,
            @In(name = "width") double width) {
        // The width is truncated by the int cast, so 1.9 gives 1 and 0.5 gives 0.
        return updatePrimitive(line, PrimitiveLine.class, l -> l.setWidth((int) width));
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "set_halign",
            doc = "Updates the horizontal alignments for the start and the end points of the line.")
    public static double setLineHAlign(@In(name = "line") ScriptArrayItemHolder line,
            @In(name = "startAlign") IndicatorBarAlignment startAlignment,
            @In(name = "endAlign") IndicatorBarAlignment endAlignment) {
        // Both alignments are set inside one synchronized block, followed by a single timestamp
        // update.
        return updatePrimitive(line, PrimitiveLine.class, l -> {
            l.setStartAlignment(startAlignment);
            l.setEndAlignment(endAlignment);
        });
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "get_price",
            doc = "Returns the price level of a line at a given bar index.")
    public static double getLinePrice(@Ctx FunContext fc, @In(name = "line") ScriptArrayItemHolder line,
            @In(name = "bar") double bar) {
        // Unlike the setters, this function makes no range check: any bar, even one before fvi, is
        // converted and passed on. With fvi 100 and bar 140, getPrice receives 40.
        int fvi = getEnv(fc).getFirstVisibleCandleIndexGetter().invoke();
        // The bar index is cast to int and made relative to fvi, like the stored bars.
        return getHolderItem(line, PrimitiveLine.class).getPrice((int) bar - fvi);
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "get_tag", doc = "Returns the line tag.")
    public static double getLineTag(@In(name = "line") ScriptArrayItemHolder lines) {
        // The tag is returned as a double, the numeric type scripts use; new objects start with
        // the tick of their creation.
        return getHolderItem(lines, PrimitiveLine.class).getTag();
    }

    @Fun(kind = LIGHT, module = LINE_MODULE_NAME, name = "set_tag", doc = "Updates the line tag.")
    public static double setLineTag(@In(name = "line") ScriptArrayItemHolder lineHolder,
            @In(name = "tag") double lineTag) {
        // Any double is accepted as a tag; it replaces the tick set by new or the value carried
        // over by copy.
        return updatePrimitive(lineHolder, PrimitiveLine.class, l -> l.setTag(lineTag));
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Boxes manipulation utils
    /////////////////////////////////////////////////////////////////////////////////

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_limit", doc = "Sets maximum number of graphic boxes.")
    public static double setBoxesLimit(@Ctx FunContext fc, @In(name = "maxBoxes") double limit) {
        // Same truncating cast as line.set_limit, keyed by the BOX type so the line and label
        // limits stay unaffected.
        GraphPrimitivesHolder.updateLimit(getEnv(fc).getUuid(), GraphPrimitiveType.BOX, (int) limit);
        return NO_RESULT;
    }

    /**
     * Full box constructor. The checks run in order: both bar indices against fvi and the candle
     * count, then the horizontal text alignment, then the vertical one. The first failure returns
     * null before any color is converted or anything is registered. Alignment doubles are compared
     * exactly with the constants, so any value not exactly equal to one of them is rejected.
     */
    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "new", doc = "Creates a new graphic box.")
    @Nullable
    public static ScriptArrayItemHolder newBox(
            @Ctx FunContext fc,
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
            @In(name = "text_font_family") PrimitiveFontFamily textFontFamily) {
        DxScriptEnvironment env = getEnv(fc);
        List<Candle> candles = env.getCandles();
        int fvi = env.getFirstVisibleCandleIndexGetter().invoke();

        if (left < fvi || right < fvi || left >= candles.size() || right >= candles.size()) {
            return null;
        }

        // Horizontal alignment accepts center, left or right; the vertical check below accepts
        // center, top or bottom, so ALIGN_CENTER is the only value valid for both.
        if (textHAlign != ALIGN_CENTER.getValue() &&
                textHAlign != ALIGN_LEFT.getValue() &&
                textHAlign != ALIGN_RIGHT.getValue()) {
            return null;
        }

        if (textVAlign != ALIGN_CENTER.getValue() &&
                textVAlign != ALIGN_TOP.getValue()  &&
                textVAlign != ALIGN_BOTTOM.getValue()) {
            return null;
        }

        ChartColor primitiveBorderColor = DxScriptColorUtils.fromScriptColor(borderColor);
        ChartColor primitiveBgColor = DxScriptColorUtils.fromScriptColor(bgColor);

        // Only a textWrap exactly equal to WRAP_AUTO turns wrapping on; WRAP_NONE and every other
        // number turn it off. The alignments have passed the checks above and are then cast to
        // int.
        PrimitiveTextSettings textSettings = new PrimitiveTextSettings(textSize, textFontFamily,
                DxScriptColorUtils.fromScriptColor(Double.valueOf(textColor)), (int) textHAlign, (int) textVAlign,
                textWrap == WRAP_AUTO.getValue());

        // Left and right become bars relative to fvi plus the times of their candles, while top
        // and bottom are stored as y1 and y2. With fvi 100, left 120 and right 160 the box spans
        // bars 20 to 60.
        PrimitiveBox box = new PrimitiveBox((int) left - fvi, candles.get((int) left).getTime(), top,
                (int) right - fvi, candles.get((int) right).getTime(), bottom, extend, primitiveBorderColor,
                primitiveBgColor, borderStyle, (int) borderWidth, text, textSettings);
        // Like a line, a new box is tagged with the current tick and registered under the
        // environment UUID before the wrapper is returned.
        box.setTag(fc.getCurrentTick());
        GraphPrimitivesHolder.add(env.getUuid(), box);
        return new ScriptArrayItemHolder(box);
    }

    /**
     * Overload without text arguments: it forwards to the full newBox with empty text, NORMAL
     * size, the background color as text color, left and center alignment, no wrap and the default
     * font, so it returns null in the same cases as newBox.
     */
    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "new", doc = "Creates a new graphic box.")
    public static ScriptArrayItemHolder newBoxWithoutText(
            @Ctx FunContext fc,
            @In(name = "left") double left,
            @In(name = "top") double top,
            @In(name = "right") double right,
            @In(name = "bottom") double bottom,
            @In(name = "border_color") double borderColor,
            @In(name = "border_width") double borderWidth,
            @In(name = "border_style") IndicatorPlotLineStyle borderStyle,
            @In(name = "extend") PrimitiveLineExtension extend,
            @In(name = "bgColor") double bgColor) {
        return newBox(fc, left, top, right, bottom, borderColor, borderWidth, borderStyle, extend, bgColor,
                "", PrimitiveSize.NORMAL, bgColor, ALIGN_LEFT.getValue(),
                ALIGN_CENTER.getValue(), WRAP_NONE.getValue(), PrimitiveFontFamily.FAMILY_DEFAULT);
    }

    /**
     * Shortest overload: on top of the textless defaults it fixes the border at width 1, SOLID
     * style and no extension, and it also goes through the full newBox with all its checks.
     */
    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "new", doc = "Creates a new graphic box.")
    public static ScriptArrayItemHolder newBoxShort(
            @Ctx FunContext fc,
            @In(name = "left") double left,
            @In(name = "top") double top,
            @In(name = "right") double right,
            @In(name = "bottom") double bottom,
            @In(name = "border_color") double borderColor,
            @In(name = "bgColor") double bgColor) {
        return newBox(fc, left, top, right, bottom, borderColor, 1.0, IndicatorPlotLineStyle.SOLID,
                PrimitiveLineExtension.NONE, bgColor, "", PrimitiveSize.NORMAL, bgColor,
                ALIGN_LEFT.getValue(), ALIGN_CENTER.getValue(), WRAP_NONE.getValue(),
                PrimitiveFontFamily.FAMILY_DEFAULT);
    }

    /**
     * True if the box is the empty, uninitialized placeholder.
     */
    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "isNaN", doc = "Checks if the box isn't initialized.")
    public static boolean isNaNBox(@In(name = "box") ScriptArrayItemHolder box) {
        // Matches isNaN for lines: a wrapper holding a non-box throws IllegalArgumentException,
        // and only an object equal to EMPTY_BOX gives true.
        return ImmutablePrimitives.EMPTY_BOX.equals(getHolderItem(box, PrimitiveBox.class));
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "copy", doc = "Creates a copy of the graphic box.")
    public static ScriptArrayItemHolder copyBox(@Ctx FunContext fc, @In(name = "box") ScriptArrayItemHolder box) {
        PrimitiveBox primitiveBox = getHolderItem(box, PrimitiveBox.class);
        // Copies the box with the copy constructor, then the next lines keep the source tag and
        // register the copy as a separate entry.
        PrimitiveBox primitiveBoxCopy = new PrimitiveBox(primitiveBox);
        primitiveBoxCopy.setTag(primitiveBox.getTag());
        GraphPrimitivesHolder.add(getEnv(fc).getUuid(), primitiveBoxCopy);
        return new ScriptArrayItemHolder(primitiveBoxCopy);
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "delete", doc = "Deletes the graphic box.")
    public static double deleteBox(@Ctx FunContext fc, @In(name = "box") ScriptArrayItemHolder box) {
        PrimitiveBox primitiveBox = getHolderItem(box, PrimitiveBox.class);
        // Removes only the registry entry for this environment; the wrapper still refers to the
        // box object.
        GraphPrimitivesHolder.remove(getEnv(fc).getUuid(), primitiveBox);
        return NO_RESULT;
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "get_left", doc = "Returns the left bar index of the box.")
    public static double getBoxLeft(@Ctx FunContext fc, @In(name = "box") ScriptArrayItemHolder box) {
        // Adds the current fvi back to the stored start bar: start bar 20 with fvi 100 reads as
        // 120.
        int fvi =  getEnv(fc).getFirstVisibleCandleIndexGetter().invoke();
        return getHolderItem(box, PrimitiveBox.class).getStartBar() + fvi;
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_left", doc = "Updates the left bar index of the box.")
    public static double setBoxLeft(@Ctx FunContext fc, @In(name = "box") ScriptArrayItemHolder box,
            @In(name = "left") double left) {
        DxScriptEnvironment env = getEnv(fc);
        int fvi = env.getFirstVisibleCandleIndexGetter().invoke();
        List<Candle> candles = env.getCandles();
        // An out-of-range left returns NO_RESULT and leaves the box unchanged.
        if (left < fvi || left >= candles.size()) {
            return NO_RESULT;
        }

        // Writes the relative bar and the candle time of the new left edge, then calls
        // normalizeCoords, all under the box's lock.
        return updatePrimitive(box, PrimitiveBox.class, b -> {
            b.setStartBar((int) left - fvi);
            b.setX1(candles.get((int) left).getTime());
            b.normalizeCoords();
        });
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "get_top", doc = "Returns the top coordinate of the box.")
    public static double getBoxTop(@In(name = "box") ScriptArrayItemHolder box) {
        // The top is kept as y1 and the bottom as y2, the same fields a line uses for its start
        // and end prices.
        return getHolderItem(box, PrimitiveBox.class).getY1();
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_top", doc = "Updates the top coordinate of the box.")
    public static double setBoxTop(@In(name = "box") ScriptArrayItemHolder box, @In(name = "top") double top) {
        return updatePrimitive(box, PrimitiveBox.class, b -> b.setY1(top));
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "get_right",
            doc = "Returns the right bar index of the box.")
    public static double getBoxRight(@Ctx FunContext fc, @In(name = "box") ScriptArrayItemHolder box) {
        int fvi = getEnv(fc).getFirstVisibleCandleIndexGetter().invoke();
        // The right edge is the end bar plus fvi: end bar 60 with fvi 100 gives 160.
        return getHolderItem(box, PrimitiveBox.class).getEndBar() + fvi;
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_right",
            doc = "Updates the right bar index of the box.")
    public static double setBoxRight(@Ctx FunContext fc, @In(name = "box") ScriptArrayItemHolder box,
            @In(name = "right") double right) {
        DxScriptEnvironment env = getEnv(fc);
        int fvi = env.getFirstVisibleCandleIndexGetter().invoke();
        List<Candle> candles = env.getCandles();
        if (right < fvi || right >= candles.size()) {
            return NO_RESULT;
        }

        return updatePrimitive(box, PrimitiveBox.class, b -> {
            b.setEndBar((int) right - fvi);
            b.setX2(candles.get((int) right).getTime());
            b.normalizeCoords();
        });
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "get_bottom",
            doc = "Returns the bottom coordinate of the box.")
    public static double getBoxBottom(@In(name = "box") ScriptArrayItemHolder box) {
        return getHolderItem(box, PrimitiveBox.class).getY2();
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_bottom",
            doc = "Updates the bottom coordinate of the box.")
    public static double setBoxBottom(@In(name = "box") ScriptArrayItemHolder box, @In(name = "bottom") double bottom) {
        return updatePrimitive(box, PrimitiveBox.class, b -> b.setY2(bottom));
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_lefttop",
            doc = "Updates the left and top coordinates of the box.")
    public static double setBoxLeftTop(@Ctx FunContext fc, @In(name = "box") ScriptArrayItemHolder box,
            @In(name = "left") double left, @In(name = "top") double top) {
        DxScriptEnvironment env = getEnv(fc);
        int fvi = env.getFirstVisibleCandleIndexGetter().invoke();
        List<Candle> candles = env.getCandles();
        if (left < fvi || left >= candles.size()) {
            return NO_RESULT;
        }

        // The left bar, its candle time and the top change together before normalizeCoords runs,
        // so it sees the full new corner; fvi 100 and left 110 store start bar 10.
        return updatePrimitive(box, PrimitiveBox.class, b -> {
            b.setStartBar((int) left - fvi);
            b.setX1(candles.get((int) left).getTime());
            b.setY1(top);
            b.normalizeCoords();
        });
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_rightbottom",
            doc = "Updates the right and bottom coordinates of the box.")
    public static double setBoxRightBottom(@Ctx FunContext fc, @In(name = "box") ScriptArrayItemHolder box,
            @In(name = "right") double right, @In(name = "bottom") double bottom) {
        DxScriptEnvironment env = getEnv(fc);
        int fvi = env.getFirstVisibleCandleIndexGetter().invoke();
        List<Candle> candles = env.getCandles();
        if (right < fvi || right >= candles.size()) {
            return NO_RESULT;
        }

        // Mirror of set_lefttop for the opposite corner: the right bar, its time and the bottom
        // are set, then normalizeCoords, then the timestamp through updatePrimitive.
        return updatePrimitive(box, PrimitiveBox.class, b -> {
            b.setEndBar((int) right - fvi);
            b.setX2(candles.get((int) right).getTime());
            b.setY2(bottom);
            b.normalizeCoords();
        });
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_border_color",
            doc = "Updates the border color of the box.")
    public static double setBoxBorderColor(@In(name = "box") ScriptArrayItemHolder box, @In(name = "color") double color) {
        // The border color uses the box's general setColor, while set_bgcolor below writes the
        // separate fill color.
        return updatePrimitive(box, PrimitiveBox.class, b -> b.setColor(DxScriptColorUtils.fromScriptColor(color)));
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_bgcolor",
            doc = "Updates the background color of the box.")
    public static double setBoxBgColor(@In(name = "box") ScriptArrayItemHolder box, @In(name = "color") double color) {
        return updatePrimitive(box, PrimitiveBox.class, b -> b.setBgColor(DxScriptColorUtils.fromScriptColor(color)));
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_extend",
            doc = "Updates extending type of the border of the box.")
    public static double setBoxExtend(@In(name = "box") ScriptArrayItemHolder box,
            @In(name = "extend") PrimitiveLineExtension extend) {
        return updatePrimitive(box, PrimitiveBox.class, b -> b.setExtend(extend));
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_border_style",
            doc = "Updates the border style of the box.")
    public static double setBoxBorderStyle(@In(name = "box") ScriptArrayItemHolder box,
            @In(name = "style") IndicatorPlotLineStyle style) {
        return updatePrimitive(box, PrimitiveBox.class, b -> b.setLineStyle(style));
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_border_width",
            doc = "Updates the border width of the box.")
    public static double setBoxBorderWidth(@In(name = "box") ScriptArrayItemHolder box,
            @In(name = "width") double borderWidth) {
        // Truncating int cast as for lines: a width of 3.8 becomes 3.
        return updatePrimitive(box, PrimitiveBox.class, b -> b.setWidth((int) borderWidth));
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_text", doc = "Updates the text in the box.")
    public static double setBoxText(@In(name = "box") ScriptArrayItemHolder box, @In(name = "text") String text) {
        // The text is stored as given; no check is made on it here.
        return updatePrimitive(box, PrimitiveBox.class, b -> b.setText(text));
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_text_color",
            doc = "Updates the color of the text inside the box.")
    public static double setBoxTextColor(@In(name = "box") ScriptArrayItemHolder box, @In(name = "text_color") double color) {
        return updatePrimitive(box, PrimitiveBox.class, b -> {
            // A box may lack text settings, so defaults are created first; the builder then copies
            // them with only the color changed and the result replaces them, all in one
            // synchronized block.
            if (b.getTextSettings() == null) {
                b.setTextSettings(new PrimitiveTextSettings());
            }
            b.setTextSettings(b.getTextSettings()
                    .toBuilder()
                    .color(DxScriptColorUtils.fromScriptColor(color))
                    .build());
        });
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_text_font_family",
            doc = "Updates the font family of the text inside the box.")
    public static double setBoxTextFontFamily(@In(name = "box") ScriptArrayItemHolder box,
            @In(name = "text_font_family") PrimitiveFontFamily fontFamily) {
        return updatePrimitive(box, PrimitiveBox.class, b -> {
            // Same pattern as set_text_color: make sure settings exist, then rebuild them with
            // only the font family changed.
            if (b.getTextSettings() == null) {
                b.setTextSettings(new PrimitiveTextSettings());
            }
            b.setTextSettings(b.getTextSettings()
                    .toBuilder()
                    .fontFamily(fontFamily)
                    .build());
        });
    }


    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_text_halign",
            doc = "Updates the horizontal alignment of the box's text.")
    public static double setBoxTextHAlign(@In(name = "box") ScriptArrayItemHolder box, @In(name = "text_halign") double textHAlign) {
        // The value is checked before the lock is taken; anything other than center, left or right
        // returns NO_RESULT and changes nothing.
        if (textHAlign != ALIGN_CENTER.getValue() &&
                textHAlign != ALIGN_LEFT.getValue() &&
                textHAlign != ALIGN_RIGHT.getValue()) {
            return NO_RESULT;
        }

        return updatePrimitive(box, PrimitiveBox.class, b -> {
            if (b.getTextSettings() == null) {
                b.setTextSettings(new PrimitiveTextSettings());
            }
            b.setTextSettings(b.getTextSettings()
                    .toBuilder()
                    .hAlign((int) textHAlign)
                    .build());
        });
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_text_size",
            doc = "Updates the size of the box's text.")
    public static double setBoxTextSize(@In(name = "box") ScriptArrayItemHolder box, @In(name = "text_size") PrimitiveSize size) {
        // Text size follows the create-if-missing and rebuild pattern of the other box text
        // setters.
        return updatePrimitive(box, PrimitiveBox.class, b -> {
            if (b.getTextSettings() == null) {
                b.setTextSettings(new PrimitiveTextSettings());
            }
            b.setTextSettings(b.getTextSettings()
                    .toBuilder()
                    .size(size)
                    .build());
        });
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_text_valign",
            doc = "Updates the vertical alignment of the box's text.")
    public static double setBoxTextVAlign(@In(name = "box") ScriptArrayItemHolder box, @In(name = "text_valign") double textVAlign) {
        // Vertical alignment allows only center, top or bottom; anything else returns NO_RESULT
        // without touching the box.
        if (textVAlign != ALIGN_CENTER.getValue() &&
                textVAlign != ALIGN_TOP.getValue() &&
                textVAlign != ALIGN_BOTTOM.getValue()) {
            return NO_RESULT;
        }

        return updatePrimitive(box, PrimitiveBox.class, b -> {
            if (b.getTextSettings() == null) {
                b.setTextSettings(new PrimitiveTextSettings());
            }
            b.setTextSettings(b.getTextSettings()
                    .toBuilder()
                    .vAlign((int) textVAlign)
                    .build());
        });
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_text_wrap",
            doc = "Updates the mode of wrapping of the text inside the box.")
    public static double setBoxTextWrap(@In(name = "box") ScriptArrayItemHolder box, @In(name = "text_wrap") double textWrap) {
        return updatePrimitive(box, PrimitiveBox.class, b -> {
            // Only an exact WRAP_AUTO enables wrapping; every other value, WRAP_NONE included,
            // sets wrap to false.
            boolean toWrap = textWrap == WRAP_AUTO.getValue();
            if (b.getTextSettings() == null) {
                b.setTextSettings(new PrimitiveTextSettings());
            }
            b.setTextSettings(b.getTextSettings()
                    .toBuilder()
                    .wrap(toWrap)
                    .build());
        });
    }


    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_border_halign",
            doc = "Updates align modes of left and right borders.")
    public static double setBoxLeftAlignment(@In(name = "box") ScriptArrayItemHolder box,
            @In(name = "left_align") IndicatorBarAlignment leftAlignment,
            @In(name = "right_align") IndicatorBarAlignment rightAlignment) {
        // Left and right border alignments are set together in one synchronized block with a
        // single timestamp update.
        return updatePrimitive(box, PrimitiveBox.class, b -> {
            b.setLeftAlignment(leftAlignment);
            b.setRightAlignment(rightAlignment);
        });
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "get_tag", doc = "Returns the box tag.")
    public static double getBoxTag(@In(name = "box") ScriptArrayItemHolder boxHolder) {
        return getHolderItem(boxHolder, PrimitiveBox.class).getTag();
    }

    @Fun(kind = LIGHT, module = BOX_MODULE_NAME, name = "set_tag", doc = "Updates the box tag.")
    public static double setBoxTag(@In(name = "box") ScriptArrayItemHolder boxHolder,
            @In(name = "tag") double boxTag) {
        return updatePrimitive(boxHolder, PrimitiveBox.class, b -> b.setTag(boxTag));
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Labels manipulation utils
    /////////////////////////////////////////////////////////////////////////////////

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "set_limit", doc = "Sets maximum number of labels.")
    public static double setLabelsLimit(@Ctx FunContext fc, @In(name = "maxLabels") double limit) {
        // Truncating cast as for the other limits, keyed by the LABEL type.
        GraphPrimitivesHolder.updateLimit(getEnv(fc).getUuid(), GraphPrimitiveType.LABEL, (int) limit);
        return NO_RESULT;
    }

    /**
     * Unlike lines and boxes, a label accepts a negative x. A non-negative x is turned into a bar
     * relative to fvi, while a negative x is kept unchanged, and either result must pass
     * PrimitiveLabel.isCorrectBarIndex. Text alignment must be center, left or right, and any
     * failure returns null before anything is registered.
     */
    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "new", doc = "Creates a new label.")
    @Nullable
    public static ScriptArrayItemHolder newLabel(@Ctx FunContext fc, @In(name = "x") double x, @In(name = "y") double y,
            @In(name = "text") String text, @In(name = "color") double color,
            @In(name = "style") PrimitiveLabelStyle labelStyle, @In(name = "text_color") double textColor,
            @In(name = "text_size") PrimitiveSize textSize, @In(name = "text_align") double textAlign,
            @In(name = "text_font_family") PrimitiveFontFamily textFontFamily) {
        DxScriptEnvironment env = getEnv(fc);
        int fvi = env.getFirstVisibleCandleIndexGetter().invoke();
        List<Candle> candles = env.getCandles();
        // The subtraction happens before the cast: with fvi 100, x 150.8 gives (int) 50.8, which
        // is 50; x 90 gives -10; x -1 stays -1.
        int actualBarIndex = (int) (x >= 0 ? x - fvi : x);

        // The first clause catches a non-negative x that lies before fvi, such as 90 with fvi 100,
        // whose negative result would otherwise look like a marker; the last clause keeps x below
        // the candle count.
        if ((x >= 0 && actualBarIndex < 0) ||
                !PrimitiveLabel.isCorrectBarIndex(actualBarIndex) ||
                x >= candles.size()) {
            return null;
        }

        if (textAlign != ALIGN_CENTER.getValue() &&
                textAlign != ALIGN_LEFT.getValue() &&
                textAlign != ALIGN_RIGHT.getValue()) {
            return null;
        }

        ChartColor borderColor = DxScriptColorUtils.fromScriptColor(color);
        // Only horizontal alignment comes from the script; vertical alignment is fixed at center
        // and wrapping is off.
        PrimitiveTextSettings textSettings = new PrimitiveTextSettings(textSize, textFontFamily,
                DxScriptColorUtils.fromScriptColor(Double.valueOf(textColor)), (int) textAlign,
                ALIGN_CENTER.getValue(), false);

        // A label stores only its bar and price, with no candle time, unlike lines and boxes.
        PrimitiveLabel label = new PrimitiveLabel(actualBarIndex, y, text, labelStyle, borderColor, textSettings);
        label.setTag(fc.getCurrentTick());
        GraphPrimitivesHolder.add(env.getUuid(), label);
        return new ScriptArrayItemHolder(label);
    }

    /**
     * True if the label is the empty, uninitialized placeholder.
     */
    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "isNaN", doc = "Checks if the label isn't initialized.")
    public static boolean isNaNLabel(@In(name = "label") ScriptArrayItemHolder lbl) {
        // Same as the other isNaN functions: a non-label wrapper throws, and only an object equal
        // to EMPTY_LABEL gives true, as for the wrapper that plabel.EMPTY_LABEL returns.
        return ImmutablePrimitives.EMPTY_LABEL.equals(getHolderItem(lbl, PrimitiveLabel.class));
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "copy", doc = "Creates a copy of the label.")
    public static ScriptArrayItemHolder copyLabel(@Ctx FunContext fc, @In(name = "label") ScriptArrayItemHolder lbl) {
        PrimitiveLabel label = getHolderItem(lbl, PrimitiveLabel.class);
        // The copy is built with the copy constructor, keeps the source tag and is registered as
        // its own entry.
        PrimitiveLabel labelCopy = new PrimitiveLabel(label);
        labelCopy.setTag(label.getTag());
        GraphPrimitivesHolder.add(getEnv(fc).getUuid(), labelCopy);
        return new ScriptArrayItemHolder(labelCopy);
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "delete", doc = "Deletes the label.")
    public static double deleteLabel(@Ctx FunContext fc, @In(name = "label") ScriptArrayItemHolder lbl) {
        PrimitiveLabel label = getHolderItem(lbl, PrimitiveLabel.class);
        // Removes the registry entry only; the script's wrapper keeps its reference.
        GraphPrimitivesHolder.remove(getEnv(fc).getUuid(), label);
        return NO_RESULT;
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "get_text", doc = "Returns the label text.")
    public static String getLabelText(@In(name = "label") ScriptArrayItemHolder lbl) {
        // Reads without taking the label's lock, as every getter in this class does.
        return getHolderItem(lbl, PrimitiveLabel.class).getText();
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "get_x", doc = "Returns the label x coordinate.")
    public static double getLabelX(@Ctx FunContext fc, @In(name = "label") ScriptArrayItemHolder lbl) {
        // Examples: a stored bar 50 with fvi 100 gives 150; a stored -2 returns -2 with no fvi
        // added.
        int bar = getHolderItem(lbl, PrimitiveLabel.class).getBar();
        // As in newLabel, a non-negative bar is stored relative to fvi and a viewport marker as is.
        return bar >= 0 ? bar + getEnv(fc).getFirstVisibleCandleIndexGetter().invoke() : bar;
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "get_y", doc = "Returns the label y coordinate.")
    public static double getLabelY(@In(name = "label") ScriptArrayItemHolder lbl) {
        // The price is the y given to new, set_y or set_xy.
        return getHolderItem(lbl, PrimitiveLabel.class).getPrice();
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "set_color", doc = "Updates the label border color.")
    public static double setLabelColor(@In(name = "label") ScriptArrayItemHolder lbl,
            @In(name = "color") double color) {
        // set_color changes the border color; the text color has its own setter, set_text_color.
        return updatePrimitive(lbl, PrimitiveLabel.class, l -> l.setBorderColor(DxScriptColorUtils.fromScriptColor(color)));
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "set_size", doc = "Updates the label text size.")
    public static double setLabelSize(@In(name = "label") ScriptArrayItemHolder lbl, @In(name = "text_size") PrimitiveSize size) {
        // Uses the label's current text settings directly, which newLabel always supplies, and
        // rebuilds them with only the size changed.
        return updatePrimitive(lbl, PrimitiveLabel.class, l -> l.setTextSettings(l.getTextSettings()
                .toBuilder()
                .size(size)
                .build()));
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "set_style", doc = "Updates the label style.")
    public static double setLabelStyle(@In(name = "label") ScriptArrayItemHolder lbl,
            @In(name = "style") PrimitiveLabelStyle style) {
        return updatePrimitive(lbl, PrimitiveLabel.class, l -> l.setLabelStyle(style));
    }


    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "set_text", doc = "Updates the label text.")
    public static double setLabelText(@In(name = "label") ScriptArrayItemHolder lbl, @In(name = "text") String text) {
        return updatePrimitive(lbl, PrimitiveLabel.class, l -> l.setText(text));
    }


    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "set_text_font_family",
            doc = "Updates the font family of the label text.")
    public static double setLabelTextFontFamily(@In(name = "label") ScriptArrayItemHolder lbl,
            @In(name = "text_font_family") PrimitiveFontFamily fontFamily) {
        // Rebuilds the current text settings with only the font family changed.
        return updatePrimitive(lbl, PrimitiveLabel.class, l -> l.setTextSettings(l.getTextSettings()
                .toBuilder()
                .fontFamily(fontFamily)
                .build()));
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "set_text_align",
            doc = "Updates the horizontal alignment of the label text.")
    public static double setLabelTextAlign(@In(name = "label") ScriptArrayItemHolder lbl,
            @In(name = "text_align") double textAlign) {
        // Checked before locking: anything other than center, left or right returns NO_RESULT and
        // leaves the label as it was.
        if (textAlign != ALIGN_CENTER.getValue() &&
                textAlign != ALIGN_LEFT.getValue() &&
                textAlign != ALIGN_RIGHT.getValue()) {
                return NO_RESULT;
        }

        return updatePrimitive(lbl, PrimitiveLabel.class, l -> l.setTextSettings(l.getTextSettings()
                .toBuilder()
                .hAlign((int) textAlign)
                .build()));
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "set_text_color", doc = "Updates the color of the label text.")
    public static double setLabelTextColor(@In(name = "label") ScriptArrayItemHolder lbl,
            @In(name = "text_color") double textColor) {
        // Converts the script color and rebuilds the text settings with only the color changed.
        return updatePrimitive(lbl, PrimitiveLabel.class, l -> l.setTextSettings(l.getTextSettings()
                .toBuilder()
                .color(DxScriptColorUtils.fromScriptColor(textColor))
                .build()));
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "set_x", doc = "Updates the label x coordinate.")
    public static double setLabelX(@Ctx FunContext fc, @In(name = "label") ScriptArrayItemHolder lbl,
            @In(name = "x") double x) {
        // This check has no separate branch for negative x as newLabel has; x is only compared
        // with fvi and the candle count.
        DxScriptEnvironment env = getEnv(fc);
        int fvi = env.getFirstVisibleCandleIndexGetter().invoke();
        List<Candle> candles = env.getCandles();
        // As in newLabel, x must not fall before fvi and is stored relative to it.
        if (x < fvi || x >= candles.size()) {
            return NO_RESULT;
        }

        // The bar is stored relative to fvi.
        return updatePrimitive(lbl, PrimitiveLabel.class, l -> l.setBar((int) x - fvi));
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "set_xy", doc = "Updates the label x and y coordinates.")
    public static double setLabelXY(@Ctx FunContext fc, @In(name = "label") ScriptArrayItemHolder lbl,
            @In(name = "x") double x, @In(name = "y") double y) {
        DxScriptEnvironment env = getEnv(fc);
        int fvi = env.getFirstVisibleCandleIndexGetter().invoke();
        List<Candle> candles = env.getCandles();
        // Same range check as set_x; when it fails, neither the bar nor the price changes.
        if (x < fvi || x >= candles.size()) {
            return NO_RESULT;
        }

        return updatePrimitive(lbl, PrimitiveLabel.class, l -> {
            // The bar is stored relative to fvi, and the price is set under the same
            // lock.
            l.setBar((int) x - fvi);
            l.setPrice(y);
        });
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "set_y", doc = "Updates the label y coordinate.")
    public static double setLabelY(@In(name = "label") ScriptArrayItemHolder lbl, @In(name = "y") double y) {
        // Any double is accepted as the price; only the price field changes.
        return updatePrimitive(lbl, PrimitiveLabel.class, l -> l.setPrice(y));
    }

    /**
     * Declared PURE, unlike the other functions, and it registers nothing: it only wraps the
     * shared EMPTY_LABEL constant, which plabel.isNaN recognizes.
     */
    @Fun(kind = PURE, module = LABEL_MODULE_NAME, name = "EMPTY_LABEL",
            doc = "Returns empty unmodifiable LABEL object.")
    public static ScriptArrayItemHolder getEmptyLabel() {
        return new ScriptArrayItemHolder(ImmutablePrimitives.EMPTY_LABEL);
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "get_tag", doc = "Returns the label tag.")
    public static double getLabelTag(@In(name = "label") ScriptArrayItemHolder labelHolder) {
        return getHolderItem(labelHolder, PrimitiveLabel.class).getTag();
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "set_tag", doc = "Updates the label tag.")
    public static double setLabelTag(@In(name = "label") ScriptArrayItemHolder labelHolder, @In(name = "tag") double labelTag) {
        // Replaces the tick stored at creation with whatever double the script gives.
        return updatePrimitive(labelHolder, PrimitiveLabel.class, l -> l.setTag(labelTag));
    }

    @Fun(kind = LIGHT, module = LABEL_MODULE_NAME, name = "set_html_mode",
            doc = "Updates the mode of label text drawing.")
    public static double setLabelHtmlMode(@In(name = "label") ScriptArrayItemHolder label, @In(name = "html_mode") boolean htmlMode) {
        // The html_mode flag is written into the wrap field of the text settings, which are
        // rebuilt under the lock like in the other label text setters.
        return updatePrimitive(label, PrimitiveLabel.class, l -> l.setTextSettings(l.getTextSettings()
                .toBuilder()
                .wrap(htmlMode)
                .build()));
    }

    /////////////////////////////////////////////////////////////////////////////////
    // Helper module graphic functions
    /////////////////////////////////////////////////////////////////////////////////

    private static <T extends IGraphicPrimitive> double updatePrimitive(ScriptArrayItemHolder itemHolder,
            Class<T> clz, Consumer<T> itemConsumer) {
        // Shared by every setter: the wrapper is resolved to the expected type first, so a wrong
        // type throws before any lock is taken.
        T item = getHolderItem(itemHolder, clz);
        // The change and the timestamp update happen while holding the primitive's own monitor, so
        // two setters on the same object do not interleave; the getters here read without it.
        synchronized (item) {
            itemConsumer.accept(item);
            // updateTimestamp runs after the consumer in the same block, and the method returns
            // NO_RESULT whenever the consumer does not throw.
            item.updateTimestamp();
        }
        return NO_RESULT;
    }

    private static <T> T getHolderItem(ScriptArrayItemHolder holder, Class<T> clz) {
        // isAssignableFrom also accepts subclasses of the requested class. A null holder, or a
        // holder whose item is null, ends in a NullPointerException rather than the
        // IllegalArgumentException below.
        if (clz.isAssignableFrom(holder.getItem().getClass())) {
            // The cast is unchecked but is guarded by the isAssignableFrom test above.
            return (T) holder.getItem();
        } else {
            // The message names both simple class names, for example Expected PrimitiveLine, but
            // was PrimitiveBox, when a box is passed to a line function.
            throw new IllegalArgumentException(
                    "Wrong variable type. Expected " + clz.getSimpleName() + ", but was " +
                            holder.getItem().getClass().getSimpleName());
        }
    }

    @NotNull
    private static DxScriptEnvironment getEnv(FunContext fc) {
        // requireNonNull throws NullPointerException when the context has no environment, and the
        // cast throws ClassCastException when the environment is of another type.
        return (DxScriptEnvironment) requireNonNull(fc.getEnv());
    }

}
