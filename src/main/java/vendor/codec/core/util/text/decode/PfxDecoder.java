package vendor.codec.core.util.text.decode;

/** 同 lib.core.common.util.codec.pfx.PfxDecoder：Base64 文本的证书解成证书文件内容 */
public final class PfxDecoder {
    public static byte[] decode(String pfx) {
        return lib.core.common.util.codec.pfx.PfxDecoder.decode(pfx);
    }
}
