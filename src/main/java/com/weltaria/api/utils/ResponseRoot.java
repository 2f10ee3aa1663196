/*
 * Wraps one ad response: status, error message, position type and changeTime around a ResponseData
 * payload. The constructor sets all five fields and each setter replaces one. Nothing is checked,
 * so data is null whenever the caller passes null.
 */
package com.weltaria.api.utils;

public class ResponseRoot 
{
	private String status;
	private String errMsg;
	private String positionType;
	private int changeTime;
	private ResponseData data;
	public ResponseRoot(String status, String errMsg, String positionType, int changeTime, ResponseData listData)
	{
		this.status = status;
		this.errMsg = errMsg;
		// The listData argument becomes the data field returned by getData.
		this.data = listData;
		this.positionType = positionType;
		this.changeTime = changeTime;
	}
	
	public int getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(int changeTime) {
		this.changeTime = changeTime;
	}
	
	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getPositionType() {
		return positionType;
	}

	public void setPositionType(String type) {
		this.positionType = type;
	}

	public ResponseData getData()
	{
		return data;
	}
	
	public void setData(ResponseData data)
	{
		this.data = data;
	}
	
}
