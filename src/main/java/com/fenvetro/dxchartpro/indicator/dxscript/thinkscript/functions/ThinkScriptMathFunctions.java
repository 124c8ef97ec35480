package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;

import com.fenvetro.dxsp.ji.Fun;
import com.fenvetro.dxsp.ji.In;
import com.fenvetro.dxsp.type.FunKind;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Basic math rounding functions of the "ts" module.
 */
public final class ThinkScriptMathFunctions {

    /**
     * Rounds a number to a certain number of digits.
     */
    @Fun(name = "Round", module = "ts", kind = FunKind.PURE, doc = "Rounds a number to a certain number of digits.")
    public static double Round(@In(name = "number", doc = "Defines the number to round.") double number,
                               @In(name = "numberOfDigits", doc = "Defines the number of digits to which the number is rounded.") double numberOfDigits)
    {
        return roundEx(number, numberOfDigits, RoundingMode.HALF_UP);
    }

    /**
     * Rounds a number down to a certain number of digits.
     */
    @Fun(name = "RoundDown", module = "ts", kind = FunKind.PURE, doc = "Rounds a number down to a certain number of digits.")
    public static double RoundDown(@In(name = "number", doc = "Defines the number to round.") double number,
                               @In(name = "numberOfDigits", doc = "Defines the number of digits to which the number is rounded.") double numberOfDigits)
    {
        return roundEx(number, numberOfDigits, RoundingMode.DOWN);
    }

    /**
     * Rounds a number up to a certain number of digits.
     */
    @Fun(name = "RoundUp", module = "ts", kind = FunKind.PURE, doc = "Rounds a number up to a certain number of digits.")
    public static double RoundUp(@In(name = "number", doc = "Defines the number to round.") double number,
                               @In(name = "numberOfDigits", doc = "Defines the number of digits to which the number is rounded.") double numberOfDigits)
    {
        return roundEx(number, numberOfDigits, RoundingMode.UP);
    }

    /**
     * This method rounds the input number to the specified number of digits with a provided rounding mode.
     * The rounding is done using the BigDecimal class and its setScale method.
     * Non-finite numbers are returned unchanged.
     *
     * @param number         The number that will be rounded.
     * @param numberOfDigits The number of digits to which the number will be rounded.
     * @param mode           The rounding mode to apply. Possible values are:
     *                       - RoundingMode.UP: Rounds up away from zero.
     *                       - RoundingMode.DOWN: Rounds down towards zero.
     *                       - RoundingMode.CEILING: Rounds up towards positive infinity.
     *                       - RoundingMode.FLOOR: Rounds down towards negative infinity.
     *                       - RoundingMode.HALF_UP: Rounds to the nearest neighbor; if both neighbors are equally close, round up.
     *                       - RoundingMode.HALF_DOWN: Rounds to the nearest neighbor; if both neighbors are equally close, round down.
     *                       - RoundingMode.HALF_EVEN: Rounds to the nearest neighbor; if both neighbors are equally close, round towards even neighbor.
     * @return The rounded number.
     */
    private static double roundEx(double number, double numberOfDigits, RoundingMode mode) {
        // BigDecimal cannot represent NaN or infinity, so these values are returned before the
        // conversion.
        if (!Double.isFinite(number)) {
            return number;
        }

        // valueOf works from the shortest decimal string of the double, so 2.675 rounds to 2.68 at
        // two digits instead of the binary value's 2.67.
        BigDecimal bigDecimal = BigDecimal.valueOf(number);
        // Truncating the digit count means 1.9 acts as 1; a negative count rounds to tens,
        // hundreds and so on, e.g. 1234 with -2 gives 1200.
        return bigDecimal.setScale((int) numberOfDigits, mode).doubleValue();
    }

    private ThinkScriptMathFunctions() {
        // Throwing here stops reflective instantiation as well as direct calls.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
