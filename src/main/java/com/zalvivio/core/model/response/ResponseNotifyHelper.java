package com.zalvivio.core.model.response;

/**
 * An event of the notify bus (sendNotify / getNotify): its key, TAG, and its value, response.
 */
public class ResponseNotifyHelper extends ResponseHelper {

  public ResponseNotifyHelper(String tag, Object response) {
    super(0, response, tag);
  }
}
