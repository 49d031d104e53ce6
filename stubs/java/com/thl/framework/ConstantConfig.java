// A working replacement for com.thl.framework.ConstantConfig (outside library): the shared configuration constants the app reads.
package com.thl.framework;

public class ConstantConfig {
    /** Umeng app key handed to UMConfigure.preInit (the same placeholder the app passes to UMConfigure.init). */
    public static final String UMengAppKey = "YOUR_UMENG_APP_KEY";
}
