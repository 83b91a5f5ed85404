/*
 * Holds one request's address, method (POST unless changed), parameters and Response, plus status
 * flags that a client reads and writes. connect passes the request to the controller's client, and
 * the flags are volatile so that a write on one thread is seen on another.
 */
package com.galvolin.network;

import com.galvolin.engine.controller.GalvolinController;

import java.util.HashMap;
import java.util.Map;

public class NetworkRequest {
	//中断标志
	protected volatile boolean interrupted = false;
	protected volatile boolean finished = false;
	//正在处理标志
	protected volatile boolean processing = false;
	
	/**
	 * A HashMap, so a repeated key replaces the earlier value and the order of parameters is not
	 * kept.
	 */
	protected Map<String,String> paramMap = new HashMap<String,String>();
	protected String requestAddress;
	protected String requestMethod = "POST";
	protected Response response;
	
	public NetworkRequest addParam(String key,String value){
		paramMap.put(key, value);
		return this;
	}
	
	protected void onStart() {
		processing = true;
	}
	
	protected void onFinish() {
		processing = false;
		finished = true;
	}
	
	public void connect(){
		GalvolinController.getInstance().getClient().execute(this);
	}
	
	public Map<String, String> getParamMap() {
		return paramMap;
	}
	public String getRequestAddress() {
		return requestAddress;
	}
	public String getRequestMethod() {
		return requestMethod;
	}
	public Response getResponse() {
		return response;
	}
	/**
	 * Only sets a flag, which the client checks between steps before skipping the Response; it
	 * does not close an open connection.
	 */
	public void interrupt() {
		this.interrupted = true;
	}
	public boolean isFinished() {
		return finished;
	}
	
	public boolean isInterrupted() {
		return interrupted;
	}
	public boolean isProcessing() {
		return processing;
	}
	/**
	 * Clears the three flags so the same object can be sent again, while the parameters, address
	 * and Response stay as they were set.
	 */
	public void reset(){
		interrupted = false;
		finished = false;
		processing = false;
	}
	public NetworkRequest setRequestAddress(String requestAddress) {
		this.requestAddress = requestAddress;
		return this;
	}
	public NetworkRequest setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
		return this;
	}
	public NetworkRequest setResponse(Response response) {
		this.response = response;
		return this;
	}
}
