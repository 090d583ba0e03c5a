/*
 * Stand-in for the Adjust SDK's AdjustAttribution: where the install came from.
 */
package com.adjust.sdk;

/**
 * Has no tracker token, tracker name or click label, unlike the SDK's class.
 */
public class AdjustAttribution {
    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public Double costAmount;
    public String fbInstallReferrer;

    @Override
    public String toString() {
        return "AdjustAttribution{network=" + network + ", campaign=" + campaign + ", adgroup=" + adgroup
                + ", creative=" + creative + ", costAmount=" + costAmount
                + ", fbInstallReferrer=" + fbInstallReferrer + "}";
    }
}
