// Stand-in for the AMap SDK's com.amap.api.location.AMapLocationClientOption (own code, called members only).
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode { Hight_Accuracy }

    private boolean needAddress = true;
    private long interval = 2000;

    /** The stand-in's one fix source (the device's last known location) serves every mode. */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /** With false the fix carries no province, city or district. */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    /** Milliseconds between fixes while the client is started. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public long getInterval() {
        return interval;
    }
}
