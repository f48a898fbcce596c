package com.telrirex.uuspeed.mvp.model.bean;

/**
 * The answer of the "top" endpoint as IInfo declares it: the common envelope.
 */
public class TopTestBean extends ApiResultBean {
}
