/*
 * Holds display counts for the book detail page and password length bounds.
 */
package com.ixrevex.entities.constant;

public interface MyConstant {
	public static int BOOK_DETAIL_COMMENT_SHOW_NUM = 5;
	public static int BOOK_DETAIL_RELATE_SHOW_NUM = 3;
	public static int PASSWORD_MAXIMUM = 20;
	public static int PASSWORD_MINIMUM = 6;
}
