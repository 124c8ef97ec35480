/*
 * Reads every instrument profile from the given URL, passing its string form to
 * InstrumentProfileReader.
 */
@file:JvmName("InstrumentProfileUtils")

package com.fenvetro.dxchartpro.instrument

import com.dxfeed.ipf.InstrumentProfile
import com.dxfeed.ipf.InstrumentProfileReader
import java.net.URL

fun loadInstrumentProfiles(url: URL): List<InstrumentProfile> {
	val reader = InstrumentProfileReader()
	return reader.readFromFile(url.toString())
}
