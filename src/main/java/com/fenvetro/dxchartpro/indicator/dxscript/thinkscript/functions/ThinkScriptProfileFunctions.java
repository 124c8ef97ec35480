/*
 * Provides the script functions of the "ts" module that build, cache and recompute Monkey Bars and
 * volume profiles, plus getters that read price levels from a returned profile. Each builder
 * validates its inputs and derives a cache key from the profile type and the environment UUID. It
 * then looks that key up in the static ChartProfilesHolder, drops an entry of the wrong kind, and
 * rebuilds the profile when it is missing or the tick is 0. Finally it writes the current tick's
 * inputs into the profile's series and calls calculate. The profile object or null goes back to
 * the script, and the getters turn anything that is not a ChartProfile, including null, into NaN.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions;

import com.fenvetro.dxchartpro.data.profile.IChartProfile;
import com.fenvetro.dxchartpro.data.profile.ISimpleSeries;
import com.fenvetro.dxchartpro.indicator.api.profiles.ChartProfileType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.environments.DxScriptEnvironment;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.ChartProfile;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.MonkeyProfile;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.MonkeyProfileWithVolume;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.MonkeyVolumeShowStyle;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.ProfileIntervalsSplitter;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.ProfileType;
import com.fenvetro.dxchartpro.indicator.dxscript.thinkscript.functions.profiles.SimpleDoubleSeries;
import com.fenvetro.dxchartpro.indicator.service.ChartProfilesHolder;
import com.fenvetro.dxsp.ji.ConstIn;
import com.fenvetro.dxsp.ji.Ctx;
import com.fenvetro.dxsp.ji.Fun;
import com.fenvetro.dxsp.ji.FunContext;
import com.fenvetro.dxsp.ji.In;
import com.fenvetro.dxsp.ji.RuntimeSeries;
import com.fenvetro.dxsp.type.FunKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only holder of script functions; its constructor throws, so it is never instantiated,
 * even through reflection.
 */
public final class ThinkScriptProfileFunctions {
    private static final Logger log = LoggerFactory.getLogger(ThinkScriptProfileFunctions.class);

    /**
     * Returns the cached or newly built MonkeyProfile after computing it for the current tick, or
     * null when a parameter check fails or calculation throws IllegalArgumentException. The null
     * reaches the script, where the profile getters then yield NaN.
     */
    @Fun(module = "ts", name = "monkeyBars", kind = FunKind.LIGHT,
        doc = "Creates the Monkey Bars profile with user-defined parameters.")
    public static Object monkeyBars(@Ctx FunContext context,
                                    @In(name = "timeInterval",
                                        doc = "Defines an ordinal number of aggregation period.") RuntimeSeries timeInterval,
                                    @ConstIn(name = "onExpansion",
                                        doc = "Defines whether or not to show the profile on expansion area of the chart.") boolean onExpansion,
                                    @In(name = "startNewProfile",
                                        doc = "Necessity to calculate the new profile.", type = "boolean") RuntimeSeries startNewProfile,
                                    @In(name = "numberOfProfiles",
                                        doc = "Defines the number of profiles to be displayed if onExpansion is set to False.") double numberOfProfiles,
                                    @In(name = "pricePerRow",
                                        doc = "Defines the 'height' (price range) of each row of the profile.") double step,
                                    @In(name = "percentVA",
                                        doc = "Defines the percentage of the trading activity for which The Playground is determined.") double percentVA,
                                    @In(name = "emphasizeFirstDigit",
                                        doc = "Defines whether or not to highlight the opening digit of each period in bold.") boolean emphasizeFirstDigit,
                                    @In(name = "volumeProfileShowStyle",
                                        doc = "Defines Monkey Bars sections that will be complemented with Volume Profile histogram.") MonkeyVolumeShowStyle volumeProfileShowStyle,
                                    @In(name = "volumePercentVA",
                                        doc = "Defines the percentage of the trading activity for which the Value Area is determined for Volume profile.") double volumePercentVA,
                                    @ConstIn(name = "showInitialBalance",
                                        doc = "Defines whether or not to mark Initial Balance with a bracket.") boolean showInitialBalance,
                                    @In(name = "initialBalanceRange",
                                        doc = "Defines the number of bars for which the Initial Balance is marked if show initial balance is set to True. ") double initialBalanceRange,
                                    @In(name = "offset") double offset) {
        // Both bounds are inclusive, so 0 and 100 are accepted; the same rule applies to
        // volumePercentVA below.
        if (percentVA < 0 || percentVA > 100) {
            log.warn("MonkeyBars error: percentVA should be between 0 and 100.");
            return null;
        }
        if (volumePercentVA < 0 || volumePercentVA > 100) {
            log.warn("MonkeyBars error: volumePercentVA should be between 0 and 100.");
            return null;
        }
        // Zero and negative ranges are rejected before any profile is looked up or created, so
        // nothing is cached for bad input.
        if (initialBalanceRange <= 0) {
            log.warn("MonkeyBars error: initialBalanceRange must be positive");
            return null;
        }
        DxScriptEnvironment env = (DxScriptEnvironment) context.getEnv();
        // The assert runs only when assertions are enabled; otherwise a null environment would
        // fail at the UUID lookup in createProfileUuid.
        assert env != null;
        // The key depends on the volume style: NONE maps to MONKEY_PROFILE, any other style to
        // MONKEY_PROFILE_WITH_VOLUME. Changing the style therefore switches to a separate cache
        // entry instead of reusing the old instance.
        String profileUUID = createProfileUuid(env, volumeProfileShowStyle == MonkeyVolumeShowStyle.NONE ?
            ChartProfileType.MONKEY_PROFILE :
            ChartProfileType.MONKEY_PROFILE_WITH_VOLUME);
        MonkeyProfile profile;

        ChartProfile untypedProfile = (ChartProfile) ChartProfilesHolder.getProfile(profileUUID);
        // MonkeyProfileWithVolume is assigned to a MonkeyProfile variable below, so this check
        // accepts both kinds. Anything else is discarded, and the null then forces a new instance.
        if (untypedProfile != null && !(untypedProfile instanceof MonkeyProfile)) {
            log.warn("MonkeyBars error: incorrect profile type found in cache");
            untypedProfile = null;
        }
        profile = (MonkeyProfile) untypedProfile;
        int tick = context.getCurrentTick();
        // At tick 0 a fresh profile replaces any cached one, so a run that starts again from the
        // first tick begins with empty series and the current parameters. On later ticks the
        // cached instance keeps accumulating.
        if (profile == null || tick == 0) {
            log.trace("MonkeyBars: creating new instance");
            profile = createMonkeyBarsProfile(env, profileUUID, onExpansion, numberOfProfiles, step, percentVA,
                emphasizeFirstDigit, volumeProfileShowStyle, volumePercentVA, showInitialBalance, initialBalanceRange,
                (int) offset);
        }
        // Stores the runtime series' current value (offset 0) at this tick's index in the
        // profile's own series, before calculateProfile reads it.
        profile.getTimeInterval().set(tick, timeInterval.getValueAsDouble(0));
        return calculateProfile(startNewProfile, env, profile, tick);
    }

    /**
     * Follows the same lookup, rebuild and calculate flow as monkeyBars, under the VOLUME key;
     * only percentVA is validated here.
     */
    @Fun(module = "ts", name = "volumeProfile", kind = FunKind.LIGHT,
        doc = "Creates the volume profile with user-defined parameters.")
    public static Object volumeProfile(@Ctx FunContext context,
                                       @ConstIn(name = "onExpansion",
                                           doc = "Defines whether or not to show the profile on expansion area of the chart.") boolean onExpansion,
                                       @In(name = "startNewProfile",
                                           doc = "Necessity to calculate the new profile.", type = "boolean") RuntimeSeries startNewProfile,
                                       @In(name = "numberOfProfiles",
                                           doc = "Defines the number of profiles to be displayed if onExpansion is set to False.") double numberOfProfiles,
                                       @In(name = "pricePerRow",
                                           doc = "Defines the 'height' (price range) of each row of the profile.") double step,
                                       @In(name = "percentVA",
                                           doc = "Defines the percentage of the trading activity for which the Value Area is determined.") double percentVA,
                                       @In(name = "offset") double offset) {
        if (percentVA < 0 || percentVA > 100) {
            log.warn("VolumeProfile error: percentVA should be between 0 and 100.");
            return null;
        }
        DxScriptEnvironment env = (DxScriptEnvironment) context.getEnv();
        assert env != null;
        String profileUUID = createProfileUuid(env, ChartProfileType.VOLUME);

        ChartProfile profile = (ChartProfile) ChartProfilesHolder.getProfile(profileUUID);
        // The cached entry is checked by its declared profile type rather than by class, so a
        // ChartProfile of another type is replaced.
        if (profile != null && profile.getProfileType() != ChartProfileType.VOLUME) {
            log.warn("VolumeProfile error: incorrect profile type found in cache");
            profile = null;
        }
        int tick = context.getCurrentTick();
        if (profile == null || tick == 0) {
            log.trace("VolumeProfile: creating new instance");
            // numberOfProfiles is truncated here, for example 2.9 becomes 2; the Monkey Bars path
            // truncates inside its factory instead.
            profile = createProfile(ProfileType.VOLUME, profileUUID, onExpansion, (int) numberOfProfiles, step, percentVA,
                (int) offset, env);
        }
        return calculateProfile(startNewProfile, env, profile, tick);
    }

    /**
     * Builds new empty series and a splitter, picks the plain or volume subclass by style, and
     * registers the result in the holder. A later put under the same key replaces the earlier
     * instance.
     */
    private static MonkeyProfile createMonkeyBarsProfile(DxScriptEnvironment env, String profileUUID,
                                                         boolean onExpansion, double numberOfProfiles, double step,
                                                         double percentVA, boolean emphasizeFirstDigit,
                                                         MonkeyVolumeShowStyle volumeProfileShowStyle, double volumePercentVA,
                                                         boolean showInitialBalance, double initialBalanceRange,
                                                         int offset) {
        // On expansion a single profile is kept whatever numberOfProfiles says; otherwise the
        // count is truncated, for example 3.7 gives 3.
        int size = onExpansion ? 1 : (int) numberOfProfiles;
        ISimpleSeries<Double> startNewProfile = new SimpleDoubleSeries();
        // The same startNewProfile series instance goes to the splitter and to the profile, so
        // both see every value written into it. The second argument is the last candle index, for
        // example 499 for 500 candles, or -1 when there are no candles.
        ProfileIntervalsSplitter splitter =
            new ProfileIntervalsSplitter(startNewProfile, env.getCandles().size() - 1);
        ISimpleSeries<Double> timeInterval = new SimpleDoubleSeries();
        MonkeyProfile profile = volumeProfileShowStyle == MonkeyVolumeShowStyle.NONE ?
            new MonkeyProfile(timeInterval, splitter, step, size, onExpansion, startNewProfile,
                percentVA, emphasizeFirstDigit, showInitialBalance, (int) initialBalanceRange, env, offset) :
            new MonkeyProfileWithVolume(timeInterval, splitter, step, size, onExpansion, startNewProfile, percentVA,
                emphasizeFirstDigit, showInitialBalance, (int) initialBalanceRange, volumeProfileShowStyle,
                volumePercentVA, env, offset);
        // Registering before the first calculate lets getUuid and later ticks find this instance
        // under the key.
        ChartProfilesHolder.putProfile(profileUUID, profile);
        return profile;
    }

    /**
     * Same construction as the Monkey Bars factory, but it yields a plain ChartProfile of the
     * given type and needs no timeInterval series.
     */
    @NotNull
    private static ChartProfile createProfile(ProfileType type, String profileUUID, boolean onExpansion, int numberOfProfiles, double step, double percentVA, int offset, DxScriptEnvironment env) {
        int size = onExpansion ? 1 : numberOfProfiles;
        SimpleDoubleSeries startNewProfile = new SimpleDoubleSeries();
        ProfileIntervalsSplitter splitter =
            new ProfileIntervalsSplitter(startNewProfile, env.getCandles().size() - 1);
        ChartProfile profile = new ChartProfile(type, offset, splitter, step, size, onExpansion, startNewProfile, percentVA,
            env);
        ChartProfilesHolder.putProfile(profileUUID, profile);
        return profile;
    }

    /**
     * Writes the start flag for this tick as 1.0 or 0.0 into the profile's period series, then
     * calculates. An IllegalArgumentException is logged and turned into null, while other
     * exceptions propagate to the caller.
     */
    @Nullable
    private static ChartProfile calculateProfile(RuntimeSeries startNewProfile, DxScriptEnvironment env,
                                                 ChartProfile profile, int tick) {
        profile.getPeriod().set(tick, startNewProfile.getValueAsBoolean(0) ? 1.0 : 0.0);
        // The profile may come from the cache, so the current environment is set again before each
        // calculation.
        profile.setEnv(env);
        try {
            profile.calculate(tick);
        } catch (IllegalArgumentException e) {
            log.warn("Error calculating profile", e);
            return null;
        }
        return profile;
    }

    /**
     * The key is the type's string, a dash, then the environment UUID. As a result there is at
     * most one profile per type per environment, and two calls of the same function in one script
     * share, and at tick 0 rebuild, the same entry.
     */
    private static String createProfileUuid(DxScriptEnvironment env, ChartProfileType profileType) {
        return profileType.toString() + "-" + env.getUuid();
    }

    /**
     * Anything that is not a ChartProfile, including the null that a failed builder returns, gives
     * NaN instead of throwing; the getters below follow the same rule.
     */
    @Fun(module = "ts", name = "getPointOfControl", kind = FunKind.LIGHT,
        doc = "Returns the price value of the Point of Control level closest to the middle of profile's price range.")
    public static double getPointOfControl(@Ctx FunContext context,
                                           @In(name = "profile",
                                               doc = "Profile object.") Object profile) {
        return profile instanceof ChartProfile ? ((ChartProfile) profile).getPointOfControl(context.getCurrentTick()) : Double.NaN;
    }

    /**
     * Reads the upper Value Area bound for the current tick from the profile's own calculation.
     */
    @Fun(module = "ts", name = "getHighestValueArea", kind = FunKind.LIGHT,
        doc = "Returns the highest price of the profile's Value Area.")
    public static double getHighestValueArea(@Ctx FunContext context,
                                             @In(name = "profile",
                                                 doc = "Profile object.") Object profile) {
        return profile instanceof ChartProfile ? ((ChartProfile) profile).getHighestValueArea(context.getCurrentTick()) : Double.NaN;
    }

    /**
     * Reads the lower Value Area bound for the current tick, with NaN for non-profile arguments.
     */
    @Fun(module = "ts", name = "getLowestValueArea", kind = FunKind.LIGHT,
        doc = "Returns the lowest price of the profile's Value Area.")
    public static double getLowestValueArea(@Ctx FunContext context,
                                            @In(name = "profile",
                                                doc = "Profile object.") Object profile) {
        return profile instanceof ChartProfile ? ((ChartProfile) profile).getLowestValueArea(context.getCurrentTick()) : Double.NaN;
    }

    /**
     * Delegates to the profile for the current tick's highest price within its accumulation
     * period.
     */
    @Fun(module = "ts", name = "getHighest", kind = FunKind.LIGHT,
        doc = "Returns the highest price value reached by the instrument within the time period for which the profile is accumulated.")
    public static double getHighest(@Ctx FunContext context,
                                    @In(name = "profile",
                                        doc = "Profile object.") Object profile) {
        return profile instanceof ChartProfile ? ((ChartProfile) profile).getHighest(context.getCurrentTick()) : Double.NaN;
    }

    /**
     * Delegates to the profile for the current tick's lowest price within its accumulation period.
     */
    @Fun(module = "ts", name = "getLowest", kind = FunKind.LIGHT,
        doc = "Returns the lowest price value reached by the instrument within the time period for which the profile is accumulated.")
    public static double getLowest(@Ctx FunContext context,
                                   @In(name = "profile",
                                       doc = "Profile object.") Object profile) {
        return profile instanceof ChartProfile ? ((ChartProfile) profile).getLowest(context.getCurrentTick()) : Double.NaN;
    }

    /**
     * Looks up the key under which the holder stored this profile instance, scoped by the
     * environment UUID string.
     */
    @Fun(module = "ts", name = "getUuid", kind = FunKind.LIGHT,
        doc = "Returns the profile UUID.")
    public static String getUuid(@Ctx FunContext context, @In(name = "profile",
                                     doc = "Profile object.") Object profile) {
        DxScriptEnvironment env = (DxScriptEnvironment) context.getEnv();
        // A non-profile argument or no environment gives an empty string rather than null.
        return profile instanceof ChartProfile && env != null
            ? ChartProfilesHolder.getUuid(env.getUuid().toString(), (IChartProfile) profile) : "";
    }

    private ThinkScriptProfileFunctions() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
