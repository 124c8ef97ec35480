/*
 * Pairs the monkey profile with a second, volume-weighted ChartProfile that uses the same
 * splitter, step, size, location, period and offset but its own volumePercentVA. Each overridden
 * lifecycle call (reset, calculate, full recalculation and interval reset) is forwarded to both
 * profiles. A recalculation is reported as needed when either profile needs one. The show style is
 * the only mutable setting and is just stored here.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles;

import com.fenvetro.dxchartpro.data.profile.ISimpleSeries;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment;

public class MonkeyProfileWithVolume extends MonkeyProfile {
    private MonkeyVolumeShowStyle state;
    private final ChartProfile volumeProfile;

    public MonkeyProfileWithVolume(ISimpleSeries<Double> timeInterval,
                                   ProfileIntervalsSplitter divider,
                                   double step,
                                   int size,
                                   boolean location,
                                   ISimpleSeries<Double> period,
                                   double percentVA,
                                   boolean emphasizeFirstDigit,
                                   boolean showInitialBalance,
                                   int initialBalanceRange,
                                   MonkeyVolumeShowStyle volumeProfileShowStyle,
                                   double volumePercentVA,
                                   DxScriptEnvironment env,
                                   int offset)

    {
        super(timeInterval, divider, step, size, location, period, percentVA, emphasizeFirstDigit, showInitialBalance, initialBalanceRange, env, offset);
        // Anonymous subclass whose getYStep asks this outer profile at call time, so the volume
        // rows use whatever step the monkey profile reports.
        volumeProfile = new ChartProfile(ProfileType.VOLUME, offset, divider, step, size, location, period, volumePercentVA, env) {
            @Override
            public double getYStep() {
                return MonkeyProfileWithVolume.this.getYStep();
            }

            @Override
            public ChartProfileType getProfileType() {
                return ChartProfileType.VOLUME;
            }
        };
        this.state = volumeProfileShowStyle;
    }

    @Override
    public ChartProfileType getProfileType() {
        return ChartProfileType.MONKEY_PROFILE_WITH_VOLUME;
    }

    @Override
    public void reset(boolean resetProfileDataHolders) {
        // The monkey profile is reset first and the volume profile second, and both receive the
        // same flag.
        super.reset(resetProfileDataHolders);
        volumeProfile.reset(resetProfileDataHolders);
    }

    @Override
    public void calculate(int index) {
        super.calculate(index);
        volumeProfile.calculate(index);
    }

    @Override
    protected void recalculateTotally(int lastTickIndex) {
        super.recalculateTotally(lastTickIndex);
        volumeProfile.recalculateTotally(lastTickIndex);
    }

    @Override
    protected void resetIntervals() {
        // Here the volume profile is reset before the monkey one, the reverse of the order in
        // reset and calculate.
        volumeProfile.resetIntervals();
        super.resetIntervals();
    }

    @Override
    public boolean isNeedRecalc() {
        // Short-circuits, so the volume profile is not queried once the monkey profile already
        // needs a recalculation.
        return super.isNeedRecalc() || volumeProfile.isNeedRecalc();
    }

    public MonkeyVolumeShowStyle getState() {
        return state;
    }

    public void setState(MonkeyVolumeShowStyle state) {
        this.state = state;
    }

    public ChartProfile getVolumeProfile() {
        return volumeProfile;
    }
}
