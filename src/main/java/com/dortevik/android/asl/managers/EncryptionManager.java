package com.dortevik.android.asl.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.dortevik.android.asl.managers.crypto.EncryptionType;
import com.dortevik.android.asl.managers.interfaces.IPreferenceManager;
import com.dortevik.android.asl.managers.storage.EncryptionFailException;
import com.dortevik.android.asl.utils.ASLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the secrets the app stores (passwords, tokens), each under a key id such as the
 * account's login: data encrypted under one id can only be decrypted under the same id.
 * <p>
 * The keys are generated on first use and kept in the app's private "key_store" preferences file,
 * so this works wherever javax.crypto does, without a platform key store. AES data is
 * AES-256-GCM under a key derived from the master key and the key id (HMAC-SHA256); the result is
 * Base64 of IV and cipher text. RSA data, as older versions stored it, is RSA-2048 PKCS#1 in
 * blocks over the key id's hash and the data.
 */
public class EncryptionManager extends AbsManager {

    private static final String LOG_TAG = "EncryptionManager: ";

    private static final String KEY_STORE_FILE = "key_store";
    private static final String KEY_AES_MASTER_KEY = "aes_master_key";
    private static final String KEY_RSA_PUBLIC_KEY = "rsa_public_key";
    private static final String KEY_RSA_PRIVATE_KEY = "rsa_private_key";
    private static final String KEY_ENCRYPTION_TYPE = "encryption_type";

    private static final String PREFERENCE_ACCESS_TOKEN = "access_token";

    private static final int AES_KEY_BYTES = 32;
    private static final int GCM_IV_BYTES = 12;
    private static final int GCM_TAG_BITS = 128;
    private static final int RSA_KEY_BITS = 2048;
    /** PKCS#1 v1.5 leaves 11 bytes of a 256-byte block for padding. */
    private static final int RSA_PLAIN_BLOCK_BYTES = RSA_KEY_BITS / 8 - 11;
    private static final int RSA_CIPHER_BLOCK_BYTES = RSA_KEY_BITS / 8;
    private static final int KEY_ID_TAG_BYTES = 8;

    private final SharedPreferences mKeyStore;
    private final SecureRandom mRandom = new SecureRandom();

    public EncryptionManager(Context context) {
        super(context);
        mKeyStore = context.getSharedPreferences(KEY_STORE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * The encryption type the stored data uses, or null when nothing was encrypted yet.
     */
    @Nullable
    public synchronized EncryptionType getStoredEncryptionType() {
        String type = mKeyStore.getString(KEY_ENCRYPTION_TYPE, null);
        if (type == null) {
            return null;
        }
        try {
            return EncryptionType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private synchronized void setStoredEncryptionType(EncryptionType type) {
        mKeyStore.edit().putString(KEY_ENCRYPTION_TYPE, type.name()).commit();
    }

    /**
     * AES-encrypts the data under the key id. Null data gives null.
     */
    @Nullable
    public String encryptData(@Nullable String data, String keyId) {
        return encryptData(data, EncryptionType.AES, keyId);
    }

    @Nullable
    public String encryptData(@Nullable String data, EncryptionType type, String keyId) {
        if (data == null) {
            return null;
        }
        try {
            String encrypted = type == EncryptionType.RSA ? encryptRsa(data, keyId) : encryptAes(data, keyId);
            if (getStoredEncryptionType() == null) {
                setStoredEncryptionType(type);
            }
            return encrypted;
        } catch (GeneralSecurityException | RuntimeException e) {
            ASLog.e(LOG_TAG + "encryption failed", e);
            return null;
        }
    }

    /**
     * Decrypts AES data under the key id. Returns null when the data is null or was not encrypted
     * under this key id.
     */
    @Nullable
    public String decryptData(@Nullable String data, String keyId) {
        return decryptData(data, EncryptionType.AES, keyId);
    }

    @Nullable
    public String decryptData(@Nullable String data, EncryptionType type, String keyId) {
        if (data == null) {
            return null;
        }
        try {
            return type == EncryptionType.RSA ? decryptRsa(data, keyId) : decryptAes(data, keyId);
        } catch (GeneralSecurityException | RuntimeException e) {
            ASLog.d(LOG_TAG + "decryption failed: " + e.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Decrypts data encrypted with one type and key id and encrypts it again with another. Null
     * data stays null.
     *
     * @throws EncryptionFailException when the data can't be decrypted or encrypted
     */
    @Nullable
    public String reencryptDataWithNewType(@Nullable String data, EncryptionType fromType, String oldKeyId,
                                           EncryptionType toType, String newKeyId) throws EncryptionFailException {
        if (data == null) {
            return null;
        }
        String plain = decryptData(data, fromType, oldKeyId);
        if (plain == null) {
            throw new EncryptionFailException("Data can't be decrypted with " + fromType);
        }
        String encrypted = encryptData(plain, toType, newKeyId);
        if (encrypted == null) {
            throw new EncryptionFailException("Data can't be encrypted with " + toType);
        }
        return encrypted;
    }

    /**
     * Re-encrypts the stored web API token from one type and login to another, and marks the
     * stored data as using the new type. Nothing happens when no token is stored.
     *
     * @throws EncryptionFailException when the token can't be decrypted or encrypted
     */
    public void reencryptWebToken(EncryptionType fromType, EncryptionType toType, String oldLogin, String newLogin)
            throws EncryptionFailException {
        IPreferenceManager preferenceManager =
                (IPreferenceManager) ServiceManager.getInstance().getManager("preference");
        String token = preferenceManager.getString(PREFERENCE_ACCESS_TOKEN, null);
        if (!TextUtils.isEmpty(token)) {
            String reencrypted = reencryptDataWithNewType(token, fromType, oldLogin, toType, newLogin);
            preferenceManager.putString(PREFERENCE_ACCESS_TOKEN, reencrypted);
        }
        setStoredEncryptionType(toType);
    }

    // region AES

    private String encryptAes(String data, String keyId) throws GeneralSecurityException {
        byte[] iv = new byte[GCM_IV_BYTES];
        mRandom.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, deriveAesKey(keyId), new GCMParameterSpec(GCM_TAG_BITS, iv));
        byte[] cipherText = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private String decryptAes(String data, String keyId) throws GeneralSecurityException {
        byte[] in = Base64.decode(data, Base64.NO_WRAP);
        if (in.length <= GCM_IV_BYTES) {
            throw new GeneralSecurityException("Encrypted data too short");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, deriveAesKey(keyId),
                new GCMParameterSpec(GCM_TAG_BITS, in, 0, GCM_IV_BYTES));
        byte[] plain = cipher.doFinal(in, GCM_IV_BYTES, in.length - GCM_IV_BYTES);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private SecretKeySpec deriveAesKey(String keyId) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(getAesMasterKey(), "HmacSHA256"));
        byte[] key = mac.doFinal((keyId != null ? keyId : "").getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }

    private synchronized byte[] getAesMasterKey() {
        String stored = mKeyStore.getString(KEY_AES_MASTER_KEY, null);
        if (stored != null) {
            return Base64.decode(stored, Base64.NO_WRAP);
        }
        byte[] key = new byte[AES_KEY_BYTES];
        mRandom.nextBytes(key);
        mKeyStore.edit().putString(KEY_AES_MASTER_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
        return key;
    }

    // endregion

    // region RSA

    private String encryptRsa(String data, String keyId) throws GeneralSecurityException {
        byte[] tag = keyIdTag(keyId);
        byte[] body = data.getBytes(StandardCharsets.UTF_8);
        byte[] plain = new byte[tag.length + body.length];
        System.arraycopy(tag, 0, plain, 0, tag.length);
        System.arraycopy(body, 0, plain, tag.length, body.length);

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getRsaKeyPair().getPublic());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < plain.length; offset += RSA_PLAIN_BLOCK_BYTES) {
            int length = Math.min(RSA_PLAIN_BLOCK_BYTES, plain.length - offset);
            byte[] block = cipher.doFinal(plain, offset, length);
            out.write(block, 0, block.length);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private String decryptRsa(String data, String keyId) throws GeneralSecurityException {
        byte[] in = Base64.decode(data, Base64.NO_WRAP);
        if (in.length == 0 || in.length % RSA_CIPHER_BLOCK_BYTES != 0) {
            throw new GeneralSecurityException("Encrypted data has a wrong size");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, getRsaKeyPair().getPrivate());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < in.length; offset += RSA_CIPHER_BLOCK_BYTES) {
            byte[] block = cipher.doFinal(in, offset, RSA_CIPHER_BLOCK_BYTES);
            out.write(block, 0, block.length);
        }
        byte[] plain = out.toByteArray();
        byte[] tag = keyIdTag(keyId);
        if (plain.length < tag.length || !MessageDigest.isEqual(tag, Arrays.copyOf(plain, tag.length))) {
            throw new GeneralSecurityException("Data was encrypted under another key id");
        }
        return new String(plain, tag.length, plain.length - tag.length, StandardCharsets.UTF_8);
    }

    private static byte[] keyIdTag(String keyId) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((keyId != null ? keyId : "").getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(hash, KEY_ID_TAG_BYTES);
    }

    private synchronized KeyPair getRsaKeyPair() throws GeneralSecurityException {
        String publicKey = mKeyStore.getString(KEY_RSA_PUBLIC_KEY, null);
        String privateKey = mKeyStore.getString(KEY_RSA_PRIVATE_KEY, null);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        if (publicKey != null && privateKey != null) {
            PublicKey pub = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
            PrivateKey priv = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP)));
            return new KeyPair(pub, priv);
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(RSA_KEY_BITS, mRandom);
        KeyPair keyPair = generator.generateKeyPair();
        mKeyStore.edit()
                .putString(KEY_RSA_PUBLIC_KEY, Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP))
                .putString(KEY_RSA_PRIVATE_KEY, Base64.encodeToString(keyPair.getPrivate().getEncoded(), Base64.NO_WRAP))
                .commit();
        return keyPair;
    }

    // endregion

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public boolean release() {
        return false;
    }
}
