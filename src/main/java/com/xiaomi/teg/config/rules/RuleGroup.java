/*
 * Holds every stored rule content of one module together with their merged JSON keys.
 */
package com.xiaomi.teg.config.rules;

import java.util.ArrayList;

import org.json.JSONObject;

public class RuleGroup {
    public JSONObject merged;
    public ArrayList<String> contents;
}
