package cn.velrorex.framework.bean;

/**
 * 用户的基本信息类. Only the user id is filled in by the channel login; the other fields stay
 * null until a channel provides them.
 */
public class EmaBeanUserInfo {
	private String userId;
	private String nickName;
	private String avatar;
	private String userName;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getUserName() {
		return userName;
	}
}
