/*
 * Stand-in for the dxScript engine's function type (outside code that can't be had here): the
 * parameters a script takes.
 */
package com.fenvetro.dxsp.type;

import java.util.List;

public interface FunType {
    List<Param> getParams();

    interface Param {
        int getIndex();

        String getName();
    }
}
