/*
 * Holds the fields decoded from one 324-byte discovery reply; CLSScanSocket fills it and then
 * builds a CLSCamera from part of it.
 */
package com.lannovel.mobile.model;

class CLSScanReceiveData {
    public int type;
    public int length;
    public int count;
    public int id;
    public int ack;
    public int ip_type;
    public int http_port;
    public int base_port;
    public String ip_addr;
    public String eth_addr;
    public String netmask;
    public String gateway;
    public int codec_type;
    String user_id;
    String password;
    String system_id;
    String version;
    String model_name;
}
