/*
 * Receives a request's outcome: the unwrapped result, or an error message.
 */
package com.garlero.banma.base.network;

public interface NetworkCallback<T>{

   void onSuccess(T result);
   void onFail(String errorMsg);
}
