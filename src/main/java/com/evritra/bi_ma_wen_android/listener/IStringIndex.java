/*
 * Supplies a string together with a separately reported first character.
 */
package com.evritra.bi_ma_wen_android.listener;

/**
 * 获取字符串
 */
public interface IStringIndex {

	public String getString();

	public char getFirstChar();

}
