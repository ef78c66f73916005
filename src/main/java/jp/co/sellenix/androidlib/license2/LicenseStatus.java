/*
 * A mutable holder for one int status code, read by LicenseManager.resumeCheck.
 */
package jp.co.sellenix.androidlib.license2;

public final class LicenseStatus {
    public int status;
}
