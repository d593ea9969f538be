package com.synovo.framework.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each call compiles reg again, so a malformed pattern throws PatternSyntaxException from any of
 * these helpers.
 */
public class RegExp {

    public interface ReplaceFunc {
        String func(String... args) throws  ReplaceException;
    }

    /**
     * 判断是否存在符合正则表达式的字符串
     *
     * @param str     需要判断的字符串
     * @param reg 正则表达式
     * @return
     */
    public static boolean test(String str, String reg) {
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * 替换某些字符
     *
     * @param str     源字符串
     * @param reg     正则表达式
     * @param replace 匹配后，如果需要对不同的情况进行不同处理，可以用func
     * @return
     * @throws ReplaceException func 返回错误时抛出
     */
    public static String replace(String str, String reg, ReplaceFunc replace) throws ReplaceException {


        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String[] args = new String[m.groupCount() + 1];//可能存在多个分组匹配
            for (int i = 0; i < args.length; i++) {
                args[i] = m.group(i);
            }
            if (args.length == 0) continue;
            // A ReplaceException from func stops the scan, and the partly built result is dropped.
            String tar = replace.func(args);
            // tar is inserted as it is: a dollar sign or backslash in it is plain text.
            m.appendReplacement(sb, Matcher.quoteReplacement(tar));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static String replace(String str, String reg, String tar) {

        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Every match is replaced with the same template, so a dollar sign or backslash in it
            // counts as a group reference or an escape.
            m.appendReplacement(sb, tar);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 取出匹配表达式的所有字符串
     *
     * @param source
     * @param reg
     * @return
     */
    public static List<String> matchList(String source, String reg) {
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(source);
        List<String> matchList = new ArrayList<>();
        while (m.find()) {
            int groupCount = m.groupCount();
            // Each match adds group 0 and then every group. For example, a(b) on "ab ab" gives
            // [ab, b, ab, b], and a group that did not match adds null.
            for (int i = 0; i < groupCount + 1; i++) {
                String temp = m.group(i);
                matchList.add(temp);
            }
        }
        return matchList;
    }

}
