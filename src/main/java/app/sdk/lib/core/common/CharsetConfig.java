package app.sdk.lib.core.common;

import java.nio.charset.Charset;

/** SDK 统一使用的字符集 */
public final class CharsetConfig {
    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
}
