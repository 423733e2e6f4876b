/*
 * Carries one rule's id, version, module name and content to RuleStore, plus an integer type that
 * RuleStore does not write to the database.
 */
package com.xiaomi.teg.config.rules;

public class RuleRecord {
    public int type;
    public long ruleId;
    public long version;
    public String module;
    public String content;

    public RuleRecord(int type, long ruleId, long version, String module, String content) {
        this.type = type;
        this.ruleId = ruleId;
        this.version = version;
        this.module = module;
        this.content = content;
    }
}
