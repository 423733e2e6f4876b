/*
 * Parses INI-style text into named sections, answers string and long lookups by section and key,
 * edits or removes values and sections, and writes the whole text back to its path. A constructor
 * takes the text from the file or the caller, splitSections cuts it before each "[" that follows a
 * line break and optional whitespace, and addBlock turns each piece into an IniSection or, for
 * text before the first header, the preamble. The sections list keeps file order and sectionIndex
 * maps each title to its list position, so every change to one must be mirrored in the other.
 * Section titles match case-sensitively, keys case-insensitively.
 */
package com.fenmevex.security.util.ini;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Encapsulates an INI file
 */
public class IniFile {
	
    private final String commentPrefix = "#";
    private final String keyValueSeparator = "=";
    private final String space = " ";
    private final String sectionOpen = "[";
    private final String sectionClose = "]";
    private String preamble;
    /**
     * IniSection objects in file order; save writes them in this order.
     */
    private List sections = new ArrayList();
    private String content;
    private HashMap sectionIndex;
    private String path;
    
 
    
    private void addBlock(String blk) {
        // add a block to the list
        if (blk.length() == 0) {
            return;
        }        
        int openPos = blk.indexOf(sectionOpen);
        if (openPos != 0) {
            preamble = blk;
            return;
        }        
        int closePos = blk.indexOf(sectionClose);
        if (closePos < 0) {
            // A header line without "]" is closed at its line end so the section and the blocks
            // after it are still kept.
            int eol = blk.indexOf("\r\n");
            blk = (eol < 0) ? blk + sectionClose
                    : blk.substring(0, eol) + sectionClose + blk.substring(eol);
            closePos = blk.indexOf(sectionClose);
        }
        String title = blk.substring(openPos + 1, closePos);
        // Skips "]" and the "\r\n" expected right after it: "[db]\r\nname = x\r\n" has closePos 3,
        // so the content "name = x\r\n" starts at 6.
        int contentStart = closePos + 3;
        String sectionContent = "";
        if (contentStart < blk.length()) {
            sectionContent = blk.substring(contentStart);
        }
        IniSection sec = new IniSection(title, sectionContent);
        Integer count = sections.size();
        // A repeated title points the index at the later section; both stay in the list and are
        // saved, but lookups reach only the later one.
        sectionIndex.put(title, count);
        sections.add(sec);

    }
 
    
    /**
     * 获取配置文件中某个值
     * 
     * @param section   配置文件中的节，
     *                  配置文件中用"[]"括住的内容为节。例如:[database]
     * @param key       配置项目中节下面的关键字，
     *                  即"等号"左边的内容。例如 name = value，这里的name就是关键字
     * 
     * @param _default  如果没有读到设置的值，用什么值给默认值，一般是空字符串   
     * 
     * @return          返回得到的值，其中如果没有读到配置项目中的值，就是默认值_default
     */
    
    public String getString(String section, String key, String _default) {

    	  IniSection sec = findSection(section);
          if (sec == null) {
              return _default;
          }        
          // Returns _default when the section or key is absent; a line such as "name =" yields an
          // empty string, not the default.
          return sec.getValue(key, _default);
    }
    
    
    public String[] getSectionNames() {
        // 获取组别名称
        String[] ret = new String[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            IniSection s = (IniSection) sections.get(i);
            ret[i] = s.getName();
        }
        return ret;
    }
    
    
    /**
     * 获取配置文件中某个值
     * 
     * @param section   配置文件中的节，
     *                  配置文件中用"[]"括住的内容为节。例如:[database]
     * @param key       配置项目中节下面的关键字，
     *                  即"等号"左边的内容。例如 name = value，这里的name就是关键字
     * 
     * @param _default  如果没有读到设置的值，用什么值给默认值
     * 
     * @return          返回得到的值，其中如果没有读到配置项目中的值，就是默认值_default
     */
    
    public long getLong(String section, String key, long _default) {
    	
        IniSection sec = findSection(section);
        if (sec == null) {
            return _default;
        }
        
        String val = sec.getValue(key, null);
        if (val == null) {
            return _default;
        }
        
        try {
            // " 80 " parses to 80; "1.5", "abc" or an out-of-range number returns _default.
            return Long.parseLong(val.trim());
        } catch (Exception e) {
            return _default;
        }
    }
    
    
    protected IniSection findSection(String name) {
    	
        // An unknown title gives null, which callers turn into a default or a new section.
        if (sectionIndex.get(name) == null) {
            return null;
        }
        
        int val = (Integer) sectionIndex.get(name);
        return (IniSection) sections.get(val);
    }
    
       
    public void save() {
        // 保存配置
        StringBuffer sb = new StringBuffer();
        if (preamble != null) {
            // The preamble and each section are trimmed and every section is followed by one blank
            // line, so outer spacing is normalised while text inside sections is kept.
            sb.append(preamble.trim() + "\r\n");
        }
        for (int i = 0; i < sections.size(); i++) {
            IniSection s = (IniSection) sections.get(i);
            sb.append(s.toString().trim() + "\r\n\r\n");
        }
        FileUtil.writeFile(path, sb.toString());
    }
    
    private void splitSections() {
        // 将配置文件的字段读出来
        String h = "(\r\n)+[\\s]*\\[";
        Pattern p = Pattern.compile(h);
        Matcher m = p.matcher(content);
        int prevEnd = 0;
        while (m.find()) {
            // m.end() - 1 is the "[" itself, so each later block begins with its header.
            int start = m.end() - 1;
            String s = content.substring(prevEnd, start);
            addBlock(s);
            prevEnd = start;
        }
        String lastBlock = content.substring(prevEnd);
        addBlock(lastBlock);
    }
    
    
    public IniFile(String path, String content) {
        try {
            this.path = path; // 配置文件路径
            this.content = content; // 配置文件内容
            sectionIndex = new HashMap();
            // Null or empty content leaves no sections, so every lookup returns its default.
            if (content != null && content.length() != 0) {
                splitSections(); // 将配置文件的字段读出来

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    public IniFile(String path) {
    	// 构造函数，传入配置文件的路径
        try {
            this.path = path; // 配置文件路径
            this.content = FileUtil.readFile(path); // 配置文件内容
            sectionIndex = new HashMap(); // 构造出HashMap
            // 读取失败或内容为空时不解析
            if (content == null || content.length() == 0) {
                return;
            }
            splitSections(); // 将配置文件的字段读出来
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void removeSection(String section) { 
        // 根据组别删除项目
        if (section == null || section == "") {
            return;
        }
        Integer index = (Integer) sectionIndex.get(section);
        if (index == null) {
            return;
        }
        // intValue() selects remove(int); passing the Integer would call remove(Object) and remove
        // nothing. Later sections shift down, so the index is rebuilt from the list.
        sections.remove(index.intValue());
        sectionIndex.clear();
        for (index = 0; index < sections.size(); index++) {
            IniSection s = (IniSection) sections.get(index);
            sectionIndex.put(s.getName(), index);
        }
    }

    public void setValueWithComment(
            String section,
            String key,
            String value,
            String comment) {
        // 设置item和值
        
        IniSection sec = findSection(section);
        if (sec == null) {
            // Clearing a key in a missing section does nothing rather than creating an empty
            // section.
            if (value == null || value.length() == 0) {
                return;
            }
            StringBuffer sb = new StringBuffer();
            sb.append(commentPrefix + comment + "\r\n");
            sb.append(key + " " + keyValueSeparator + " " + value + "\r\n");
            sec = new IniSection(section, sb.toString());
            Integer count = sections.size();
            sectionIndex.put(section, count);
            sections.add(sec);
        } else {
            // For an existing section, a null value deletes the key and the comment lines right
            // above it.
            sec.setValue(key, value, comment);
        }
        System.out.println(sec);
    }

    public void setValue(String section, String key) {
        // 值为null，即删除组别下的该项目
        setValueWithComment(section, key, null, null);
    }

}
