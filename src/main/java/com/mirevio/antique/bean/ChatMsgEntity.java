package com.mirevio.antique.bean;

/**
 * 秀场聊天中的一条消息。ShowdetailActivity 只保留它们的列表，聊天内容由 MessageInfo 显示。
 */
public class ChatMsgEntity {
}
