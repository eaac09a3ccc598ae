/*
 * Empty class body, with no fields or methods of its own.
 */
package com.evritra.bi_ma_wen_android.data;

public class GroupBuyInfo {

}
