/*
 * Stores user ad-block rules in the t_adblock_rule table and decides whether a request URL is
 * blocked. canBlock splits the URL into a lowercase host, a path and the scheme-less rest, then
 * asks two cached Matcher objects: one built once from the common rules asset, one built from the
 * table. Adding, deleting or clearing rules drops the cached user matcher, so the next check reads
 * the table again. The user matcher is also rebuilt whenever Cache.openDatabase() returns a
 * different database object than the one it was built from. The matcher getters and the reset are
 * synchronized on the class and share those cached fields.
 */
package com.ralrelor.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import app.util.FileHelper;
import app.util.LockedDatabase;

/**
 * An ad-block rule the user added from a page's request list. canBlock matches a URL against
 * these and the common rules of the asset adblock_rules.txt (its header tells the rule forms).
 */
@Table(name = "t_adblock_rule")
public final class AdblockRule extends Model {
    /** Common rules shipped with the app. */
    public static final String COMMON_RULES_ASSET = "adblock_rules.txt";

    @Column(name = "rule")
    public String rule;
    @Column(name = "pageUrl")
    public String pageUrl;
    @Column(name = "pageTitle")
    public String pageTitle;
    @Column(name = "createTime")
    public long createTime;

    /**
     * Built on first use and kept for the process; a null context at that moment leaves a matcher
     * with no rules, and that matcher stays cached.
     */
    private static Matcher commonMatcher;
    private static Matcher userMatcher;
    /**
     * The database userMatcher was built from; a different object from Cache.openDatabase() forces
     * a rebuild.
     */
    private static SQLiteDatabase userMatcherDb;

    public static void addUserRule(Context context, String rule, String pageUrl, String pageTitle) {
        AdblockRule item = new AdblockRule();
        // Stored trimmed; the user matcher joins rules with '\n' and splits them again, so a rule
        // holding a newline would become several rules.
        item.rule = rule.trim();
        item.pageUrl = pageUrl;
        item.pageTitle = pageTitle;
        item.createTime = System.currentTimeMillis();
        LockedDatabase.saveWithLock(item);
        // Drops the cached user matcher so the next canBlock call rebuilds it with the new rule.
        resetUserRules();
    }

    /**
     * Sort 1 is by rule text ascending ("Name Ascending"), anything else newest first ("Date
     * Descending").
     */
    public static List<AdblockRule> getUserRules(int sort) {
        return LockedDatabase.selectList(new Select().from(AdblockRule.class)
                .orderBy(sort == 1 ? "rule asc, id asc" : "createTime desc, id desc"));
    }

    public static void deleteUserRule(Context context, long id) {
        LockedDatabase.deleteWithLock(new Delete().from(AdblockRule.class).where("id=?", id));
        resetUserRules();
    }

    public static void clearUserRule(Context context) {
        LockedDatabase.deleteWithLock(new Delete().from(AdblockRule.class));
        resetUserRules();
    }

    /**
     * The text of the common rules asset.
     */
    public static String getCommonRules(Context context) {
        // Any RuntimeException while reading the asset is printed and turned into "", which gives
        // a common matcher with no rules.
        try {
            return FileHelper.readAssetText(context, COMMON_RULES_ASSET);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * True when a common rule or a user rule matches the url.
     */
    public static boolean canBlock(String url) {
        // Only http, https, ws and wss URLs are checked; any other scheme returns false.
        if (StringUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://")
                || url.startsWith("ws://") || url.startsWith("wss://"))) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (StringUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase();
        String rest = stripScheme(url);
        String path = rest.indexOf('/') >= 0 ? rest.substring(rest.indexOf('/')) : "/";
        // Common rules are tried first; the user matcher, which may read the table, is reached
        // only when they don't match.
        return commonMatcher().matches(host, path, rest) || userMatcher().matches(host, path, rest);
    }

    private static synchronized Matcher commonMatcher() {
        if (commonMatcher == null) {
            Context context = Cache.getContext();
            commonMatcher = new Matcher(context == null ? "" : getCommonRules(context));
        }
        return commonMatcher;
    }

    private static synchronized Matcher userMatcher() {
        SQLiteDatabase db = Cache.openDatabase();
        if (userMatcher == null || userMatcherDb != db) {
            StringBuilder sb = new StringBuilder();
            // Any sort other than 1 would do, since only the rule text is used and order does not
            // affect matching.
            for (AdblockRule r : getUserRules(2)) {
                sb.append(r.rule).append('\n');
            }
            userMatcher = new Matcher(sb.toString());
            userMatcherDb = db;
        }
        return userMatcher;
    }

    private static synchronized void resetUserRules() {
        userMatcher = null;
    }

    private static String stripScheme(String s) {
        int i = s.indexOf("://");
        return i >= 0 ? s.substring(i + 3) : s;
    }

    /**
     * Matches the host itself or a subdomain: "x.ads.com" matches "ads.com", but "badads.com" does
     * not, because a dot must come before the rule host.
     */
    private static boolean hostMatches(String host, String ruleHost) {
        return host.equals(ruleHost) || host.endsWith("." + ruleHost);
    }

    /** Rules of one text, split by form. */
    private static final class Matcher {
        /**
         * Rules with no "*" and no "/", lowercased.
         */
        final Set<String> hosts = new HashSet<>();
        /**
         * Pairs of lowercase host and case-kept path prefix.
         */
        final List<String[]> hostPaths = new ArrayList<>();
        /**
         * Rules with "*", case-insensitive.
         */
        final List<Pattern> patterns = new ArrayList<>();

        Matcher(String text) {
            for (String line : text.split("\n")) {
                String r = line.trim();
                // Blank lines and lines starting with "#" are comments.
                if (r.isEmpty() || r.startsWith("#")) {
                    continue;
                }
                // A scheme in a rule is dropped so the rule compares with the scheme-less rest.
                r = stripScheme(r);
                if (r.contains("*")) {
                    List<String> parts = new ArrayList<>();
                    for (String part : r.split("\\*", -1)) {
                        parts.add(part.isEmpty() ? "" : Pattern.quote(part));
                    }
                    // Searched with find(), unanchored, against the scheme-less rest.
                    patterns.add(Pattern.compile(String.join(".*", parts), Pattern.CASE_INSENSITIVE));
                } else if (r.indexOf('/') < 0) {
                    hosts.add(r.toLowerCase());
                } else {
                    int slash = r.indexOf('/');
                    // The host is lowercased but the path prefix keeps its case, so path matching
                    // is case-sensitive.
                    hostPaths.add(new String[]{r.substring(0, slash).toLowerCase(), r.substring(slash)});
                }
            }
        }

        boolean matches(String host, String path, String rest) {
            // Walks up the domain: "a.b.ads.com" tries "a.b.ads.com", "b.ads.com", "ads.com", then
            // "com", so a host rule also covers its subdomains.
            for (String h = host; ; ) {
                if (hosts.contains(h)) {
                    return true;
                }
                int dot = h.indexOf('.');
                if (dot < 0) {
                    break;
                }
                h = h.substring(dot + 1);
            }
            for (String[] hp : hostPaths) {
                if (hostMatches(host, hp[0]) && path.startsWith(hp[1])) {
                    return true;
                }
            }
            for (Pattern p : patterns) {
                if (p.matcher(rest).find()) {
                    return true;
                }
            }
            return false;
        }
    }
}
