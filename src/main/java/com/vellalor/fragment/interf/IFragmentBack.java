/*
 * DFragmentActivity passes true on each back press while this is set.
 */
package com.vellalor.fragment.interf;

/**
 * 返回键交给fragment处理
 */
public interface IFragmentBack {

	void onFragmentBack(boolean isDoBack);
}
