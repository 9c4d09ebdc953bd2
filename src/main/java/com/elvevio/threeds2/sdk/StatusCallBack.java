/*
 * Reports success with an ActionType, or failure with an error message, each keyed by acsTransID
 * and given UIData.
 */
package com.elvevio.threeds2.sdk;

import com.elvevio.threeds2.sdk.event.ActionType;
import com.elvevio.threeds2.sdk.event.UIData;

public interface StatusCallBack {
     void onSuccess(String acsTransID, ActionType action,UIData uiData);
     void onError(String acsTransID,String errorMessage, UIData uiData);
}
