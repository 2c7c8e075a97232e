package com.brasavel.capsule.bean.json;

/**
 * Payload of the register answer. Only the envelope code of that answer is read.
 */
public class LoginBean {
}
