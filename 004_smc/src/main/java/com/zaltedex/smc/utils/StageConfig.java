/*
 * Process-wide singleton holding the gateway base URL for a Stage and a test-mode flag. The first
 * getInstance call fixes both: the stage name goes through Stage.valueOf, then the static URL
 * table, then Constant.serverUrl. Later calls return that same instance and ignore their
 * arguments.
 */
package com.zaltedex.smc.utils;

import com.zaltedex.smc.enums.Stage;
import com.zaltedex.smc.sdk.common.Constant;

import java.util.HashMap;
import java.util.Map;

public final class StageConfig {

    private static StageConfig instance = null;
    private String baseUrl;
    private boolean testMode;
    /**
     * Starts at 0 and changes only through setRetryCount.
     */
    private int retryCount = 0;
    private static Stage stage = Stage.PROD;
    private static Map<Stage, String> urlByStage;
    
    static {
        urlByStage = new HashMap<Stage, String>();
        urlByStage.put(Stage.TEST, "http://gateway-test.example/html5-gateway-general/");
        urlByStage.put(Stage.PROD, "https://gateway.example/html5-gateway/");
    }

    private StageConfig(final String stage, final boolean testMode) {
        // valueOf throws IllegalArgumentException for a name that is not a Stage constant, and
        // NullPointerException for null. In either case no instance is stored, so a later
        // getInstance call builds one again.
        this.stage = Stage.valueOf(stage);
        this.baseUrl = Constant.serverUrl(urlByStage.get(this.stage));
        this.testMode = testMode;
    }

    public static synchronized StageConfig getInstance(final String stage, final boolean testMode) {
        if (instance == null) {
            instance = new StageConfig(stage, testMode);
        }

        return instance;
    }

    public final boolean isTestMode() {
        return this.testMode;
    }

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
