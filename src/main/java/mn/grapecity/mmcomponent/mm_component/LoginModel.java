/*
 * Holds the device and app details that go with a login as public string fields, each also
 * settable through a plain setter. Nothing is checked or defaulted, so a field never set stays
 * null, and callers may also read or write the fields directly.
 */
package mn.grapecity.mmcomponent.mm_component;

/**
 * The device details that the login URL carries.
 */
public class LoginModel {
    public String deviceId;
    public String deviceName;
    public String deviceIp;
    public String deviceMac;
    public String osType;
    public String appVersion;
    public String osVersion;
    public String entityCode;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setEntityCode(String entityCode) {
        this.entityCode = entityCode;
    }
}
