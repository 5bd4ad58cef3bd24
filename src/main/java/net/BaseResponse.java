/*
 * Generic wrapper whose data field holds the typed payload of a response.
 */
package net;

// 服务器应答的外层结构
public class BaseResponse<T> {
    public T data;
}
