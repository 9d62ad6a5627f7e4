/*
 * String helpers for URLs and files: readable sizes, resolving a link against a page URL, the last
 * path segment, http prefix checks, wildcard matching, MD5 hex digests and form encoding. The
 * methods share no state. resolveUrl relies on UriUtils.parseUri to read the parts of the base
 * URL.
 */
package app.util;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class UrlFileUtils {
    public static String formatFileSize(long fileSize) {// 转换文件大小
        DecimalFormat df = new DecimalFormat("0.0");
        String fileSizeString;
        // The bounds are strict, so exactly 1048576 bytes prints "1024KB". For example, 1572864
        // gives 1.5, printed as "1.5MB", and 2097152 gives 2.0, printed as "2MB" once the ".0" is
        // cut.
        if (fileSize > 1024 * 1024 * 1024) {
            fileSizeString = df.format((double) fileSize / 1024/1024/1024);
            if(fileSizeString.endsWith(".0")) {
                fileSizeString = fileSizeString.substring(0, fileSizeString.length() - 2);
            }
            fileSizeString += "GB";
        }else if (fileSize > 1024 * 1024) {
            fileSizeString = df.format((double) fileSize / 1024/1024);
            if(fileSizeString.endsWith(".0")) {
                fileSizeString = fileSizeString.substring(0, fileSizeString.length() - 2);
            }
            fileSizeString += "MB";
        }else if (fileSize > 1024) {
            // KB is truncated, not rounded: 1536 bytes gives "1KB".
            fileSizeString = String.valueOf((int)((double) fileSize / 1024));
            fileSizeString += "KB";
        }else {
            fileSizeString = String.valueOf((int)fileSize);
            fileSizeString += "B";
        }
        return fileSizeString;
    }

    // 拼接链接
    public static String resolveUrl(String url, String ref) {
        if(StringUtils.isEmpty(ref)) {
            return null;
        }
        if(StringUtils.isEmpty(url)) {
            return ref;
        }
        url = url.trim();
        ref = ref.trim();
        // Any ref starting with "http" is treated as absolute and returned as is.
        if(ref.startsWith("http")) {
            return ref;
        }
        if(ref.startsWith("/")) {
            // 跟路径
            Uri uri = UriUtils.parseUri(url);
            // "//host/path" names another host and keeps only the page's scheme
            if(ref.startsWith("//")) {
                return uri.getScheme() + ":" + ref;
            }
            int port = uri.getPort();
            String portText = port > 0 ? ":" + port : "";
            return uri.getScheme() + "://" + uri.getHost() + portText + ref;
        }else {
            // 相对路径
            Uri uri = UriUtils.parseUri(url);
            int port = uri.getPort();
            String portText = port > 0 ? ":" + port : "";
            String url2 = uri.getScheme() + "://" + uri.getHost() + portText + StringUtils.defaultIfEmpty(uri.getPath(), "/");
            url2 = url2.substring(0, url2.lastIndexOf("/"));
            return url2 + "/" + ref;
        }
    }

    public static String getFileName(String url) {
        // split drops trailing empty strings, so path "/a/b/" yields "b"; no path or "/" yields "".
        String[] pathSegments = StringUtils.defaultString(Uri.parse(url).getPath()).split("/");
        return pathSegments.length > 0 ? pathSegments[pathSegments.length-1] : "";

    }

    // url 是否是有效 http/https 链接
    public static boolean isHttpUrl(String url) {
        if(url == null) {
            return false;
        }
        if(url.startsWith("http://") || url.startsWith("https://")) {
            return true;
        }
        return false;
    }
    
    /**
    * 匹配通配符
    */
    public static boolean matchesPattern(String pattern, String value) {
        if(pattern == null || value == null) {
            return false;
        }
        if(pattern.contains("*")) {
            // Each '*' becomes a lazy ".*?" and the whole value must match, so "*.a.com" matches
            // "b.a.com". Other regex symbols in the pattern keep their meaning, and invalid syntax
            // throws PatternSyntaxException.
            Pattern pat = Pattern.compile(pattern.replace("*", ".*?"));
            Matcher matcher = pat.matcher(value);
            return matcher != null && matcher.matches();
        }else {
            // Without a wildcard, this is a plain substring test.
            return value.contains(pattern);
        }
    }


    // 计算字符串的 MD5
    public static String md5(String source) {
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(
                    source.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        StringBuilder stringBuilder = new StringBuilder(secretBytes.length * 2);
        for (byte secretByte : secretBytes) {
            int ret = 0xff & secretByte;
            // Pads bytes below 0x10 so each byte gives two lowercase hex digits and the digest is
            // always 32 characters.
            if (ret < 0x10)
                stringBuilder.append("0");
            stringBuilder.append(Integer.toHexString(ret));
        }
        return stringBuilder.toString();
    }


    // url 编码
    public static String urlEncode(String value) {
        try {
            // Uses form encoding, so spaces become "+". If the charset were rejected, the input
            // would be returned unencoded.
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }



}
