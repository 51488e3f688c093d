/*
 * Holds the unread reply count in one private field, read through getCmd.
 */
package com.ixrevex.entities;

//未读回复数（userutil.aspx act=getnote）
public class AppNoteTotal {

    private int Cmd;

    public int getCmd() {
        return Cmd;
    }
}
