/*
 * Exposes script functions that create, calculate and query price profiles for the current chart
 * environment. monkeyBars and volumeProfile validate their percentages. They then look up a
 * profile in ChartProfilesHolder under a key made of the profile type and the environment UUID,
 * and build and register a new one when needed. Each tick's start-of-profile flag is passed to
 * calculateProfile, which runs the calculation for that tick. The returned profile, or null on bad
 * input or a failed calculation, is what the getter functions accept; they read levels for the
 * current tick and give NaN or an empty string for anything that is not a ChartProfile.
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.fenvetro.dxsp.type.FunKind.LIGHT;

/**
 * Thinkscript module.
 */
public final class ModuleTsProfiles {
    private static final Logger log = LoggerFactory.getLogger(ModuleTsProfiles.class);

    @Fun(
            name = "monkeyBars",
            module = "ts",
            kind = LIGHT,
            doc = "Creates the Monkey Bars profile with user-defined parameters."
    )
    public static Object monkeyBars(
            @Ctx FunContext context,
            @In(name = "timeInterval",
                    doc = "Defines an ordinal number of aggregation period.")
            RuntimeSeries timeInterval,
            @ConstIn(name = "onExpansion",
                    doc = "Defines whether or not to show the profile on expansion area of the chart.")
                    boolean onExpansion,
            @In(name = "startNewProfile",
                    doc = "Necessity to calculate the new profile.",
                    type = "boolean")
            RuntimeSeries startNewProfile,
            @In(name = "numberOfProfiles",
                    doc = "Defines the number of profiles to be displayed if onExpansion is set to False.")
                    double numberOfProfiles,
            @In(name = "pricePerRow",
                    doc = "Defines the 'height' (price range) of each row of the profile.")
                    double step,
            @In(name = "percentVA",
                    doc = "Defines the percentage of the trading activity for which The Playground is determined.")
                    double percentVA,
            @In(name = "emphasizeFirstDigit",
                    doc = "Defines whether or not to highlight the opening digit of each period in bold.")
                    boolean emphasizeFirstDigit,
            @In(name = "volumeProfileShowStyle",
                    doc = "Defines Monkey Bars sections that will be complemented with Volume Profile histogram.")
            MonkeyVolumeShowStyle volumeProfileShowStyle,
            @In(name = "volumePercentVA",
                    doc = "Defines the percentage of the trading activity for which the Value Area is determined for Volume profile.")
                    double volumePercentVA,
            @ConstIn(name = "showInitialBalance", doc = "Defines whether or not to mark Initial Balance with a bracket.")
                    boolean showInitialBalance,
            @In(name = "initialBalanceRange",
                    doc = "Defines the number of bars for which the Initial Balance is marked if show initial balance is set to True. ")
                    double initialBalanceRange,
            @In(name = "offset") double offset)
    {
        // The ranges are inclusive, so 0 and 100 pass; a rejected call logs a warning and returns
        // null, which the getters turn into NaN.
        if (percentVA < 0 || percentVA > 100) {
            log.warn("MonkeyBars error: percentVA should be between 0 and 100.");
            return null;
        }
        if (volumePercentVA < 0 || volumePercentVA > 100) {
            log.warn("MonkeyBars error: volumePercentVA should be between 0 and 100.");
            return null;
        }
        // Zero or a negative bar count for the initial balance is rejected the same way; the value
        // is truncated to int when the profile is built.
        if (initialBalanceRange <= 0) {
            log.warn("MonkeyBars error: initialBalanceRange must be positive");
            return null;
        }
        // The environment supplies the UUID used in the cache key and the candles used to size the
        // profile's splitter.
        DxScriptEnvironment env = (DxScriptEnvironment) context.getEnv();
        assert env != null;
        // The volume style picks the cache type: NONE uses the plain Monkey type and any other
        // style uses the with-volume type, so switching style in the same environment looks up a
        // different entry.
        String profileUUID = createProfileUuid(env, volumeProfileShowStyle == MonkeyVolumeShowStyle.NONE ? ChartProfileType.MONKEY_PROFILE : ChartProfileType.MONKEY_PROFILE_WITH_VOLUME);
        ChartProfile untypedProfile = (ChartProfile) ChartProfilesHolder.getProfile(profileUUID);
        // The instanceof check accepts both MonkeyProfile and its MonkeyProfileWithVolume subtype;
        // any other cached object is ignored, and on a tick other than 0 the call then returns
        // null.
        if (untypedProfile != null && !(untypedProfile instanceof MonkeyProfile)) {
            log.warn("MonkeyBars error: incorrect profile type found in cache");
            untypedProfile = null;
        }
        MonkeyProfile profile = (MonkeyProfile) untypedProfile;
        final int tick = context.getCurrentTick();
        // A Monkey profile is created only on tick 0, replacing any cached entry; on later ticks
        // with no cached profile the call returns null.
        if (profile == null || tick == 0) {
            if (tick != 0)
                return null;
            log.trace("MonkeyBars: creating new instance");
            profile = createMonkeyBarsProfile(env, profileUUID, onExpansion, numberOfProfiles, step,
                    percentVA, emphasizeFirstDigit, volumeProfileShowStyle, volumePercentVA, showInitialBalance, initialBalanceRange,
                    (int)offset);
        }
        // The current timeInterval value is stored at this tick's index in the profile's own
        // series on every call, including the creating one.
        profile.getTimeInterval().set(tick, timeInterval.getValueAsDouble(0));
        return calculateProfile(startNewProfile, env, profile, tick);
    }

    @Fun(
        name = "volumeProfile",
        module = "ts",
        kind = LIGHT,
        doc = "Creates the volume profile with user-defined parameters."
    )
    public static Object volumeProfile(
        @Ctx FunContext context,
        @ConstIn(
                name = "onExpansion",
                doc = "Defines whether or not to show the profile on expansion area of the chart.")
        boolean onExpansion,
        @In(name = "startNewProfile",
                doc = "Necessity to calculate the new profile.",
                type = "boolean")
        RuntimeSeries startNewProfile,
        @In(name = "numberOfProfiles",
                doc = "Defines the number of profiles to be displayed if onExpansion is set to False.")
        double numberOfProfiles,
        @In(name = "pricePerRow",
                doc = "Defines the 'height' (price range) of each row of the profile.")
        double step,
        @In(name = "percentVA",
                doc = "Defines the percentage of the trading activity for which the Value Area is determined.")
        double percentVA,
        @In(name = "offset") double offset
    ) {
        // volumeProfile checks only percentVA; the other inputs go straight to createProfile.
        if (percentVA < 0 || percentVA > 100) {
            log.warn("VolumeProfile error: percentVA should be between 0 and 100.");
            return null;
        }
        DxScriptEnvironment env = (DxScriptEnvironment) context.getEnv();
        assert env != null;
        // There is one VOLUME entry per environment, so every volumeProfile call in the same
        // environment uses the same key.
        String profileUUID = createProfileUuid(env, ChartProfileType.VOLUME);
        ChartProfile profile =  (ChartProfile) ChartProfilesHolder.getProfile(profileUUID);
        // Here the stored profile type is compared instead of the Java class, so a cached profile
        // of another type is discarded and rebuilt below.
        if (profile != null && profile.getProfileType() != ChartProfileType.VOLUME) {
            log.warn("VolumeProfile error: incorrect profile type found in cache");
            profile = null;
        }

        final int tick = context.getCurrentTick();
        // Unlike monkeyBars, a missing profile is built on whatever tick this is, and tick 0
        // always builds a fresh one that replaces the cached entry.
        if (profile == null || tick == 0) {
            log.trace("VolumeProfile: creating new instance");
            profile = createProfile(ProfileType.VOLUME, profileUUID, onExpansion, (int)numberOfProfiles, step, percentVA, (int)offset, env);
        }
        return calculateProfile(startNewProfile, env,  profile, tick);
    }

    private static MonkeyProfile createMonkeyBarsProfile(
            DxScriptEnvironment env, String profileUUID, boolean onExpansion, double numberOfProfiles, double step,
            double percentVA, boolean emphasizeFirstDigit, MonkeyVolumeShowStyle volumeProfileShowStyle,
            double volumePercentVA, boolean showInitialBalance, double initialBalanceRange, int offset)
    {
        // With onExpansion a single profile is kept; otherwise numberOfProfiles is truncated, so
        // 3.8 gives 3.
        final int size = onExpansion ? 1 : (int) numberOfProfiles;
        ISimpleSeries<Double> startNewProfile = new SimpleDoubleSeries();
        // The splitter gets the same new start-of-profile series that the profile receives, and
        // the index of the last candle, which is the candle count minus one.
        ProfileIntervalsSplitter profileIntervalsSplitter = new ProfileIntervalsSplitter(startNewProfile, env.getCandles().size() - 1);
        ISimpleSeries<Double> timeInterval = new SimpleDoubleSeries();
        // A MonkeyProfileWithVolume is created only for a volume style other than NONE, and it
        // also takes that style and volumePercentVA.
        MonkeyProfile profile =
                volumeProfileShowStyle == MonkeyVolumeShowStyle.NONE ?
                        new MonkeyProfile(timeInterval, profileIntervalsSplitter, step, size, onExpansion, startNewProfile, percentVA, emphasizeFirstDigit, showInitialBalance, (int)initialBalanceRange, env, offset) :
                        new MonkeyProfileWithVolume(timeInterval, profileIntervalsSplitter, step, size, onExpansion, startNewProfile, percentVA, emphasizeFirstDigit, showInitialBalance, (int)initialBalanceRange, volumeProfileShowStyle, volumePercentVA, env, offset);
        // Stores the profile under the key that monkeyBars looks up on later ticks.
        ChartProfilesHolder.putProfile(profileUUID, profile);
        return profile;
    }

    @NotNull
    private static ChartProfile createProfile(
            ProfileType type, String profileUUID, boolean onExpansion, int numberOfProfiles, double step,
            double percentVA, int offset, DxScriptEnvironment env)
    {
        // Same sizing rule as for Monkey profiles; the caller has already truncated
        // numberOfProfiles to int.
        final int size = onExpansion ? 1 : numberOfProfiles;
        SimpleDoubleSeries startNewProfile = new SimpleDoubleSeries();
        ProfileIntervalsSplitter profileIntervalsSplitter = new ProfileIntervalsSplitter(startNewProfile, env.getCandles().size() - 1);
        ChartProfile profile = new ChartProfile(type, offset, profileIntervalsSplitter, step, size, onExpansion, startNewProfile, percentVA, env);
        ChartProfilesHolder.putProfile(profileUUID, profile);
        return profile;
    }

    @Nullable
    private static ChartProfile calculateProfile(RuntimeSeries startNewProfile, DxScriptEnvironment env, ChartProfile profile, int tick) {
        // The boolean input is stored as 1.0 or 0.0 at index tick of the profile's period series.
        profile.getPeriod().set(tick, startNewProfile.getValueAsBoolean(0)?1.0:0.0);
        // The environment is set again on every call, so a cached profile is handed the current
        // one before it calculates.
        profile.setEnv(env);
        try {
            profile.calculate(tick);
        } catch (IllegalArgumentException e) {
            log.warn("Error calculating profile", e);
            return null;
        }
        return profile;
    }

    private static String createProfileUuid(DxScriptEnvironment env, ChartProfileType profileType) {
        // A VOLUME profile, for example, is keyed as the type's text, a dash, then the environment
        // UUID.
        return profileType.toString() + "-" + env.getUuid();
    }

    @Fun(
        name = "getPointOfControl",
        module = "ts",
        kind = LIGHT,
        doc = "Returns the price value of the Point of Control level closest to the middle of profile's price range."
    )
    public static double getPointOfControl(
        @Ctx FunContext context,
        @In(name = "profile", doc = "Profile object.") Object profile)
    {
        // A null or non-profile argument gives NaN; otherwise the level is read for the current
        // tick, as in the four getters below.
        return profile instanceof ChartProfile ? ((ChartProfile) profile).getPointOfControl(context.getCurrentTick()) : Double.NaN;
    }

    @Fun(
            name = "getHighestValueArea",
            module = "ts",
            kind = LIGHT,
            doc = "Returns the highest price of the profile's Value Area."
    )
    public static double getHighestValueArea(
            @Ctx FunContext context,
            @In(name = "profile", doc = "Profile object.") Object profile)
    {
        return profile instanceof ChartProfile ? ((ChartProfile) profile).getHighestValueArea(context.getCurrentTick()) : Double.NaN;
    }

    @Fun(
            name = "getLowestValueArea",
            module = "ts",
            kind = LIGHT,
            doc = "Returns the lowest price of the profile's Value Area."
    )
    public static double getLowestValueArea(
            @Ctx FunContext context,
            @In(name = "profile", doc = "Profile object.") Object profile)
    {
        return profile instanceof ChartProfile ? ((ChartProfile) profile).getLowestValueArea(context.getCurrentTick()) : Double.NaN;
    }

    @Fun(
            name = "getHighest",
            module = "ts",
            kind = LIGHT,
            doc = "Returns the highest price value reached by the instrument within the time period for which the profile is accumulated."
    )
    public static double getHighest(
            @Ctx FunContext context,
            @In(name = "profile", doc = "Profile object.") Object profile)
    {
        return profile instanceof ChartProfile ? ((ChartProfile) profile).getHighest(context.getCurrentTick()) : Double.NaN;
    }

    @Fun(
            name = "getLowest",
            module = "ts",
            kind = LIGHT,
            doc = "Returns the lowest price value reached by the instrument within the time period for which the profile is accumulated."
    )
    public static double getLowest(
            @Ctx FunContext context,
            @In(name = "profile", doc = "Profile object.") Object profile)
    {
        return profile instanceof ChartProfile ? ((ChartProfile) profile).getLowest(context.getCurrentTick()) : Double.NaN;
    }

    @Fun(
            name = "getUuid",
            module = "ts",
            kind = LIGHT,
            doc = "Returns the profile UUID."
    )
    public static String getUuid(
            @Ctx FunContext context,
            @In(name = "profile", doc = "Profile object.") Object profile)
    {
        DxScriptEnvironment env = (DxScriptEnvironment) context.getEnv();
        // A non-profile argument or a missing environment gives an empty string; otherwise the
        // holder resolves the UUID from the environment UUID text and the profile.
        return profile instanceof ChartProfile && env != null? ChartProfilesHolder.getUuid(env.getUuid().toString(),
                (IChartProfile) profile) : "";
    }

    private ModuleTsProfiles() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
