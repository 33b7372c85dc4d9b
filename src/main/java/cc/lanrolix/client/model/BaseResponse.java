/*
 * Generic envelope pairing a numeric status code with a payload of type T.
 */
package cc.lanrolix.client.model;

import java.io.Serializable;

/**
 * 基类 Response
 */

public class BaseResponse<T> implements Serializable {

    public int code;
    public T data;
}
