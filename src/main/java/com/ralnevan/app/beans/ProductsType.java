/*
 * A category id paired with its display name; both stay 0 and null until the setters run.
 */
package com.ralnevan.app.beans;

/**
 * 产品分类
 */
public class ProductsType {

	private int productsTypeId;
	private String productsTypeName;

	public ProductsType() {
	}

	public int getProductsTypeId() {
		return productsTypeId;
	}

	public void setProductsTypeId(int productsTypeId) {
		this.productsTypeId = productsTypeId;
	}

	public String getProductsTypeName() {
		return productsTypeName;
	}

	public void setProductsTypeName(String productsTypeName) {
		this.productsTypeName = productsTypeName;
	}
}
