// Plain stand-in for the AppLovin SDK's AppLovinSdkSettings (not the real SDK).
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
