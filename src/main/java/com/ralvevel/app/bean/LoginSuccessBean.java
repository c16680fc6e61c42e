/*
 * Carries a single public token string and no logic.
 */
package com.ralvevel.app.bean;

public class LoginSuccessBean {
    public String token;//用户令牌
}
