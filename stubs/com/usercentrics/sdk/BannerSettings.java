// Stand-in for com.usercentrics.sdk.BannerSettings (Usercentrics consent SDK, AAR only): the
// banner's look, left at its defaults by the project.
package com.usercentrics.sdk;

public class BannerSettings {
}
