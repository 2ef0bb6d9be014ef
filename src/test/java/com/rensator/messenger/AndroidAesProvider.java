package com.rensator.messenger;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * The test host's stand-in for how Android's crypto provider (Conscrypt) serves
 * AES/CBC/PKCS5Padding: it takes any raw secret key, whatever algorithm the key names. The app
 * names its keys by the cipher's transformation (CipherHelper.cipherMethod), which the JDK's AES
 * refuses. NewProcessPlugin puts it first for this one transformation; the work is the JDK's AES.
 */
public final class AndroidAesProvider extends Provider {

    public AndroidAesProvider() {
        super("AndroidAes", "1.0", "AES/CBC/PKCS5Padding for keys of any algorithm name");
        put("Cipher.AES/CBC/PKCS5Padding", Spi.class.getName());
    }

    public static final class Spi extends CipherSpi {
        private final Cipher aes;

        public Spi() throws GeneralSecurityException {
            aes = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        }

        private static Key aes(Key key) {
            return new SecretKeySpec(key.getEncoded(), "AES");
        }

        @Override protected void engineSetMode(String mode) {}
        @Override protected void engineSetPadding(String padding) {}
        @Override protected int engineGetBlockSize() { return aes.getBlockSize(); }
        @Override protected int engineGetOutputSize(int length) { return aes.getOutputSize(length); }
        @Override protected byte[] engineGetIV() { return aes.getIV(); }
        @Override protected AlgorithmParameters engineGetParameters() { return aes.getParameters(); }

        @Override
        protected void engineInit(int mode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
            aes.init(mode, aes(key), random);
        }

        @Override
        protected void engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            aes.init(mode, aes(key), params, random);
        }

        @Override
        protected void engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom random) throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            aes.init(mode, aes(key), params, random);
        }

        @Override
        protected byte[] engineUpdate(byte[] input, int offset, int length) {
            return aes.update(input == null ? new byte[0] : input, offset, length);
        }

        @Override
        protected int engineUpdate(byte[] input, int offset, int length, byte[] output, int outputOffset) throws javax.crypto.ShortBufferException {
            return aes.update(input == null ? new byte[0] : input, offset, length, output, outputOffset);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int length) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return aes.doFinal(input == null ? new byte[0] : input, offset, length);
        }

        @Override
        protected int engineDoFinal(byte[] input, int offset, int length, byte[] output, int outputOffset) throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return aes.doFinal(input == null ? new byte[0] : input, offset, length, output, outputOffset);
        }
    }
}
