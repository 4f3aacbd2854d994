// Stand-in for the device location SDK's listener (not served); see stubs/baidu-location.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
