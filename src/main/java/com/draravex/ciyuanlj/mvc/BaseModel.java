/*
 * An interface whose only member is onDestroy, a method with no arguments that every
 * implementation must supply.
 */
package com.draravex.ciyuanlj.mvc;

public interface BaseModel {

    void onDestroy();
}
