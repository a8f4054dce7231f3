/*
 * Checks the two rules the loading screen's security check relies on. SignCheck accepts a SHA-1
 * certificate fingerprint when it matches the installed signature, in either letter case, and
 * refuses another one. DeviceHelper.isEmulator judges a build from its Build fields.
 */
package com.talvenix.mss;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.talvenix.mss.base.DeviceHelper;
import com.talvenix.mss.utils.SignCheck;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.security.MessageDigest;

/**
 * The rules ActivityLoading's security check rests on.
 */
public class SecurityCheckTest extends AppTestCase {

    @Test
    public void signCheckAcceptsOnlyTheInstalledCertificate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installs the package with one known signature, then builds the expected fingerprint as
        // colon-separated uppercase hex pairs of its SHA-1 digest; for example, bytes 0x0F and
        // 0x50 give "0F:50".
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
        Signature certificate = new Signature(new byte[]{1, 2, 3, 4});
        info.signatures = new Signature[]{certificate};
        shadowOf(app.getPackageManager()).installPackage(info);
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest(certificate.toByteArray())) {
            sha1.append(sha1.length() > 0 ? ":" : "").append(String.format("%02X", b));
        }

        assertTrue(new SignCheck(app, sha1.toString()).check());
        assertTrue(new SignCheck(app, sha1.toString().toLowerCase()).check());
        // A well-formed fingerprint of a different certificate must be refused.
        assertFalse(new SignCheck(app, "0F:50:5A:6B:BF:30:90:38:A1:D6:50:29:24:C5:05:C1:0C:B6:3B:15").check());
    }

    @Test
    public void emulatorBuildsAreRecognised() {
        // Every field describes a phone; changing only the hardware to ranchu flips the result to
        // true.
        ShadowBuild.setFingerprint("google/oriole/oriole:14/UQ1A/1:user/release-keys");
        ShadowBuild.setModel("Pixel 6");
        ShadowBuild.setHardware("oriole");
        ShadowBuild.setProduct("oriole");
        ShadowBuild.setBrand("google");
        ShadowBuild.setDevice("oriole");
        assertFalse(DeviceHelper.isEmulator(RuntimeEnvironment.getApplication()));
        ShadowBuild.setHardware("ranchu");
        assertTrue(DeviceHelper.isEmulator(RuntimeEnvironment.getApplication()));
    }
}
