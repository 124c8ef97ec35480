package com.fenvetro.dxchartpro.indicator.service
