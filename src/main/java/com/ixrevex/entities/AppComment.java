/*
 * One page of comment entries together with a totalCount field.
 */
package com.ixrevex.entities;

import java.util.List;

//一页评论
public class AppComment {

    public List<AppCommentDetail> commentList;
    public int totalCount;
}
