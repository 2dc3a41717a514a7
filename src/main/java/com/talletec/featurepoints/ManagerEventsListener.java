/*
 * Declares two empty marker interfaces nested in a final holder class.
 */
package com.talletec.featurepoints;

public final class ManagerEventsListener {

    public interface IManagerEventsListener {}
    public interface INetworkObject {}
}
