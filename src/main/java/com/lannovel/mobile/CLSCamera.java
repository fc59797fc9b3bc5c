/*
 * Holds the settings of one network camera: address, display name, RTSP and HTTP ports, login,
 * stream choice, model, MAC address and system ID. The scanner builds instances from discovery
 * replies with the full constructor. The database layer starts from the empty constructor and
 * fills fields through the setters, and reads the getters when writing rows. Being Serializable, a
 * whole instance can be passed as one object.
 */
package com.lannovel.mobile;

import java.io.Serializable;

public class CLSCamera implements Serializable {
	private static final long serialVersionUID = 1L;
    private String ip;
    private String name;
    private int rtspPort;
    private int httpPort;
    private String id;
    private String password;
    private int stream;
    private int number;
    private String model;
    private String macAddress;
    private String systemID;
    
	public CLSCamera(String _ip, String _name, int _rtspport, int _httpport, String _id, String _password, int _stream, String _model, String _macAddress) {
		this.ip = _ip;
		this.name = _name;
		this.rtspPort = _rtspport;
		this.httpPort = _httpport;
		this.id = _id;
		this.password = _password;
		this.stream = _stream;
		this.model = _model;
		this.macAddress = _macAddress;
		// Callers without a system ID get "IPNC", the same value the scanner substitutes when a
		// reply's system ID field is empty.
		this.systemID = "IPNC";
	}
	
	public CLSCamera(String _ip, String _name, int _rtspport, int _httpport, String _id, String _password, int _stream, String _model, String _macAddress, String _systemID) {
		this.ip = _ip;
		this.name = _name;
		this.rtspPort = _rtspport;
		this.httpPort = _httpport;
		this.id = _id;
		this.password = _password;
		this.stream = _stream;
		this.model = _model;
		this.macAddress = _macAddress;
		this.systemID = _systemID;
	}
	
	/**
	 * Leaves every field at its Java default (null strings, zero ints), so values must come from
	 * the setters; systemID has no setter and stays null here.
	 */
	public CLSCamera() {
		
	}
	
	/**
	 * No constructor sets number; it is the database row key, copied in when a camera is loaded
	 * and used to find the row on update or delete.
	 */
	public void MMPC_CAMERA_SetNumber(int _number) {
		this.number = _number;
	}
	public void MMPC_CAMERA_SetIP(String _ip){
	    this.ip =_ip;
	}
	public void MMPC_CAMERA_SetName(String _name){
	    this.name =_name;
	}
	public void MMPC_CAMERA_SetRtspPort(int _rtspPort){
	    this.rtspPort =_rtspPort;
	}
	public void MMPC_CAMERA_SetHttpPort(int _httpPort){
	    this.httpPort =_httpPort;
	}
	public void MMPC_CAMERA_SetId(String _id){
	    this.id =_id;
	}
	public void MMPC_CAMERA_SetPassword(String _password){
	    this.password =_password;
	}
	public void MMPC_CAMERA_SetStream(int _stream){
	    this.stream =_stream;
	}
	public void MMPC_CAMERA_SetModel(String _model){
	    this.model =_model;
	}
	public void MMPC_CAMERA_SetMacAddress(String _macAddress){
	    this.macAddress =_macAddress;
	}
	
	public int MMPC_CAMERA_GetNumber() {
		return this.number;
	}
    public String MMPC_CAMERA_GetIP() {
        return ip;
    }
    public String MMPC_CAMERA_GetName() {
        return name;
    }
    public int MMPC_CAMERA_GetRtspPort() {
        return rtspPort;
    }
    public int MMPC_CAMERA_GetHttpPort() {
        return httpPort;
    }
    public String MMPC_CAMERA_GetId() {
        return id;
    }
    public String MMPC_CAMERA_GetPassword() {
        return password;
    }
    public int MMPC_CAMERA_GetStream() {
        return stream;
    }
    public String MMPC_CAMERA_GetModel() {
    	return model;
    }
    public String MMPC_CAMERA_GetMacAddress() {
    	return macAddress;
    }
    public String MMPC_CAMERA_GetSystemID() {
    	return systemID;
    }
}
