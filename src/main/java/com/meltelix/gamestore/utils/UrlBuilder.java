/*
 * Parses a URL string into a path and a mutable map of decoded query parameters. Callers can then
 * read, add and remove parameters and rebuild the URL with its values re-encoded. getUrlInfo is
 * the entry point, and getPageUrl maps a tab index to one of the fixed tab addresses from
 * UrlUtils.
 */
package com.meltelix.gamestore.utils;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UrlBuilder {
    /**
     * The query map is keyed by decoded name. A duplicate name keeps the last value seen, and a
     * rebuilt URL lists its parameters in HashMap order, not in the original order.
     */
    public static class UrlInfo {
        private Map<String, String> query;
        private String path;

        UrlInfo(String url) {
            this.query = new HashMap<>();
            // The path is everything before the first '?'. A pair with '=' has both sides
            // percent-decoded; a pair without '=' becomes a key with an empty value and is not
            // decoded. Example: "a/b?x=1&y=%20#top" gives path "a/b", x="1" and y=" ", because the
            // decoded "%20#top" is cut at '#'.
            String[] parts = url.split("[?]");
            String query = null;
            if (url.length() > 0) {
                this.path = parts[0];
            }
            if (parts.length > 1) {
                query = parts[1];
            }
            if (query != null) {
                String[] param = query.split("[&]");
                for (String pair : param) {
                    int equalsIndex = pair.indexOf("=");
                    String key = pair;
                    String value = "";
                    if (equalsIndex >= 0) {
                        key = Uri.decode(pair.substring(0, equalsIndex));
                        value = Uri.decode(pair.substring(equalsIndex + 1));
                    }
                    // drop a trailing fragment from the value
                    int index = value.indexOf("#");
                    if (index >= 0) {
                        value = value.substring(0, index);
                    }
                    this.query.put(key, value);
                }
            }
        }

        public String getUrl() {
            // Keys are written as stored and values pass through Uri.encode, so a value decoded
            // during parsing is encoded again on output.
            return this.query.isEmpty() ? this.path : this.path.concat("?").concat(getQuery(true));
        }

        private String getQuery(boolean useEncode) {
            String ret = null;
            if (!this.query.isEmpty()) {
                ret = "";
                Set<String> keySet = this.query.keySet();
                Iterator<String> i = keySet.iterator();
                while (i.hasNext()) {
                    String key = i.next();
                    ret = ret.concat(key).concat("=");
                    if (useEncode) {
                        ret = ret.concat(Uri.encode(this.query.get(key)));
                    } else {
                        ret = ret.concat(this.query.get(key));
                    }
                    if (i.hasNext()) {
                        ret = ret.concat("&");
                    }
                }
            }
            return ret;
        }

        public void removekey(String key) {
            if (getQueryParameter(key) != null) {
                this.query.remove(key);
            }
        }

        public void put(String key, String value) {
            // A null key or value is dropped without notice, and an existing key is overwritten.
            if (!(key == null || value == null)) {
                this.query.put(key, value);
            }
        }

        public String getQueryParameter(String key) {
            String ret = null;
            if (!this.query.isEmpty()) {
                ret = this.query.get(key);
            }
            return ret;
        }

        public String getPath() {
            return this.path;
        }
    }

    public static String getPageUrl(Context context, int index) {
        String indexUrl;
        // Indexes 0 to 3 choose the fixed tab addresses. Any other value falls back to the default
        // page, which follows the current server address.
        switch (index) {
            case 0:
                indexUrl = UrlUtils.getIndexTab0();
                break;
            case 1:
                indexUrl = UrlUtils.getIndexTab1();
                break;
            case 2:
                indexUrl = UrlUtils.getIndexTab2();
                break;
            case 3:
                indexUrl = UrlUtils.getIndexTab3();
                break;
            default:
                indexUrl = UrlUtils.getDefaultUrl();
                break;
        }
        return indexUrl;
    }

    public static UrlInfo getUrlInfo(String url) {
        return new UrlInfo(url);
    }
}
