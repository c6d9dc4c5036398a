/*
 * Maps app package names and support categories to catalog name strings and back. ZenUI ties each
 * constant to one or more package names and builds names of the form "ZenUI-<constant>". CSC
 * builds "CSC-<label>" from a stored label. Both builders are private, so callers go through
 * getAppCatalogName. The static helpers test a catalog name's prefix, look up a ZenUI constant by
 * package name or by catalog name with Unknown as the fallback, and build a package-to-constant
 * map from every constant.
 */
package com.uservoice.uservoicesdk.ekm;

import android.text.TextUtils;

import com.uservoice.uservoicesdk.util.CommonUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AppCatalog {
	
	private AppCatalog() {
	}
	
    /**
     * getZenUIByPackageName and getPackageNameZenUIMap match against each constant's package
     * names. A constant may list several, as CoverView and Zstylus do, and any one of them finds
     * that constant.
     */
    public enum ZenUI {
        AppBackup("com.asus.backuprestore"),
        AudioWizard("com.asus.maxxaudio.audiowizard"),
        AutoStartManager("com.asus.mobilemanager"),
        Browser("com.asus.browser"),
        Calculator("com.asus.calculator"),
        Calendar("com.asus.calendar"),
        Camera("com.asus.camera"),
        Clock("com.asus.deskclock"),
        Contacts("com.asus.contacts"),
        CoverView("com.asus.flipcover2",
                  "com.asus.flipcover3"),
        DoItLater("com.asus.task"),
        EasyMode("com.asus.easylauncher"),
        Email("com.asus.email"),
        FileManager("com.asus.filemanager"),
        FlashLight("com.asus.flashlight"),
        Gallery("com.asus.gallery"),
        IME("com.asus.ime"),
        KidsMode("com.asus.kidslauncher"),
        Launcher("com.asus.launcher"),
        Message("com.asus.message"),
        MiniMovie("com.asus.microfilm"),
        Music("com.asus.music"),
        MyWater("com.asus.livewallpaper.asusmywater"),
        PartyLink("com.asus.wifip2p.networkgrouping"),
        PCLink("com.asus.linkrim"),
        Phone("com.asus.asusincallui"),
        PhotoCollage("com.asus.collage"),
        PowerSaver("com.asus.powersaver"),
        QuickMemo("com.asus.quickmemo"),
        ShareLink("com.asus.sharerim"),
        SnapView("asus.software.snapview"),
        SoundRecorder("com.asus.soundrecorder"),
        Splendid("com.asus.splendid"),
        SuperNote("com.asus.supernote"),
        Theme("com.asus.themeapp"),
        Weather("com.asus.weathertime"),
        Wellness("com.asus.wellness"),
        ZenFit("zenfit"),
        WhatsNext("com.asus.sitd.whatsnext"),
        ZenCircle("com.asus.zencircle"),
        ZenMotion("zenmotion"),
  
        Others("others"),
  
        AsusSupport("com.asus.userfeedback"),
        News("news"),
        ZenWatchManager("com.asus.watchmanager"),
        ZenWatchMusic("com.asus.wearablemusic"),
        ZenWatchRemoteCamera("com.asus.rcamera2"),
        Zstylus("zstylus",
                "asus.hardware.pen"),
        GameCenter("tw.com.allsdk.asus.gamecenter"),
        GameGenie("com.asus.gamewidget"),
        
        Top10,
        Test("test"),
        Unknown;
        
        /**
         * Never null and never zero-length. Top10 and Unknown get {""} through the no-argument
         * constructor, and every other constant passes at least one name.
         */
        private String[] packageNames;

        // Entries without a package name get a single empty one.
        private ZenUI() {
            this("");
        }

        private ZenUI(String... packageNames) {
            this.packageNames = packageNames;
        }
        
        /**
         * Returns the array held by the constant itself, not a copy, so writing into it changes
         * later lookups.
         */
        public String[] getPackageNames() {
            return this.packageNames;
        }
        
        /**
         * Built from name(), so renaming a constant changes its catalog name: Camera yields
         * "ZenUI-Camera".
         */
        private String getCatalogName() {
        	return "ZenUI-"+name();
        }
    }
    
    public enum CSC {
        Pairing_USB("Pairing&USB"),
        Camera("Camera"),
        ContactASUS("ContactASUS"),
        Call("Call"),
        LTE_GPS("3G/LTE/WIFI/GPS"),
        Sound("Sound"),
        Display_Touch("Display&Touch"),
        SIMCard("SIMCard"),
        Case_Button("Case&Button"),
        Battery("Battery"),
        System("System"),
        Software("Software"),
        Pad_Pairing_USB("Pad-Pairing&USB"),
        Pad_Camera("Pad-Camera"),
        Pad_ContactASUS("Pad-ContactASUS"),
        Pad_LTE_GPS("Pad-3G/LTE/WIFI/GPS"),
        Pad_Sound("Pad-Sound"),
        Pad_Display_Touch("Pad-Display&Touch"),
        Pad_SIMCard("Pad-SIMCard"),
        Pad_Case_Button("Pad-Case&Button"),
        Pad_Battery("Pad-Battery"),
        Pad_System("Pad-System"),
        Pad_Software("Pad-Software"),
        Pad_Keyboard("Pad-KeyboardDockingStation"),
        
        Top10("Top10"),
        Test("Test");
        
        /**
         * Some labels hold characters that cannot appear in a Java name, such as "&", "/" and "-".
         * The catalog name uses this label, not name(), so Pairing_USB gives "CSC-Pairing&USB".
         */
        private String catalogName;
        private CSC(String catalgName) {
        	this.catalogName=catalgName;
        }
        private String getCatalogName() {
        	return "CSC-"+catalogName;
        }
    }
    
    /**
     * Case-insensitive prefix test, so "zenui-Camera" returns true. Null or empty input becomes ""
     * and returns false. Locale.US keeps the lowercasing independent of the device locale.
     */
    public static boolean isZenUICatalog(String catalogName){
        String zenUIPrefix = "ZenUI-".toLowerCase(Locale.US);
        String lowerCaseCatalogName = TextUtils.isEmpty(catalogName)? "" : catalogName.toLowerCase(Locale.US);
        return lowerCaseCatalogName.startsWith(zenUIPrefix);
    }
    
    public static boolean isCSCCatalog(String catalogName){
        String prefix = "CSC-".toLowerCase(Locale.US);
        String lowerCaseCatalogName = TextUtils.isEmpty(catalogName)? "" : catalogName.toLowerCase(Locale.US);
        return lowerCaseCatalogName.startsWith(prefix);
    }
    
    public static String getAppCatalogName(AppCatalog.ZenUI zenUI){
    	return zenUI.getCatalogName();
    }
    
    public static String getAppCatalogName(AppCatalog.CSC csc){
    	return csc.getCatalogName();
    }
    
    /**
     * Returns the first constant in declaration order whose package names contain the exact,
     * case-sensitive input; for example, "zenmotion" returns ZenMotion. Null, empty or unmatched
     * input gives Unknown. The early return also keeps "" from matching the placeholder of Top10
     * or Unknown.
     */
    public static ZenUI getZenUIByPackageName(String packageName) {
        ZenUI ret = ZenUI.Unknown;
        
        if (TextUtils.isEmpty(packageName)) {
            return ret;
        }
        
        for (ZenUI zenUI : ZenUI.values()) {
            List<String> packageNames = Arrays.asList(zenUI.getPackageNames());
            if (!CommonUtils.isCollectionEmpty(packageNames)
                    && packageNames.contains(packageName)) {
                ret = zenUI;
                break;
            }
        }
        
        return ret;
    }
    
    /**
     * Compares the whole "ZenUI-<constant>" string ignoring case, so "zenui-camera" returns
     * Camera. CSC names and null or empty input give Unknown.
     */
    public static ZenUI getZenUIByCatalogName(String catalogName){
        ZenUI ret = ZenUI.Unknown;
        
        if (TextUtils.isEmpty(catalogName)) {
            return ret;
        }
        
        for (ZenUI zenUI : ZenUI.values()) {
            if (zenUI.getCatalogName().equalsIgnoreCase(catalogName)) {
            	ret = zenUI;
                break;
            }
        }
        
        return ret;
    }
    
    /**
     * Builds a new map on each call, with one entry per package name. A key shared by several
     * constants keeps the one declared last, so the "" key ends up mapped to Unknown rather than
     * Top10.
     */
    public static Map<String, ZenUI> getPackageNameZenUIMap() {
        final Map<String, ZenUI> packageNameAppCategoryMap = new HashMap<String, ZenUI>();
        
        for (ZenUI zenUI : ZenUI.values()) {
            List<String> packageNames = Arrays.asList(zenUI.getPackageNames());
            if (!CommonUtils.isCollectionEmpty(packageNames)) {
                for (String pkgName : packageNames) {
                	packageNameAppCategoryMap.put(pkgName, zenUI);
                }
            }
        }
        return packageNameAppCategoryMap;
    }
    
}
