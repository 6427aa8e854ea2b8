/*
 * Plain data holder for one chat message: direction, text, sender and receiver IDs, message ID,
 * time and sender avatar. Two messages are equal when their ids are equal.
 */
package com.sellelia.ehui.adapters;

public class ChatMessage 
{
	/** 接受的消息 */
	public final static int MESSAGE_FROM = 0;
	
	/** 发送的消息 */
	public final static int MESSAGE_TO = 1;
	
	/**	消息方向：0表示接受的消息，1表示发送的消息 */
	public int direction = MESSAGE_FROM;
	
	/** 消息的内容 */
	public String content;

	/** 发送者的用户ID */
	public String sendUid;
	
	/** 接受者的用户ID */
	public String receiveUid;
	
	/** 该信息的ID */
	public String id;
	
	/** 发送消息的时间 */
	public String time;
	
	/** 发送消息的头像 */
	public String sendUserImg;
	
	public ChatMessage()
	{}
	
	public ChatMessage(int direction, String content)
	{
		this.direction = direction;
		this.content = content;
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean result;
		if(o instanceof ChatMessage)
		{
			ChatMessage message = (ChatMessage)o;
			// Compares only id, so the other message's id must not be null, or this throws
			// NullPointerException.
			result = message.id.equals(this.id);
		}
		else
		{
			result = super.equals(o);
		}
		
		return result;
	}
}
