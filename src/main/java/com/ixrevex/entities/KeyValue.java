/*
 * One hot search keyword, held in a private field and read through getValue.
 */
package com.ixrevex.entities;

//热搜关键词（bookcmt.aspx act=getk）
public class KeyValue {

    private String Value;

    public String getValue() {
        return Value;
    }
}
