package com.telrirex.arc.logreport.common.http.exception;

/**
 * 不存在token
 */
public class TokenNotExistException extends RuntimeException {
}
