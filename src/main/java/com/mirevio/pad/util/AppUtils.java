/*
 * Collects unrelated static helpers: a class-assignability check, a key press sent from a
 * background thread, RSA encryption of data of any length with the public key from a Base64 X.509
 * certificate, fetching that certificate text once and caching it in preferences, count and
 * duration formatting, and an MD5 digest turned into text. fetchRsaKey stores its text under
 * "rsaKey", and rsaEncrypt takes key text as a parameter.
 */
package com.mirevio.pad.util;

import android.annotation.SuppressLint;
import android.app.Instrumentation;

import com.mirevio.pad.net.HttpHelper;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.Formatter;
import java.util.Locale;

import javax.crypto.Cipher;

import org.apache.http.Header;

/**
 * 放置一些零散的方法
 * <p>
 */
public class AppUtils {

    /**
     * 检查subClass类(的对象)是否可以赋给superClass的引用。superClass和subClass可以为接口，或类，
     * 即是否subClass是否是superClass的子类/子接口，或实现类。<br>
     */
    @SuppressWarnings("unchecked")
    public static boolean isAssignable(Class superClass, Class subClass) {
        // asSubclass returns normally only when subClass is superClass itself, a subclass, a
        // subinterface or an implementing class; otherwise the ClassCastException below becomes
        // false. A null subClass throws NullPointerException, which is not caught here.
        boolean isAssignable = false;
        try {
            // 如果是subClass类不是superClass的子类/子接口，或它的实现类，该方法将抛出ClassCastException
            subClass.asSubclass(superClass);
            isAssignable = true;
        } catch (ClassCastException ex) {
            isAssignable = false;
        }
        return isAssignable;
    }

    /**
     * 模拟按键事件
     */
    public static void sendKeyEvent(final int keyCode) {
        // Instrumentation.sendKeyDownUpSync cannot run on the application's main thread, so the
        // key press is sent from a new thread. The caller returns at once, and any failure is only
        // printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public final static String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * PKCS#1 padding takes 11 bytes of each RSA block, so 117 input bytes is the limit for a
     * 128-byte (1024-bit) modulus.
     */
    private static final int RSA_BLOCK_SIZE = 117;

    /**
     * rsa公钥加密
     */
    @SuppressLint("TrulyRandom")
    public static byte[] rsaEncrypt(byte[] srcBytes, String pubKey) throws Exception {
        // Get public key object from encoded key.
        byte[] encryptPubKey = Base64Encoder.decode(pubKey);
        ByteArrayInputStream bais = new ByteArrayInputStream(encryptPubKey);

        BufferedInputStream bis = new BufferedInputStream(bais);

        // The decoded bytes must form a whole X.509 certificate, not a bare key; only the
        // certificate's public key is used.
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        PublicKey pk = cf.generateCertificate(bis).getPublicKey();

        Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, pk);
        byte[] srcData = srcBytes;
        int srclen = srcData.length;
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int blockIndex = 0;
        int step = 0;
        int inputLen = 0;
        byte[] cache;
        // Encrypts slices of at most RSA_BLOCK_SIZE input bytes and concatenates the encrypted
        // blocks. For 300 input bytes the slices are 117, 117 and 66 bytes at offsets 0, 117 and
        // 234, giving three cipher blocks. Empty input skips the loop and returns an empty array.
        while (srclen - step > 0) {
            if ((inputLen = srclen - step) > RSA_BLOCK_SIZE) {
                cache = cipher.doFinal(srcData, step, RSA_BLOCK_SIZE);
            } else {
                cache = cipher.doFinal(srcData, step, inputLen);
            }
            bytestream.write(cache, 0, cache.length);
            blockIndex++;
            step = blockIndex * RSA_BLOCK_SIZE;
        }
        byte[] cipherText = bytestream.toByteArray();
        bytestream.close();

        return cipherText;
    }

    /**
     * 获取rsa密钥
     */
    public static void fetchRsaKey() {
        Logger.d(AppUtils.class, "获取秘钥");
        // The request is made only while no key is stored, so once text is stored later calls do
        // nothing. The callback runs asynchronously, so the key is not stored yet when this method
        // returns.
        String key = PreferenceUtil.getString("rsaKey", "");
        if (key.equals("")) {
            HttpHelper.getRelative("/pad/getRsaKey", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Logger.d(AppUtils.class, "onFailure------responseString=" + responseString);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Logger.d(AppUtils.class, "responseString=" + responseString);
                    // Strips HEADER_LENGTH leading and FOOTER_LENGTH trailing characters, then the
                    // line breaks. A response shorter than the two lengths added together is
                    // not stored.
                    if (responseString == null || responseString.length() < HEADER_LENGTH + FOOTER_LENGTH) {
                        return;
                    }
                    responseString = responseString.substring(HEADER_LENGTH);
                    responseString = responseString.substring(0, responseString.length() - FOOTER_LENGTH);
                    responseString = responseString.replaceAll("\n", "").trim();
                    PreferenceUtil.putString("rsaKey", responseString);
                }
            });
        }
    }

    /**
     * These are public and not final, so other code can change how much is stripped from the key
     * response before it arrives.
     */
    public static int HEADER_LENGTH = 27;
    public static int FOOTER_LENGTH = 25;

    private static Formatter formatter;

    /**
     * 格式化数量，大于等于一万时以“万”为单位
     */
    public static String formatCount(int count) {
        // Example: 123456 gives "12.34万". The fraction counts whole hundreds of the remainder, so
        // 10050 gives "1.00万" and 10500 gives "1.05万".
        return count < 10000 ? String.valueOf(count) : count / 10000 + "." + String.format(Locale.US, "%02d", count % 10000 / 100) + "万";
    }

    /**
     * 格式化时间
     */
    public static String formatDuration(int totalSeconds) {
        // totalSeconds is in seconds: 3725 gives "1:02:05" and 125 gives "02:05".
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder formatBuilder = new StringBuilder();
        // A new Formatter over a new builder is created on every call and kept in the static
        // field, so the returned text holds only this call's output.
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        formatBuilder.setLength(0);

        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * getBytes uses the platform default charset, so non-ASCII input can hash differently on
     * devices with different charsets.
     */
    public static String md5(String s) throws NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(s.getBytes());
        byte[] digest = md5.digest();
        String result = bytesToString(digest);
        return result;
    }

    /**
     * Appends each digest byte as a signed decimal number with no padding or separator, not as
     * hex. For example, bytes 0x0F and 0xF0 give "15-16".
     */
    private static String bytesToString(byte[] digest) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            buffer.append(digest[i]);
        }
        String result = buffer.toString();
        return result;
    }
}
