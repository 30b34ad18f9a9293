/*
 * Callbacks a loading indicator receives when a load starts, fails or succeeds.
 */
package com.mirevio.pad.net.view;

public interface Loader {

    void loadStart();

    void loadFailure();

    void loadSuccess();
}
