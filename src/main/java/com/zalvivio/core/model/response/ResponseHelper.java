package com.zalvivio.core.model.response;

/**
 * One result posted to a screen: the request code (-1 loading, 0 error, else the code the screen
 * asked with) and its payload. As an event of the notify bus it also carries its key, TAG. Written
 * in Java so that callers may read code, response and TAG as properties or through their getters.
 */
public class ResponseHelper {
  public final String TAG;
  private final int code;
  private final Object response;

  public ResponseHelper(int code, Object response) {
    this(code, response, null);
  }

  protected ResponseHelper(int code, Object response, String tag) {
    this.code = code;
    this.response = response;
    this.TAG = tag;
  }

  public int getCode() {
    return code;
  }

  public Object getResponse() {
    return response;
  }

  public String getTAG() {
    return TAG;
  }
}
