/*
 * A ChartProfile variant built with ProfileType.MONKEY, whose getValue gives 1.0 per row instead
 * of a share of volume. Its rows are MonkeyChartProfileBar objects made from the timeInterval
 * series. The display flags and the range passed to the constructor are only stored and returned
 * through the IMonkeyProfile getters.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles;

import com.fenvetro.dxchartpro.data.profile.ChartProfileBar;
import com.fenvetro.dxchartpro.data.profile.ISimpleSeries;
import com.fenvetro.dxchartpro.data.profile.monkeybars.IMonkeyProfile;
import com.fenvetro.dxchartpro.data.profile.monkeybars.MonkeyChartProfileBar;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment;

public class MonkeyProfile extends ChartProfile implements IMonkeyProfile {
    protected ISimpleSeries<Double> timeInterval;
    private final boolean emphasizeFirstDigit;
    private final boolean showInitialBalance;
    private final int initialBalanceRange;

    public MonkeyProfile(ISimpleSeries<Double> timeInterval,
                         ProfileIntervalsSplitter divider,
                         double step,
                         int size,
                         boolean location,
                         ISimpleSeries<Double> period,
                         double percentVA,
                         boolean emphasizeFirstDigit,
                         boolean showInitialBalance,
                         int initialBalanceRange,
                         DxScriptEnvironment env,
                         int offset)
    {
        super(ProfileType.MONKEY, offset, divider, step, size, location, period, percentVA, env);
        this.timeInterval = timeInterval;
        this.emphasizeFirstDigit = emphasizeFirstDigit;
        this.showInitialBalance = showInitialBalance;
        this.initialBalanceRange = initialBalanceRange;
    }

    @Override
    public ChartProfileType getProfileType() {
        return ChartProfileType.MONKEY_PROFILE;
    }

    @Override
    public ChartProfileBar createBar() {
        // Every new bar gets the current timeInterval reference, so reassigning this protected
        // field affects only bars created afterwards.
        return new MonkeyChartProfileBar(timeInterval);
    }

    @Override
    protected int getAutomaticSize() {
        // A constant 50, independent of the data and of the constructor arguments.
        return 50;
    }

    public ISimpleSeries<Double> getTimeInterval() {
        return timeInterval;
    }

    @Override
    public boolean isEmphasizeFirstDigit() {
        return emphasizeFirstDigit;
    }

    @Override
    public boolean isShowInitialBalance() {
        return showInitialBalance;
    }

    @Override
    public int getInitialBalanceRange() {
        return initialBalanceRange;
    }
}
