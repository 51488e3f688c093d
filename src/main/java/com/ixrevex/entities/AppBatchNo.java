package com.ixrevex.entities;

//书城推荐的批次号（bookcmt.aspx act=get 的 batchList）
public class AppBatchNo {

    /**
     * Stays 0 if the batchList entry does not set it.
     */
    public int BId;
}
