/*
 * Stand-in for the outside localization API (outside code that can't be had here):
 * a message given by a resource bundle base name and a key.
 */
package com.fenvetro.localization.api;

public interface LocalizedMessage {
    String getResourceBaseName();

    String getLocalizedMessageKey();
}
