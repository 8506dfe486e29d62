package com.ralnevan.app.interf;

/**
 * 功能核心
 * 
 */
public interface ICore {
}
