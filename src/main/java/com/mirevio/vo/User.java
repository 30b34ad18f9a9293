/*
 * Holds one user's account strings plus an error code and message, filled either through setters
 * after the empty constructor or all at once through the six-argument one.
 */
package com.mirevio.vo;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * Explicit version id checked by Java serialization; data written under a different value
	 * fails to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String bindphone;
    private int err_code;
    private String err_msg;
    private String nickname;
    private String ticket;
    private String username;

    public User(){
    	
    }
    
    /**
     * Argument order differs from field order: err_code and err_msg come first, then bindphone,
     * nickname, ticket, username, so positional calls must follow it.
     */
    public User(int err_code,String err_msg,String bindphone,String nickname,String ticket,String username){
    	this.err_code=err_code;
    	this.err_msg=err_msg;
    	this.bindphone=bindphone;
    	this.nickname=nickname;
    	this.ticket=ticket;
    	this.username=username;
    }
    
    public String getBindphone() {
        return bindphone;
    }

    public int getErr_code() {
        return err_code;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTicket() {
        return ticket;
    }

    public String getUsername() {
        return username;
    }

    public void setBindphone(String bindphone) {
        this.bindphone = bindphone;
    }

    public void setErr_code(int err_code) {
        this.err_code = err_code;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Leaves out ticket, err_code and err_msg, so logging a User this way does not print its
     * ticket.
     */
    public String toString(){
    	return "User [nickname="+this.nickname+",bindphone="+this.bindphone+",username="+this.username+"]";
    }
}
