package app.media;

import android.content.Context;
import android.util.Base64;

import com.rensator.android.library.messages.ExceptionMessage;
import com.rensator.android.library.model.Attachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.emoji.AppPreferences;
import app.emoji.MessageBus;
import app.config.AppConfig;

/**
 * Class to handle the cipher of all data
 */
public abstract class CipherHelper {

    public static String  cachedString;
    /** The default cipher transformation, also the key algorithm */
    public static String  cipherMethod         = null;
    public static String  cipherThumbMethod    = null;
    /** The default hashing algorithm */
    public static String  hashMethod           = null;
    public static String  hashThumbMethod      = null;
    /** Id of this installation, kept in the preferences and in a file under MediaUtils.baseDir */
    public static String  deviceId             = null;
    public static String  legacyString;
    /** Message digest object */
    public static MessageDigest  digest      = null;
    /** Cipher object */
    public static Cipher      cipher      = null;
    /** Secret key */
    public static SecretKeySpec  secretKey   = null;
    /** The cached block length of the cipher */
    public static int     blockSize            = -1;

    /** Default Initialization vector */
    public static IvParameterSpec defaultIv  = null;
    /** Token Initialization vector */
    public static IvParameterSpec tokenIv    = null;
    /** PIN Code Initialization vector */
    public static IvParameterSpec userIv     = null;

    /** Synchronization object */
    public static final Object defaultIvLock = new Object();
    /** Synchronization object */
    public static final Object tokenIvLock   = new Object();
    /** Synchronization object */
    public static final Object pinIvLock     = new Object();

    /**
     * @See javax.crypto.CipherSpi#engineDoFinal(byte[])
     * */
    public static String decrypt(final String  data,   final Cipher cipher,
                                   final SecretKey key, final IvParameterSpec ivSpec) {

        synchronized ("c") {

            // Error result
            String result = "";

            if (data == null || data.isEmpty()) {

                return result;
            }

            try {
                if (ivSpec == null) {
                    throw new InvalidKeyException("Iv is null on decrypt");
                }
                // Initialize cipher for decryption
                cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);

                // Decrypt input message as Base64 byte array
                byte[] decodedBytes = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));

                // Convert byte array to an UTF 8 String
                result = new String(decodedBytes, StandardCharsets.UTF_8);
            } catch (InvalidKeyException |
                    InvalidAlgorithmParameterException |
                    BadPaddingException |
                    IllegalBlockSizeException |
                    RuntimeException e) {

                MessageBus.getInstance().post(new ExceptionMessage(e));
            }
            return result;
        }
    }

    /**
     * Decrypt data by key and initialization vector
     * @param data to decrypt
     * @param ivSpec Initialization vector
     * @return decrypted String data
     */
    public static String decryptWithKey(final String data, final IvParameterSpec ivSpec) {

        String decrypted = "";
        try {
            decrypted = CipherHelper.decrypt(data, CipherHelper.getCachedCipher(),
                    CipherHelper.secretKey, ivSpec);

        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException |
                RuntimeException e) {

            MessageBus.getInstance().post(new ExceptionMessage(e));
        }

        return decrypted;
    }

    /**
     * Decrypt an encrypted String by the default iv
     * @param data to decrypt
     * @return decrypted String data
     */
    public static String decryptDefault(final String data) {

        synchronized (defaultIvLock) {
            return decryptWithKey(data, CipherHelper.getDefaultIv());
        }
    }

    /**
     * Decrypt an encrypted String by the token iv
     * @param data to decrypt
     * @return decrypted String data
     */
    public static String decryptToken(final String data) {

        synchronized (tokenIvLock) {
            return decryptWithKey(data, CipherHelper.getTokenIv());
        }
    }

    /**
     * @See javax.crypto.CipherSpi#engineDoFinal(byte[])
     * */
    public static String encrypt(final String  data,   final Cipher cipher,
                                   final SecretKey key, final IvParameterSpec ivSpec) {

        synchronized ("c") {

            String result = "";


            if (data == null || data.isEmpty()) {

                return result;
            }

            try {
                if (ivSpec == null) {
                    throw new InvalidKeyException("Iv is null on encrypt");
                }
                // Initialize cipher for data encryption
                cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);

                // Encrypt input message as UFT8 byte array
                byte[] encryptedBytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));

                // Convert byte array to an Base64 String
                result = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);

            } catch (InvalidKeyException |
                    InvalidAlgorithmParameterException |
                    BadPaddingException |
                    IllegalBlockSizeException |
                    RuntimeException e) {

                MessageBus.getInstance().post(new ExceptionMessage(e));
            }
            return result;
        }
    }

    /**
     * Encrypt data by key and initialization vector
     * @param data to encrypt
     * @param ivSpec Initialization vector
     * @return encrypted base64 String data
     */
    public static String encryptWithKey(final String data, final IvParameterSpec ivSpec) {

        String encrypted = "";
        try {

            encrypted = CipherHelper.encrypt(data, CipherHelper.getCachedCipher(),
                    CipherHelper.secretKey, ivSpec);

        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException |
                RuntimeException e) {

            MessageBus.getInstance().post(new ExceptionMessage(e));
        }

        return encrypted;
    }

    /**
     * Encrypt a String by the default iv
     * @param data to encrypt
     * @return encrypted base64 String data
     */
    public static String encryptDefault(final String data) {

        synchronized (defaultIvLock) {
            return encryptWithKey(data, CipherHelper.getDefaultIv());
        }
    }

    /**
     * Encrypt a String by the token iv
     * @param data to encrypt
     * @return encrypted base64 String data
     */
    public static String encryptToken(final String data) {

        synchronized (tokenIvLock) {
            return encryptWithKey(data, CipherHelper.getTokenIv());
        }
    }

    /**
     * Returns the block size of the cipher
     */
    public static int getBlockSize2()
            throws NoSuchAlgorithmException, NoSuchPaddingException {

        if (blockSize == -1) {

            blockSize = CipherHelper.getCachedCipher().getBlockSize();
        }
        return blockSize;
    }

    /**
     * Returns the cached cipher object
     */
    public static synchronized Cipher getCachedCipher()
            throws NoSuchAlgorithmException, NoSuchPaddingException {

        if (cipher == null) {

            cipher = Cipher.getInstance(cipherMethod);
        }
        return cipher;
    }

    /**
     * Returns a cipher initialized for the attachment
     */
    public static synchronized Cipher getAttachmentCipher(final Attachment attachment, final int mode)
            throws IOException {

        // Get the initialization vector for this account jid and size
        IvParameterSpec ivSpec = CipherHelper.getAttachmentIv(attachment);

        if (ivSpec == null) {
            throw new IOException("Iv is null on getCipher");
        }

        try {

            // Get cipher
            Cipher cipher = Cipher.getInstance(cipherMethod);

            // Initialize the cipher
            cipher.init(mode, CipherHelper.secretKey, ivSpec);

            // Return cipher
            return cipher;

        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException |
                InvalidKeyException |
                InvalidAlgorithmParameterException e) {

            throw new IOException("Exception on getCipher", e);
        }
    }

    /**
     * Returns the attachment specific initialization vector
     */
    public static synchronized IvParameterSpec getAttachmentIv(final Attachment attachment) {

        // Get the initialization vector of this attachment
        IvParameterSpec ivSpec = attachment.getIv();

        if (ivSpec != null) {

            return ivSpec;
        }

        String accountJid;
        long size;

        try {

            // Get the account jid
            accountJid = attachment.getAccountJid();

            if (accountJid == null || accountJid.isEmpty()) {
                throw new Exception("Attachment account jid is null or empty on getIv: \"" + accountJid +"\"");
            }

            // Get attachment size in bytes
            size = attachment.getSize();

            if (size < 1) {
                throw new Exception("Attachment size is invalid on getIv: \"" + size +"\"");
            }

            // Concat the vector salt, the account id and the size and create the initialization vector
            ivSpec = CipherHelper.createIv(AppConfig.getInstance().attachmentIvSalt + accountJid + size);
        } catch (Exception e) {
            MessageBus.getInstance().post(new ExceptionMessage(e));
        }

        if (ivSpec != null) {

            // Set the iv to the attachment
            attachment.setIv(ivSpec);
        }

        return ivSpec;
    }

    /**
     * Create an initialization vector from the hash of a string.
     * Note: If the string is immutable, the initialization vector will be so
     */
    public static IvParameterSpec createIv(String value) {
        try {
            // Hash the string to a byte array
            byte[] vectorData = CipherHelper.digestBytes(value);

            // Get the block size of the cipher
            int blockSize = CipherHelper.getBlockSize2();

            // Initialization vector should have the length of a cipher block
            byte[] data = new byte[blockSize];

            System.arraycopy(vectorData, 0, data, 0, blockSize);

            // Create the initialization vector
            return new IvParameterSpec(data);

        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException ignore) {
        }
        return null;
    }

    /**
     * Returns the standard Initialization vector
     */
    public static synchronized IvParameterSpec getDefaultIv() {

        if (defaultIv != null) {

            return defaultIv;
        }

        // Get the salt for IV parameters
        String vectorSalt = AppConfig.getInstance().defaultIvSalt;

        // Note: If the salt string is immutable, the initialization vector will be so
        defaultIv = CipherHelper.createIv(vectorSalt);

        return defaultIv;
    }

    /**
     * Returns the initialization vector vector for the pin lock
     */
    public static synchronized IvParameterSpec getPinIv() {

        if (userIv != null) {

            return userIv;
        }

        // Get the salt for vector parameters
        String vectorSalt = AppConfig.getInstance().pinIvSalt;

        // Note: If the salt string is immutable, the initialization vector will be so
        userIv = CipherHelper.createIv(vectorSalt);

        return userIv;
    }

    /**
     * Returns the initialization vector for tokens
     */
    public static synchronized IvParameterSpec getTokenIv() {

        if (tokenIv != null) {

            return tokenIv;
        }

        // Get the salt for token vector parameters
        String tokenVector = AppConfig.getInstance().tokenIvSalt;

        // Note: If the salt string is immutable, the initialization vector will be so
        tokenIv = CipherHelper.createIv(tokenVector);

        return tokenIv;
    }

    /**
     * Hashes the UTF 8 bytes of a string
     */
    public static synchronized byte[] digestBytes(final String string)
            throws NoSuchAlgorithmException {

        if (CipherHelper.digest == null) {

            CipherHelper.digest = MessageDigest.getInstance(hashMethod);
        }

        digest.reset();

        // Convert string value to an UTF 8 byte array
        byte[] data = string.getBytes(StandardCharsets.UTF_8);
        // Convert byte array to an hashed byte array
        return digest.digest(data);
    }

    /**
     * Key material from a string: the hash of its UTF 8 bytes
     */
    public static byte[] toKeyBytes(final String string)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {

        return MessageDigest.getInstance(hashMethod).digest(string.getBytes("UTF-8"));
    }

    /** Migrate credentials to new method of encryption
     *
     * @param context for PIN hash computation
     * @param settings of the app
     * @param committedVersion value of last saved version
     */
    public static void migrateCredentials(final Context context, final AppPreferences settings,
                                          final int committedVersion) {

        if (committedVersion < 1) {

            try {
                // Re-encrypt the credentials; if that fails they are cleared in the settings
                String identifier = settings.getStringSetting(".device_id", "");

                String appName = AppConfig.getInstance().appName;
                String salt = AppConfig.getInstance().keySalt;

                String legacyString = identifier + "-" + appName + "-" + salt;

                String legacySalt = Base64.encodeToString(CipherHelper.digestBytes(legacyString), Base64.NO_WRAP);
                SecretKeySpec legacyKey = new SecretKeySpec(CipherHelper.digestBytes(legacySalt), cipherMethod);

                Cipher legacyCipher = Cipher.getInstance(cipherMethod);

                String currentValue;

                // Decrypt with the old method from the settings and encrypt with the new.
                currentValue = settings.getStringSetting(".token", "");
                settings.putStringSetting(".token",
                        CipherHelper.encryptToken(CipherHelper.decrypt(currentValue, legacyCipher, legacyKey, CipherHelper.getTokenIv())));

                currentValue = settings.getStringSetting(".token_secret", "");
                settings.putStringSetting(".token_secret",
                        CipherHelper.encryptToken(CipherHelper.decrypt(currentValue, legacyCipher, legacyKey, CipherHelper.getTokenIv())));

                currentValue = settings.getStringSetting(".push_token", "");
                settings.putStringSetting(".push_token",
                        CipherHelper.encryptDefault(CipherHelper.decrypt(currentValue, legacyCipher, legacyKey, CipherHelper.getDefaultIv())));

                currentValue = settings.getStringSetting(".user_id", "");
                settings.putStringSetting(".user_id",
                        CipherHelper.encryptDefault(CipherHelper.decrypt(currentValue, legacyCipher, legacyKey, CipherHelper.getDefaultIv())));

                currentValue = settings.getStringSetting(".last_picked_profile_photo", "");
                settings.putStringSetting(".last_picked_profile_photo",
                        CipherHelper.encryptDefault(CipherHelper.decrypt(currentValue, legacyCipher, legacyKey, CipherHelper.getDefaultIv())));

                currentValue = settings.getStringSetting(".email_last_used", "");
                settings.putStringSetting(".email_last_used",
                        CipherHelper.encryptDefault(CipherHelper.decrypt(currentValue, legacyCipher, legacyKey, CipherHelper.getDefaultIv())));

                currentValue = settings.getStringSetting(".login_domain", "");
                settings.putStringSetting(".login_domain",
                        CipherHelper.encryptDefault(CipherHelper.decrypt(currentValue, legacyCipher, legacyKey, CipherHelper.getDefaultIv())));

                currentValue = settings.getStringSetting(".saml_domain_last_used", "");
                settings.putStringSetting(".saml_domain_last_used",
                        CipherHelper.encryptDefault(CipherHelper.decrypt(currentValue, legacyCipher, legacyKey, CipherHelper.getDefaultIv())));

                currentValue = settings.getStringSetting(".saml_user_last_used", "");
                settings.putStringSetting(".saml_user_last_used",
                        CipherHelper.encryptDefault(CipherHelper.decrypt(currentValue, legacyCipher, legacyKey, CipherHelper.getDefaultIv())));

                currentValue = settings.getStringSetting(".pin_code", "");

                String tempPinCode = CipherHelper.decrypt(currentValue, legacyCipher, legacyKey, CipherHelper.getPinIv());
                String newPinCode;
                synchronized (pinIvLock) {
                    newPinCode = CipherHelper.encryptWithKey(tempPinCode, CipherHelper.getPinIv());
                }

                settings.putStringSetting(".pin_code", newPinCode);
                // Update checksum
                settings.putStringSetting(".checksum_code",
                        MediaUtils.computePinHash(context));

            } catch (NoSuchAlgorithmException |
                    NoSuchPaddingException ignore) {

                settings.removeSetting(".token");
                settings.removeSetting(".token_secret");
                settings.removeSetting(".push_token");
                settings.removeSetting(".user_id");
                settings.removeSetting(".last_picked_profile_photo");
                settings.removeSetting(".email_last_used");
                settings.removeSetting(".login_domain");
                settings.removeSetting(".saml_domain_last_used");
                settings.removeSetting(".saml_user_last_used");
                settings.removeSetting(".pin_code");
            }
        }
    }

    /**
     * Returns the device id read from the .deviceId file in the directory
     */
    public static String readDeviceId() {

        String file = MediaUtils.baseDir;

        if (file.isEmpty()) {

            return null;
        }

        file = file + "/.deviceId";

        String deviceId = null;

        File identifierFile = new File(file);

        if (identifierFile.exists()) {

            try {
                FileInputStream fis = new FileInputStream(identifierFile);

                InputStreamReader inputStreamReader =
                        new InputStreamReader(fis, StandardCharsets.UTF_8);

                Scanner scanner = new Scanner(inputStreamReader);

                while (scanner.hasNextLine()) {

                    deviceId = scanner.nextLine();
                    break;
                }
                scanner.close();
                inputStreamReader.close();
                fis.close();
            } catch (IOException ignore) {}
        }
        return deviceId;
    }
}
