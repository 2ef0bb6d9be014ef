package com.rensator.messenger;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyInfo;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.receivers.CrashReportReceiver;
import app.emoji.AppPreferences;
import app.emoji.CrashReporter;
import app.emoji.MessageBus;
import app.media.CipherHelper;
import app.media.FingerprintHelper;
import app.media.MediaUtils;
import app.store.DatabaseManager;

import com.rensator.android.library.StringResourceIds;
import com.rensator.android.library.messages.ThemeUpdateMessage;

import gallalio.GallaLio;

import config.LogSettings;

import app.dispatch.KeySpecBuilder;

import app.config.AppConfig;

import colors.ColorUtils;

import com.squareup.picasso.Picasso;

import w3.o0_2;

import v0.a0_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/**
 * Process-wide setup that runs once per application start: root and CPU probes, service singleton,
 * static configuration, theme, device id and local encryption key, then the final library
 * initialisation.
 */
public class RensatorApplication extends Application
{
    public static RensatorApplication instance = null;

    public a0_2 workManager;

    @Override
    public final void onCreate()
    {
        super.onCreate();

        // Assigned before any other setup, so code reached from the steps below finds a non-null
        // instance.
        instance = this;

        // Root detection, evaluated only once
        if(MediaUtils.rooted == null)
        {
            rootCheck:
            {
                String tags = Build.TAGS;
                if(tags != null && tags.contains("test-keys"))
                {
                    MediaUtils.rooted = Boolean.TRUE;
                    break rootCheck;
                }

                String[] suPaths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                        "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                        "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
                        "/data/local/xbin/su", "/su/bin/su", "/system/bin/.ext/su",
                        "/system/usr/we-need-root/su", "/cache/su", "/data/su", "/dev/su"};
                for(String path : suPaths)
                {
                    try
                    {
                        File file = new File(path);
                        // Any listed su path that exists marks the device as rooted and ends the
                        // whole check. Errors are swallowed per path, so one unreadable path does
                        // not stop the scan.
                        if(!file.getAbsolutePath().equals(path) || file.exists())
                        {
                            MediaUtils.rooted = Boolean.TRUE;
                            break rootCheck;
                        }
                    }
                    catch(Throwable ignore) {}
                }

                String[] rootPackages = {"com.noshufou.android.su", "com.noshufou.android.su.elite",
                        "eu.chainfire.supersu", "com.koushikdutta.superuser", "com.thirdparty.superuser",
                        "com.yellowes.su", "com.topjohnwu.magisk", "com.kingroot.kinguser", "com.kingo.root",
                        "com.smedialink.oneclickroot", "com.zhiqupk.root.global", "com.alephzain.framaroot",
                        "com.koushikdutta.rommanager", "com.koushikdutta.rommanager.license",
                        "com.dimonvideo.luckypatcher", "com.chelpus.lackypatch", "com.ramdroid.appquarantine",
                        "com.ramdroid.appquarantinepro", "com.android.vending.billing.InAppBillingService.COIN",
                        "com.chelpus.luckypatcher", "com.devadvance.rootcloak", "com.devadvance.rootcloak2",
                        "com.devadvance.rootcloakplus", "de.robv.android.xposed.installer",
                        "com.saurik.substrate", "com.zachspong.temprootremovejb", "com.amphoras.hidemyroot",
                        "com.amphoras.hidemyrootadfree", "com.formyhm.hiderootPremium", "com.formyhm.hideroot"};
                for(String packageName : rootPackages)
                {
                    PackageManager packageManager = getPackageManager();
                    boolean installed = false;
                    try
                    {
                        packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                        installed = true;
                    }
                    catch(PackageManager.NameNotFoundException ignore) {}
                    if(installed)
                    {
                        MediaUtils.rooted = Boolean.TRUE;
                        break rootCheck;
                    }
                }

                // From API 26 the shell probe is skipped, so passing the file and package checks
                // is enough to be reported as not rooted.
                if(Build.VERSION.SDK_INT >= 26)
                {
                    MediaUtils.rooted = Boolean.FALSE;
                    break rootCheck;
                }

                // Older devices: ask the shell where su lives
                boolean found = false;
                Process process = null;
                try
                {
                    // Runs only below API 26. Any line printed by which means su is on the path.
                    // No output, or a failure to start the process, counts as not rooted.
                    process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
                    found = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine() != null;
                }
                catch(Throwable ignore) {}
                if(process != null)
                    process.destroy();
                // Every exit from this block leaves rooted non-null, so the checks run at most
                // once per process.
                MediaUtils.rooted = found ? Boolean.TRUE : Boolean.FALSE;
            }
        }

        // Read CPU information once
        HashMap<String, String> cpuInfo = MediaUtils.cache;
        // Filled only while the map is empty. A read failure leaves it partly filled or empty, and
        // a later start tries again.
        if(cpuInfo.isEmpty())
        {
            Scanner scanner = null;
            try
            {
                scanner = new Scanner(new File("/proc/cpuinfo"));
                while(scanner.hasNextLine())
                {
                    // Lines without ": " are skipped, and only the text between the first and
                    // second separator is kept. For example "processor\t: 0" gives key "processor"
                    // and value "0".
                    String[] parts = scanner.nextLine().split(": ");
                    if(parts.length > 1)
                        cpuInfo.put(parts[0].trim(), parts[1].trim());
                }
            }
            catch(Exception ignore) {}
            finally
            {
                if(scanner != null)
                    scanner.close();
            }
        }

        // getExternalFilesDir returns null when shared storage is unavailable. baseDir then keeps
        // its previous value, and the id file write below is skipped if that value is empty.
        File extDir = getExternalFilesDir(null);
        if(extDir != null)
            MediaUtils.baseDir = extDir.getAbsolutePath();

        DatabaseManager.init(this);

        this.workManager = a0_2.d0(this);

        // Build internal components using the application context
        Context context = getApplicationContext();
        // Create the main instance and register it as the singleton
        Picasso service = new Picasso.Builder(context).build();
        service.setLoggingEnabled(false);
        // A second registration in the same process throws, so this onCreate must run only once
        // per process.
        Picasso.setSingletonInstance(service);

        AppConfig config = AppConfig.getInstance();
        config.clientId = 333;
        config.signature = AppConfig.decodeConfig("[79, 84, 69, 120, 79, 87, 85, 119, 78, 87, 86, 109, 77, 106, 107, 50, 77, 71, 89, 53, 78, 68, 77, 49, 77, 109, 73, 49, 90, 109, 89, 53, 79, 71, 89, 121, 78, 109, 81, 52, 89, 106, 65, 53, 77, 71, 73, 122, 77, 84, 100, 107, 78, 103, 61, 61]");
        config.secret = AppConfig.decodeConfig("[78, 106, 70, 109, 89, 84, 69, 51, 89, 109, 69, 49, 79, 87, 90, 108, 90, 71, 81, 122, 78, 68, 69, 120, 89, 84, 82, 104, 78, 106, 82, 109, 90, 84, 89, 119, 77, 106, 73, 120, 89, 84, 85, 52, 79, 71, 69, 48, 78, 84, 107, 121, 77, 119, 61, 61]");
        config.baseUrl = AppConfig.decodeConfig("[97, 72, 82, 48, 99, 72, 77, 54, 76, 121, 57, 51, 90, 87, 73, 117, 101, 109, 70, 49, 99, 110, 86, 122, 76, 109, 108, 118, 76, 50, 49, 122, 99, 110, 89, 118]");
        config.apiPrefix = AppConfig.decodeConfig("[101, 109, 70, 49, 99, 110, 86, 122, 76, 109, 108, 118]");
        AppConfig.decodeConfig("[101, 109, 70, 49, 99, 110, 86, 122, 76, 109, 108, 118]");
        config.storagePath = AppConfig.decodeConfig("[101, 109, 70, 49, 99, 110, 86, 122, 76, 109, 108, 118]");
        config.cachePath = AppConfig.decodeConfig("[101, 109, 70, 49, 99, 110, 86, 122, 76, 109, 108, 118]");
        config.tag = AppConfig.decodeConfig("[101, 71, 49, 119, 99, 67, 53, 54, 89, 88, 86, 121, 100, 88, 77, 117, 97, 87, 56, 61]");
        Integer.valueOf(AppConfig.decodeConfig("[78, 68, 81, 122]")).intValue();
        config.port = Integer.valueOf(AppConfig.decodeConfig("[78, 68, 81, 122]"));
        config.connectTimeout = 3000;
        config.readTimeout = 60000;
        config.enableLogging = true;
        config.enableCrashReports = true;
        config.enableAnalytics = true;
        config.enablePush = true;
        config.updateUrl = AppConfig.decodeConfig("[97, 72, 82, 48, 99, 72, 77, 54, 76, 121, 56, 120, 79, 68, 104, 109, 79, 87, 69, 49, 78, 109, 89, 51, 79, 84, 89, 48, 78, 106, 99, 120, 79, 84, 81, 51, 78, 122, 77, 52, 77, 68, 107, 52, 78, 87, 86, 106, 78, 84, 73, 53, 78, 69, 66, 122, 90, 87, 53, 48, 99, 110, 107, 117, 89, 87, 120, 48, 90, 88, 74, 107, 90, 88, 78, 114, 76, 109, 78, 118, 98, 83, 56, 48]");
        config.enableSync = true;
        config.enableChat = true;
        config.enableDemo = false;
        config.allowGuests = true;
        config.allowFiles = true;
        config.allowVoice = true;
        config.allowVideo = true;
        config.legacyMode = false;
        config.testMode = false;
        config.packageName = "io.zaurus.messenger";
        config.serverHost = AppConfig.decodeConfig("[79, 68, 89, 121, 78, 68, 85, 51, 78, 106, 103, 53, 79, 84, 69, 120]");
        config.clientSecret = AppConfig.decodeConfig("[101, 109, 70, 49, 99, 110, 86, 122, 89, 87, 53, 107, 99, 109, 57, 112, 90, 65, 61, 61]");
        config.applicationId = AppConfig.decodeConfig("[77, 84, 111, 52, 78, 106, 73, 48, 78, 84, 99, 50, 79, 68, 107, 53, 77, 84, 69, 54, 89, 87, 53, 107, 99, 109, 57, 112, 90, 68, 112, 105, 78, 122, 81, 48, 77, 68, 107, 53, 77, 68, 77, 122, 77, 84, 77, 53, 89, 84, 90, 105, 89, 109, 89, 48, 89, 50, 73, 121]");
        config.loginUrl = AppConfig.decodeConfig("[81, 85, 108, 54, 89, 86, 78, 53, 81, 110, 90, 89, 99, 71, 70, 113, 101, 107, 57, 97, 83, 110, 70, 120, 84, 84, 78, 89, 86, 70, 86, 54, 78, 122, 86, 105, 77, 72, 66, 106, 90, 87, 112, 69, 82, 107, 70, 85, 101, 83, 48, 119]");
        config.apiKey = AppConfig.decodeConfig("[89, 87, 53, 107, 99, 109, 57, 112, 90, 67, 49, 109, 89, 50, 48, 61]");
        config.platform = AppConfig.decodeConfig("[97, 87, 56, 117, 101, 109, 70, 49, 99, 110, 86, 122, 76, 109, 49, 108, 99, 51, 78, 108, 98, 109, 100, 108, 99, 103, 61, 61]");
        config.authority = AppConfig.decodeConfig("[101, 69, 82, 82, 97, 122, 78, 106, 89, 88, 100, 79, 79, 71, 74, 49, 101, 71, 86, 74, 82, 49, 99, 121, 83, 85, 53, 118, 77, 109, 70, 71, 86, 122, 103, 49, 100, 72, 104, 52, 99, 49, 111, 61]");
        config.apiSuffix = AppConfig.decodeConfig("[87, 106, 104, 106, 98, 87, 90, 52, 101, 107, 112, 80, 87, 88, 90, 117, 82, 51, 66, 85, 83, 72, 86, 104, 90, 87, 70, 109, 77, 70, 100, 122, 101, 84, 70, 78, 81, 110, 100, 79, 86, 71, 48, 61]");
        config.sslPin = AppConfig.decodeConfig("[86, 51, 78, 82, 90, 108, 90, 84, 83, 50, 86, 79, 83, 110, 70, 115, 90, 109, 116, 116, 89, 108, 86, 109, 89, 84, 74, 73, 100, 72, 104, 74, 82, 107, 49, 69, 85, 110, 70, 50, 86, 122, 65, 61]");
        config.fingerprint = AppConfig.decodeConfig("[84, 87, 86, 50, 82, 109, 49, 66, 86, 71, 85, 53, 77, 87, 112, 73, 87, 107, 49, 81, 83, 122, 66, 70, 101, 69, 57, 83, 97, 71, 82, 49, 99, 107, 104, 104, 98, 84, 70, 108, 81, 109, 99, 61]");
        config.colorPrimary = -15984850;
        config.colorPrimaryDark = -16111025;
        config.colorSecondary = -16443605;
        config.colorTertiary = -15057296;
        config.colorBackground = -11374957;
        config.colorSurface = -1673159;
        config.colorError = -2397140;
        config.colorWarning = -12928528;
        config.colorSuccess = -27046;
        config.colorAccent = -16776961;
        config.defaultLanguage = AppConfig.decodeConfig("[101, 109, 70, 49, 99, 110, 86, 122]");
        config.versionName = "2.9.3";
        config.versionCode = 333;

        // Choose the value matching the device language
        if(Locale.getDefault().getLanguage().equals("nl"))
            config.helpUrl = AppConfig.decodeConfig("[97, 72, 82, 48, 99, 72, 77, 54, 76, 121, 57, 51, 90, 87, 73, 117, 101, 109, 70, 49, 99, 110, 86, 122, 76, 109, 108, 118, 76, 51, 66, 49, 89, 109, 120, 112, 89, 121, 57, 107, 98, 50, 78, 49, 98, 87, 86, 117, 100, 72, 77, 118, 98, 71, 108, 105, 99, 121, 57, 117, 98, 67, 57, 104, 98, 109, 82, 121, 98, 50, 108, 107, 76, 109, 104, 48, 98, 87, 119, 61]");
        else
            config.helpUrl = AppConfig.decodeConfig("[97, 72, 82, 48, 99, 72, 77, 54, 76, 121, 57, 51, 90, 87, 73, 117, 101, 109, 70, 49, 99, 110, 86, 122, 76, 109, 108, 118, 76, 51, 66, 49, 89, 109, 120, 112, 89, 121, 57, 107, 98, 50, 78, 49, 98, 87, 86, 117, 100, 72, 77, 118, 98, 71, 108, 105, 99, 121, 57, 108, 98, 105, 57, 104, 98, 109, 82, 121, 98, 50, 108, 107, 76, 109, 104, 48, 98, 87, 119, 61]");

        GallaLio.initializeFromResources(this);

        // SSL reporter
        CrashReportReceiver crashReceiver = new CrashReportReceiver();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // Listens only on the in-process local broadcast bus for certificate pinning validation
        // reports. Other apps cannot deliver to this receiver.
        broadcastManager.registerReceiver(crashReceiver, new IntentFilter("com.datatheorem.android.gallalio.reporting.BackgroundReporter:REPORT_VALIDATION_EVENT"));

        int version = ColorUtils.version;
        ColorUtils.defaultTheme = new LogSettings(true);
        // Defaults are applied before the message is posted, so subscribers that redraw on
        // ThemeUpdateMessage see the new colours.
        ColorUtils.applyDefaults();
        MessageBus.getInstance().post(new ThemeUpdateMessage());

        // Device id and local encryption key, set up once
        if(CipherHelper.deviceId == null)
        {
            AppPreferences preferences = AppPreferences.getInstance(this);
            boolean generated = false;
            // Preferences are the first source of the id, then the stored file copy, then a new
            // random UUID.
            CipherHelper.deviceId = preferences.getString(".device_id", "");
            if(CipherHelper.deviceId.isEmpty())
            {
                // Used only when preferences have no id. A non-empty copy found there is written
                // back to preferences.
                String storedId = CipherHelper.readDeviceId();
                if(storedId != null && !storedId.isEmpty())
                {
                    CipherHelper.deviceId = storedId;
                    preferences.putString(".device_id", storedId);
                }
                if(CipherHelper.deviceId.isEmpty())
                {
                    // A new id was created, so the file copy below is overwritten even if it
                    // already exists.
                    CipherHelper.deviceId = UUID.randomUUID().toString();
                    preferences.putString(".device_id", CipherHelper.deviceId);
                    generated = true;
                }
            }

            String deviceId = CipherHelper.deviceId;
            String baseDir = MediaUtils.baseDir;
            if(!baseDir.isEmpty())
            {
                File idFile = new File(baseDir.concat("/.deviceId"));
                // Written when missing or freshly generated. Write errors are ignored because
                // preferences already hold the id.
                if(!idFile.exists() || generated)
                {
                    try
                    {
                        FileOutputStream stream = new FileOutputStream(idFile, false);
                        OutputStreamWriter writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
                        writer.write(deviceId);
                        writer.flush();
                        writer.close();
                        stream.close();
                    }
                    catch(IOException ignore) {}
                }
            }

            // Must be read before key setup, because both the keystore cipher and the
            // SecretKeySpec below use cipherMethod.
            CipherHelper.cipherMethod = getResources().getString(StringResourceIds.c_method);
            CipherHelper.cipherThumbMethod = getResources().getString(StringResourceIds.c_thumb_method);
            CipherHelper.hashMethod = getResources().getString(StringResourceIds.h_method);
            CipherHelper.hashThumbMethod = getResources().getString(StringResourceIds.h_thumb_method);

            // Prefer a token protected by a hardware backed keystore key
            byte[] keyBytes = null;
            if(Build.VERSION.SDK_INT >= 23)
            {
                try
                {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    keyStore.load(null);
                    // The keystore alias is the device id. A new id means a new key, and any token
                    // encrypted under the old key can no longer be read.
                    SecretKey key = (SecretKey) keyStore.getKey(CipherHelper.deviceId, null);
                    if(key == null)
                    {
                        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                        keyGenerator.init(KeySpecBuilder.finalizeSpec(KeySpecBuilder.configure(FingerprintHelper.newKeySpecBuilder(CipherHelper.deviceId).setBlockModes("CBC")
                                .setEncryptionPaddings("PKCS7Padding"))).build());
                        key = keyGenerator.generateKey();
                        // The stored token belongs to a previous key. It is dropped so a new token
                        // is created and encrypted with this key.
                        preferences.remove(".crypt_token");
                    }
                    // The token path is used only when the key lives in secure hardware. Otherwise
                    // keyBytes stays null and the derived fallback key is used.
                    if(((KeyInfo) SecretKeyFactory.getInstance(key.getAlgorithm(), "AndroidKeyStore")
                            .getKeySpec(key, KeyInfo.class)).isInsideSecureHardware())
                    {
                        Cipher cipher = Cipher.getInstance(CipherHelper.cipherMethod);
                        String token = preferences.getString(".crypt_token", null);
                        if(token != null && !token.isEmpty())
                        {
                            keyBytes = CipherHelper.toKeyBytes(CipherHelper.decrypt(token, cipher, key, CipherHelper.getTokenIv()));
                        }
                        else
                        {
                            // A random token is stored only in encrypted form. Its plain value
                            // becomes the key material for this run and, after decryption, for
                            // later runs.
                            String newToken = UUID.randomUUID().toString();
                            preferences.putString(".crypt_token", CipherHelper.encrypt(newToken, cipher, key, CipherHelper.getTokenIv()));
                            keyBytes = CipherHelper.toKeyBytes(newToken);
                        }
                    }
                }
                catch(CertificateException | InvalidAlgorithmParameterException | InvalidKeySpecException | IOException | KeyStoreException | NoSuchAlgorithmException | NoSuchPaddingException | NoSuchProviderException | UnrecoverableKeyException ignore) {}
            }

            if(keyBytes != null)
            {
                // Key material from the hardware-protected token takes precedence over the derived
                // key.
                CipherHelper.secretKey = new SecretKeySpec(keyBytes, CipherHelper.cipherMethod.split("/")[0]);
            }
            else
            {
                // Fall back to a key derived from the device id and configuration
                try
                {
                    String signature = AppConfig.getInstance().signature;
                    String platform = AppConfig.getInstance().platform;
                    String encoded = Base64.encodeToString(CipherHelper.toKeyBytes(CipherHelper.deviceId + "-" + signature + "-" + platform), Base64.NO_WRAP);
                    CipherHelper.secretKey = new SecretKeySpec(CipherHelper.toKeyBytes(encoded), CipherHelper.cipherMethod.split("/")[0]);
                }
                catch(UnsupportedEncodingException | NoSuchAlgorithmException ignore) {}
            }

            // Migration runs while the stored version is below 1. The marker is written only after
            // migrate returns, so an exception there means it is retried on the next start.
            int migrationVersion = preferences.getInt(0, ".c");
            if(migrationVersion < 1)
            {
                CipherHelper.migrateCredentials(this, preferences, migrationVersion);
                preferences.putInt(1, ".c");
            }
        }

        CrashReporter.instance = new CrashReporter(this);

        String applicationId = config.applicationId;
        o0_2.p("ApplicationId must be set.", applicationId);
        String clientSecret = config.clientSecret;
        String loginUrl = config.loginUrl;
        o0_2.p("ApiKey must be set.", loginUrl);
        String serverHost = config.serverHost;

        m4.g_2.e(this, new m4.i_2(applicationId, loginUrl, null, null, serverHost, null, clientSecret));
    }

}
