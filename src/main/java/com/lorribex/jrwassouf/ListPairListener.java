/*
 * Callback interface that hands two raw lists over together in one onListsReady call.
 */
package com.lorribex.jrwassouf;

import java.util.List;

public abstract interface ListPairListener
{
  public abstract void onListsReady(List paramList1, List paramList2);
}
