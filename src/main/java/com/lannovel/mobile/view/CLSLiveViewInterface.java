/*
 * Empty interface that declares no methods or constants.
 */
package com.lannovel.mobile.view;

public interface CLSLiveViewInterface {

}
