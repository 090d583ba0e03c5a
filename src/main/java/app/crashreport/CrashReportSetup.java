/*
 * Turns on crash, error and ANR reporting at startup. registerReports does nothing unless A_2.p()
 * is true. Otherwise it hands n_2.a one handler per report kind, each keyed by an n_2.b_2 value.
 * Every handler ignores a false argument. The crash handler always enables the core reporter
 * first, then adds the shield and thread-check extras only when n_2.g answers true for their keys.
 */
package app.crashreport;

import app.anr.AnrReportHelper;
import app.crashhandler.CrashReporterCore;
import app.crashshield.CrashShieldHelper;
import app.errorreport.ErrorReportHelper;
import app.threadcheck.ThreadCheckHelper;

import com.facebook.A_2;
import com.facebook.internal.n_2;

public final class CrashReportSetup {

    public static final CrashReportSetup instance = new CrashReportSetup();

    private CrashReportSetup() {
    }

    public static final void registerReports() {
        if (!A_2.p()) {
            return;
        }

        n_2.a(n_2.b_2.CrashReport, CrashReportSetup::enableCrashReports);
        n_2.a(n_2.b_2.ErrorReport, CrashReportSetup::enableErrorReports);
        n_2.a(n_2.b_2.AnrReport, CrashReportSetup::enableAnrReports);
    }

    private static final void enableCrashReports(boolean enabled) {
        if (!enabled) {
            return;
        }
        CrashReporterCore.instance.enable();
        if (n_2.g(n_2.b_2.CrashShield)) {
            // CrashAnalyzer and CrashShieldHelper sit behind one check, so either both are enabled
            // or neither is.
            CrashAnalyzer.enable();
            CrashShieldHelper.enable();
        }

        if (n_2.g(n_2.b_2.ThreadCheck)) {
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
