/*
 * Collects unrelated static helpers: a one-second call debounce, Picasso loading with a
 * placeholder, byte decoding with the configured charset, screen-size lookups, mapping of liveness
 * ResultCode values to integer codes, and AES decryption of a raw resource as a stream. The static
 * fields focusController and sCamera are not read or written anywhere in this class.
 */
package app.image.util;

import com.fenretix.sdk.wepay.other.picasso.Picasso;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import app.sdk.lib.core.common.CharsetConfig;
import app.sdk.lib.core.module.imageloader.ImageRequest;
import app.sdk.lib.core.module.liveness.util.focus.FocusController;

import android.content.Context;
import android.hardware.Camera;
import android.util.Base64;
import android.widget.ImageView;

import java.io.InputStream;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public class ImageUtil {
    public static long lastCallTime = 0;
    /**
     * Returns true for any call less than 1000 ms after the last accepted call, without moving the
     * timestamp, so repeated calls cannot stretch the window. For example, after a call accepted
     * at t=0, calls at 400 and 900 are refused and a call at 1000 is accepted.
     */
    public static boolean isDebounced() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCallTime < 1000) { // 1秒内重复调用
            return true;
        }
        lastCallTime = currentTime;
        return false;
    }
    public static FocusController focusController;

    // Picasso的占位图
    public static void loadWithPlaceholder(String str, int resId, ImageView imageView) {
        // Throws if a placeholder was already turned off on this builder, and rejects resource id
        // 0. Otherwise it stores the id and starts loading into imageView with no callback.
        ImageRequest builder = Picasso.a().a(str);

        if (!builder.placeholderEnabled) {
            throw new IllegalStateException("Already explicitly declared as no placeholder.");
        } else if (resId == 0) {
            throw new IllegalArgumentException("Placeholder image resource invalid.");
        } else {
            builder.placeholderResId = resId;
            builder.into(imageView, null);
        }
    }

    public static String bytesToString(byte[] bArr) {
        Charset charset = CharsetConfig.DEFAULT_CHARSET;
        // A null array gives null rather than an empty string; other arrays are decoded with
        // CharsetConfig.DEFAULT_CHARSET.
        if (bArr == null) {
            return null;
        }
        return new String(bArr, charset);
    }

    public static int getScreenHeight(Context context) {
        // Height in pixels from the current display metrics, so it can change with orientation.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // 错误码转换
    public static int toErrorCode(ResultCode stResultCode) {
        // Detect failure, hack and config-check failure all map to 15, and timeout maps to 9, out
        // of sequence. Any value not listed gives -1, and a null argument throws
        // NullPointerException at the switch.
        switch (stResultCode) {
            case STID_E_LICENSE_FILE_NOT_FOUND:
                return 4;
            case STID_E_CALL_API_IN_WRONG_STATE:
                return 5;
            case STID_E_LICENSE_EXPIRE:
                return 6;
            case STID_E_LICENSE_BUNDLE_ID_INVALID:
                return 7;
            case STID_E_LICENSE_INVALID:
                return 8;
            case STID_E_MODEL_INVALID:
                return 10;
            case STID_E_MODEL_FILE_NOT_FOUND:
                return 11;
            case STID_E_API_KEY_INVALID:
                return 12;
            case STID_E_MODEL_EXPIRE:
                return 13;
            case STID_E_TIMEOUT:
                return 9;
            case STID_E_SERVER_ACCESS:
                return 14;
            case STID_E_DETECT_FAIL:
            case STID_E_HACK:
            case STID_E_CHECK_CONFIG_FAIL:
                return 15;
            case STID_E_NOFACE_DETECTED:
                return 16;
            case STID_E_LICENSE_VERSION_MISMATCH:
                return 17;
            case STID_E_LICENSE_PLATFORM_NOT_SUPPORTED:
                return 18;
            case STID_E_FACE_COVERED:
                return 19;
            case STID_E_SERVER_TIMEOUT:
                return 20;
            case STID_E_INVALID_ARGUMENTS:
                return 21;
            default:
                return -1;
        }
    }

    public static Camera sCamera;

    /**
     * 解密方法（AES）
     */
    public static InputStream decryptRawResource(Context context, int resId) {
        try {
            // Decryption happens lazily as the returned stream is read. Closing the
            // CipherInputStream also closes this raw stream.
            InputStream rawInputStream = context.getResources().openRawResource(resId);
            // 把base64编码的密钥转为二进制
            String base64Key = "YOUR_AES_KEY_BASE64";
            byte[] keyBytes = Base64.decode(base64Key, Base64.NO_WRAP);
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
            // The plain "AES" transformation uses the provider's default mode and padding, which
            // the encrypted resource must match.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return new CipherInputStream(rawInputStream, cipher);
        } catch (Exception e) {
            // Any failure, such as a missing resource or a bad key, is printed and the method
            // returns null, so callers must check for null.
            e.printStackTrace();
        }
        return null;
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels from the current display metrics, so it can change with orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

}
