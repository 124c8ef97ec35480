/*
 * The value each covered price row receives per tick: VOLUME shares out the volume, and every
 * other type gives 1.0.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles;

public enum ProfileType {
    VOLUME {
        @Override
        public double getValue(int loIndex, int hiIndex, double volume) {
            int size = hiIndex - loIndex + 1;
            // Splits the volume evenly over the inclusive row span, e.g. rows 3 to 6 with volume
            // 100 give 25 each; a NaN volume counts as 0.
            return Double.isNaN(volume) ? 0.0 : volume / size;
        }
    },
    TIME, MONKEY, DATA;

    public double getValue(int loIndex, int hiIndex, double volume) {
        return 1.0;
    }
}
