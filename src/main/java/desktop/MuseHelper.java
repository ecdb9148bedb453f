/*
 * Builds the query string for a support web request from device, locale, SIM, package and account
 * details. buildSupportUrl joins the page address, the base query from buildSupportQuery and an
 * extra query, and buildFaqParams supplies such a fragment starting with '&'. The SIM, package and
 * account helpers return an empty string when the service, package or account is not found, so the
 * base query still carries every field.
 */
package desktop;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import java.util.Locale;

public class MuseHelper {

    public static String getSimMcc(@NonNull Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String simOperator = telephonyManager.getSimOperator();
            // The operator string is MCC followed by MNC, so "310260" gives "310"; strings of
            // three characters or fewer give an empty result.
            if (simOperator != null && simOperator.length() > 3) {
                return simOperator.substring(0, 3);
            }
        }
        return "";
    }


    public static String getSimMnc(@NonNull Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String simOperator = telephonyManager.getSimOperator();
            if (simOperator != null && simOperator.length() > 3) {
                // Everything after the first three characters is the MNC, so "310260" gives "260",
                // under the same length rule as getSimMcc.
                return simOperator.substring(3);
            }
        }
        return "";
    }


    public static String buildSupportQuery(@NonNull Context context) {
        StringBuilder builder = new StringBuilder();
        String field1 = "serviceCd";
        String value1 = "sdex";
        String field2 = "targetUrl";
        String value2 = "/faq/searchFaq.do";
        String field3 = "chnlCd";
        String value3 = "ODC";
        String field4 = "_common_country";
        String value4 = SemSystemProperties.get("ro.csc.countryiso_code");
        String field5 = "_common_lang";
        String value5 = getLanguageCode(context);
        String field6 = "dvcModelCd";
        // Only the model and the account id are URI-encoded, and the account id keeps '@'
        // unescaped.
        String value6 = Uri.encode(Build.MODEL);
        String field7 = "odcVersion";
        String value7 = getPackageVersion(context, "com.sec.android.app.desktoplauncher");
        String field8 = "mcc";
        String value8 = getSimMcc(context);
        String field9 = "mnc";
        String value9 = getSimMnc(context);
        String field10 = "dvcOSVersion";
        String value10 = String.valueOf(Build.VERSION.SDK_INT);
        String field11 = "saccountID";
        String value11 = Uri.encode(getSamsungAccountId(context), "@");
        // Fields are joined as name=value with '&' between them and none after the last one, so
        // appended parameters must bring their own leading '&'.
        builder.append(field1).append("=").append(value1).append("&");
        builder.append(field2).append("=").append(value2).append("&");
        builder.append(field3).append("=").append(value3).append("&");
        builder.append(field4).append("=").append(value4).append("&");
        builder.append(field5).append("=").append(value5).append("&");
        builder.append(field6).append("=").append(value6).append("&");
        builder.append(field7).append("=").append(value7).append("&");
        builder.append(field8).append("=").append(value8).append("&");
        builder.append(field9).append("=").append(value9).append("&");
        builder.append(field10).append("=").append(value10).append("&");
        builder.append(field11).append("=").append(value11);
        return builder.toString();
    }


    public static String getSamsungAccountId(@NonNull Context context) {
        String accountId = "";
        AccountManager acm = AccountManager.get(context);
        Account[] accounts = acm.getAccounts();
        // Takes the name of the first account of the matching type; if none matches, the result
        // stays empty.
        for (Account account : accounts) {
            if ("com.osp.app.signin".equals(account.type)) {
                accountId = account.name;
                break;
            }
        }
        return accountId;
    }


    public static String getLanguageCode(@NonNull Context context) {
        Resources resources = context.getResources();
        LocaleList locales = resources.getConfiguration().getLocales();
        Locale mainLocale = locales.get(0);
        String localeValue = mainLocale.toString();
        String languageValue = mainLocale.getLanguage();

        // Script-tagged Chinese locales lose the script part first: "zh_TW_#Hant" becomes "zh_TW"
        // and then matches below, giving "zh_tw".
        if (isChineseLocale(localeValue)) {
            localeValue = languageValue + "_" + mainLocale.getCountry();
        }

        // Listed locales become lower-case language_country, two Brazilian locales map to latn
        // codes, and Macau maps to zh_cn. Any other locale keeps just its language, so "de_DE"
        // gives "de".
        switch (localeValue) {
            case "ar_AE":
            case "en_GB":
            case "en_US":
            case "es_ES":
            case "fr_CA":
            case "fr_FR":
            case "pt_PT":
            case "zh_CN":
            case "zh_HK":
            case "zh_TW":
                languageValue = localeValue.toLowerCase(Locale.ROOT);
                break;
            case "pt_BR":
                languageValue = "pt_latn";
                break;
            case "es_BR":
                languageValue = "es_latn";
                break;
            case "zh_MO":
            case "zh_MO_#Hans":
                languageValue = "zh_cn";
        }
        return languageValue;
    }


    public static String buildSupportUrl(@NonNull Context context, @NonNull String extraQuery) {
        // extraQuery is appended as given, so it should be empty or begin with '&', as
        // buildFaqParams output does.
        return "https://help.content.samsung.com/csweb/auth/gosupport.do" + "?" + buildSupportQuery(context) + extraQuery;
    }


    public static String buildFaqParams(@NonNull String category, @NonNull String faqId) {
        StringBuilder builder = new StringBuilder();
        String field1 = "category1_id";
        String value1 = category;
        String field2 = "r_faq_id";
        String value2 = faqId;
        // The leading '&' lets this fragment follow the base query's last field directly.
        builder.append("&");
        builder.append(field1).append("=").append(value1).append("&");
        builder.append(field2).append("=").append(value2);
        return builder.toString();
    }


    public static String getPackageVersion(@NonNull Context context, @NonNull String targetPackage) {
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                PackageInfo info = packageManager.getPackageInfo(targetPackage, 0);
                // A missing package is logged and yields an empty string.
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            DmsLog.errorWithThrowable("[DMS_UI]Muse", "Failed to get version", e);
        }
        return "";
    }


    public static boolean isChineseLocale(@NonNull String localeValue) {
        // Compared ignoring case; only these four script-tagged forms are shortened, so
        // "zh_MO_#Hans" has its own case in getLanguageCode.
        return "zh_CN_#Hans".equalsIgnoreCase(localeValue)
                || "zh_HK_#Hant".equalsIgnoreCase(localeValue)
                || "zh_TW_#Hant".equalsIgnoreCase(localeValue)
                || "zh_MO_#Hant".equalsIgnoreCase(localeValue);
    }

}
