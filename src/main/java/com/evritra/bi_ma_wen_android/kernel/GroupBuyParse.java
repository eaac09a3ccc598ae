package com.evritra.bi_ma_wen_android.kernel;

/**
 * 团购数据解析
 * 
 */
public class GroupBuyParse {
}
