/*
 * Holds a subclass's entities; size reports zero until values is assigned.
 */
package com.fenvetro.dxchartpro.indicator.dxscript.provider

abstract class BaseEntitiesHolder<T>: EntitiesHolder {

    protected var values: Collection<T>? = null

    override fun size() = values?.size ?: 0
}
