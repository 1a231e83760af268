/*
 * Replaces each ${name} placeholder in a template with the matching map value, so "this is a
 * ${dog}." with dog set to "dfff" becomes "this is a dfff.".
 */
package com.ixdevik.sso.client.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateParser {

    /**
     * 只支持${dog}格式解析
     * @param tpl
     * @param data
     * @return
     */
    public static String parse(String tpl, Map<String, Object> data) {

        StringBuffer sb = new StringBuffer();
        // The non-greedy group makes "${a}${b}" two placeholders instead of one, and trim lets "${
        // a }" match key "a".
        Matcher mt = Pattern.compile("\\$\\{(.*?)\\}").matcher(tpl);

        while (mt.find()) {
            String var = mt.group(1).trim();
            Object val = data.get(var);
            // A missing key and a null value both become empty text, so a placeholder never stays
            // in the output.
            if (val == null) {
                val = "";
            }
            String rep = val.toString();

            // quoteReplacement makes "$" and "\" in values literal rather than group references.
            mt.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }

        mt.appendTail(sb);

        return sb.toString();
    }


    /**
     * This is a runnable demonstration of parse.
     */
    public static void main(String[] args) {
        String tpl = "this is a ${dog}.";
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("dog", "dfff");

        System.out.println(TemplateParser.parse(tpl, data));

    }

}
