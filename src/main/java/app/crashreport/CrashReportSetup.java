/*
 * Turns on crash, error and ANR reporting at startup. registerReports does nothing unless
 * FacebookSdk.getAutoLogAppEventsEnabled() is true. Otherwise it hands FeatureManager.checkFeature
 * one handler per report kind, each keyed by a FeatureManager.Feature value. Every handler ignores
 * a false argument. The crash handler always enables the core reporter first, then adds the shield
 * and thread-check extras only when FeatureManager.isEnabled answers true for their keys.
 */
package app.crashreport;

import app.anr.AnrReportHelper;
import app.crashhandler.CrashReporterCore;
import app.crashshield.CrashShieldHelper;
import app.errorreport.ErrorReportHelper;
import app.threadcheck.ThreadCheckHelper;

import com.facebook.FacebookSdk;
import com.facebook.internal.FeatureManager;

public final class CrashReportSetup {

    public static final CrashReportSetup instance = new CrashReportSetup();

    private CrashReportSetup() {
    }

    public static final void registerReports() {
        if (!FacebookSdk.getAutoLogAppEventsEnabled()) {
            return;
        }

        FeatureManager.checkFeature(FeatureManager.Feature.CrashReport, CrashReportSetup::enableCrashReports);
        FeatureManager.checkFeature(FeatureManager.Feature.ErrorReport, CrashReportSetup::enableErrorReports);
        FeatureManager.checkFeature(FeatureManager.Feature.AnrReport, CrashReportSetup::enableAnrReports);
    }

    private static final void enableCrashReports(boolean enabled) {
        if (!enabled) {
            return;
        }
        CrashReporterCore.instance.enable();
        if (FeatureManager.isEnabled(FeatureManager.Feature.CrashShield)) {
            // CrashAnalyzer and CrashShieldHelper sit behind one check, so either both are enabled
            // or neither is.
            CrashAnalyzer.enable();
            CrashShieldHelper.enable();
        }

        if (FeatureManager.isEnabled(FeatureManager.Feature.ThreadCheck)) {
            ThreadCheckHelper.enable();
        }
    }

    private static final void enableErrorReports(boolean enabled) {
        if (!enabled) {
            return;
        }
        ErrorReportHelper.enable();
    }

    private static final void enableAnrReports(boolean enabled) {
        if (!enabled) {
            return;
        }
        AnrReportHelper.enable();
    }
}
