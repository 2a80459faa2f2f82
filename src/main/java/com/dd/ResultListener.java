/*
 * Callback type that receives one result object of any type.
 */
package com.dd;

public interface ResultListener
{
  public abstract void onResult(Object result);
}
