// Stand-in for the AMap SDK's com.amap.api.services.core.AMapException (own code, called members only).
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
