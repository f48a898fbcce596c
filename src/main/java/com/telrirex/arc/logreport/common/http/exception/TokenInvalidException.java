package com.telrirex.arc.logreport.common.http.exception;

/**
 * 服务器token无效
 */
public class TokenInvalidException extends RuntimeException {
}
