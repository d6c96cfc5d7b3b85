/*
 * Tracks the paging position. A pageCount of zero makes both isNext and isEnd return false, so
 * neither state holds.
 */
package com.lannorio.sdk.base.entity;

public class PageInfo {
   public int page;//当前页码
   public int pageSize;//每页显示个数
   public int pageCount;//总页数

   public boolean isNext() {
      return pageCount != 0 && page < pageCount;
   }

   public boolean isEnd() {
      return pageCount != 0 && page >= pageCount;
   }
}
