/*
 * Collects the three collaborators of DefaultChartInstrumentService through chainable setters and
 * creates the service once all of them are set. The schedule provider starts as a
 * DefaultScheduleProvider, so only the profile provider and the factory must be supplied, unless a
 * caller resets the schedule provider to null.
 */
package com.fenvetro.dxchartpro.instrument

class DefaultChartInstrumentServiceBuilder {

    private var instrumentProfileProvider: InstrumentProfileProvider? = null

    /**
     * Passing null to this field's setter makes build fail later.
     */
    private var scheduleProvider: ScheduleProvider? = DefaultScheduleProvider()

    private var chartInstrumentFactory: ChartInstrumentFactory? = null

    /**
     * Each setter returns this for chaining, and passing null clears the value.
     */
    fun setInstrumentProfileProvider(instrumentProfileProvider: InstrumentProfileProvider?): DefaultChartInstrumentServiceBuilder {
        this.instrumentProfileProvider = instrumentProfileProvider
        return this
    }

    fun setScheduleProvider(scheduleProvider: ScheduleProvider?): DefaultChartInstrumentServiceBuilder {
        this.scheduleProvider = scheduleProvider
        return this
    }

    fun setChartInstrumentFactory(chartInstrumentFactory: ChartInstrumentFactory?): DefaultChartInstrumentServiceBuilder {
        this.chartInstrumentFactory = chartInstrumentFactory
        return this
    }

    fun build(): DefaultChartInstrumentService {
        // Copying the fields into locals lets the null checks smart-cast them for the constructor
        // call.
        val instrumentProfileProvider = this.instrumentProfileProvider
        val scheduleProvider = this.scheduleProvider
        val chartInstrumentFactory = this.chartInstrumentFactory
        if (instrumentProfileProvider != null && scheduleProvider != null && chartInstrumentFactory != null) {
            return DefaultChartInstrumentService(
                instrumentProfileProvider,
                scheduleProvider,
                chartInstrumentFactory
            )
        }
        // This is reached when any of the three values is null, and the message does not say which
        // one.
        throw IllegalStateException("Some required property is not provided")
    }
}
