/*
 * Plain data holders: Entry pairs a name with a value string, and NameHolder carries only a name.
 */
package com.xiaomi.mecloud.core.residual;

public class ResidualModels {
  
    static class NameHolder {
        public String name;
    }
    
    public static class Entry {
        public String name;
        public String value;
    }
    
    
}
