/*
 * Holds one key and value parsed from a section line, with that line's position; equality and hash
 * code use only the key, case-sensitively, so value and index are ignored.
 */
package com.fenmevex.security.util.ini;

class IniEntry {

    private String key;
    private String value;
    /**
     * Position of the source line in the section content split on "\r\n", counting blank and
     * comment lines; IniSection rewrites the line at this index.
     */
    private int index;
    
    public IniEntry(String key, String value, int index) {
        this.key = key;
        this.value = value;
        this.index = index;
    }
    
    // the key
    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        IniEntry other = (IniEntry) obj;
        if (key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!key.equals(other.key)) {
            return false;
        }
        return true;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        return result;
    }

    public String getValue() {
        return value;
    }
}
