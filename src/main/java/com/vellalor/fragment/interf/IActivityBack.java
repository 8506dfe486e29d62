/*
 * DFragmentActivity calls onActivityBack when its manager's back() returns false.
 */
package com.vellalor.fragment.interf;

/**
 * 没有可返回的fragment时，返回键交给activity处理
 */
public interface IActivityBack {

	void onActivityBack();
}
