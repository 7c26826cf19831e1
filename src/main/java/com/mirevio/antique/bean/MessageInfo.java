/*
 * Holds one chat message with its sender's name and avatar, fixed at construction; uid is stored
 * but has no getter.
 */
package com.mirevio.antique.bean;

/**
 * 聊天室里的一条消息和发送人的资料。
 */
public class MessageInfo {

	// 发送人编号
	private String uid;
	// 发送人名称
	private String uname;
	// 发送人头像
	private String upic;
	// 消息内容
	private String content;

	public MessageInfo(String uid, String uname, String upic, String content) {
		super();
		this.uid = uid;
		this.uname = uname;
		this.upic = upic;
		this.content = content;
	}

	public String getUname() {
		return uname;
	}

	public String getUpic() {
		return upic;
	}

	public String getContent() {
		return content;
	}
}
