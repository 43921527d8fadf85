/*
 * Declares two test hooks, one for arrays and one for array lists.
 */
package com.qualalio.gongyiguo.test;

public abstract interface TestDemo {
  // 测试数组
  public abstract void testArray();
  
  // 测试数组链表
  public abstract void testArrayList();
}
