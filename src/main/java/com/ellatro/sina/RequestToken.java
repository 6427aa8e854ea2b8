/*
 * Token subtype that passes its string straight to Token's constructor.
 */
package com.ellatro.sina;

public class RequestToken extends Token {

    public RequestToken(String tokenStr) {
        super(tokenStr);
    }
}
