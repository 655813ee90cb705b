package com.data.element;

/**
 * Plain holder with package-private fields and no parsing of its own.
 */
public class BrandList 
{
	String brandid;//品牌id 
	String ename;//品牌英文 
	String name;//品牌中文 
	String img;//品牌logo小图
	String fileImg;//品牌logo大图
}
