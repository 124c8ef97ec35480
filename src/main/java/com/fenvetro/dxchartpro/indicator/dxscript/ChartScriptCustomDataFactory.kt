/*
 * Supplies script series delegates. Each invoke ignores its context and template and returns a new
 * ChartScriptCustomData over the one extractor given to this factory.
 */
package com.fenvetro.dxchartpro.indicator.dxscript

import com.fenvetro.dxsp.DomainSeriesDelegate
import com.fenvetro.dxsp.DomainSeriesTemplate
import com.fenvetro.dxsp.ji.FunContext

class ChartScriptCustomDataFactory(private val extractor: CandleFieldExtractor) : DomainSeriesDelegate.Provider {
    override fun invoke(context: FunContext, template: DomainSeriesTemplate): DomainSeriesDelegate {
        return ChartScriptCustomData(extractor)
    }

}
