package lib.core.common.util.codec.pfx;

import java.util.Base64;

/** 接口返回的证书（pfx）是 Base64 文本，解成证书文件的内容 */
public final class PfxDecoder {
    public static byte[] decode(String pfx) {
        return Base64.getMimeDecoder().decode(pfx);
    }
}
