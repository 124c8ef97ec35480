/*
 * Adds the initial-balance switch and range and the first-digit emphasis flag used when filling.
 */
package com.fenvetro.dxchartpro.data.profile.monkeybars;

import com.fenvetro.dxchartpro.data.profile.IChartProfile;

public interface IMonkeyProfile extends IChartProfile {
    boolean isShowInitialBalance();

    int getInitialBalanceRange();

    boolean isEmphasizeFirstDigit();
}
