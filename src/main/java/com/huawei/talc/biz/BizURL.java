package com.huawei.talc.biz;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One entry of the business registration file: an HTTP method, one space and a URL, in which a
 * {name} segment stands for any one path segment. A reverse entry comes from the exclude list.
 */
public class BizURL {
    private static final Pattern PATH_VARIABLE = Pattern.compile("\\{[^/}]*}");

    private final String entry;

    private final boolean reverse;

    private String method;

    private Pattern urlPattern;

    public BizURL(String entry) {
        this(entry, false);
    }

    public BizURL(String entry, boolean reverse) {
        this.entry = entry;
        this.reverse = reverse;
    }

    /**
     * Prepares the matcher once, before match is called.
     */
    public void init() {
        String[] parts = entry.trim().split(" ", 2);
        method = parts[0];
        String url = parts.length > 1 ? parts[1].trim() : "";
        StringBuilder regex = new StringBuilder();
        Matcher variable = PATH_VARIABLE.matcher(url);
        int last = 0;
        while (variable.find()) {
            regex.append(Pattern.quote(url.substring(last, variable.start()))).append("[^/]+");
            last = variable.end();
        }
        urlPattern = Pattern.compile(regex.append(Pattern.quote(url.substring(last))).toString());
    }

    /**
     * @param rest the request as "METHOD url"
     * @return whether the request fits this entry
     */
    public boolean match(String rest) {
        String[] parts = rest.split(" ", 2);
        return parts.length == 2 && method.equalsIgnoreCase(parts[0]) && urlPattern.matcher(parts[1]).matches();
    }

    public boolean isReverse() {
        return reverse;
    }
}
