/*
 * Mutable holder for a user's session credentials and profile. The first four fields are session
 * data: session ID, access token, session key and data key. The rest describe the person, from
 * names and contact details to icon, identity number and state.
 */
package com.ixralin.bean;

/**
 * 用户信息
 */
public class UserBean {
	public String sessionId;
	public String accessToken;
	public String sessionKey;
	public String dataKey;
	public String id;
	public String name;
	public String realName;
	public String nickName;
	/**
	 * The only int field; no range is checked here.
	 */
	public int sex;
	public String phone;
	public String mobile;
	public String email;
	public String address;
	public String postcode;
	public String imageIcon;
	public String identityNumber;
	public String state;

	/**
	 * Every setter only assigns, and the class has no getters because all fields are public.
	 */
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
	public void setSessionKey(String sessionKey) { this.sessionKey = sessionKey; }
	public void setDataKey(String dataKey) { this.dataKey = dataKey; }
	public void setId(String id) { this.id = id; }
	public void setName(String name) { this.name = name; }
	public void setRealName(String realName) { this.realName = realName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public void setSex(int sex) { this.sex = sex; }
	public void setPhone(String phone) { this.phone = phone; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public void setEmail(String email) { this.email = email; }
	public void setAddress(String address) { this.address = address; }
	public void setPostcode(String postcode) { this.postcode = postcode; }
	public void setImageIcon(String imageIcon) { this.imageIcon = imageIcon; }
	public void setIdentityNumber(String identityNumber) { this.identityNumber = identityNumber; }
	public void setState(String state) { this.state = state; }
}
