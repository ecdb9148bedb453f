/*
 * Checks how MuseHelper builds a support URL from device facts, and how each fact falls back to an
 * empty string when the device lacks it. Each test fakes its inputs through Robolectric shadows or
 * the locale qualifier in @Config, then compares MuseHelper's output with a literal.
 */
package desktop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.sec.android.desktopmode.uiservice.TestUiServiceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class MuseHelperTest {
    private final TestUiServiceApplication app = TestUiServiceApplication.get();

    @Test
    @Config(qualifiers = "en-rGB")
    public void theSupportUrlCarriesTheDeviceSimAndAccount() {
        // Sets the country property the test relies on for the expected _common_country=GB.
        ShadowSystemProperties.override("ro.csc.countryiso_code", "GB");
        // The operator 23410 is expected to split into mcc=234, its first three digits, and
        // mnc=10, the rest.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("23410");
        AccountManager accounts = AccountManager.get(app);
        // Of the two accounts, only the one of type com.osp.app.signin is expected in saccountID,
        // so this one must be passed over.
        shadowOf(accounts).addAccount(new Account("other@example.com", "com.example"));
        shadowOf(accounts).addAccount(new Account("user@example.com", "com.osp.app.signin"));
        // The launcher's versionName 7.1 is expected to appear as odcVersion=7.1.
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.sec.android.app.desktoplauncher";
        launcher.versionName = "7.1";
        shadowOf(app.getPackageManager()).installPackage(launcher);
        // Build.MODEL and SDK_INT are read at run time, so the expected string holds whatever
        // device Robolectric emulates. The en-rGB qualifier is expected as _common_lang=en_gb, and
        // the FAQ parameters come last.
        assertEquals("https://help.content.samsung.com/csweb/auth/gosupport.do?serviceCd=sdex&targetUrl=/faq/searchFaq.do"
                + "&chnlCd=ODC&_common_country=GB&_common_lang=en_gb&dvcModelCd=" + Build.MODEL + "&odcVersion=7.1&mcc=234&mnc=10"
                + "&dvcOSVersion=" + Build.VERSION.SDK_INT + "&saccountID=user@example.com&category1_id=A&r_faq_id=F1",
                MuseHelper.buildSupportUrl(app, MuseHelper.buildFaqParams("A", "F1")));
    }

    @Test
    public void missingSimPackageAndAccountGiveEmptyValues() {
        // Three digits cannot hold both codes, and the test expects the MCC to come back empty as
        // well, not just the MNC.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("123");
        assertEquals("", MuseHelper.getSimMcc(app));
        assertEquals("", MuseHelper.getSimMnc(app));
        // This test installs no package and adds no account, so both lookups must fall back to an
        // empty string.
        assertEquals("", MuseHelper.getPackageVersion(app, "com.sec.android.app.desktoplauncher"));
        assertEquals("", MuseHelper.getSamsungAccountId(app));
    }

    @Test
    @Config(qualifiers = "b+zh+Hans+CN")
    public void chineseScriptLocalesLoseTheirScript() {
        // The Hans script in the qualifier is dropped, and the region is kept in lower case after
        // an underscore.
        assertEquals("zh_cn", MuseHelper.getLanguageCode(app));
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void brazilianPortugueseMapsToLatn() {
        // Brazilian Portuguese gets the fixed suffix latn in place of its region.
        assertEquals("pt_latn", MuseHelper.getLanguageCode(app));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void otherLocalesGiveTheirLanguage() {
        // For other locales the region DE is dropped and only the language remains.
        assertEquals("de", MuseHelper.getLanguageCode(app));
    }
}
