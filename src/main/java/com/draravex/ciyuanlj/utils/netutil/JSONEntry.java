/*
 * Plain holder for the four strings that EncryDataUtils serializes with fastjson before AES
 * encryption: the RSA-encrypted payload, the flag, the action name and the timestamp.
 */
package com.draravex.ciyuanlj.utils.netutil;

public class JSONEntry {
	//加密以后的data数据
	private String Data;
	//标识位	APP：Android APP端
	private String Flag;
	//方法名
	private String ActionName;
	/**
	 * Holds epoch seconds as text, the same value EncryDataUtils also appends after the JSON.
	 */
	private String TimeStamp;

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}

	public String getFlag() {
		return Flag;
	}

	public void setFlag(String flag) {
		Flag = flag;
	}

	public String getActionName() {
		return ActionName;
	}

	public void setActionName(String actionName) {
		ActionName = actionName;
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}

	/**
	 * The arguments are all strings in the order data, flag, actionName, timeStamp. Swapping them
	 * still compiles but puts values in the wrong fields.
	 */
	public JSONEntry(String data, String flag, String actionName, String timeStamp) {
		super();
		Data = data;
		Flag = flag;
		ActionName = actionName;
		TimeStamp = timeStamp;
	}

	@Override
	public String toString() {
		return "JSONEntry [Data=" + Data + ", Flag=" + Flag + ", ActionName=" + ActionName + ", TimeStamp=" + TimeStamp
				+ "]";
	}

}
