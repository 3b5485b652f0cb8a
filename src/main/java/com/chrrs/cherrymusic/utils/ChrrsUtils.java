package com.chrrs.cherrymusic.utils;

import com.selvivo.util.TextEncryptUtil;

public class ChrrsUtils {

    /**
     * Signs a request path with its query (without the "_h" parameter itself): the MD5 of its UTF-8
     * bytes as 32 lowercase hex digits. The result is sent as "_h".
     */
    public static String Signature(String path) {
        return TextEncryptUtil.md5(path);
    }
}
