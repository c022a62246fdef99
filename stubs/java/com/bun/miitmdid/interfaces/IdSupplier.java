// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which is not served; only what DemoHelper uses.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
