/*
 * Compiles rule entries into regular expressions once, then reports which rules fully match a
 * given path. loadRules fills the rule list and sets the ready flag under a lock, so it must run
 * before matchRules can find anything. clear empties the list and resets the flag, which lets
 * rules be loaded again. Matches are handed back as copies of the stored entries.
 */
package com.xiaomi.mecloud.core.residual;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public class ResidualMatcher {

    /**
     * Volatile so that getReady on another thread sees the flag set at the end of loadRules.
     */
    private volatile boolean isReady = false;
    private ArrayList Rules = new ArrayList();

    public boolean getReady() {
        return this.isReady;
    }

    public void clear() {
        if (this.isReady) {
            this.Rules.clear();
            this.isReady = false;
        }
    }

    // 如果成功加载则返回true
    public boolean loadRules(Collection rules) {

        // Once the matcher is ready, later calls return true without reading the new collection. A
        // null collection returns false and leaves the matcher not ready. An empty collection
        // marks it ready with no rules.
        synchronized(this) {
            if (this.isReady) {
                return true;
            }
            if (rules == null) {
                return false;
            }
            if (rules.isEmpty()) {
                this.isReady = true;
                return true;
            }
            this.Rules.ensureCapacity(rules.size());
            Iterator it = rules.iterator();
            while (it.hasNext()) {
                RuleEntry one = (RuleEntry)it.next();
                // Entries with an empty name, and names that fail to compile, are dropped
                // silently, so the list may hold fewer rules than were passed in.
                if (TextUtils.isEmpty(one.name)) {
                    continue;
                }
                java.util.regex.Pattern pattten;
                try {
                    pattten = java.util.regex.Pattern.compile(one.name);
                } catch (java.util.regex.PatternSyntaxException ex) {
                    pattten = null; // 正则表达式错误, 忽略这条信息
                }
                if (pattten == null) {
                    continue;
                }
                CompiledRule cRule = new CompiledRule();
                cRule.entry = one;
                cRule.pattern = pattten;
                this.Rules.add(cRule);
            }
            this.isReady = true;
            return true;
        }
    }

    public LinkedList matchRules(String path) {

        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (this.Rules.isEmpty()) {
            return null;
        }
        LinkedList result = null;
        Iterator it = this.Rules.iterator();
        while (it.hasNext()) {
            CompiledRule rule = (CompiledRule)it.next();

            // Rules without sub-paths never appear in a result, even when their pattern matches.
            if (rule.entry.subPaths == null || rule.entry.subPaths.length == 0) {
                continue;
            }

            java.util.regex.Matcher matcher = rule.pattern.matcher(path);
            // matches() needs the whole path to fit the pattern: name "a.*" matches "abc" but not
            // "xabc".
            if (matcher == null || !matcher.matches()) {
                continue;
            }

            if (result == null) {
                result = new LinkedList();
            }
            result.add(copyEntry(rule.entry));
        }
        // Null means an empty path, no loaded rules or no match. Otherwise the list holds one copy
        // per matching rule, in load order.
        return result;
    }

    /**
     * Clones the sub-path array, so callers can change the returned arrays without altering the
     * loaded rules.
     */
    RuleEntry copyEntry(RuleEntry one) {

        RuleEntry copy = new RuleEntry();
        copy.kind = one.kind;
        copy.name = one.name;
        if (one.subPaths != null) {
            copy.subPaths = new String[one.subPaths.length];
            System.arraycopy(one.subPaths, 0, copy.subPaths, 0, one.subPaths.length);
        }
        return copy;
    }

    public static class RuleEntry {
        public int kind;
        public String name;
        public String[] subPaths;
    }

    // 已经编译过的Rule
    static class CompiledRule {
        RuleEntry entry;
        java.util.regex.Pattern pattern;
    }
}
