/*
 * Column codes and display names for the news flash tabs, matched by index, plus keyword groups
 * that start at the third column.
 */
package com.fx678.finace.m131.data;

/**
 * 快讯栏目
 */
public class Const131
{
	//栏目：全部、重要，其后每个栏目对应一组关键词
	public static final String[] NEWS_KUAI_XUN_COLUMN_S = {"all", "important", "gold", "oil", "forex", "bank"};
	public static final String[] NEWS_KUAI_XUN_NAME_S = {"全部", "重要", "黄金", "原油", "外汇", "央行"};
	/**
	 * Group k belongs to column k+2, e.g. the first group goes with gold and the last with bank.
	 */
	public static final String[][] NEWS_KUAI_XUN_KEYWORD_S = {{"黄金", "白银"}, {"原油", "OPEC"}, {"美元", "欧元", "日元"}, {"央行", "美联储", "利率"}};
}
