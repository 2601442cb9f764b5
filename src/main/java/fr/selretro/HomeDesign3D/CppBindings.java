package fr.selretro.HomeDesign3D;

/**
 * Static entry points implemented in native code; the native library must be loaded before any
 * call, or an UnsatisfiedLinkError is thrown.
 */
class CppBindings {
	
    // Binding to C++ methods
	public static native void storeAvailableJustChecked();
	public static native String getProductName();
	public static native String getStoreName();
	public static native String getGoogleAnalyticsId();
	/**
	 * Height in pixels, 0 when no banner is shown.
	 */
	public static native void setAdBannerSize(int adBannerSize);
	public static native String getAdMobBannerId();
	public static native void onRequestPermissionsResult(int requestCode, boolean allPermissionsGranted);
    public static native void unlockInApp(String identifier);
    /**
     * AdManager passes "Store.adsDisabled" here to suppress the banner.
     */
    public static native boolean isFeatureUnlocked(String featureName);
    public static native void setStoreAvailable(int available);
    public static native String qsTr(String context);
    public static native void pickFileCallback(String uri);
    public static native void setStoreActivityJustFinished();
    public static native void storeActivityJustFinished();
    public static native void storeInAppDatasChanged();
    public static native String getFirstInAppName();
    public static native String getVersionTypeName();

}
